/*
 * Message list screen whose toolbar and action bar depend on the stored user type. onCreate picks
 * an execution context from UserEnv and builds the main toolbar with Contact Us selected for
 * regular or business users. It also installs an add-new button that opens
 * MessageSendTextActivity. Back presses go through a two-step exit shared with
 * MessageReadListFragment's BackPressed flag: the first press only records itself, and a later one
 * minimizes the application. showProgress hides the list fragment, toolbar and contact labels
 * behind a progress view while a message is given.
 */
package com.quavatia.ui;

import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.Config;
import com.quavatia.common.Utility;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.adapters.MainToolBarAdapter;
import com.quavatia.ui.fragments.MessageReadListFragment;

public class MessageReadListActivity extends BaseActivity implements IShowProgres, OnClickListener {
    /**
     * kPingService is the fallback when the user type is neither regular nor business, and in that
     * case no toolbar adapter is created.
     */
    private enum ExecutionContext {kPingService, kRegularUser, kBusinessUser};

	private MainToolBarAdapter      m_toolBarAdapter;
	private ExecutionContext 		m_executionContext = ExecutionContext.kPingService;
	
	/**
	 * Package-private field that hides BaseActivity's public m_backButtonPressed; every method in
	 * this class reads and writes this one.
	 */
	boolean 						m_backButtonPressed = false;
    boolean 						backButtonPressed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_read_list_activity);
        
		m_executionContext = ExecutionContext.kPingService;
		if (UserEnv.getUserTypeInfo(getBaseContext()) == Config.UserType.kUserTypeRegular)
			m_executionContext = ExecutionContext.kRegularUser;
		else if (UserEnv.getUserTypeInfo(getBaseContext()) == Config.UserType.kUserTypeBusiness)
			m_executionContext = ExecutionContext.kBusinessUser;

		if (m_executionContext == ExecutionContext.kRegularUser) {
			// Both user types select Contact Us; only the set passed to getInstance differs.
			m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_REGULAR_USER);
			m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_CONTACT_US);
		} else if (m_executionContext == ExecutionContext.kBusinessUser) {
			m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_BUSINESS_USER);
			m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_CONTACT_US);
		}

		((TextView) findViewById(R.id.tvPhoneNumber)).setOnClickListener(this);
        setupActionBar(R.drawable.btn_add_new, 1);

        setTitle("Messages");
        hideBackButton();
    }

    @Override
    protected void onResume() {
    	// Cleared on resume and on start so that a return to the screen begins the two-step exit
    	// again, unless the fragment's flag overrides it in exitFromActivity.
    	m_backButtonPressed = false;
    	super.onResume();
    }

    @Override
    protected void onStart() {
    	m_backButtonPressed = false;
    	super.onStart();
    }

    @Override
    public void showProgress(String message) {
		if (message != null) {
			getActionBar().hide();
			// commitAllowingStateLoss lets the hide go through even after the activity state was
			// saved, at the cost of losing the change on restore.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.hide(getFragmentManager().findFragmentById(R.id.messageReadListFragment));
			ft.commitAllowingStateLoss();

			findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
			findViewById(R.id.tvPhoneNumber).setVisibility(View.GONE);
			findViewById(R.id.tvWebAddress).setVisibility(View.GONE);
			findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.progress_status_message)).setText(message);
		} else {
			getActionBar().show();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.show(getFragmentManager().findFragmentById(R.id.messageReadListFragment));
			ft.commitAllowingStateLoss();

			findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
			findViewById(R.id.tvPhoneNumber).setVisibility(View.VISIBLE);
			findViewById(R.id.tvWebAddress).setVisibility(View.VISIBLE);
			findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
		}
	}
    
    @Override
    public void onContextActionButtonClick(int id) {
    	// Leaving for the send screen counts as a reset, so the next back press after returning is
    	// again only recorded.
    	m_backButtonPressed = false;
    	Intent intent = new Intent(this, MessageSendTextActivity.class);
		startActivity(intent);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Handle back button
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		exitFromActivity();
    		return false;
    	}
    	return super.onKeyDown(keyCode, event);
    }

	// First back press is only recorded; the next one minimizes the application.
	private void exitFromActivity() {
		// When the fragment exists, its flag replaces this field, so the local resets matter only
		// without the fragment. For example, with the flag false, the first press sets both flags
		// true, and the second press reads true and minimizes.
		MessageReadListFragment messageReadListFragment = (MessageReadListFragment) getFragmentManager().findFragmentById(R.id.messageReadListFragment);
		if (messageReadListFragment != null)
			m_backButtonPressed = messageReadListFragment.BackPressed;
		if (!m_backButtonPressed) {
			m_backButtonPressed = true;
		} else if (m_backButtonPressed) {
			Utility.minimizeApplication(MessageReadListActivity.this);
		}
		if (messageReadListFragment != null)
			messageReadListFragment.BackPressed = true;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.tvPhoneNumber) {
			// A call attempt also resets the exit sequence.
			m_backButtonPressed = false;
			try {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + getString(R.string.phone_number_str)));
				startActivity(callIntent);
			} catch(ActivityNotFoundException e) {
				e.printStackTrace();
			}	
		}
	}
}
