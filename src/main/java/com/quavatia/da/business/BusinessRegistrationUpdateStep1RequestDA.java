/*
 * Builds the query URL for the first step of a business registration update. It joins the server
 * address, the service path set in the constructor, and query parameters read from a
 * BusinessRegistration. The token and combined credentials come first, followed by contact and
 * street address fields. Each value is URL-encoded so that spaces and reserved characters survive
 * in the query string.
 */
package com.quavatia.da.business;

import com.quavatia.controllers.DataCoding;
import com.quavatia.da.RequestDA;
import com.quavatia.dataelements.BusinessRegistration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BusinessRegistrationUpdateStep1RequestDA extends RequestDA {
	public String Token = "";
	public BusinessRegistration BussinesRegistrationInfo;
	
	/** Constructor */
	public BusinessRegistrationUpdateStep1RequestDA(String token, BusinessRegistration bussinesRegistrationStep1Info){
		super();
		// serviceURL is the inherited path that getRequestUrl appends after the server address, so
		// it must be set before a URL is requested.
		this.serviceURL = "/Business/RegisterStep1Update";
		this.Token = token;
		this.BussinesRegistrationInfo = bussinesRegistrationStep1Info;
	}
	
	@Override
	public String getRequestUrl(String quavatiaServerAdress) {
		// Stays null and is returned as null if an UnsupportedEncodingException is caught, unlike
		// the single-parameter requests below that return an empty string.
		String url = null;
		// Only UnsupportedEncodingException is caught, so a null field in BussinesRegistrationInfo
		// makes trim or encode throw NullPointerException out of this method. The token uses the
		// one-argument encode, which takes the platform default charset, while every other value
		// names UTF-8.
		try {
		// Building URL
		url = quavatiaServerAdress + this.serviceURL 
	    		+ "?token=" + URLEncoder.encode(this.Token)
	    		+ "&id=" + URLEncoder.encode(new DataCoding(this.BussinesRegistrationInfo.UserName.trim(), this.BussinesRegistrationInfo.UserPassword.trim()).getCredentials(false),"UTF-8")
				+ "&email=" + URLEncoder.encode(this.BussinesRegistrationInfo.Email, "UTF-8")
				+ "&businessName=" + URLEncoder.encode(this.BussinesRegistrationInfo.BusinessName, "UTF-8")
				+ "&web=" + URLEncoder.encode(this.BussinesRegistrationInfo.Web, "UTF-8")
				+ "&businessPhone=" + URLEncoder.encode(this.BussinesRegistrationInfo.BusinessPhone, "UTF-8")
				+ "&cellPhone=" + URLEncoder.encode(this.BussinesRegistrationInfo.CellPhone, "UTF-8")
				+ "&tollFreePhone=" + URLEncoder.encode(this.BussinesRegistrationInfo.TollFreePhone, "UTF-8")
				+ "&fax=" + URLEncoder.encode(this.BussinesRegistrationInfo.Fax, "UTF-8")
				+ "&streetAddress=" + URLEncoder.encode(this.BussinesRegistrationInfo.StreetAddress, "UTF-8")
				+ "&streetAddress2=" + URLEncoder.encode(this.BussinesRegistrationInfo.StreetAddress2, "UTF-8")
				+ "&city=" + URLEncoder.encode(this.BussinesRegistrationInfo.City, "UTF-8")
				+ "&state=" + URLEncoder.encode(this.BussinesRegistrationInfo.State, "UTF-8")
				+ "&zip=" + URLEncoder.encode(this.BussinesRegistrationInfo.Zip, "UTF-8");
				
		} catch (UnsupportedEncodingException e) { e.printStackTrace(); }
		
		return url;
	}
	
	
}
