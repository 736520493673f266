/*
 * Builds the URL that fetches the business profile, sending only the URL-encoded, trimmed token.
 */
package com.quavatia.da.business;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetProfileInfoRequestDA extends RequestDA {
	public String Token;
	
	/** Constructor */
	public GetProfileInfoRequestDA(String token){
		super();
		this.serviceURL = "/Business/GetProfile";
		this.Token = token;
	}
	
	@Override
	public String getRequestUrl(String quavatiaServerAdress) {
		// An encoding failure returns an empty string rather than a URL, and a null Token throws
		// NullPointerException at trim.
		String tokenTemp = "";
		
		try {	
			tokenTemp = URLEncoder.encode(this.Token.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) { 
			e.printStackTrace();
		    return (""); 
		}
		
    	// Building URL
    	String url = quavatiaServerAdress + this.serviceURL + "?token=" + tokenTemp;

		return url;
	}
}
