/*
 * Builds the GET URL for the /Business/GetReviews service; the constructor fixes the path, and
 * getRequestUrl form-encodes the token and business id into the query string.
 */
package com.quavatia.da.user;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetBusinessReviewRequestDA extends RequestDA
{
	  public String  Token;
	  public long    BusinessId;

	  public GetBusinessReviewRequestDA(String token, long  businessId){
		  serviceURL = "/Business/GetReviews";
		  Token = token;
		  BusinessId   = businessId;
	  }
	  
	  @Override
	  public String getRequestUrl(String targetAddress)
	  {
		  String encToken;
		  String encBusinessId;
		  try
		  {
			  // Token must be non-null because trim is called on it; it is trimmed and then
			  // encoded, so " ab c " becomes ab+c.
			  encToken = URLEncoder.encode(this.Token.trim(), "UTF-8");
			  encBusinessId = URLEncoder.encode(Long.toString(BusinessId), "UTF-8");
		  } catch (UnsupportedEncodingException e)
		  {
			  e.printStackTrace();
			  // If encoding fails, an empty string is returned instead of a URL.
			  return "";
		  }
		  
	  	String url = targetAddress + serviceURL + "?" 	+ 
		   	       			"token=" + encToken +
	                "&businessId=" + encBusinessId;
		return  url;

	  

	}
}
