/*
 * Sends the text typed by the user as a message, with an option to send a copy. The text box
 * starts out holding the QUOTE_TEXT extra, and the hosting activity triggers sending through
 * submitMessage. That call shows progress and starts a DataConnection, and doAfterUpdate then
 * either closes the activity or shows an error.
 */
package com.quavatia.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.quavatia.R;
import com.quavatia.common.Utility;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.SendMessageRequestDA;
import com.quavatia.da.SendMessageResponseDA;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;

public class MessageSendTextFragment extends Fragment implements DataConnection.AfterUpdateFinishedCallBack {
	private DataConnection m_ConnectionTask = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_send_text_fragment, container, false);
		// A reply starts from the text MessageReadTextActivity quoted.
		((EditText) view.findViewById(R.id.txtMessage)).setText(getActivity().getIntent().getStringExtra("QUOTE_TEXT"));
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void doAfterUpdate(ResponseDA response, boolean updateSuccess) {
		if (getActivity() != null) {
			((IShowProgres)getActivity()).showProgress(null);
			
			if (response == null) {
				Utility.showErrorMessage(getActivity(), "Error", "Failed to get messages : " + getString(R.string.network_unexpected_error));
			}
			else {
				m_ConnectionTask = null;
				// The transport must succeed and the server must report success before the
				// activity is closed.
				if (updateSuccess && response.Success) {
					Toast.makeText(getActivity(), "Message sent", Toast.LENGTH_SHORT).show();
					// Close this activity
					getActivity().finish();
				}
				else if (response.Message != null) {
					String serverMessage = response.Message;
					// A server message mentioning "addresses" while the send-copy box is ticked is
					// replaced with a hint to add an e-mail to the profile.
					if (serverMessage.contains("addresses") && (((CheckBox)getView().findViewById(R.id.cbSendCopy)).isChecked())) {
						serverMessage = "You did not enter your e-mail. Please edit your profile.";
					}
					Utility.showErrorMessage(getActivity(), "Error", serverMessage);
				}
				else {
					Utility.showErrorMessage(getActivity(), "Error", "Failed to send message");
				}
			}
		}
	}

	/**
	 * Public and not called inside this class; it reads the text box and checkbox, so the view
	 * must already exist.
	 */
	public void submitMessage() {
		((IShowProgres)getActivity()).showProgress("loading");
		
		m_ConnectionTask = new DataConnection(this, getActivity(), new SendMessageRequestDA(
				UserEnv.getToken(getActivity().getBaseContext()),
				((EditText)getView().findViewById(R.id.txtMessage)).getText().toString(),
				((CheckBox)getView().findViewById(R.id.cbSendCopy)).isChecked()),
				new SendMessageResponseDA()
		);
		
		// When the request cannot start, no callback comes, so the error, progress and task are
		// handled here.
		if (!m_ConnectionTask.processRequest()) {
			Utility.showErrorMessage(getActivity(), "Error", "Failed to send message");
			((IShowProgres)getActivity()).showProgress(null);
			m_ConnectionTask = null;
		}
	}
}
