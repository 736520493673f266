/*
 * Builds the login request address from the user id and password.
 */
package com.quavatia.da;

import com.quavatia.controllers.DataCoding;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginRequestDA extends RequestDA {
	public String UserId;
	public String UserPassword;
	
	public LoginRequestDA(String userId, String userPassword ){
		serviceURL = "/User/Login";
		UserId = userId;
		UserPassword = userPassword;
	}

	@Override
	public String getRequestUrl(String serverUrl) {
		String loginId;
		try {
			DataCoding dc = new DataCoding(UserId, UserPassword);
			// The credential string from DataCoding is trimmed and UTF-8 URL-encoded into the ID
			// query parameter; if UTF-8 is unavailable the method returns an empty string.
			loginId = URLEncoder.encode(dc.getCredentials(false).trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}

		String address = serverUrl + serviceURL + "?ID="+ loginId;
	    
		return address;
	}

	
}
