/*
 * Builds the URL that submits a promotion. The trimmed token and the id are each URL-encoded as
 * UTF-8, giving S/Promotion/Submit?token=<encoded>&promotionId=<id>. This parameter name is
 * spelled with a capital I, unlike the one in the stop request. If encoding fails, an empty string
 * is returned.
 */
package com.quavatia.da.business;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PromotionSubmitRequestDA extends RequestDA 
{
	public String Token = "";	
	public long PromotionId = 0;
	
	public PromotionSubmitRequestDA( String token, long promotionId)
	{
		serviceURL ="/Promotion/Submit";
		
		Token = token;
		PromotionId = promotionId;
	}
	
	@Override
	public String getRequestUrl( String serverAddress )
	{
		String token;
		String promotionId;
		
		try 
		{
			token = URLEncoder.encode(Token.trim(),"UTF-8");
			promotionId = URLEncoder.encode(Long.toString(PromotionId).trim(),"UTF-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
			return "";
		}
		
		return serverAddress + serviceURL + "?" + "token=" + token + "&promotionId=" + promotionId;
	}
}
