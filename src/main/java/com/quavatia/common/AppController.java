/*
 * Android Application subclass that sets up process-wide state at startup. It publishes itself
 * through two static accessors and records the version name. It sorts the device into handset,
 * small tablet or tablet from API level and screen size, seeds the user location and configures
 * the global image loader. If a last known fix exists it is stored at once; if not, the anonymous
 * listener stores the first fix that arrives through UserEnv and then stops updates. Static fields
 * hold shared state, such as cached lists and the device class, that other code reads through this
 * class.
 */
package com.quavatia.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quavatia.R;
import com.quavatia.dataelements.BusinessInfo;
import com.quavatia.dataelements.DealInfo;
import com.quavatia.dataelements.PromotionInfo;
import com.quavatia.service.UserEnv;

import java.util.ArrayList;
import java.util.List;

public class AppController extends Application {
	/**
	 * Device classes ordered by size; onCreate picks one, and getCurrentDevice returns it.
	 */
	public static final int HANDSET = 0;
	public static final int TABLET = 2;
	public static final int SMALL_TABLET = 1;
	public static boolean isStarted = false;
	public static Config.UserAlertType userAlertType = Config.UserAlertType.kUserAlertTypeNone;
	
	/**
	 * HANDSET until onCreate has classified the screen.
	 */
	private static int mCurrentDevice = HANDSET;
	/**
	 * API level 11, compared against Build.VERSION.SDK_INT in isApiHoneycomb.
	 */
	private static final int HONEYCOMB = 11;
	/**
	 * Null until onCreate runs, then the package version name, or an empty string if the package
	 * lookup fails.
	 */
	private static String mVersion = null;
	/**
	 * Set to this instance first thing in onCreate and null before that, so getLocationHolder
	 * returns null if called earlier.
	 */
	private static AppController locationHolder = null;
	private LocationUtility mLocationUtils; 
	
	/**
	 * Process-wide caches shared by static access. Only BusinessFilteredItems starts as an empty
	 * list; the others stay null until assigned, so readers must check for null.
	 */
	public static List<PromotionInfo> PromotionsList = null;
	public static List<BusinessInfo> NearbyBusinessList = null;
	public static List<BusinessInfo> BusinessFilteredItems = new ArrayList<BusinessInfo>();
	public static List<BusinessInfo> FavoritesBusinessList = null;
	public static List<DealInfo> DealsList = null;
	
	public static long checkInDoneForId = -1l;
	
	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		@Override
		public void onProviderEnabled(String provider) {
		}
		@Override
		public void onProviderDisabled(String provider) {
		}
		@Override
		public void onLocationChanged(Location location) {
			// A non-null fix saves the position and removes this listener from every provider it
			// was registered on, so only the first fix is stored.
			if (location != null) {
				UserEnv.setUserLocation(AppController.this, new LatLng(location.getLatitude(), location.getLongitude()));
				mLocationUtils.stopUpdates();
			}
		}
	};
	
	@Override
	public void onCreate() {
		// Both static references are set before anything else, so the accessors return this
		// instance for the rest of startup.
		locationHolder = this;
		AppControllerHolder.getInstance().setAppController(this);
		
		try {
			mVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("QUAVATIA", "Version name not found: " + e.getMessage());
			mVersion = "";
		}
	
		super.onCreate();
		
		// Example: on API 11 or higher a 10-inch diagonal gives TABLET, 8 inches gives
		// SMALL_TABLET, and 6 inches gives HANDSET; below API 11 every size gives HANDSET.
		Boolean lIsHoneycomb = isApiHoneycomb();
		double lDiagonalInches = getScreenSizeInches();
		// Check if device is handset or tablet
		if (lIsHoneycomb && (lDiagonalInches >= 9.0)) {
			mCurrentDevice = TABLET;
		} else if (lIsHoneycomb && (lDiagonalInches < 9.0) && (lDiagonalInches >= 7.0) ) {
			mCurrentDevice = SMALL_TABLET;
		} else {
			mCurrentDevice = HANDSET;
		}
		
		// Assigned before updates are requested, because the listener calls stopUpdates on this
		// field when a fix arrives.
		mLocationUtils = new LocationUtility(this, mLocationListener);
		Location location = mLocationUtils.getLastLocationAndStartUpdates();
		
		// With a cached fix it is used at once and the updates just requested are cancelled. With
		// none, updates keep running until the listener stores the first fix.
		if (location != null) {
			UserEnv.setUserLocation(this, new LatLng(location.getLatitude(), location.getLongitude()));
			mLocationUtils.stopUpdates();
		} 
		
		// Must run before ImageLoader.displayImage is used, as it is in ImageUitils.
		initImageLoader();
	}

	private void initImageLoader() {
		// RGB_565 uses 2 bytes per pixel instead of 4. IN_SAMPLE_INT downsamples by an integer
		// factor. Images are cached on disk but not in memory per request.
		DisplayImageOptions imageDisplayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_image)
		.showImageForEmptyUri(R.drawable.upload_pic_img_iphone_hd)
		.showImageOnFail(R.drawable.upload_pic_img_iphone_hd)
		.resetViewBeforeLoading(false)
		.cacheInMemory(false)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.cacheOnDisk(true)
		.build();
		
		// The disk cache limit is 50 * 1024 * 1024 = 52,428,800 bytes. Images written to disk are
		// capped at 480 by 800 pixels, and five threads load images in parallel.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
		.memoryCache(new WeakMemoryCache())
		.diskCacheExtraOptions(480, 800, null)
		.threadPoolSize(5)
		.diskCacheSize(50 * 1024 * 1024)
		.defaultDisplayImageOptions(imageDisplayOptions)
		.build();
		
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Returns the first Context stored in AppControllerHolder, which onCreate sets to this
	 * instance; null before that.
	 */
	public static Context getAppController() {
		return AppControllerHolder.getInstance().getAppController();
	}
	
	public static Context getLocationHolder() {
		return locationHolder;
	}
	
	public static int getCurrentDevice() {
		return mCurrentDevice;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public static String getVersionName() {
		return mVersion;
	}
	
	private boolean isApiHoneycomb() {
		return Build.VERSION.SDK_INT >= HONEYCOMB;
	}	
	
	private double getScreenSizeInches()
	{
	    // Inches are pixels divided by dots per inch. Example: 1080 by 1920 at 440 dpi gives about
	    // 2.45 by 4.36 inches, a diagonal near 5.0, so the device is a handset.
	    DisplayMetrics dm = getResources().getDisplayMetrics();
	    double x = dm.widthPixels/dm.xdpi;
	    double y = dm.heightPixels/dm.ydpi;
	    double screenInches = Math.sqrt(x*x+y*y);
	    return screenInches;	    
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
