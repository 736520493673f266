/*
 * Builds the GET URL that fetches the user's settings, carrying only the trimmed, URL-encoded
 * token.
 */
package com.quavatia.da.business;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetSettingsRequestDA extends RequestDA
{
	//////////////////////
	// Request elements //
	//////////////////////
	public String Token;
	
	public GetSettingsRequestDA(String token)
	{
		super();
		serviceURL = "/User/GetSettings";
		Token = token;
	}
	
	@Override
	public String getRequestUrl(String serverAddress) 
	{
		String token;
		try {
			// Token must be non-null; the empty-string return is reached only if UTF-8 encoding
			// were unsupported.
			token = URLEncoder.encode(Token.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
		return serverAddress +	serviceURL +
				"?token="+token;
	}
}
