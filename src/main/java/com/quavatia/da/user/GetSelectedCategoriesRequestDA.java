/*
 * Builds the selected-categories request URL, appending the trimmed token, URL-encoded as UTF-8,
 * as the token parameter.
 */
package com.quavatia.da.user;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetSelectedCategoriesRequestDA extends RequestDA {
	public String Token;

	public GetSelectedCategoriesRequestDA(String token)
	{
		serviceURL = "/User/GetSelectedCategories";
		Token = token;
		
	}
	@Override
	public String getRequestUrl(String serverAddress) {
		String token = "";

		try
		{
			// Token must be non-null; an encoding failure returns an empty string instead of a
			// URL.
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
