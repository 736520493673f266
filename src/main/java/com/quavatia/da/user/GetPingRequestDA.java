package com.quavatia.da.user;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GetPingRequestDA extends RequestDA {
	
    /** token info */
	public String Token;
    /** Current Latitude info */
	public double CurrentLat;
    /** Current Longitude info */
	public double CurrentLon;
    
    /** Constructor and initialize token, Latitude, Longitude */
	public GetPingRequestDA(String token, double currentLat, double currentLon) {
    	serviceURL = "/User/Ping";
		Token = token;
		CurrentLat = currentLat;
		CurrentLon = currentLon;
	}
	
    /** getRequestUrl builds the request URL with the encoded token, location and local time */
	@Override
	public String getRequestUrl(String serverAddress) {
		String p1, p2, p3, p4;
		try {
			p1 = URLEncoder.encode(Token.trim(), "UTF-8");
			// Double.toString gives exponent form for small values, for example 0.0001 becomes
			// "1.0E-4".
			p2 = URLEncoder.encode(Double.toString(CurrentLat), "UTF-8");
			p3 = URLEncoder.encode(Double.toString(CurrentLon), "UTF-8");
			// Uses a 12-hour clock with an AM/PM marker, in the default locale and time zone, with
			// no zone in the text.
			SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy hh:mm aaa");
			p4 = URLEncoder.encode(fmt.format(new Date()), "UTF-8");
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return ""; 
		}
		// The parameter names must match the service exactly, including longtitude as spelled.
		return serverAddress + serviceURL + "?token=" + p1 + "&latitude=" + p2 + "&longtitude=" + p3 + "&localTime=" + p4;
		
	}

}
