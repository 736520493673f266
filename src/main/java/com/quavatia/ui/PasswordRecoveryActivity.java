/*
 * Password recovery screen whose action bar button leads to registration rather than to a recovery
 * action. showProgress hides the recovery fragment and the message box fragment in a single
 * transaction, along with linearLayout1, and shows the progress view with the given text; null
 * reverses this. Back finishes.
 */
package com.quavatia.ui;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.ui.user.RegistrationActivity;

public class PasswordRecoveryActivity extends BaseActivity implements IShowProgres {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_recovery_activity);
        
		// Action id 1 comes back through BaseActivity's tag listener as
		// onContextActionButtonClick(1), and the id itself is ignored below.
		setupActionBar(R.drawable.btn_new_user, 1);
        setTitle(R.string.title_activity_password_recovery);
        showBackButton();
    }

    @Override
    public void showProgress(String message) {
		if (message != null) {
			getActionBar().hide();
			// Both fragments change in one commit, so they hide or show together;
			// commitAllowingStateLoss keeps this from failing after the state is saved.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.hide(getFragmentManager().findFragmentById(R.id.passwordRecoveryFragment));
			ft.hide(getFragmentManager().findFragmentById(R.id.messageBoxFragment));
			ft.commitAllowingStateLoss();
						
			
			findViewById(R.id.linearLayout1).setVisibility(View.GONE);
			findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);			
			((TextView) findViewById(R.id.progress_status_message)).setText(message);
		} else {
			getActionBar().show();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.show(getFragmentManager().findFragmentById(R.id.passwordRecoveryFragment));
			ft.show(getFragmentManager().findFragmentById(R.id.messageBoxFragment));
			ft.commitAllowingStateLoss();
						
		    findViewById(R.id.linearLayout1).setVisibility(View.VISIBLE);
			findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
		}
	}

    @Override
    public void onContextActionButtonClick(int id) {
		Intent intent = new Intent(PasswordRecoveryActivity.this, RegistrationActivity.class);
		// Starts the registration screen with the new-task flag and does not finish this screen,
		// so it stays in place.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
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
}
