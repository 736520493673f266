/*
 * Lets the user pick how alerts arrive (tone, vibration or none) and saves that choice to the
 * server and then to local storage. onStart checks the radio button that matches the stored
 * notification type. saveSettings reads the checked button into m_userAlertType, marks the
 * operation as a set-settings call and starts a DataConnection request. doAfterUpdate receives the
 * reply and persists m_userAlertType only on success, so the stored value changes only after the
 * server accepts it. saveSettings uses getView, so it needs the fragment's view to exist.
 */
package com.quavatia.ui.fragments.business;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import com.quavatia.R;
import com.quavatia.common.AppController;
import com.quavatia.common.Config;
import com.quavatia.common.Utility;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.business.SetSettingsRequestDA;
import com.quavatia.da.business.SetSettingsResponseDA;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;

public class SetSettingsFragment extends Fragment implements DataConnection.AfterUpdateFinishedCallBack, View.OnClickListener  {
	
	/**
	 * Reset to false when the view is created, on every start and on every radio-button click.
	 */
	public boolean BackPressed  = false;
	private DataConnection m_ConnectionTask = null;
	/**
	 * Holds the stored type after onStart and the selected type after saveSettings; doAfterUpdate
	 * copies it to storage only after a successful reply.
	 */
	private Config.UserAlertType m_userAlertType = Config.UserAlertType.kUserAlertTypeNone; 

	private enum OperationType { kOperationNone, kOperationGetSettings, kOperationSetSettings };
	/**
	 * Set to kOperationSetSettings just before the request starts; doAfterUpdate persists the
	 * choice only in that state and then resets it to kOperationNone.
	 */
	private OperationType m_OperationType = OperationType.kOperationNone;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
		Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.business_profile_settings_fragment, 
			container, false);
		
		RadioButton rbAlertByTone = (RadioButton)view.findViewById(R.id.rbAlertByTone);		 
		rbAlertByTone.setOnClickListener(this);
		
		
		RadioButton rbAlertByVibration = (RadioButton)view.findViewById(R.id.rbAlertByVibration);
		rbAlertByVibration.setOnClickListener(this);
		RadioButton rbDoNotAlert = (RadioButton)view.findViewById(R.id.rbDoNotAlert);
		rbDoNotAlert.setOnClickListener(this);
		
		BackPressed = false;
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();	
		
		BackPressed = false;
		
		// Reloaded on every start, so a selection that was never saved is replaced by the stored
		// value; a stored type outside these three leaves every button unchecked.
		m_userAlertType = UserEnv.getNotificaionType(getActivity().getBaseContext());
		((RadioButton)getView().findViewById(R.id.rbAlertByVibration)).setChecked(m_userAlertType == Config.UserAlertType.kUserAlertTypeByVibration);		
		((RadioButton)getView().findViewById(R.id.rbAlertByTone)).setChecked(m_userAlertType == Config.UserAlertType.kUserAlertTypeByTone);		
		((RadioButton)getView().findViewById(R.id.rbDoNotAlert)).setChecked(m_userAlertType == Config.UserAlertType.kUserAlertTypeNone);		
	}
	
	@Override
	public void doAfterUpdate(ResponseDA response, boolean updateSuccess) {
		// A detached fragment has no activity, so the reply is dropped without touching the UI.
		if (getActivity() != null) {
			m_ConnectionTask = null;
			((IShowProgres)getActivity()).showProgress(null);
			if (!updateSuccess || response == null || response.Success == false) {
				// With a server message such as "Invalid token" the dialog reads "Failed to save
				// settings  with error message : Invalid token"; otherwise the
				// network_unexpected_error string is appended.
				String sMessage = ((response != null) && (response.Message != null) && (!response.Message.isEmpty())) ? 
						" with error message : " + response.Message : getString(R.string.network_unexpected_error);
				Utility.showErrorMessage(getActivity(), "Error", 
						"Failed to save settings " + sMessage);
				return;
			}
			
			if (m_OperationType == OperationType.kOperationSetSettings) {
				m_OperationType = OperationType.kOperationNone;
				Toast.makeText(getActivity(), "Settings were succesfully saved", Toast.LENGTH_SHORT).show();
				// Written to both AppController and UserEnv, so the next onStart shows the saved
				// type.
				AppController.userAlertType = m_userAlertType;
				UserEnv.setNotificaionType(getActivity().getBaseContext(), m_userAlertType);
			}
		}				
	}
	
	public void saveSettings() {
		((IShowProgres)getActivity()).showProgress("loading");
		// Checked in the order tone, then vibration; if neither is checked the type falls back to
		// none.
		if (((RadioButton)getView().findViewById(R.id.rbAlertByTone)).isChecked()) {
			m_userAlertType = Config.UserAlertType.kUserAlertTypeByTone;
		} 
		else if (((RadioButton)getView().findViewById(R.id.rbAlertByVibration)).isChecked()) {
			m_userAlertType = Config.UserAlertType.kUserAlertTypeByVibration;
		}
		else {
			m_userAlertType = Config.UserAlertType.kUserAlertTypeNone;
		}
			
			
		m_ConnectionTask = new DataConnection(this, getActivity(), 
			new SetSettingsRequestDA( UserEnv.getToken(getActivity().getBaseContext()), 
				m_userAlertType), new SetSettingsResponseDA()); 
		
		// Set before processRequest runs, so doAfterUpdate can recognise this reply as a save.
		m_OperationType = OperationType.kOperationSetSettings;
		// A false return means the request never started, so no callback will hide the progress
		// indicator or clear the task; this branch does both.
		if (!m_ConnectionTask.processRequest()) {
			((IShowProgres)getActivity()).showProgress(null);
			Utility.showErrorMessage(getActivity(), "Error", "Failed to save user settings");
			m_ConnectionTask = null;
			Log.e("QUAVATIA", "Failed to save user profile settings");
			return;
		}		
	}

	@Override
	public void onClick(View v) {
		// Clicks only reset BackPressed; the selection itself is read later by saveSettings.
		BackPressed = false;		
	}
}
