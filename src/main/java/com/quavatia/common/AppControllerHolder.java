/*
 * Lazily created singleton that keeps the first Context passed to setAppController; later calls
 * are ignored, and getAppController returns null until one is set.
 */
package com.quavatia.common;

import android.content.Context;

class AppControllerHolder {
	
	private static AppControllerHolder mAppControllerHolder = null;
	private static Context mAppController = null;
	
	private AppControllerHolder() { }
	
	public static AppControllerHolder getInstance() {
		if (mAppControllerHolder == null) {
			mAppControllerHolder = new AppControllerHolder();
		}
		return mAppControllerHolder;
	}
	
	public void setAppController(Context aAppController) {
		if (mAppController == null ) {
			mAppController = aAppController;
		}
	}
	
	public Context getAppController() {
		return mAppController;
	}
}
