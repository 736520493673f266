/*
 * Builds the GET URL for the /User/SendMessage service: the constructor records the service path
 * and the inputs, and getRequestUrl joins the base URL, the path and a query of token, message and
 * emailCopy.
 */
package com.quavatia.da;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SendMessageRequestDA extends RequestDA 
{
 // MARK: -	- Variables and Properties
    public String Token;
    public String Message;
    public boolean SendMessageCopy;
    
	// MARK: -	- Initialization and cleanup
    
	public SendMessageRequestDA(String token, String message, boolean sendMessageCopy)
	{
		serviceURL = "/User/SendMessage";
		
		this.Token = token;
		this.Message = message;
		this.SendMessageCopy = sendMessageCopy;
	}
	
	// MARK: -	- generate URL
	
	@Override
	public String getRequestUrl(String baseUrl)
	{
        String url = "";
        String eToken;
        String eMessage;
        String eSendMessageCopy;

        try {
        	eToken = URLEncoder.encode(this.Token.trim(), "UTF-8");	
        	// Text is trimmed before encoding, so " hi there " goes out as hi+there. A null token
        	// or message throws NullPointerException from trim, and the catch does not handle it.
        	eMessage = URLEncoder.encode(this.Message.trim(), "UTF-8");
        	eSendMessageCopy = URLEncoder.encode(this.SendMessageCopy ? "true" : "false", "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
        	e.printStackTrace();
        	return "";
        }
        
        url = baseUrl + this.serviceURL + "?token=" + eToken + "&message=" + eMessage + "&emailCopy=" + eSendMessageCopy;
        
		return url;
	}	
}
