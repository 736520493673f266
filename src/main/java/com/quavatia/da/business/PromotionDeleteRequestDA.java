/*
 * Builds the query URL for the /Business/DeletePromotion service from the session token and
 * promotion id passed to the constructor.
 */
package com.quavatia.da.business;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PromotionDeleteRequestDA extends RequestDA
{
    public String Token;
    public long PromotionId;
    
    public PromotionDeleteRequestDA(String token, long promotionId)
    {
        Token = "";
        PromotionId = 0;

        serviceURL = "/Business/DeletePromotion";
        
        Token = token;
        PromotionId = promotionId;    
    }
    
	/**
	 * Returns baseUrl + serviceURL + "?token=...&promotionid=..." with both values trimmed and
	 * UTF-8 encoded; if encoding throws, the stack trace is printed and "" is returned, and a null
	 * Token throws NullPointerException from trim().
	 */
	public String getRequestUrl(String baseUrl)
	{
	    String r_url = "";
	    String tokenUrl, idUrl;
	    
        try
        {
    		// prepare session token url
            tokenUrl = URLEncoder.encode(Token.trim(), "UTF-8");
            
            // prepare promotion id url
            idUrl = URLEncoder.encode(Long.toString(PromotionId).trim(), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
    		e.printStackTrace();
    		return "";
        }
        
        r_url = baseUrl + serviceURL;
        r_url += "?token=" + tokenUrl;
        r_url += "&promotionid=" + idUrl;
        
		return r_url;
	}
}
