/*
 * Builds the URL that removes businesses from favorites. Each constructor fills a list of
 * BusinessInfo objects, and getRequestUrl reads each one's BusinessId, joins the ids with commas
 * and sends them as the Businesses parameter.
 */
package com.quavatia.da.user;

import com.quavatia.da.RequestDA;
import com.quavatia.dataelements.BusinessInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class DeleteFromFavoriteBusinessesRequestDA extends RequestDA
{
	public String Token = "";
	/**
	 * Package-private. The list constructor stores the caller's list directly, so entries added or
	 * removed afterwards change the next URL.
	 */
	List<BusinessInfo> UserFavoriteBusinessesList;

	public DeleteFromFavoriteBusinessesRequestDA(String token, BusinessInfo userFavoriteBusiness)
	{
		serviceURL = "/User/DeleteBusinessesFromFavorites";
		
		Token = token;
		UserFavoriteBusinessesList = new ArrayList<BusinessInfo>();
		UserFavoriteBusinessesList.add(userFavoriteBusiness);
	}
	
	public DeleteFromFavoriteBusinessesRequestDA(String token, List<BusinessInfo> userFavoriteBusinessesList)
	{
		serviceURL = "/User/DeleteBusinessesFromFavorites";

		Token = token;
		UserFavoriteBusinessesList = userFavoriteBusinessesList;
	}

	@Override
	public String getRequestUrl(String serviceAddress)
	{
		StringBuilder businessesIdList = new StringBuilder();

		for (BusinessInfo info : UserFavoriteBusinessesList)
		{
			if (businessesIdList.length() > 0)
			{
				businessesIdList.append(",");
			}

			// Only BusinessId is read from each BusinessInfo, and a null entry throws
			// NullPointerException. Example: ids 8 and 15 give "8,15", encoded as 8%2C15.
			businessesIdList.append(info.BusinessId);
		}

		String tokenEncoded = "";
		String businessesIdListEncoded = "";

		try
		{
			// The token goes into the URL untrimmed.
			tokenEncoded = URLEncoder.encode(Token, "UTF-8");
			businessesIdListEncoded = URLEncoder.encode(businessesIdList.toString(), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return "";
		}

		return String.format("%s%s?token=%s&Businesses=%s", serviceAddress,
				serviceURL, tokenEncoded,
				businessesIdListEncoded);
	}
}
