/*
 * Builds the like-business URL with the trimmed, URL-encoded token and the business id as query
 * parameters.
 */
package com.quavatia.da.user;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LikeBusinessRequestDA extends RequestDA {
	public String Token;
	public long BusinessId;

	public LikeBusinessRequestDA(String token, long businessId)
	{
		serviceURL = "/User/LikeBusiness";
		Token = token;
		BusinessId = businessId;
	}
	@Override
	public String getRequestUrl(String serverAddress) {
		String token = "";
		String businessId = "";
		try
		{
			token = URLEncoder.encode(Token.trim(), "UTF-8");
			// Long.toString gives only digits and possibly a minus sign, which encoding leaves as
			// is; a null Token fails at trim, and an encoding failure returns an empty string.
			businessId = URLEncoder.encode(Long.toString(BusinessId), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return "";
		}
		return serverAddress+serviceURL+"?token="+token+"&businessId="+businessId;
	}
}
