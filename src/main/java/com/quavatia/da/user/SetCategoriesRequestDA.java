/*
 * Builds the save-categories URL from the token and the ids of the selected categories, joined
 * with commas and URL-encoded.
 */
package com.quavatia.da.user;

import com.quavatia.da.RequestDA;
import com.quavatia.dataelements.Category;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SetCategoriesRequestDA extends RequestDA {
	public String Token;
	List<Category> UserCategoriesList;
	public SetCategoriesRequestDA(String token, List<Category> categories_list)
	{
		serviceURL = "/User/SetProfileCategories";
		Token = token;
		UserCategoriesList = categories_list;
	}
	@Override
	public String getRequestUrl(String serverAddress) {
		StringBuilder categoriesId = new StringBuilder();
		// Only categories with IsSelected set contribute, with a comma before every id but the
		// first: ids 4 and 9 give "4,9", sent as "4%2C9". With none selected the parameter is
		// empty.
		for (Category c : UserCategoriesList) {
			if (c.IsSelected) {
				if (categoriesId.length() >0 ) {
					categoriesId.append(",");
				}
				categoriesId.append(c.Id);
			}
		}
		
		String token = "";
		String category = "";
		try {
			// The token is not trimmed here, unlike the other requests.
			token = URLEncoder.encode(Token, "UTF-8");
			category = URLEncoder.encode(categoriesId.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
		
		return serverAddress+serviceURL+"?token="+token+"&categories="+category;
		
	}

	
}
