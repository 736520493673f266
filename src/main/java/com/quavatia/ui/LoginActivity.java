/*
 * Login screen host that hides the action bar's context button and wires the phone-number label to
 * a direct call. Through showProgress it swaps its fragments and labels for a progress view while
 * a message is given, and back finishes the activity.
 */
package com.quavatia.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.interfaces.IShowProgres;

public class LoginActivity extends BaseActivity implements IShowProgres, OnClickListener {
    public static final String EXTRA_AUTOLOGIN = "com.quavatia.ui.extra.AUTOLOGIN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen_activity);
		((TextView)findViewById(R.id.tvPhoneNumber)).setOnClickListener(this);
		// -1 for both ids makes BaseActivity hide the context action button, so no tap here
		// reaches onContextActionButtonClick.
		setupActionBar(-1, -1);
		setTitle(R.string.title_activity_login_screen);
		showBackButton();
    }

    @Override
    public void showProgress(String message) {
		// A non-null message, even an empty one, selects the progress view; only null brings back
		// the login fragment, the message box and both labels.
		if (message != null) {
			getActionBar().hide();
			findViewById(R.id.loginScreenFragment).setVisibility(View.GONE);
			findViewById(R.id.messageBoxFragment).setVisibility(View.GONE);
			findViewById(R.id.tvWebAddress).setVisibility(View.GONE);
			findViewById(R.id.tvPhoneNumber).setVisibility(View.GONE);
			findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.progress_status_message)).setText(message);
		} else {
			getActionBar().show();
			findViewById(R.id.loginScreenFragment).setVisibility(View.VISIBLE);
			findViewById(R.id.messageBoxFragment).setVisibility(View.VISIBLE);
			findViewById(R.id.tvWebAddress).setVisibility(View.VISIBLE);
			findViewById(R.id.tvPhoneNumber).setVisibility(View.VISIBLE);
			findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
		}
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Handle back button
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		finish();
    		return false;
    	}
    	return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.tvPhoneNumber) {
			try {
				// ACTION_CALL starts the call at once instead of opening the dialer; on a device
				// with no handler, the ActivityNotFoundException is only logged.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + getString(R.string.phone_number_str)));
				startActivity(callIntent);
			} catch(ActivityNotFoundException e) {
				e.printStackTrace();
			}	
		}
	}
}
