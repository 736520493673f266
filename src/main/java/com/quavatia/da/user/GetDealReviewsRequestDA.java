/*
 * Holds a session token and promotion id and turns them into the GET URL for the promotion reviews
 * service, with both values URL-encoded as UTF-8 query parameters.
 */
package com.quavatia.da.user;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetDealReviewsRequestDA extends RequestDA {
	public String Token;
	public long PromotionId;
	
	public GetDealReviewsRequestDA(String token, long promotionId)
	{
		serviceURL = "/Promotion/GetReviews";
		
		Token = token;
		PromotionId = promotionId;
	}
	
	// Returns the service url that will be called
	@Override
	public String getRequestUrl(String serverAddress) {
			String token;
    		String promotionId;
			try {
				// The token is trimmed before encoding, and URLEncoder turns spaces into '+', so "
				// ab c " becomes "ab+c".
				token = URLEncoder.encode (Token.trim(), "UTF-8");
				promotionId = URLEncoder.encode (Long.toString(PromotionId), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
		        return "";
			}
	        
	        return serverAddress + serviceURL + "?token=" + token + "&promotionId=" + promotionId;
	     
	}
}
