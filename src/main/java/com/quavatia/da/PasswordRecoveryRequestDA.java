/*
 * Builds the password recovery address with email and phone as query parameters.
 */
package com.quavatia.da;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PasswordRecoveryRequestDA extends RequestDA {
	public String Email;
	public String Phone;
		
	public PasswordRecoveryRequestDA(String email, String phone){
		serviceURL = "/User/PasswordRecover";
		Email = email;
		Phone = phone;
	}

	@Override
	public String getRequestUrl(String serverUrl) {
		String email, phone;
		try {
			// Email and Phone must be non-null; each is trimmed and URL-encoded, e.g. a phone of "
			// 555 0100 " becomes "555+0100". An encoding failure returns an empty string.
			email = URLEncoder.encode(Email.trim(), "UTF-8");
			phone = URLEncoder.encode(Phone.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}

		String address = serverUrl + serviceURL + "?email="+ email+"&phone="+phone;
	    
		return address;
	}

}
