/*
 * Sends the chosen alert type as the AlertMode query parameter, using the same three names
 * GetSettingsResponseDA reads.
 */
package com.quavatia.da.user;

import com.quavatia.common.Config;
import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SetSettingsRequestDA extends RequestDA {
	public String Token;
	public Config.UserAlertType UserAlertTypeData;

	public SetSettingsRequestDA(String token, Config.UserAlertType alertType)
	{
		serviceURL = "/User/SaveSettings";
		Token = token;
		UserAlertTypeData = alertType; 
	}
	@Override
	public String getRequestUrl(String serverAddress) {
		String token = "";
		String alertMode = "";
		try
		{
			token = URLEncoder.encode(Token.trim(), "UTF-8");
			
			// Tone and vibration map to their own names; any other value, including
			// kUserAlertTypeNone, becomes DoNotAlert. UserAlertTypeData must be non-null, since
			// switching on a null enum throws.
			switch (UserAlertTypeData)
			{
			case kUserAlertTypeByTone:
				alertMode = "AlertByTone";
				break;
			case kUserAlertTypeByVibration:
				alertMode = "AlertByVibration";
				break;
			default:
				alertMode = "DoNotAlert";
				break;
			}
			alertMode = URLEncoder.encode(alertMode, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return "";
		}
		return serverAddress+serviceURL+"?token="+token+"&AlertMode="+alertMode;
	}

}
