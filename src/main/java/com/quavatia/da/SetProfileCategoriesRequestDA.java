/*
 * Sends the user's selected categories to /User/SetProfileCategories. The constructor folds the
 * selected entries of a category list into a comma-separated id string, and getRequestUrl encodes
 * that string with the token into the query. IsAnyCategorySelected lets a caller check the same
 * list beforehand.
 */
package com.quavatia.da;

import com.quavatia.dataelements.Category;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SetProfileCategoriesRequestDA extends RequestDA 
{
 // MARK: -	- Variables and Properties
	private String m_token;
	public StringBuilder mCategories = new StringBuilder();
	
	// MARK: -	- Initialization and cleanup
	
	public SetProfileCategoriesRequestDA(String token, List<Category> categoriesList)
	{
		serviceURL = "/User/SetProfileCategories";
		
		m_token = token;
		
		// Make the list of categories ids of all selected cateogires separated by comma ','
		for(int i=0; i<categoriesList.size(); i++)
		{
			if(categoriesList != null)
				if(categoriesList.get(i).IsSelected)
				{	
					// A comma is written only before the second and later ids, so selecting ids 3
					// and 9 from [3,7,9] yields "3,9", which is sent as 3%2C9. With no selection
					// the string stays empty.
					if(mCategories.length() > 0)
						mCategories.append(",");
					
					mCategories.append(categoriesList.get(i).Id);
				}
		}
	}
	
	// MARK: -	- Methods
	
	/* Check if any category selected or not*/
	public static boolean IsAnyCategorySelected(List<Category> categoriesList)
	{
		boolean IsSelected = false;
		
		for(int i=0; i<categoriesList.size(); i++)
		{
			if(categoriesList != null)
				if(categoriesList.get(i).IsSelected)
				{
					// Stops at the first selected entry. An empty list returns false.
					IsSelected = true;
					break;
				}
		}
		
		return IsSelected;
	}
	
	// MARK: -	- generate URL
	
	@Override
	public String getRequestUrl(String baseUrl)
	{
        String url = "";
        String eCategories = "";
        String eToken = "";
        
        try {
        	eCategories = URLEncoder.encode(this.mCategories.toString(), "UTF-8");
        	eToken = URLEncoder.encode(this.m_token, "UTF-8");
		
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
        	return "";
		}
        
        url = baseUrl + this.serviceURL + "?token=" + eToken + "&categories=" + eCategories;
		
		return url;
	}
}
