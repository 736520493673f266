/*
 * Builds the request URL for posting a review of a deal. The constructor stores the token, deal
 * id, text and rating, and getRequestUrl encodes them into query parameters after the caller's
 * service address.
 */
package com.quavatia.da.user;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AddDealReviewRequestDA extends RequestDA
{
	public String Token = "";
	public String Text = "";
	public int Rating = 0;
	public long DealId = 0;

	public AddDealReviewRequestDA(String token, long dealId, String reviewText, int rating)
	{
		// The service path and the id parameter both say promotion, so DealId is sent as
		// promotionId.
		serviceURL = "/User/AddPromotionReview";

		Token = token;
		DealId = dealId;
		Text = reviewText;
		Rating = rating;
	}
	
	@Override
	public String getRequestUrl(String serviceAddress)
	{
		String tokenEncoded = "";
		String textEncoded = "";
		String dealIdEncoded = "";
		String ratingEncoded = "";
		
		try
		{
			// Token and Text are trimmed first, so a null in either throws NullPointerException
			// before any URL is built.
			tokenEncoded = URLEncoder.encode(Token.trim(), "UTF-8");
			textEncoded = URLEncoder.encode(Text.trim(), "UTF-8");
			dealIdEncoded = URLEncoder.encode(Long.toString(DealId), "UTF-8");
			ratingEncoded = URLEncoder.encode(Integer.toString(Rating), "UTF-8");
		} 
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return "";
		}

		return String.format("%s%s?token=%s&promotionId=%s&text=%s&rating=%s",
				serviceAddress,
				serviceURL,
				tokenEncoded,
				dealIdEncoded,
				textEncoded,
				ratingEncoded);
	}
}
