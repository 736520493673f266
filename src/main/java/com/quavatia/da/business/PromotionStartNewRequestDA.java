/*
 * Builds the URL that starts a new promotion. The trimmed, UTF-8 URL-encoded token goes in the
 * token query parameter: S/Promotion/Add?token=<encoded> for server address S. If encoding fails,
 * an empty string is returned.
 */
package com.quavatia.da.business;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PromotionStartNewRequestDA extends RequestDA 
{
	public String Token;
	
	public PromotionStartNewRequestDA(String token)
	{
		serviceURL ="/Promotion/Add";		
		Token = token;
	}
	
	@Override
	public String getRequestUrl( String serverAddress )
	{
		String token;
		try 
		{
			token = URLEncoder.encode(Token.trim(),"UTF-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
			return "";
		}
		
		return serverAddress + serviceURL + "?token=" + token;
	}
}
