/*
 * Builds the /Business/GetPromotionDetails URL from the session token and promotion id given to
 * the constructor.
 */
package com.quavatia.da.business;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PromotionGetDetailsRequestDA extends RequestDA
{
    public String Token;
    public long PromotionId;
    
    public PromotionGetDetailsRequestDA(String token, long promotionId)
    {
        serviceURL = "/Business/GetPromotionDetails";
        
        Token = token;
        PromotionId = promotionId;
    }

	public String getRequestUrl(String baseUrl)
	{
	    String r_url = "";
	    String tokenUrl, promotionIdUrl;
	    
        try
        {
    		// prepare session token url
            tokenUrl = URLEncoder.encode(Token.trim(), "UTF-8");
            
            // prepare promotion id url
            promotionIdUrl = URLEncoder.encode(Long.toString(PromotionId).trim(), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
    		e.printStackTrace();
    		return "";
        }
        r_url = baseUrl + serviceURL;
        r_url += "?token=" + tokenUrl;
        r_url += "&promotionId=" + promotionIdUrl;
        
		return r_url;
	}
}
