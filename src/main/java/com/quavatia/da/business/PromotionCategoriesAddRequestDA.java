/*
 * Builds the GET URL for the /Promotion/AddCategories service from a session token, one promotion
 * id and a list of category ids. The constructor copies the caller's ids into its own ArrayList.
 * getRequestUrl then joins those ids, URL-encodes each value and appends them to the given base
 * URL as query parameters.
 */
package com.quavatia.da.business;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PromotionCategoriesAddRequestDA extends RequestDA
{
    public String Token;
    public long PromotionId;
    public List<Long> CategoryIdList;
    
    /**
     * addAll copies the elements, so later changes to the caller's list do not reach this request;
     * a null categoryIdList throws NullPointerException.
     */
    public PromotionCategoriesAddRequestDA(String token, long promotionId, List<Long> categoryIdList)
    {
        Token = "";
        PromotionId = 0;
        CategoryIdList = new ArrayList<Long>();
        serviceURL = "/Promotion/AddCategories";
        
        Token = token;
        PromotionId = promotionId;
        CategoryIdList = new ArrayList<Long>();
        CategoryIdList.addAll(categoryIdList);
    }
    
	public String getRequestUrl(String baseUrl)
	{
	    String r_url = "";
	    String temp = "";
	    String tokenUrl, promotionIdUrl, categoriesIdCvsUrl;

	    try
	    {
			// prepare session token url
	        tokenUrl = URLEncoder.encode(Token.trim(), "UTF-8");
	        
	        // prepare promotion id url
	        promotionIdUrl = URLEncoder.encode(Long.toString(PromotionId).trim(), "UTF-8");
	        
	        // prepare categories id comma separated values url like: "1,2,3,4,55"
	        temp = "";
	        categoriesIdCvsUrl = "";
            // Joining [1, 2, 55] gives "1,2,55", which URLEncoder turns into "1%2C2%2C55"; an
            // empty list leaves the categories parameter empty.
            for(Long ci : CategoryIdList)
            {
                if(temp.length() > 0 )
                    temp += ",";
                temp += ci.toString();
            }
            categoriesIdCvsUrl = URLEncoder.encode(temp.trim(), "UTF-8");
	    }
	    catch (UnsupportedEncodingException e)
	    {
			e.printStackTrace();
			return "";
	    }
	    
	    r_url = baseUrl + serviceURL;
	    r_url += "?token=" + tokenUrl;
	    r_url += "&promotionid=" + promotionIdUrl;
	    r_url += "&categories=" + categoriesIdCvsUrl;
	    
		return r_url;
	}
}
