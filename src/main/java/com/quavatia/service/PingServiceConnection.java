package com.quavatia.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the PingService handed over by the local binder. getBoundService returns null before the
 * connection is made and after a disconnect.
 */
public class PingServiceConnection implements ServiceConnection {
	
	private static String TAG = "QUAVATIA";
	private PingService mBoundService;
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// This is called when the connection with the service has been
		// established, giving us the service object we can use to
		// interact with the service.  Because we have bound to a explicit
		// service that we know is running in our own process, we can
		// cast its IBinder to a concrete class and directly access it.
		setBoundService(((PingService.LocalBinder)service).getService());
	}
    
	@Override
	public void onServiceDisconnected(ComponentName className) {
		// This is called when the connection with the service has been
		// unexpectedly disconnected -- that is, its process crashed.
		// Because it is running in our same process, we should never
		// see this happen.
		setBoundService(null);
	}

	/**
	 * Public so callers can also clear or replace the reference.
	 */
	public void setBoundService(PingService mBoundService) {
		this.mBoundService = mBoundService;
	}

	public PingService getBoundService() {
		return mBoundService;
	}

}
