/*
 * Turns a token and business id into the dislike-business URL. The token is trimmed, and both
 * values are UTF-8 URL-encoded as the token and businessId parameters.
 */
package com.quavatia.da.user;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DislikeBusinessRequestDA extends RequestDA
{
	public String Token = "";
	public long BusinessId = 0;

	public DislikeBusinessRequestDA(String token, long businessId)
	{
		serviceURL = "/User/DislikeBusiness";
		
		Token = token;
		BusinessId = businessId;
	}

	@Override
	public String getRequestUrl(String serviceAddress)
	{
		String tokenEncoded = "";
		String businessIdEncoded = "";

		try
		{
			tokenEncoded = URLEncoder.encode(Token.trim(), "UTF-8");
			businessIdEncoded = URLEncoder.encode(Long.toString(BusinessId), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return "";
		}

		// Example: token " abc " and id 10 yield ?token=abc&businessId=10 after the service
		// address and path.
		return String.format("%s%s?token=%s&businessId=%s", serviceAddress, serviceURL, tokenEncoded, businessIdEncoded);
	}
}
