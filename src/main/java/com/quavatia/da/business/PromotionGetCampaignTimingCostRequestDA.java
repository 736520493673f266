/*
 * Builds the /BaseCostTiming/GetList URL, passing only the trimmed, UTF-8 encoded session token as
 * the token parameter.
 */
package com.quavatia.da.business;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PromotionGetCampaignTimingCostRequestDA extends RequestDA
{
    public String Token;
    
    public PromotionGetCampaignTimingCostRequestDA(String token)
    {
        serviceURL = "/BaseCostTiming/GetList";
        
        Token = token;
    }
    
	/**
	 * Returns "" instead of a URL when encoding throws, after printing the stack trace; a null
	 * Token throws NullPointerException from trim().
	 */
	public String getRequestUrl(String baseUrl)
	{
	    String r_url = "";
	    String tokenUrl = "";
	    
        try
        {
    		// prepare session token url
            tokenUrl = URLEncoder.encode(Token.trim(), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
    		e.printStackTrace();
    		return "";
        }
        
        r_url = baseUrl + serviceURL;
        r_url += "?token=" + tokenUrl;
        
		return r_url;
	}
}
