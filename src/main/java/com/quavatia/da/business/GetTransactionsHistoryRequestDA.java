/*
 * Builds the GET URL for a business's transaction history, optionally narrowed by a date. The
 * token is always sent. The date is added as dateOperation only when a filter was given, after
 * Utility turns the local Date into a UTC string.
 */
package com.quavatia.da.business;

import com.quavatia.common.Utility;
import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class GetTransactionsHistoryRequestDA extends RequestDA {
	// Request elements
	public String Token;
	public Date TransactionsDateFilter;
	
	public GetTransactionsHistoryRequestDA(String token)
	{
		super();
		TransactionsDateFilter = null;
		serviceURL = "/Business/GetTransactionHistory";
		Token = token;
	}
	
	public GetTransactionsHistoryRequestDA(String token, Date transactionsDateFilter)
	{
		super();
		TransactionsDateFilter = null;
		serviceURL = "/Business/GetTransactionHistory";
		Token = token;
		TransactionsDateFilter = transactionsDateFilter;
	}
	
	@Override
	public String getRequestUrl(String serverAddress) 
	{
		String token;
		try {
			token = URLEncoder.encode(Token.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
		
		String requestUrl = serverAddress +	serviceURL +
				"?token=" + token;

		// A null filter, which is what the one-argument constructor leaves, gives a URL with the
		// token only.
		if (TransactionsDateFilter != null)
		{
			try {
				String strUtcDate = Utility.GetUTCStringFromLocalDate(TransactionsDateFilter);
				requestUrl += "&dateOperation=" + URLEncoder.encode(strUtcDate, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// If encoding the date fails, the URL is still returned, just without the
				// dateOperation part.
				e.printStackTrace();
			}
		}
		
		return requestUrl;		
	}
}
