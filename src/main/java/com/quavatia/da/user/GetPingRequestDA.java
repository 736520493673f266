/*
 * Builds the URL for the user ping call. It sends the trimmed token, the current coordinates and
 * the device's local time, each URL-encoded as a query parameter.
 */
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
		String tokenEncoded, latitudeEncoded, longitudeEncoded, localTimeEncoded;
		try {
			tokenEncoded = URLEncoder.encode(Token.trim(), "UTF-8");
			latitudeEncoded = URLEncoder.encode(Double.toString(CurrentLat), "UTF-8");
			longitudeEncoded = URLEncoder.encode(Double.toString(CurrentLon), "UTF-8");
			// Formats the current time in the default time zone as month/day/year with a 12-hour
			// clock and AM/PM marker; URLEncoder then turns its spaces into '+' and its slashes
			// into %2F.
			SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy hh:mm aaa");
			localTimeEncoded = URLEncoder.encode(fmt.format(new Date()), "UTF-8");
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return ""; 
		}
		// Coordinates come from Double.toString, so a longitude of -73.25 is sent as -73.25, since
		// URLEncoder leaves '-' and '.' as they are.
		return serverAddress + serviceURL + "?token=" + tokenEncoded + "&latitude=" + latitudeEncoded + "&longtitude=" + longitudeEncoded + "&localTime=" + localTimeEncoded;
		
	}

}
