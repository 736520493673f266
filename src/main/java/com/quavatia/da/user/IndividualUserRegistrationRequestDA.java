/*
 * Builds the registration URL: DataCoding combines user id and password into one credentials
 * string sent as ID, and the other fields are trimmed and URL-encoded.
 */
package com.quavatia.da.user;

import android.graphics.drawable.BitmapDrawable;

import com.quavatia.controllers.DataCoding;
import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class IndividualUserRegistrationRequestDA extends RequestDA {
	public String UserId;
	public String Password;
	public String Email;
	public String Zip;
	public String Phone;
	public String ReferencedBy;
	public IndividualUserRegistrationRequestDA(BitmapDrawable image, String userId, String password, String email,
			String zip, String phone, String referencedBy)
	{
		serviceURL = "/User/Register";
		// DrawableImage is inherited and only stored here; the URL built below does not include
		// it.
		DrawableImage = image;
		UserId = userId;
		Password = password;
		Email = email;
		Zip = zip;
		Phone = phone;
		ReferencedBy = referencedBy;
	}
	@Override
	public String getRequestUrl(String serverAddress) {
		String credentialsString = "";
		try
		{
			// UserId and Password must be non-null since both are trimmed; the credentials string
			// is URL-encoded after getCredentials so it can travel in the query string.
			credentialsString = new DataCoding(UserId.trim(), Password.trim()).getCredentials(false);	
			credentialsString =  URLEncoder.encode(credentialsString.trim(), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return "";
		}
		String email = "";
		String phone = "";
		String zip = "";
		String referencedBy = "";
		try
		{
			// Email, Phone, Zip and ReferencedBy must all be non-null; if any encoding fails the
			// whole URL becomes an empty string.
			email = URLEncoder.encode(Email.trim(), "UTF-8");
			phone = URLEncoder.encode(Phone.trim(), "UTF-8");
			zip = URLEncoder.encode(Zip.trim(), "UTF-8");
			referencedBy = URLEncoder.encode(ReferencedBy.trim(), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return "";
		}
		
		return serverAddress+serviceURL+"?ID="+credentialsString+"&email="+email+"&zip="+zip+"&phone="+phone+"&referred="+referencedBy;
	}
}
