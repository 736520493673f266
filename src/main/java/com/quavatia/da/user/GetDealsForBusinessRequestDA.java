/*
 * Holds a token, a business id and the current coordinates, and builds the GET URL for the
 * deals-by-business service, encoding each value as a UTF-8 query parameter.
 */
package com.quavatia.da.user;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetDealsForBusinessRequestDA extends RequestDA {
	public String Token = "";
	public long BusinessId = 0L;
	public double CurrentLat;
	public double CurrentLon;
	
	public GetDealsForBusinessRequestDA(String token, long businessId, double currentLat, double currentLon)
	{
		serviceURL = "/Business/GetDealsByBusiness";
		Token = token;
		BusinessId = businessId;
		CurrentLat = currentLat;
		CurrentLon = currentLon;
	}
	
	
	@Override
	public String getRequestUrl(String serverAddress) {
		String token;
		String businessId;
		String currentLat;
		String currentLon;
		
		try {
			token = URLEncoder.encode (Token.trim(), "UTF-8");
			businessId = URLEncoder.encode(Long.toString(BusinessId), "UTF-8");
			// Double.toString can yield scientific notation, e.g. 0.0001 becomes "1.0E-4", and
			// that text is sent unchanged because URLEncoder leaves letters, digits, '.' and '-'
			// as they are.
			currentLat = URLEncoder.encode(Double.toString(CurrentLat), "UTF-8");
			currentLon = URLEncoder.encode(Double.toString(CurrentLon), "UTF-8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
	        return "";
		}
        
        return serverAddress + serviceURL + "?token=" + token + "&businessId=" + businessId + "&latitude=" + currentLat + "&longitude=" + currentLon;
    
	}

}
