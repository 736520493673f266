/*
 * Base for request descriptors: subclasses set serviceURL and build full addresses from serverUrl.
 */
package com.quavatia.da;

import android.graphics.drawable.BitmapDrawable;

public abstract class RequestDA {
	public String serviceURL;
	public String Token;
	public BitmapDrawable DrawableImage;
	
	public abstract String getRequestUrl(String serverUrl);
}
