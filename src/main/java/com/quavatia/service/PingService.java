/*
 * Runs in the background to keep the user logged in and to fetch pings for the current location
 * every 30 seconds. onStartCommand seeds the location and starts a HandlerThread loop. Each tick
 * clears notifications, then either pings with the stored token or, with no token, logs in with
 * the saved name and password. DataConnection answers through doAfterUpdate, which stores the
 * token or the ping results and posts notifications, and deletes the token on failure so the next
 * tick logs in again. mConnectionTask allows one request in flight at a time.
 */
package com.quavatia.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.quavatia.common.Config;
import com.quavatia.common.LocationUtility;
import com.quavatia.common.Utility;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.LoginRequestDA;
import com.quavatia.da.LoginResponseDA;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.user.GetPingRequestDA;
import com.quavatia.da.user.GetPingResponseDA;

public class PingService extends Service implements DataConnection.AfterUpdateFinishedCallBack {
	
	public static String SERVICE_TAG = "Quavatia Smart Offers";
	
	public PingService() {
		super();
	}
	
	/**
	 * Delay between ticks: 30 * 1000 = 30000 ms.
	 */
	final long schedulIntervapMs = (30*1000);
	Handler handler = null;
	Runnable periodicRun = null;
	/**
	 * Cleared by stopScheduler so that a tick already running does not post another.
	 */
	private boolean isActive = true;
	/**
	 * Counts requests started since the last callback. doAfterUpdate resets it to 0.
	 */
	private int pingTryCounter = 0;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mLocationUtils = new LocationUtility(this,
				mLocationListener);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Fetched here, before the first tick clears notifications through it.
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		Location currrentLocation = mLocationUtils.getLastLocationAndStartUpdates();
		// With a cached fix, store it and stop updates. Otherwise updates keep running and
		// mLocationListener stores the first fix.
		if (currrentLocation != null)
		{
			UserEnv.setUserLocation(this, new LatLng(currrentLocation.getLatitude(), currrentLocation.getLongitude()));
			mLocationUtils.stopUpdates();
		}
		startScheduler();
		return START_STICKY;
	}


	@Override
	public void onDestroy() {
		// Stops the loop first, then location updates. Dropping mConnectionTask lets a later start
		// issue a fresh request.
		stopScheduler();
		mLocationUtils.stopUpdates();
		mConnectionTask = null;
	}

	// This is the object that receives interactions from clients.
	private final IBinder mBinder = new LocalBinder();

    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        PingService getService() {
            // Return this instance of PingService so clients can call public methods
            return PingService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

	
	/**
	 * Quits any earlier loop thread before starting a new one. The first tick runs at once on the
	 * calling thread, and later ticks run on the HandlerThread every 30 s. pingDoWork returns true
	 * on every path, so rescheduling depends on isActive and the thread alone.
	 */
	private boolean startScheduler()
	{

		if (hThread != null)
		{
			hThread.quit();
		}

		hThread = new HandlerThread("HandlerThread");
		hThread.start();

		handler = new Handler(hThread.getLooper());
		
		periodicRun = new Runnable() {
			@Override
			public void run() {
				// Shares the class lock with stopScheduler so that stopping cannot interleave with
				// a tick.
				synchronized (PingService.class) {

					// After three requests with no callback, forget the pending one so this tick
					// may start a new request. Only doAfterUpdate resets the counter.
					if (pingTryCounter >= 3)
					{
						mConnectionTask = null;
					}
					
					if (pingDoWork() && isActive) 
					{
						handler.postDelayed(this, schedulIntervapMs);
					}
				}
			}
		};
		
		periodicRun.run();
		return true;
	}
	
	HandlerThread hThread;
	
	
	/**
	 * Exceptions are printed and swallowed, so a failing tick still reschedules.
	 */
	protected boolean pingDoWork() {
		
		ServiceNotification.clearNotifications(mNotificationManager);
		
		try
	    {

			if (Utility.isNotNulOrEmpty(UserEnv.getServiceToken(getBaseContext())))
			{
				pingServerForData();
			}
			else
			{
				if (!Utility.isNulOrEmpty(UserEnv.getAppUserName(getBaseContext())) && !Utility.isNulOrEmpty(UserEnv.getAppUserPassword(getBaseContext())))
				{
					if (UserEnv.isAllowedToLogin(getBaseContext()))
						loginToServer();			
				}
			}
	    }
	    catch(Exception ex)
	    {
	    	ex.printStackTrace();
	    }
		
		return true;
	}
	
	
	/**
	 * Starts a login only when no request is in flight. If processRequest returns false the slot
	 * is freed at once; otherwise doAfterUpdate frees it.
	 */
	private boolean loginToServer() {
		
		if (mConnectionTask == null)
		{
			mConnectionTask = new DataConnection(this, getBaseContext(),new LoginRequestDA(UserEnv.getAppUserName(getBaseContext()), UserEnv.getAppUserPassword(getBaseContext())), new LoginResponseDA());
			pingTryCounter++;
			
			if (! mConnectionTask.processRequest())
				mConnectionTask = null;
		}
		
		return true;
	}


	/**
	 * Pings only when a last location is known. It stores that fix first, so the request reads the
	 * same coordinates back from UserEnv. Without a fix, the tick sends nothing and updates stay
	 * on.
	 */
	private void pingServerForData()
	{
		Location currrentLocation = mLocationUtils.getLastLocationAndStartUpdates();
		if (currrentLocation != null)
		{
			UserEnv.setUserLocation(this, new LatLng(currrentLocation.getLatitude(), currrentLocation.getLongitude()));
			mLocationUtils.stopUpdates();
			
			if (mConnectionTask == null)
			{
				LatLng userLocation = UserEnv.getUserLocation(this);
				mConnectionTask = new DataConnection(this, getBaseContext(),new GetPingRequestDA(UserEnv.getServiceToken(getBaseContext()) ,userLocation.latitude,userLocation.longitude), new GetPingResponseDA());
				pingTryCounter++;
				if (! mConnectionTask.processRequest())
					mConnectionTask = null;
			}
		}
	}
	
	private void stopScheduler()
	{
		synchronized (PingService.class) {
			isActive = false;	
			if (hThread != null)
			{
				hThread.quit();
			}
			
			ServiceNotification.clearNotifications(mNotificationManager);
		}
	}
	
	/**
	 * The single in-flight request slot. While it is non-null, no new login or ping starts, until
	 * doAfterUpdate, a failed processRequest or the three-try rule clears it.
	 */
	private DataConnection mConnectionTask = null;
	@Override
	public void doAfterUpdate(ResponseDA resDA, boolean updateSuccess) {
		
		mConnectionTask = null; // release the async task.
		pingTryCounter = 0;
		
		if (this.getApplication() != null)//if its null means this PingService is destroyed.
		{
			if (resDA != null && resDA.Success)
			{
				if (resDA instanceof LoginResponseDA)
				{
					UserEnv.setServiceToken(getBaseContext(), ((LoginResponseDA) resDA).Token);				
					UserEnv.setServiceUserTypeInfo(getBaseContext(),((LoginResponseDA) resDA).UserTypeInfo);
				}
				else if (resDA instanceof GetPingResponseDA)
				{
					UserEnv.addPingResults((GetPingResponseDA) resDA);	
	
					Config.UserAlertType alertByGlobalSettings = UserEnv.getNotificaionType(getBaseContext());
					String notificationMesage = getMessagesNotificaionMessage();
		
					// Notify only when this response carried messages. The text counts
					// UserEnv.messageList, for example "2 messages", and an empty text suppresses
					// it.
					boolean doSound = (((GetPingResponseDA) resDA).MessagesList != null && ((GetPingResponseDA) resDA).MessagesList.size() > 0);
					
					if (doSound && !TextUtils.isEmpty(notificationMesage))
						ServiceNotification.showMessageNotification(getApplicationContext(), mNotificationManager, SERVICE_TAG,notificationMesage, alertByGlobalSettings);
					
					notificationMesage = getPromotionsNotificaionMessage();
							
					// Same rule for promotions, which showPromotionNotification further limits to
					// regular users.
					doSound = (((GetPingResponseDA) resDA).PromotionsList != null && ((GetPingResponseDA) resDA).PromotionsList.size() > 0);
					
					if (doSound && !TextUtils.isEmpty(notificationMesage))
						ServiceNotification.showPromotionNotification(getApplicationContext(), mNotificationManager, SERVICE_TAG,notificationMesage, alertByGlobalSettings);
				}
			}
			else
			{
				if (resDA != null)
				{
					String errorMessage = resDA.Message;
				}
				// Any failed or missing response drops the token, so the next tick takes the login
				// path.
				UserEnv.deleteServiceToken(getBaseContext());
			}
		}
	}
	
	/*********************************
	* Location Handling
	*********************************/
	private LocationUtility mLocationUtils;
	
    /**
     * Only location changes act: each fix is stored and updates stop, so each start or ping
     * gathers one fix.
     */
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
			if (location != null)
			{
				UserEnv.setUserLocation(PingService.this, new LatLng(location.getLatitude(), location.getLongitude()));
				mLocationUtils.stopUpdates();
			}
		}
    };
    
    private NotificationManager mNotificationManager;

    /**
     * Returns "N messages" for a non-empty UserEnv.messageList and an empty string otherwise.
     */
    public static String getMessagesNotificaionMessage()
	{
		String notificationMesage = new String();
		if (UserEnv.messageList != null && UserEnv.messageList.size() > 0)
			notificationMesage = String.format("%d messages", UserEnv.messageList.size());
		
		return notificationMesage;
	}
	
	public static String getPromotionsNotificaionMessage()
	{
		String notificationMesage = new String();
		if (UserEnv.promotionList != null && UserEnv.promotionList.size() > 0)
			notificationMesage = String.format("%d promotions", UserEnv.promotionList.size());
			
		return notificationMesage;
	}
}
