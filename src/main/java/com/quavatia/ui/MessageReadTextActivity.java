/*
 * Screen for reading one message, with the main toolbar chosen by user type, a respond button on
 * the action bar and a phone-number label that places a call. The respond button reads the quoted
 * text from MessageReadTextFragment and hands it to MessageSendTextActivity in the QUOTE_TEXT
 * extra. showProgress swaps the fragment and toolbar for a progress view while a message is given,
 * and back simply finishes.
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
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.adapters.MainToolBarAdapter;
import com.quavatia.ui.fragments.MessageReadTextFragment;

public class MessageReadTextActivity extends BaseActivity implements IShowProgres, OnClickListener {
    private enum ExecutionContext {kPingService, kRegularUser, kBusinessUser};

	private MainToolBarAdapter      m_toolBarAdapter;
	/**
	 * Stays kPingService unless the stored user type is regular or business, in which case
	 * onCreate overwrites it; with kPingService no toolbar adapter is built.
	 */
	private ExecutionContext 		m_executionContext = ExecutionContext.kPingService;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_read_text_activity);
        
		if (UserEnv.getUserTypeInfo(getBaseContext()) == Config.UserType.kUserTypeRegular)
			m_executionContext = ExecutionContext.kRegularUser;
		else if (UserEnv.getUserTypeInfo(getBaseContext()) == Config.UserType.kUserTypeBusiness)
			m_executionContext = ExecutionContext.kBusinessUser;

		if (m_executionContext == ExecutionContext.kRegularUser) {
			// Both branches select Contact Us; they differ only in the set given to getInstance.
			m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_REGULAR_USER);
			m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_CONTACT_US);
		} else if (m_executionContext == ExecutionContext.kBusinessUser) {
			m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_BUSINESS_USER);
			m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_CONTACT_US);
		}

		((TextView) findViewById(R.id.tvPhoneNumber)).setOnClickListener(this);
        setupActionBar(R.drawable.btn_respond, 1);

        setTitle("Message");
        showBackButton();
    }
    
    @Override
    public void showProgress(String message) {
		// A null message restores the fragment and toolbar, and any other value, empty included,
		// shows the progress view with that text. Unlike the list screen, this one leaves the
		// phone and web labels as they are.
		if (message != null) {
			getActionBar().hide();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.hide(getFragmentManager().findFragmentById(R.id.messageReadTextFragment));
			ft.commitAllowingStateLoss();

			findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
			findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.progress_status_message)).setText(message);
		} else {
			getActionBar().show();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.show(getFragmentManager().findFragmentById(R.id.messageReadTextFragment));
			ft.commitAllowingStateLoss();

			findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
			findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
		}
	}
    
    @Override
    public void onContextActionButtonClick(int id) {
    	Intent intent = new Intent(this, MessageSendTextActivity.class);
		// The quote is read at tap time from the fragment in this layout and sent under the key
		// QUOTE_TEXT, and the receiving side has to use the same key to get it.
		MessageReadTextFragment fragment = (MessageReadTextFragment) getFragmentManager().findFragmentById(R.id.messageReadTextFragment);
		intent.putExtra("QUOTE_TEXT", fragment.getQuotedMessageText());
		startActivity(intent);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Handle back button
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// Back finishes straight away, with no two-step confirmation as on the list screen.
    		finish();
    		return false;
    	}
    	return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.tvPhoneNumber) {
			try {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				// The same direct call as the other screens; a missing handler only logs the
				// exception.
				callIntent.setData(Uri.parse("tel:" + getString(R.string.phone_number_str)));
				startActivity(callIntent);
			} catch(ActivityNotFoundException e) {
				e.printStackTrace();
			}	
		}
	}
}
