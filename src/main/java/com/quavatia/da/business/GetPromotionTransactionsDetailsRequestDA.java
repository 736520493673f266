/*
 * Builds the GET URL that asks for one promotion's transaction details on a given date, from a
 * token, a promotion id and a date string that the constructor converts.
 */
package com.quavatia.da.business;

import com.quavatia.common.Utility;
import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetPromotionTransactionsDetailsRequestDA extends RequestDA 
{

	//////////////////////
	// Request elements //
	//////////////////////
	public String Token;
	public long PromotionId;
	public String Date;
	
	public GetPromotionTransactionsDetailsRequestDA(String token, long promotionId, String date)
	{
		super();
		serviceURL = "/Business/GetPromotionTransactionDetails";
		Token = token;
		PromotionId = promotionId;
		// Dashes are turned into slashes before Utility converts the string, so the converter
		// always gets slash-separated input; a null date throws here.
		Date = date.replace("-", "/");
		Date = Utility.StringAMPNDateToUtcStringDateBilling(Date);
	}
	
	@Override
	public String getRequestUrl(String serverAddress) 
	{
		String token, promotionId, date;
		try 
		{
			// Only the token is trimmed, and every value is URL-encoded, so a token "a b " is sent
			// as "a+b"; the empty-string return runs only if UTF-8 were unsupported.
			token = URLEncoder.encode(Token.trim(), "UTF-8");
			promotionId = URLEncoder.encode(Long.toString(PromotionId), "UTF-8");
			date = URLEncoder.encode(Date, "UTF-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
			return "";
		}

		return serverAddress +	serviceURL +
				"?token="+token+
				"&promotionId="+promotionId+
				"&date="+date;
	}
}
