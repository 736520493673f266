package com.quavatia.da.user;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the GetMessages URL with the token as its only query parameter.
 */
public class GetMessageRequestDA extends RequestDA {

    /** token information */
	public String Token;
	
    /** GetMessageRequestDA is a constructor and initialize the service URL */
    public GetMessageRequestDA(String token) {
    	serviceURL = "/User/GetMessages";
    	Token = token;
    }
    
	/** Builds the request URL with the encoded token */
	@Override
	public String getRequestUrl(String serverAddress) {
		String tokenEncoded;
		try {
			// The token is trimmed and then UTF-8 encoded. A null Token throws
			// NullPointerException, which is not caught here.
			tokenEncoded = URLEncoder.encode(Token.trim(), "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// UTF-8 is a required Java charset, so this empty return is not reached in practice.
			return ""; 
		}
		return (serverAddress + serviceURL + "?token=" + tokenEncoded); 
	}
	
}
