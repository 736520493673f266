/*
 * Builds the settings request URL with the trimmed, UTF-8 URL-encoded token as its only query
 * parameter.
 */
package com.quavatia.da.user;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetSettingsRequestDA extends RequestDA {
	public String Token;

	public GetSettingsRequestDA(String token)
	{
		serviceURL = "/User/GetSettings";
		Token = token;
	}
	@Override
	public String getRequestUrl(String serverAddress) {
		String token = "";
		try
		{
			// Token must be non-null; an encoding failure returns an empty string.
			token = URLEncoder.encode(Token.trim(), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return "";
		}
		return serverAddress+serviceURL+"?token="+token;
	}

}
