/*
 * Builds the URL that requests the details of one credit card transaction from the token and a
 * numeric transaction id.
 */
package com.quavatia.da.business;

import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetCreditCardTransactionsDetailsRequestDA extends RequestDA {
	public String Token;
	public long TransactionId;
	
	/** Constructor */
	public GetCreditCardTransactionsDetailsRequestDA(String token, long transactionId){
		super();
		this.serviceURL = "/Business/GetCreditCardTransactionDetails";
		this.Token = token;
		this.TransactionId =  transactionId;
	}
	
	@Override
	public String getRequestUrl(String quavatiaServerAdress) {
		String tokenTemp, transactionIdTemp;
		
		// Both values are encoded before the URL is assembled, so an encoding failure returns an
		// empty string instead of a partial URL. A null Token still throws NullPointerException at
		// trim. An id such as -1 encodes to "-1" unchanged.
		try {
			tokenTemp = URLEncoder.encode(this.Token.trim(), "UTF-8");
			transactionIdTemp = URLEncoder.encode(Long.toString(this.TransactionId), "UTF-8");
		} catch (UnsupportedEncodingException e) { 
			e.printStackTrace();
		    return (""); 
		}
		
    	// Building URL
		String url = quavatiaServerAdress + this.serviceURL + "?token=" + tokenTemp + "&transactionId=" + transactionIdTemp;
		
		return url;
	}
	
}
