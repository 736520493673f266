/*
 * Abstract base for business lookup requests. It holds a token, a position and an optional search
 * string, and builds a URL with token, lat and long, adding searchString only when one is given.
 * Neither constructor assigns serviceURL, so the path comes from what a subclass or RequestDA
 * sets.
 */
package com.quavatia.da.user;

import com.quavatia.common.Utility;
import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class GetBusinessRequestDA extends RequestDA
{
	public String Token = "";
	public double CurrentLat = 0;
	public double CurrentLon = 0;
	/**
	 * Null means no search; both constructors set it explicitly.
	 */
	public String SearchString = null;
	
	public GetBusinessRequestDA(String token, double currentLat, double currentLon)
	{
		Token = token;
		CurrentLat = currentLat;
		CurrentLon = currentLon;
		SearchString = null;
	}
	
	public GetBusinessRequestDA(String token, double currentLat, double currentLon, String searchString)
	{
		Token = token;
		CurrentLat = currentLat;
		CurrentLon = currentLon;
		SearchString = searchString;
	}
	
	@Override
	public String getRequestUrl(String serviceAddress)
	{
		String tokenEncoded = "";
		String latEncoded = "";
		String lonEncoded = "";
		String searchStringEncoded = "";
		
		try
		{
			tokenEncoded = URLEncoder.encode(Token.trim(), "UTF-8");
			// Double.toString gives forms such as 40.7 or, for very small values, 1.0E-4, and
			// these are sent as is.
			latEncoded = URLEncoder.encode(Double.toString(CurrentLat), "UTF-8");
			lonEncoded = URLEncoder.encode(Double.toString(CurrentLon), "UTF-8");
			
			if (Utility.isNotNulOrEmpty(SearchString))
			{
				searchStringEncoded = URLEncoder.encode(SearchString, "UTF-8");
			}
		} 
		catch (UnsupportedEncodingException ex)
		{
			ex.printStackTrace();
			return "";
		}
		
		
		// The searchString parameter is added only when Utility.isNotNulOrEmpty accepts
		// SearchString. That check runs twice, once before encoding and once here, so both places
		// see the same result.
		return String.format(
			"%s%s?token=%s&lat=%s&long=%s%s",
			serviceAddress,
			serviceURL,
			tokenEncoded,
			latEncoded,
			lonEncoded,
			(Utility.isNotNulOrEmpty(SearchString) ? "&searchString=" + searchStringEncoded : ""));
	}	
}
