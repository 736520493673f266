/*
 * Shows the registration screen, choosing a tablet or phone layout, and lets the user tap the
 * displayed phone number to start a call to it. The back key only finishes the activity.
 */
package com.quavatia.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.Utility;

public class UserRegistrationActivity extends BaseActivity implements View.OnClickListener  {

	public static final String EXTRA_AUTOLOGIN = "com.quavatia.ui.extra.AUTOLOGIN";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The two layouts must both contain tvPhoneNumber, since it is looked up and given a
        // listener without a null check.
        if (Utility.isTablet(getBaseContext())) {
            setContentView(R.layout.user_registration_activity_tablet);
        } else {
            setContentView(R.layout.user_registration_activity);
        }

        TextView tvPhoneNumber = (TextView)findViewById(R.id.tvPhoneNumber);
        tvPhoneNumber.setOnClickListener(this);
        setupActionBar(	-1, -1);
        setTitle(R.string.title_activity_registration);
    	showBackButton();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			r = false;
		} else {
			r = super.onKeyDown(keyCode, event);
		}
		
		return r;
	}


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvPhoneNumber) {
            try {
                // ACTION_CALL places the call directly instead of opening the dialer, which on
                // Android needs the CALL_PHONE permission; if no activity handles it, the
                // exception is printed and the tap does nothing.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + getString(R.string.phone_number_str) ));
                startActivity(callIntent);
            } catch (ActivityNotFoundException activityException) {
                activityException.printStackTrace();
            }
        }
    }
}
