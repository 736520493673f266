/*
 * Builds the like-promotion URL from the trimmed, URL-encoded token and the promotion id, sent as
 * promotionId.
 */
package com.quavatia.da.user;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LikeDealRequestDA extends RequestDA {

	public String Token;
	public long PromotionId;
	public LikeDealRequestDA(String token, long promotionId)
	{
		serviceURL = "/User/LikePromotion";
		Token = token;
		PromotionId = promotionId;
	}
	@Override
	public String getRequestUrl(String serverAddress) {
		String token = "";
		String promotionId = "";
		try
		{
			token = URLEncoder.encode(Token.trim(), "UTF-8");
			// Long.toString gives only digits and possibly a minus sign, which encoding leaves
			// unchanged; an encoding failure returns an empty string.
			promotionId = URLEncoder.encode(Long.toString(PromotionId), "UTF-8");
		}
		catch(UnsupportedEncodingException e )
		{
			e.printStackTrace();
			return "";
		}
		return serverAddress+serviceURL+"?token="+token+"&promotionId="+promotionId;
	}

}
