/*
 * Builds the block-promotion URL. The stored token is trimmed and encoded, the promotion id is
 * rendered as decimal text, and both follow the service address and path as token and promotionId.
 */
package com.quavatia.da.user;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BlockPromotionRequestDA extends RequestDA
{
	public String Token = "";
	public long PromotionId = 0;

	public BlockPromotionRequestDA(String token, long promotionId)
	{
		serviceURL = "/User/BlockPromotion";
		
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
			promotionIdEncoded = URLEncoder.encode(Long.toString(PromotionId).trim(), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return "";
		}

		// Example: token "t" and id 42 give the suffix ?token=t&promotionId=42.
		return String.format("%s%s?token=%s&promotionId=%s", serviceAddress,
				serviceURL, tokenEncoded, promotionIdEncoded);
	}
}
