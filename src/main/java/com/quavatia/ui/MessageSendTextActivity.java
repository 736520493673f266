/*
 * Compose-and-submit screen for a contact message. onCreate decides whether it was opened by the
 * ping service or by a regular or business user, builds the main toolbar only for the latter two,
 * and puts a submit button on the action bar. Tapping submit delegates to
 * MessageSendTextFragment.submitMessage. showProgress, from the IShowProgres interface, covers the
 * fragment and toolbar with a progress view while a message is given, and back finishes.
 */
package com.quavatia.ui;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.Config;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.adapters.MainToolBarAdapter;
import com.quavatia.ui.fragments.MessageSendTextFragment;

public class MessageSendTextActivity extends BaseActivity implements IShowProgres {
    private enum ExecutionContext {kPingService, kRegularUser, kBusinessUser};

	private MainToolBarAdapter      m_toolBarAdapter;
	private ExecutionContext 		m_executionContext = ExecutionContext.kPingService;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {      
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_send_text_activity);
        
        // The EXTRA_PING_SERVICE flag wins over the stored user type, so with it set to true no
        // toolbar is created, even for a regular user. With the flag absent and no known user
        // type, the field keeps its kPingService default.
        boolean invokedFromPingService = getIntent().getBooleanExtra("EXTRA_PING_SERVICE", false);		
        if (invokedFromPingService == true)
			m_executionContext = ExecutionContext.kPingService;
		else if (UserEnv.getUserTypeInfo(getBaseContext()) == Config.UserType.kUserTypeRegular)
			m_executionContext = ExecutionContext.kRegularUser;
		else if (UserEnv.getUserTypeInfo(getBaseContext()) == Config.UserType.kUserTypeBusiness)
			m_executionContext = ExecutionContext.kBusinessUser;

		if (m_executionContext == ExecutionContext.kRegularUser) {
			m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_REGULAR_USER);
			m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_CONTACT_US);
		} else if (m_executionContext == ExecutionContext.kBusinessUser) {
			m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_BUSINESS_USER);
			m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_CONTACT_US);
		}

		setupActionBar(R.drawable.btn_submit, 1);
		setTitle("Contact");
		showBackButton();
    }
    
    @Override
    public void onContextActionButtonClick(int id) {
    	// The fragment is found by layout ID on each tap, and the submit work itself is left to
    	// it.
    	MessageSendTextFragment messageFragment = (MessageSendTextFragment) getFragmentManager().findFragmentById(R.id.messageSendTextFragment);
    	messageFragment.submitMessage();
    }
    
    @Override
    public void showProgress(String message) {
		// A non-null message, even an empty one, hides the action bar, fragment and toolbar and
		// shows the text, and null undoes each step.
		if (message != null) {
			getActionBar().hide();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.hide(getFragmentManager().findFragmentById(R.id.messageSendTextFragment));
			ft.commitAllowingStateLoss();

			findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
			findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.progress_status_message)).setText(message);
		} else {
			getActionBar().show();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.show(getFragmentManager().findFragmentById(R.id.messageSendTextFragment));
			ft.commitAllowingStateLoss();

			findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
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
}
