/*
 * Packages a check-in code for a promotion into a URL under the promotion check-in path, sending
 * the token, promotion id and code as query parameters.
 */
package com.quavatia.da.user;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CheckInSendCodeRequestDA extends RequestDA
{
	/**
	 * These fields have no defaults, so they stay null until the constructor assigns them.
	 * getRequestUrl calls trim on Token and CheckInCode, so null arguments throw
	 * NullPointerException there.
	 */
	public String Token;
	public long PromotionId;
	public String CheckInCode;

	public CheckInSendCodeRequestDA(String token, long promotionId, String checkInCode)
	{
		serviceURL = "/Promotion/Checkin";
		
		Token = token;
		CheckInCode = checkInCode;
		PromotionId = promotionId;
	}
	
	@Override
	public String getRequestUrl(String serviceAddress)
	{
		String tokenEncoded = "";
		String checkInCodeEncoded = "";
		String promotionIdEncoded = "";

		try
		{
			tokenEncoded = URLEncoder.encode(Token.trim(), "UTF-8");
			checkInCodeEncoded = URLEncoder.encode(CheckInCode.trim(), "UTF-8");
			promotionIdEncoded = URLEncoder.encode(Long.toString(PromotionId), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return "";
		}

		// The URL lists the parameters as token, promotionId, code, whatever order the constructor
		// takes its arguments in.
		return String.format("%s%s?token=%s&promotionId=%s&code=%s",
				serviceAddress, 
				serviceURL,
				tokenEncoded,
				promotionIdEncoded,
				checkInCodeEncoded);
	}
}
