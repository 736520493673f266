/*
 * Asks the server to recover a password for an email address or phone number entered by the user.
 * A button click checks that at least one of them is filled in, shows progress and starts a
 * DataConnection. doAfterUpdate reports the outcome either in a dialog that closes the activity or
 * in the activity's MessageBoxFragment. That box is looked up by id on each click and callback,
 * and it is cleared before each new message.
 */
package com.quavatia.ui.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.PasswordRecoveryRequestDA;
import com.quavatia.da.PasswordRecoveryResponseDA;
import com.quavatia.da.ResponseDA;
import com.quavatia.interfaces.IShowProgres;

public class PasswordRecoveryFragment extends Fragment implements View.OnClickListener, DataConnection.AfterUpdateFinishedCallBack {
	private DataConnection m_ConnectionTask = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.password_recovery_fragment, container, false);
		view.findViewById(R.id.btnSendPassword).setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are handled only while no connection task is stored.
		if (m_ConnectionTask == null) {
			MessageBoxFragment messageBox = (MessageBoxFragment)getActivity().getFragmentManager().findFragmentById(R.id.messageBoxFragment);
			messageBox.clearMessage();
	
			switch(v.getId())
	        {
	        	case R.id.btnSendPassword:
					// get email and/or phone and start connection
	        		PasswordRecoveryRequestDA passwordRecoveryRequest = new PasswordRecoveryRequestDA(((TextView)getView().findViewById(R.id.txtEnterYourEmail)).getText().toString(), ((TextView)getView().findViewById(R.id.txtEnterYourPhone)).getText().toString());
					// With both fields empty, no request is sent and only the error is shown.
					if (passwordRecoveryRequest.Email.isEmpty() && passwordRecoveryRequest.Phone.isEmpty()) {
						messageBox.setErrorMessage("Email address or Phone number must be specified");
						m_ConnectionTask = null;
					} else {
						((IShowProgres)getActivity()).showProgress("loading");
						
						m_ConnectionTask = new DataConnection(this, getActivity(), passwordRecoveryRequest, new PasswordRecoveryResponseDA());
						
						// A false result means the request did not start, so the failure and the
						// hidden progress are handled here.
						if (!m_ConnectionTask.processRequest()) {
							messageBox.setErrorMessage("Failed to connect");
							((IShowProgres)getActivity()).showProgress(null);
						}

						m_ConnectionTask = null;
					}
	        	break;
	        }
		}
	}
	
	@Override
	public void doAfterUpdate(ResponseDA response, boolean updateSuccess) {
		if (getActivity() != null) {
			m_ConnectionTask = null;
	
			((IShowProgres)getActivity()).showProgress(null);
			
		   	MessageBoxFragment messageBox = (MessageBoxFragment)getActivity().getFragmentManager().findFragmentById(R.id.messageBoxFragment);
		   	messageBox.clearMessage();

			// if successful close this activity
			if (updateSuccess && (response != null) && response.Success) {
				AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getActivity());
				dlgAlert.setMessage("Password has been recovered, please login");
				dlgAlert.setTitle("Password recovered");
				dlgAlert.setPositiveButton("OK", null);
				dlgAlert.setCancelable(false);
				// This second positive-button call replaces the earlier one, so the dialog shows
				// "Ok" and tapping it finishes the activity.
				dlgAlert.setPositiveButton("Ok", 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							getActivity().finish();
						}
				});
				dlgAlert.create().show();
			}
			else {
				// Appends the server's message when it is non-empty, otherwise the network error
				// string directly after "Failed to recover password".
				messageBox.setErrorMessage("Failed to recover password" + (((response != null) && (response.Message != null) && (!response.Message.isEmpty())) ? (" with error message : " + response.Message) : (getString(R.string.network_unexpected_error))));
			}
		}
	}
}
