/*
 * Turns a token and promotion id into the URL for the dislike-promotion path. The class name says
 * deal, while the path and parameter say promotion.
 */
package com.quavatia.da.user;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DislikeDealRequestDA extends RequestDA
{
	public String Token = "";
	public long PromotionId = 0;

	public DislikeDealRequestDA(String token, long promotionId)
	{
		serviceURL = "/User/DislikePromotion";
		
		Token = token;
		PromotionId = promotionId;
	}

	@Override
	public String getRequestUrl(String serviceAddress)
	{
		String tokenEncoded = "";
		String promotionIdEncoded = "";

		try
		{
			tokenEncoded = URLEncoder.encode(Token.trim(), "UTF-8");
			promotionIdEncoded = URLEncoder.encode(Long.toString(PromotionId), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return "";
		}

		// Example: token "t 1" and id 4 give ?token=t+1&promotionId=4, since URLEncoder writes a
		// space as a plus sign.
		return String.format("%s%s?token=%s&promotionId=%s", serviceAddress, serviceURL, tokenEncoded, promotionIdEncoded);
	}
}
