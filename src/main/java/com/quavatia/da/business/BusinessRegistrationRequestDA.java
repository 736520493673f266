/*
 * Builds the single-request GET URL for /Business/Register from a BusinessRegistration record and
 * keeps an image drawable on the request. Its query carries every parameter that the Step1 and
 * Step2 requests send between them, with the id credential in place of the Step2 token. So
 * identity, contact, address, hours, category, location, card and billing data all go in one call.
 * getRequestUrl reads the record when it runs, so changes made to the record after construction
 * still reach the URL.
 */
package com.quavatia.da.business;

import android.graphics.drawable.BitmapDrawable;

import com.quavatia.common.Utility;
import com.quavatia.controllers.DataCoding;
import com.quavatia.da.RequestDA;
import com.quavatia.dataelements.BusinessRegistration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BusinessRegistrationRequestDA extends RequestDA 
{
	// MARK: - Variables and Properties
	
	public BusinessRegistration BussinesRegistrationInfo;	
	
	// MARK: -	- Initialization and cleanup
	
	public  BusinessRegistrationRequestDA(BusinessRegistration bussinesRegistrationInfo, BitmapDrawable imageDrawable)
	{
		// Path that getRequestUrl appends after the caller's base URL.
		serviceURL = "/Business/Register";
		BussinesRegistrationInfo = bussinesRegistrationInfo;
		// Stored on the inherited DrawableImage field. The URL built below includes no image data.
		DrawableImage = imageDrawable;
	}
	
	@Override
	public String getRequestUrl(String baseUrl)
	{
        // Stays null when encoding fails, and callers then get null, unlike the empty string
        // SendMessageRequestDA returns.
        String url = null;
        
        //Credit Card information
        String encryptedCreditCard = BussinesRegistrationInfo.CreditCardNo + ";" + BussinesRegistrationInfo.CreditCardName + ";" + BussinesRegistrationInfo.CreditCardExpDate + ";" + BussinesRegistrationInfo.CreditCardPin;
        
        // The card string built above joins number, name, expiry date and pin with ';' in that
        // order. It is passed to DataCoding to produce the cardId value.
        try 
        {// The URL components must be escaped in case some of them contain blank spaces or other garbage
                // The id value comes from DataCoding, given the trimmed user name and password;
                // every other text field is encoded as stored, untrimmed. A null in any field read
                // here throws NullPointerException, from trim or URLEncoder.encode, and the catch
                // below does not handle it. Doubles are written with Double.toString, so a
                // latitude of -33.5 goes out as -33.5, unchanged by encoding. Booleans go through
                // Utility.booleanToString before encoding. Parameter names are sent exactly as
                // written, including the capitalised Latitude and Longitude.
                url = baseUrl + this.serviceURL + "?" + "id=" + URLEncoder.encode((new DataCoding(BussinesRegistrationInfo.UserName.trim(), BussinesRegistrationInfo.UserPassword.trim())).getCredentials(false), "UTF-8")	
                          + "&email=" + URLEncoder.encode(BussinesRegistrationInfo.Email, "UTF-8") + "&businessName=" + URLEncoder.encode(BussinesRegistrationInfo.BusinessName,"UTF-8") 
                          + "&web=" + URLEncoder.encode(BussinesRegistrationInfo.Web,"UTF-8") + "&businessPhone=" + URLEncoder.encode(BussinesRegistrationInfo.BusinessPhone, "UTF-8") 
                          + "&cellPhone=" + URLEncoder.encode(BussinesRegistrationInfo.CellPhone, "UTF-8") + "&tollFreePhone=" + URLEncoder.encode(BussinesRegistrationInfo.TollFreePhone,"UTF-8") 
                          + "&fax=" + URLEncoder.encode(BussinesRegistrationInfo.Fax,"UTF-8") + "&streetAddress=" + URLEncoder.encode(BussinesRegistrationInfo.StreetAddress,"UTF-8") 
                          + "&streetAddress2=" + URLEncoder.encode(BussinesRegistrationInfo.StreetAddress2,"UTF-8") + "&city=" + URLEncoder.encode(BussinesRegistrationInfo.City,"UTF-8") 
                          + "&state=" + URLEncoder.encode(BussinesRegistrationInfo.State,"UTF-8") + "&zip=" + URLEncoder.encode(BussinesRegistrationInfo.Zip,"UTF-8") 
                          + "&description=" + URLEncoder.encode(BussinesRegistrationInfo.Description,"UTF-8") + "&referencedBy=" + URLEncoder.encode(BussinesRegistrationInfo.ReferencedBy,"UTF-8") 
                          + "&sunFrom=" + URLEncoder.encode(BussinesRegistrationInfo.SunFrom, "UTF-8") + "&sunTo=" + URLEncoder.encode(BussinesRegistrationInfo.SunTo, "UTF-8")
                          + "&sunClosed=" + URLEncoder.encode(Utility.booleanToString(BussinesRegistrationInfo.SunClosed), "UTF-8") 
                          + "&monFrom=" + URLEncoder.encode(BussinesRegistrationInfo.MonFrom, "UTF-8") + "&monTo=" + URLEncoder.encode(BussinesRegistrationInfo.MonTo, "UTF-8")
                          + "&monClosed=" + URLEncoder.encode(Utility.booleanToString(BussinesRegistrationInfo.MonClosed), "UTF-8") 
                          + "&tueFrom=" + URLEncoder.encode(BussinesRegistrationInfo.TueFrom, "UTF-8") + "&tueTo=" + URLEncoder.encode(BussinesRegistrationInfo.TueTo, "UTF-8")
                          + "&tueClosed=" + URLEncoder.encode(Utility.booleanToString(BussinesRegistrationInfo.TueClosed), "UTF-8") 
                          + "&wedFrom=" + URLEncoder.encode(BussinesRegistrationInfo.WedFrom, "UTF-8") + "&wedTo=" + URLEncoder.encode(BussinesRegistrationInfo.WedTo, "UTF-8")
                          + "&wedClosed=" + URLEncoder.encode(Utility.booleanToString(BussinesRegistrationInfo.WedClosed), "UTF-8") 
                          + "&thuFrom=" + URLEncoder.encode(BussinesRegistrationInfo.ThuFrom, "UTF-8") + "&thuTo=" + URLEncoder.encode(BussinesRegistrationInfo.ThuTo, "UTF-8")
                          + "&thuClosed=" + URLEncoder.encode(Utility.booleanToString(BussinesRegistrationInfo.ThuClosed), "UTF-8") 
                          + "&friFrom=" + URLEncoder.encode(BussinesRegistrationInfo.FriFrom, "UTF-8") + "&friTo=" + URLEncoder.encode(BussinesRegistrationInfo.FriTo, "UTF-8")
                          + "&friClosed=" + URLEncoder.encode(Utility.booleanToString(BussinesRegistrationInfo.FriClosed), "UTF-8") 
                          + "&satFrom=" + URLEncoder.encode(BussinesRegistrationInfo.SatFrom, "UTF-8") + "&satTo=" + URLEncoder.encode(BussinesRegistrationInfo.SatTo, "UTF-8")
                          + "&satClosed=" + URLEncoder.encode(Utility.booleanToString(BussinesRegistrationInfo.SatClosed), "UTF-8")
                          + "&categories=" + URLEncoder.encode(BussinesRegistrationInfo.Categories,"UTF-8") + "&newCategory1=" + URLEncoder.encode(BussinesRegistrationInfo.NewCategory1,"UTF-8") 
                          + "&newCategory2=" + URLEncoder.encode(BussinesRegistrationInfo.NewCategory2,"UTF-8") + "&newCategory3=" + URLEncoder.encode(BussinesRegistrationInfo.NewCategory3,"UTF-8") 
                          + "&Latitude=" + URLEncoder.encode(Double.toString(BussinesRegistrationInfo.Latitude),"UTF-8") + "&Longitude=" + URLEncoder.encode(Double.toString(BussinesRegistrationInfo.Longitude),"UTF-8")
                          + "&cardId=" + URLEncoder.encode((new DataCoding(encryptedCreditCard)).getCredentials(false),"UTF-8")
                          + "&useBusinessAddress=" + URLEncoder.encode(Utility.booleanToString(BussinesRegistrationInfo.UseBusinessAddress), "UTF-8") 
                          + "&billingStreetAddress=" + URLEncoder.encode(BussinesRegistrationInfo.BillingStreetAddress, "UTF-8") 
                          + "&billingStreetAddress2=" + URLEncoder.encode(BussinesRegistrationInfo.BillingStreetAddress2, "UTF-8")
                          + "&billingCity=" + URLEncoder.encode(BussinesRegistrationInfo.BillingCity, "UTF-8") + "&billingState=" + URLEncoder.encode(BussinesRegistrationInfo.BillingState, "UTF-8") 
                          + "&billingZip=" + URLEncoder.encode(BussinesRegistrationInfo.BillingZip, "UTF-8");
        }
        catch (UnsupportedEncodingException e) 
        {
			// UnsupportedEncodingException cannot arise for UTF-8, which every Java platform must
			// support, so this branch is defensive.
			e.printStackTrace();
			url = null;
		}  
        
		// Returns either the full URL or null. Field contents are not checked, so an empty string
		// produces an empty parameter such as &fax=.
		return url;
	}
}
