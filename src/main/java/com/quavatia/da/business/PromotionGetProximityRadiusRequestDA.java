/*
 * Builds the URL that requests the proximity radius list. The token is trimmed, URL-encoded as
 * UTF-8 and added as the token query parameter, so server address S gives
 * S/ProximityRadius/GetList?token=<encoded>. If encoding fails, an empty string is returned
 * instead.
 */
package com.quavatia.da.business;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PromotionGetProximityRadiusRequestDA extends RequestDA 
{
	public String Token;
	
	public PromotionGetProximityRadiusRequestDA(String token)
	{
		serviceURL ="/ProximityRadius/GetList";		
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
