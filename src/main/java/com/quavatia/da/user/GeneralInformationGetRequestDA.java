/*
 * Builds the profile-fetch URL, which carries only the UTF-8 encoded token as a query parameter
 * after the service address and path.
 */
package com.quavatia.da.user;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GeneralInformationGetRequestDA extends RequestDA
{
	public String Token = "";
	
	public GeneralInformationGetRequestDA(String token)
	{
		serviceURL = "/User/GetProfile";
		
		Token = token;
	}
	
	@Override
	public String getRequestUrl(String ServiceAddress)
	{
		String token = "";
		
		try
		{
			token = URLEncoder.encode(Token, "UTF-8");
		} 
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return "";
		}
		
		// Unlike most requests here, the token is not trimmed, so surrounding spaces are encoded
		// as plus signs.
		return ServiceAddress + serviceURL + "?token=" + token;
	}
}
