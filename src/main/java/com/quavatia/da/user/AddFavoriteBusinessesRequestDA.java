/*
 * Produces the URL that adds one or more businesses to the user's favorites. Both constructors
 * fill a list of ids, and getRequestUrl joins them with commas into a single Businesses parameter.
 */
package com.quavatia.da.user;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AddFavoriteBusinessesRequestDA extends RequestDA
{
	public String Token = "";
	/**
	 * Package-private, unlike Token. The list constructor keeps the caller's list itself, so later
	 * changes by the caller show up in the next URL.
	 */
	List<Long> UserFavoriteBusinessesList;

	public AddFavoriteBusinessesRequestDA(String token, long userFavoriteBusinessId)
	{
		serviceURL = "/User/AddFavoriteBusinesses";
		
		Token = token;
		UserFavoriteBusinessesList = new ArrayList<Long>();
		UserFavoriteBusinessesList.add(userFavoriteBusinessId);
	}
	
	public AddFavoriteBusinessesRequestDA(String token, List<Long> userFavoriteBusinessesIdList)
	{
		serviceURL = "/User/AddFavoriteBusinesses";

		Token = token;
		UserFavoriteBusinessesList = userFavoriteBusinessesIdList;
	}

	@Override
	public String getRequestUrl(String serviceAddress)
	{
		// Example: ids 3, 12 and 40 become "3,12,40", which URL-encoding turns into 3%2C12%2C40.
		// An empty list yields an empty Businesses value.
		StringBuilder businessesIdList = new StringBuilder();
		
		for (Long businessId : UserFavoriteBusinessesList)
		{
			if (businessesIdList.length() > 0)
			{
				businessesIdList.append(",");
			}

			// A null entry in the list throws NullPointerException here.
			businessesIdList.append(businessId.toString());
		}

		String tokenEncoded = "";
		String businessesIdListEncoded = "";

		try
		{
			// The token is encoded without trimming, so surrounding spaces become plus signs.
			tokenEncoded = URLEncoder.encode(Token, "UTF-8");
			businessesIdListEncoded = URLEncoder.encode(businessesIdList.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return "";
		}

		return String.format("%s%s?token=%s&Businesses=%s", serviceAddress,
				serviceURL, tokenEncoded,
				businessesIdListEncoded);
	}
}
