/*
 * Builds server image URLs from Config.ServerURL and hands them to the shared ImageLoader, which
 * loads each image into the given ImageView asynchronously. Each method returns false without
 * loading when the view is null, the token is null or empty, or userId is -1, and returns true
 * once the request is queued. Tokens are trimmed, and tokens and ids are URL-encoded as UTF-8
 * before going into the query string.
 */
package com.quavatia.common;

import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ImageUitils {
	public static boolean loadPromotionPicture(ImageView iv, String token, long promotionId) {
		// Passes a null listener, so no loading callbacks are delivered.
		return loadPromotionPicture(iv, token, promotionId, null);
	}
			
	public static boolean loadPromotionPicture(ImageView iv, String token, long promotionId, ImageLoadingListener listener) {
		if (null == iv || token == null || token.isEmpty()) {
			return false;
		}
		String lToken, lPromotionId;
		try {
			// Example: a token with a space on each side and one between a and b is trimmed to a b
			// and encoded as a+b. UTF-8 is a charset every Java platform must support, so this
			// catch branch is not reached in practice.
			lToken = URLEncoder.encode(token.trim(), "UTF-8");
			lPromotionId = URLEncoder.encode(Long.toString(promotionId), "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
			return false;
		}
		
		ImageLoader.getInstance().displayImage(String.format("%s/Promotion/GetPicture?token=%s&promotionId=%s", Config.ServerURL, lToken, lPromotionId), iv, listener); 
		return true;
	}	
	
	public static boolean loadUserPicture(ImageView iv, String token) {
		if (null == iv || token == null || token.isEmpty()) {
			return false;
		}
		
		String lToken;
		try {
			lToken = URLEncoder.encode(token.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
			return false;
		}
		ImageLoader.getInstance().displayImage(String.format("%s/User/GetProfilePhoto?token=%s", Config.ServerURL, lToken), iv);
		return true;
	}
	
	public static boolean loadUserPictureByUserId(ImageView iv, long userId) {
		// Only -1 is rejected; other negative ids pass through and are sent as written.
		if (iv == null || userId == -1) {
			return false;
		}
		
		String lUserId;
		try {
			lUserId = URLEncoder.encode(Long.toString(userId).trim(), "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
			return false;
		}
		ImageLoader.getInstance().displayImage(String.format("%s/User/GetProfilePictureById?userId=%s", Config.ServerURL, lUserId), iv);
		return true;		
	}
	
	
	public static boolean loadBusinessPicture(ImageView iv, String token, long businessId) {
		// TextUtils.isEmpty covers both null and empty, matching the explicit checks above; a
		// whitespace-only token passes and becomes empty after trim.
		if (iv == null || TextUtils.isEmpty(token)) {
			return false;
		}
		String lToken, lBusinessId;
		try {
			lToken = URLEncoder.encode(token.trim(), "UTF-8");
			lBusinessId = URLEncoder.encode(Long.toString(businessId), "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
			return false;
		}
			
		ImageLoader.getInstance().displayImage(String.format("%s/Business/GetProfilePictureById?token=%s&businessId=%s", Config.ServerURL, lToken, lBusinessId), iv);
		return true;	
	}
	
	public static boolean loadBusinessPicture(ImageView iv, String token) {
		if (iv == null || TextUtils.isEmpty(token)) {
			return false;
		}
		String lToken;
		try {
			lToken = URLEncoder.encode(token.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
			return false;
		}
			
		// Without an id the request goes to GetProfilePicture instead of GetProfilePictureById.
		ImageLoader.getInstance().displayImage(String.format("%s/Business/GetProfilePicture?token=%s", Config.ServerURL, lToken), iv);
		return true;		
	}
	
}
