/*
 * Builds a GET URL carrying a token and the current latitude and longitude, all form-encoded into
 * the query string. This abstract class never assigns serviceURL, so the path segment is whatever
 * a subclass or RequestDA puts there.
 */
package com.quavatia.da.user;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class GetDealDetailsRequestDA extends RequestDA
{
	public String Token;
	public double CurrentLat;
	public double CurrentLon;

	public GetDealDetailsRequestDA(String token, double currentLat, double currentLon)
	{
		Token = token;
		CurrentLat = currentLat;
		CurrentLon = currentLon;
	}

	@Override
	public String getRequestUrl(String targetAddress)
	{	  
		String encToken;
		String encCurrentLat;
		String encCurrentLon;
		try
		{
			// Token must be non-null because trim is called on it before encoding.
			encToken = URLEncoder.encode(this.Token.trim(), "UTF-8");
			// Double.toString switches to scientific notation below 0.001 in magnitude, so a
			// longitude of 0.0001 is sent as 1.0E-4.
			encCurrentLat = URLEncoder.encode(Double.toString(CurrentLat), "UTF-8");
			encCurrentLon = URLEncoder.encode(Double.toString(CurrentLon), "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return "";
		}

		String url = targetAddress + serviceURL + "?" 	+ 
		"token=" 		+ encToken+
		"&lat=" 		+ encCurrentLat +
		"&long=" 		+ encCurrentLon;    				

		return url;

	}
}
