/*
 * Builds the query URL that sends a full business profile update: contact and address fields,
 * description, weekly opening hours, categories, map coordinates, encoded card data and billing
 * address. String fields are routed through Utility.GetString and flags through
 * Utility.booleanToString before URL encoding. The constructor also stores a drawable image in the
 * inherited DrawableImage field, which getRequestUrl does not read.
 */
package com.quavatia.da.business;

import android.graphics.drawable.BitmapDrawable;

import com.quavatia.common.Utility;
import com.quavatia.controllers.DataCoding;
import com.quavatia.da.RequestDA;
import com.quavatia.dataelements.BusinessRegistration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BusinessUpdateRequestDA extends RequestDA {
	/**
	 * Sent as the businessId parameter, converted with Long.toString.
	 */
	public long BusinessId = 0;
	public String Token = "";
	public BusinessRegistration BussinesRegistrationInfo;
	
	/** Constructor */
	public BusinessUpdateRequestDA(String token, long businessId, BusinessRegistration bussinesRegistrationInfo,BitmapDrawable imagetosave){
		super();
		this.serviceURL = "/Business/Update";
		this.Token = token;
		this.BusinessId = businessId;
		this.BussinesRegistrationInfo = bussinesRegistrationInfo;
		// Kept on the inherited field only; none of the query parameters built below come from it.
		DrawableImage = imagetosave ;
	}
	
	@Override
	public String getRequestUrl(String quavatiaServerAdress) {
		// Returned unchanged as null when an UnsupportedEncodingException is caught.
		String url = null;
		// Joins card number, name, expiry and pin with semicolons, so values A, B, C and D give
		// "A;B;C;D". Java string concatenation writes a null field as the text "null" rather than
		// throwing. This string alone is handed to DataCoding, and the result becomes the cardId
		// parameter. Because this line sits outside the try, a null BussinesRegistrationInfo
		// throws NullPointerException here.
		String cardId = BussinesRegistrationInfo.CreditCardNo+";"+BussinesRegistrationInfo.CreditCardName+";"+BussinesRegistrationInfo.CreditCardExpDate+";"+BussinesRegistrationInfo.CreditCardPin;
		
		// The token is trimmed, and the credentials are built by DataCoding from the trimmed user
		// name and password. Opening hours go out as a From, To and Closed triple for each day,
		// Sunday through Saturday. Keys are sent exactly as written, including the capitalised
		// Latitude and Longitude. Double.toString turns -77.25 into "-77.25", which URLEncoder
		// leaves as is because '-' and '.' are not escaped. Trimming the Long.toString result
		// never changes it, since that result has no spaces.
		try {
		// Building URL
		url = quavatiaServerAdress + this.serviceURL 
	    		+ "?token=" + URLEncoder.encode(this.Token.trim(), "UTF-8")
	    		+ "&id=" + URLEncoder.encode(new DataCoding(Utility.GetString(this.BussinesRegistrationInfo.UserName).trim(), Utility.GetString(this.BussinesRegistrationInfo.UserPassword).trim()).getCredentials(false),"UTF-8")
	    		+ "&businessId=" + URLEncoder.encode(Long.toString(this.BusinessId).trim(),"UTF-8")
				+ "&email=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.Email), "UTF-8")
				+ "&businessName=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.BusinessName), "UTF-8")
				+ "&web=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.Web), "UTF-8")
				+ "&businessPhone=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.BusinessPhone), "UTF-8")
				+ "&cellPhone=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.CellPhone), "UTF-8")
				+ "&tollFreePhone=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.TollFreePhone), "UTF-8")
				+ "&fax=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.Fax), "UTF-8")
				+ "&streetAddress=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.StreetAddress), "UTF-8")
				+ "&streetAddress2=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.StreetAddress2), "UTF-8")
				+ "&city=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.City), "UTF-8")
				+ "&state=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.State), "UTF-8")
				+ "&zip=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.Zip), "UTF-8")
				+ "&description=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.Description), "UTF-8")
				+ "&referencedBy=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.ReferencedBy), "UTF-8")
				+ "&sunFrom=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.SunFrom), "UTF-8")
				+ "&sunTo=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.SunTo), "UTF-8")
				+ "&sunClosed=" + URLEncoder.encode(Utility.booleanToString(this.BussinesRegistrationInfo.SunClosed),"UTF-8")
				
				+ "&monFrom=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.MonFrom), "UTF-8")
				+ "&monTo=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.MonTo), "UTF-8")
				+ "&monClosed=" + URLEncoder.encode(Utility.booleanToString(this.BussinesRegistrationInfo.MonClosed),"UTF-8")
				
				+ "&tueFrom=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.TueFrom), "UTF-8")
				+ "&tueTo=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.TueTo), "UTF-8")
				+ "&tueClosed=" + URLEncoder.encode(Utility.booleanToString(this.BussinesRegistrationInfo.TueClosed),"UTF-8")
				
				+ "&wedFrom=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.WedFrom), "UTF-8")
				+ "&wedTo=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.WedTo), "UTF-8")
				+ "&wedClosed=" + URLEncoder.encode(Utility.booleanToString(this.BussinesRegistrationInfo.WedClosed),"UTF-8")
				
				+ "&thuFrom=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.ThuFrom), "UTF-8")
				+ "&thuTo=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.ThuTo), "UTF-8")
				+ "&thuClosed=" + URLEncoder.encode(Utility.booleanToString(this.BussinesRegistrationInfo.ThuClosed),"UTF-8")
				
				+ "&friFrom=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.FriFrom), "UTF-8")
				+ "&friTo=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.FriTo), "UTF-8")
				+ "&friClosed=" + URLEncoder.encode(Utility.booleanToString(this.BussinesRegistrationInfo.FriClosed),"UTF-8")
				
				+ "&satFrom=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.SatFrom), "UTF-8")
				+ "&satTo=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.SatTo), "UTF-8")
				+ "&satClosed=" + URLEncoder.encode(Utility.booleanToString(this.BussinesRegistrationInfo.SatClosed),"UTF-8")
				
				+ "&categories=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.Categories), "UTF-8")
				+ "&newCategory1=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.NewCategory1), "UTF-8")
				+ "&newCategory2=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.NewCategory2), "UTF-8")
				+ "&newCategory3=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.NewCategory3), "UTF-8")
				+ "&Latitude=" +  URLEncoder.encode(Double.toString(this.BussinesRegistrationInfo.Latitude), "UTF-8")
				+ "&Longitude=" +  URLEncoder.encode(Double.toString(this.BussinesRegistrationInfo.Longitude), "UTF-8")
				+ "&cardId=" +  URLEncoder.encode(new DataCoding(cardId).getCredentials(false), "UTF-8")
				+ "&useBusinessAddress=" + URLEncoder.encode(Utility.booleanToString(this.BussinesRegistrationInfo.UseBusinessAddress), "UTF-8")
				+ "&billingStreetAddress=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.BillingStreetAddress), "UTF-8")
				+ "&billingStreetAddress2=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.BillingStreetAddress2), "UTF-8")
				+ "&billingCity=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.BillingCity), "UTF-8")
				+ "&billingState=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.BillingState), "UTF-8")
				+ "&billingZip=" + URLEncoder.encode(Utility.GetString(this.BussinesRegistrationInfo.BillingZip), "UTF-8");
				
		} catch (UnsupportedEncodingException e) { e.printStackTrace(); }
		
		// Either the complete URL or null if encoding failed; callers must handle the null case.
		return url;
	}
	
	
}
