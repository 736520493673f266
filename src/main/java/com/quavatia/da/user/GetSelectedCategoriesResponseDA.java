/*
 * Parses a plain comma-separated list of category ids into Category objects; "3,7,x" gives ids 3
 * and 7, with "x" printed as a parse error and skipped.
 */
package com.quavatia.da.user;

import com.quavatia.da.ResponseDA;
import com.quavatia.dataelements.Category;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetSelectedCategoriesResponseDA extends ResponseDA {
	public List<Category> Categories;

	public GetSelectedCategoriesResponseDA() {
		Categories = new ArrayList<Category>();
	}
	@Override
	public void processResponse(String response) {
		if (response != null && !response.isEmpty())
		{
			// A null or empty response leaves the earlier list untouched; otherwise the list is
			// cleared first, so repeated calls do not accumulate.
			Categories.clear();
			List<String> categoriesStringList = new ArrayList<String>(Arrays.asList(response.split(",")));
			if (categoriesStringList.size() != 0)
			{
				for (String categoryIdStr : categoriesStringList)
				{
					try
					{
						Categories.add(new Category(Long.parseLong(categoryIdStr)));
					}
					catch (Exception ex)
					{
					ex.printStackTrace();	
					}
				}
			}
		}
	}
}
