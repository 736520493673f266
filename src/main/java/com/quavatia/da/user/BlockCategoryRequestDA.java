/*
 * Sends a set of category ids to the block-category path. The constructor copies the given ids
 * into a fresh list, and getRequestUrl joins them with commas into the categoriesId parameter.
 */
package com.quavatia.da.user;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BlockCategoryRequestDA extends RequestDA
{
	public String Token = "";
	public List<Long> Categories = new ArrayList<Long>();

	public BlockCategoryRequestDA(String token, List<Long> categories)
	{
		serviceURL = "/User/BlockCategory";
		
		Token = token;
		// Copying means later changes to the caller's list do not reach the URL. A null argument
		// throws NullPointerException from addAll.
		Categories = new ArrayList<Long>();
		Categories.addAll(categories);
	}

	@Override
	public String getRequestUrl(String serviceAddress)
	{
		String tokenEncoded = "";
		String categoriesEncoded = "";

		try
		{
			String categories = "";

			tokenEncoded = URLEncoder.encode(Token.trim(), "UTF-8");

			// Example: [5, 9] becomes "5,9", encoded as 5%2C9. An empty list sends an empty
			// categoriesId.
			for (Long l : Categories)
			{
				if (categories.length() > 0)
				{
					categories += ",";
				}

				categories += Long.toString(l);
			}

			categoriesEncoded = URLEncoder.encode(categories.trim(), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return "";
		}

		return String.format("%s%s?token=%s&categoriesId=%s", serviceAddress,
				serviceURL, tokenEncoded,
				categoriesEncoded);
	}
}
