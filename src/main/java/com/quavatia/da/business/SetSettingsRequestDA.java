/*
 * Packages a token and the user's alert choice into a request URL for the /User/SaveSettings
 * service. Each Config.UserAlertType is mapped to the text that the query sends as AlertMode.
 */
package com.quavatia.da.business;

import com.quavatia.common.Config;
import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

 public class SetSettingsRequestDA extends RequestDA {

	 public String Token;
	 public Config.UserAlertType UserAlertTypeData;
		
	 
	 public SetSettingsRequestDA(String token, 
			 		Config.UserAlertType userAlertTypeData) {
		 super();
			
		 this.serviceURL = "/User/SaveSettings";
		 this.Token	= token;
		 this.UserAlertTypeData = userAlertTypeData;
	
	 }


	@Override
	public String getRequestUrl(String serverAddress) {

		String result = "";
		String _token = "";
		String _userAlertTypeStr = "";
		
		try {
			
			_token = URLEncoder.encode(Token.trim(), "UTF-8");
						
			// UserAlertTypeData must be non-null, because a switch on a null enum throws
			// NullPointerException. kUserAlertTypeNone and any other constant fall through to
			// DoNotAlert.
			switch (this.UserAlertTypeData) {
				case kUserAlertTypeByVibration:
					_userAlertTypeStr = "AlertByVibration";
					break;
				case kUserAlertTypeByTone:
					_userAlertTypeStr = "AlertByTone";
					break;
				case kUserAlertTypeNone:
				default:
					_userAlertTypeStr = "DoNotAlert";
					break;
			}
			
			// The three fixed values contain only plain letters, so encoding leaves them
			// unchanged.
			_userAlertTypeStr = URLEncoder.encode(_userAlertTypeStr, "UTF-8");
			result = serverAddress + serviceURL +
					"?token=" + _token + 
					"&AlertMode=" + _userAlertTypeStr ; 
			
		}catch(UnsupportedEncodingException e) {
			e.printStackTrace();
			result = "";
		}
		
		return result;
	}

}
