/*
 * Holds a token, business id, review text and rating, and turns them into a request URL for the
 * add-business-review service path. Each value is URL-encoded as UTF-8 and appended as a query
 * parameter after the caller's service address.
 */
package com.quavatia.da.user;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AddBusinessReviewRequestDA extends RequestDA
{
	public String Token = "";
	public String Text = "";
	public int Rating = 0;
	public long BusinessId = 0;

	public AddBusinessReviewRequestDA(String token, long businessId,
			String text, int rating)
	{
		serviceURL = "/User/AddBusinessReview";

		Token = token;
		BusinessId = businessId;
		Text = text;
		Rating = rating;
	}
	
	@Override
	public String getRequestUrl(String serviceAddress)
	{
		String tokenEncoded = "";
		String textEncoded = "";
		String businessIdEncoded = "";
		String ratingEncoded = "";
		
		try
		{
			tokenEncoded = URLEncoder.encode(Token.trim(), "UTF-8");
			textEncoded = URLEncoder.encode(Text.trim(), "UTF-8");
			businessIdEncoded = URLEncoder.encode(Long.toString(BusinessId), "UTF-8");
			ratingEncoded = URLEncoder.encode(Integer.toString(Rating), "UTF-8");
		} 
		catch (UnsupportedEncodingException e)
		{
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run; if it does, an empty URL is returned.
			e.printStackTrace();
			return "";
		}
		
		// Token and Text are trimmed before encoding, so a null in either throws
		// NullPointerException. Example: token "a b", businessId 7, text "ok" and rating 5 give
		// the suffix ?token=a+b&businessId=7&text=ok&rating=5.
		return String.format("%s%s?token=%s&businessId=%s&text=%s&rating=%s",
			serviceAddress,
			serviceURL,
			tokenEncoded,
			businessIdEncoded,
			textEncoded,
			ratingEncoded);
	}

}
