/*
 * Builds the GET URL for the deals request from a token and the caller's coordinates,
 * percent-encoding each query value as UTF-8.
 */
package com.quavatia.da.user;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetDealsRequestDA extends RequestDA {
	public String Token;
	public double CurrentLat;
	public double CurrentLon;

	public GetDealsRequestDA(String token, double currentLat, double currentLon) {
		super();
		serviceURL = "/Business/GetDeals";
		Token = token;
		CurrentLat = currentLat;
		CurrentLon = currentLon;
	}
	@Override
	public String getRequestUrl(String serverAddress) {
		try {
			// Trimmed so that surrounding whitespace in the token never reaches the query string.
			String enToken = URLEncoder.encode(Token.trim(), "UTF-8");
			String enCurrentLat = URLEncoder.encode(Double.toString(CurrentLat), "UTF-8");
			String enCurrentLon = URLEncoder.encode(Double.toString(CurrentLon), "UTF-8");
			return serverAddress + serviceURL + "?token=" + enToken + "&latitude=" + enCurrentLat  + "&longtitude=" + enCurrentLon;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// An empty string is returned when encoding fails.
			return "";
		}
	}
}
