/*
 * Launch screen that ends the process before inflating its layout when the activity manager
 * reports a running service that passes its class-name test. Back presses go through the
 * FlashScreenFragment's BackPressed flag. A press while the flag is false only sets it. A press
 * with the flag set, or with no fragment, sends the user to the home screen rather than closing
 * this activity.
 */
package com.quavatia.ui;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.quavatia.R;
import com.quavatia.ui.fragments.FlashScreenFragment;

import java.util.List;

/**
 * Main flash screen activity.
 */
public class FlashScreenActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before requestWindowFeature and setContentView, so a process that exits never
		// builds the window.
		checkApplicationInstances();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.flash_screen_activity);
	}
	
	// Exits when a service from the UI package is already running.
	private void checkApplicationInstances() {
		boolean foundQuavatia = false;
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service rather than a capped list.
		List<RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		if (services.size() > 0) {
			for (int i=0; i < services.size(); i++) {
				RunningServiceInfo serviceInfo = services.get(i);
				ComponentName serviceName =  serviceInfo.service;
				// A service with exactly this class name is skipped. Any other service whose class
				// name contains com.quavatia.ui ends the process.
				if (serviceName.getClassName().equals("com.quavatia.service")) {
					continue;
				}
				if (serviceName.getClassName().contains("com.quavatia.ui")) {
					foundQuavatia = true;
					break;
				}
			}
		}
		if (foundQuavatia) {
			System.exit(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FlashScreenFragment flashScreenFragment = (FlashScreenFragment) getFragmentManager().findFragmentById(R.id.flashScreenFragment);
			// A missing fragment counts as already pressed, so the first back press goes straight
			// home.
			boolean bBackPressed = flashScreenFragment != null ?  flashScreenFragment.BackPressed : true;  
			if (bBackPressed) {
				Intent HomeIntent = new Intent(Intent.ACTION_MAIN);
				HomeIntent.addCategory(Intent.CATEGORY_HOME);  
				HomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				startActivity(HomeIntent);
			} else {
				if (flashScreenFragment != null)
					flashScreenFragment.BackPressed = true;
			}
			// The key is reported as unhandled in both branches, and super.onKeyDown is not called
			// for it.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
