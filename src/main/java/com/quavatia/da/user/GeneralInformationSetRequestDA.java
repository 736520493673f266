/*
 * Builds the profile-update URL from the user's token, credentials, email, phone and zip. The
 * picture passed in is stored in DrawableImage and is not part of the URL. getRequestUrl first
 * builds a credential string, then encodes the other fields, and returns an empty string if
 * encoding fails.
 */
package com.quavatia.da.user;

import android.graphics.drawable.BitmapDrawable;

import com.quavatia.controllers.DataCoding;
import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GeneralInformationSetRequestDA extends RequestDA
{
	public String Token = "";
	public String UserName = "";
	public String Email = "";
	public String Password = "";
	public String Phone = "";
	public String Zip = "";

	public GeneralInformationSetRequestDA(String token, BitmapDrawable userPicture,
			String userName, String password, String email,
			String phone, String zip)
	{
		serviceURL = "/User/UpdateProfile";
		
		Token = token;
		// DrawableImage is inherited from RequestDA; this class only assigns it.
		DrawableImage = userPicture;
		Password = password;
		Email = email;
		Phone = phone;
		UserName = userName;
		Zip = zip;
	}
	
	@Override
	public String getRequestUrl(String serviceAddress)
	{
		String userCredentials = "";
		String userNameEncoded = "";
		String emailEncoded = "";
		String phoneEncoded = "";
		String zipEncoded = "";
		String tokenEncoded = "";
		try
		{
			// The userid parameter carries the string DataCoding produces from the trimmed user
			// name and password, not the raw name. The password reaches the URL only through it.
			userCredentials = new DataCoding(UserName.trim(), Password.trim()).getCredentials(false);
			userNameEncoded = URLEncoder.encode(userCredentials.trim(), "UTF-8");
		} 
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return "";
		}
		
		try
		{
			emailEncoded = URLEncoder.encode(Email.trim(), "UTF-8");
			phoneEncoded = URLEncoder.encode(Phone.trim(), "UTF-8");
			zipEncoded = URLEncoder.encode(Zip.trim(), "UTF-8");
			// Token is encoded untrimmed while the other fields are trimmed. A null in any field
			// throws NullPointerException.
			tokenEncoded = URLEncoder.encode(Token, "UTF-8");
		} 
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return "";
		}
		
		return String.format("%s%s?token=%s&email=%s&userid=%s&zip=%s&phone=%s",
			serviceAddress,
			serviceURL,
			tokenEncoded,
			emailEncoded,
			userNameEncoded,			
			zipEncoded,
			phoneEncoded);
	}		
}
