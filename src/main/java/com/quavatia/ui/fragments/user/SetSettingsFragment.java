/*
 * Lets the user choose how alerts are delivered (tone, vibration or none) and saves the choice to
 * the server before storing it on the device. onStart reads the stored type from UserEnv and
 * checks the matching radio button. saveSettings reads the buttons into m_userAlertType and sends
 * that value through DataConnection. For a successful set operation, doAfterUpdate copies
 * m_userAlertType into AppController and UserEnv, and m_OperationType tells it which request the
 * result belongs to.
 */
package com.quavatia.ui.fragments.user;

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
import com.quavatia.da.user.SetSettingsRequestDA;
import com.quavatia.da.user.SetSettingsResponseDA;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;

public class SetSettingsFragment extends Fragment implements DataConnection.AfterUpdateFinishedCallBack, View.OnClickListener {
	
	private DataConnection m_ConnectionTask = null;
	/**
	 * Holds the type last read in onStart or chosen in saveSettings; doAfterUpdate persists it
	 * once the server accepts it.
	 */
	private Config.UserAlertType m_userAlertType = Config.UserAlertType.kUserAlertTypeNone;
	public boolean BackPressed = false;

	// Use this to determine what is the type of current operation
	private enum OperationType{
		kOperationNone,
		kOperationGetSettings,
		kOperationSetSettings
	}
	
	/**
	 * Set to kOperationSetSettings just before a save starts, and reset to kOperationNone once a
	 * successful result is applied.
	 */
	private OperationType m_OperationType = OperationType.kOperationNone;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.user_profile_settings_fragment, container, false);
		
		((RadioButton)view.findViewById(R.id.rbAlertByTone)).setOnClickListener(this);
		((RadioButton)view.findViewById(R.id.rbAlertByVibration)).setOnClickListener(this);
		((RadioButton)view.findViewById(R.id.rbDoNotAlert)).setOnClickListener(this);
		
		BackPressed = false;

		return view;
	}
	
	@Override
	public void onStart() {	
		super.onStart();
		BackPressed = false;

		// Exactly one button ends up checked when the stored value is one of the three types
		// compared below.
		m_userAlertType = UserEnv.getNotificaionType(getActivity().getBaseContext());
		
		((RadioButton)getView().findViewById(R.id.rbAlertByVibration)).setChecked(m_userAlertType == Config.UserAlertType.kUserAlertTypeByVibration);
		((RadioButton)getView().findViewById(R.id.rbAlertByTone)).setChecked(m_userAlertType == Config.UserAlertType.kUserAlertTypeByTone);		
		((RadioButton)getView().findViewById(R.id.rbDoNotAlert)).setChecked(m_userAlertType == Config.UserAlertType.kUserAlertTypeNone);
	}

	@Override
	public void doAfterUpdate(ResponseDA response, boolean updateSuccess) {
		if (getActivity()==null) return;
			
		m_ConnectionTask = null;
		((IShowProgres)getActivity()).showProgress(null);

		// Process response
		if (updateSuccess && (response!=null && response.Success)){
			
			// Only a successful set operation updates local state; any other success just hides
			// progress.
			if(m_OperationType == OperationType.kOperationSetSettings)
			{
				m_OperationType = OperationType.kOperationNone;
				Toast.makeText(getActivity(), "Settings were succesfully updated", Toast.LENGTH_SHORT).show();
				// The local copies change only after the server confirms, so a failed save leaves
				// the stored type as it was.
				AppController.userAlertType = m_userAlertType;
				UserEnv.setNotificaionType(getActivity().getBaseContext(), m_userAlertType);
			}
			
		}else{
			// A server message "Denied" gives "Failed to save settings  with error message :
			// Denied"; without a message, the generic network error text follows instead.
			String errorDetail = (response != null && response.Message != null && !response.Message.isEmpty())?
									" with error message : "+response.Message :
									getString(R.string.network_unexpected_error);
			Utility.showErrorMessage(getActivity(),"Error","Failed to save settings "+errorDetail);
		}		
	}
	
    public void saveSettings() {
    	((IShowProgres)getActivity()).showProgress("loading");
		
		// Buttons are checked in the order tone, vibration, then none, and none is also the result
		// when no button is checked.
		if(((RadioButton)getView().findViewById(R.id.rbAlertByTone)).isChecked()) {
			m_userAlertType =  Config.UserAlertType.kUserAlertTypeByTone;
		} else if(((RadioButton)getView().findViewById(R.id.rbAlertByVibration)).isChecked()) {
			m_userAlertType =  Config.UserAlertType.kUserAlertTypeByVibration;
		} else
			m_userAlertType =  Config.UserAlertType.kUserAlertTypeNone;

		m_ConnectionTask = new DataConnection(this, getActivity(), 
				 new SetSettingsRequestDA(UserEnv.getToken(getActivity().getBaseContext()), m_userAlertType),
                 new SetSettingsResponseDA());
		m_OperationType = OperationType.kOperationSetSettings;
		// A false return means the request did not start, so progress is hidden and an error is
		// shown at once.
		if (!m_ConnectionTask.processRequest()){
			((IShowProgres)getActivity()).showProgress(null);
			Utility.showErrorMessage(getActivity(),"Error","Failed to save user settings");
			m_ConnectionTask=null;
			Log.e("QUAVATIA", "Failed to save user profile settings");
		}	
    }

    @Override
    public void onClick(View v) {
		// Choosing a radio button only resets BackPressed; nothing is saved until saveSettings is
		// called.
		BackPressed = false;
    }
}
