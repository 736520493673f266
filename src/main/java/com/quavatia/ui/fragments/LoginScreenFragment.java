/*
 * Runs the login form and a two-step sign-in. The form's input is validated and sent as a
 * LoginRequestDA through DataConnection. On success a settings request goes out for a business or
 * a regular user, and the returned alert type is stored. The flow then saves the credentials,
 * starts the ping service and opens the main list for that user type. doAfterUpdate receives every
 * response and dispatches on its class. m_ConnectionTask serves as the busy flag: each request
 * sets it, and each callback or failed start clears it. The host must implement IShowProgres and
 * hold a MessageBoxFragment with the id messageBoxFragment.
 */
package com.quavatia.ui.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavatia.R;
import com.quavatia.common.Config;
import com.quavatia.common.Utility;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.LoginRequestDA;
import com.quavatia.da.LoginResponseDA;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.business.GetSettingsRequestDA;
import com.quavatia.da.user.GetSettingsResponseDA;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.PingServiceConnection;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.PasswordRecoveryActivity;
import com.quavatia.ui.business.PromotionsListActivity;
import com.quavatia.ui.user.DealsListActivity;

public class LoginScreenFragment extends Fragment implements DataConnection.AfterUpdateFinishedCallBack {

	/**
	 * The running request; while set, further login attempts are ignored.
	 */
	private DataConnection m_ConnectionTask = null;
	/**
	 * Read from the host intent on every onStart.
	 */
	private boolean m_performAutoLogin;

	// UI references.
	private EditText m_txtUserId;
	private EditText m_txtPassword;
	private Button m_btnLogin;
	private TextView m_txtRecover;
	private MessageBoxFragment messageBox;
	
	/**
	 * Pre-filled from UserEnv, then overwritten with the field contents at each login attempt.
	 */
	private String m_password;
	private String m_userId;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_screen_fragment, container, false);
		
		// The user name is always pre-filled, but the password only when remember-user is set.
		// Otherwise m_password stays null, and setText(null) shows an empty field.
		m_userId = UserEnv.getAppUserName(getActivity().getBaseContext());
		if (UserEnv.getRememberUser(getActivity().getBaseContext())) {
			m_password = UserEnv.getAppUserPassword(getActivity().getBaseContext());	
		}

		// Set up the login form.
		m_txtUserId = (EditText) view.findViewById(R.id.txtUserId);
		m_txtPassword = (EditText) view.findViewById(R.id.txtPassword);
		m_btnLogin = (Button) view.findViewById(R.id.btnLogIn);
		m_txtRecover = (TextView)view.findViewById(R.id.txtForgotYourUserIdOrPassword);
		
		m_txtUserId.setText(m_userId);
		m_txtPassword.setText(m_password);
		
		m_txtPassword
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						// IME_NULL is the id reported for the Enter key; returning true consumes
						// the event.
						if (id == EditorInfo.IME_NULL) {
							attemptLogin();
							return true;
						}
						return false;
					}
				});

		m_btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});
	    	    
		m_txtRecover.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Opens password recovery with the "source" extra set to this fragment's name.
				Intent intent = new Intent(getActivity().getBaseContext(), PasswordRecoveryActivity.class);
				intent.putExtra("source", "LoginScreenFragment");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
			}
		});
	    	
		return view;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looked up in the host's fragment manager. attemptLogin and all the callbacks dereference
		// it, so the host layout must contain it.
		messageBox = (MessageBoxFragment)getActivity().getFragmentManager().findFragmentById(R.id.messageBoxFragment);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// onStart runs each time the fragment becomes visible, so with the flag true a login is
		// retried on every return unless a request is still pending.
		m_performAutoLogin = getActivity().getIntent().getBooleanExtra("com.quavatia.ui.extra.AUTOLOGIN", false);
		if (m_performAutoLogin) {
			attemptLogin();
		}
	}


	private void attemptLogin() {
		// Ignores taps while a request is pending, so only one request runs at a time.
		if (m_ConnectionTask != null) {
			return;
		}
		// Cleared before validation, so a failed or abandoned attempt leaves the user
		// unauthenticated, and FlashScreenFragment will not log in automatically next time.
		UserEnv.setIsAuthentificated(getActivity().getBaseContext(), false);

		// Reset errors.
		m_txtUserId.setError(null);
		m_txtPassword.setError(null);
		m_btnLogin.setError(null);
		messageBox.clearMessage();
		
		// Store values at the time of the login attempt.
		m_userId = m_txtUserId.getText().toString();
		m_password = m_txtPassword.getText().toString();
		
		boolean cancel = false;
		View focusView = null;
		
		// Check for a valid password.
		if (TextUtils.isEmpty(m_password)) {
			m_txtPassword.setError(getString(R.string.error_field_required));
			focusView = m_txtPassword;
			cancel = true;
		} else if (m_password.length() < 6 || (m_password.length() > 16)) {
			m_txtPassword.setError(getString(R.string.error_invalid_password));
			focusView = m_txtPassword;
			cancel = true;
		}

		// Check for a valid user id.
		if (TextUtils.isEmpty(m_userId)) {
			m_txtUserId.setError(getString(R.string.error_field_required));
			focusView = m_txtUserId;
			cancel = true;
		} else if ((m_txtUserId.getText().length() < 6) || (m_txtUserId.getText().length() > 16 )) {
			m_txtUserId.setError(getString(R.string.error_invalid_username));
			focusView = m_txtUserId;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the field
			// with an error.
			focusView.requestFocus();
		} else {
			// Show a progress spinner and start the login request.
			((IShowProgres)getActivity()).showProgress("loading");
			
			// Try to authenticate.
			LoginRequestDA loginRequest = new LoginRequestDA(m_userId, m_password);
			// DataConnection reports back through doAfterUpdate. A false result means the request
			// never started, so the spinner is hidden and the busy flag cleared to allow another
			// try.
			m_ConnectionTask = new DataConnection(this, getActivity(), loginRequest, new LoginResponseDA());
			if (!m_ConnectionTask.processRequest()) {
				messageBox.setErrorMessage("Failed to connect");
				((IShowProgres)getActivity()).showProgress(null);
				m_ConnectionTask = null;
			}
		}
	}
	
	/**
	 * Called with two nulls from the settings callbacks; by then the request*Settings methods have
	 * already stored the token and user type, so both null-guarded blocks are skipped. Forcing
	 * remember-user and authenticated to true lets FlashScreenFragment log in automatically on the
	 * next launch.
	 */
	private void endLoginProcess(String token, Config.UserType userType) {
		UserEnv.setAppUserName(getActivity().getBaseContext(), m_txtUserId.getText().toString());
		UserEnv.setAppUserPassword(getActivity().getBaseContext(), m_txtPassword.getText().toString());
		UserEnv.setRememberUser(getActivity().getBaseContext(), true);
		UserEnv.setIsAuthentificated(getActivity().getBaseContext(), true);
		if (token != null) {
			UserEnv.setToken(getActivity().getBaseContext(), token);
			UserEnv.setIsLoggedIn(getActivity().getBaseContext(), true);
		}
		
		if(userType!= null)
		{
			UserEnv.setUserTypeInfo(getActivity().getBaseContext(), userType);
		}
		
		Intent intent = null;
		// The stored service token is deleted before the ping service is bound and started.
		UserEnv.deleteServiceToken(getActivity().getBaseContext());
		startPingService();
				
		// A regular user goes to the deals list and a business user to the promotions list. The
		// host is finished so that the login screen does not stay in the back stack.
		if ((UserEnv.getUserTypeInfo(getActivity().getBaseContext()) == Config.UserType.kUserTypeRegular)) {
			intent = new Intent(getActivity(), DealsListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().finish();
		} else if ((UserEnv.getUserTypeInfo(getActivity().getBaseContext()) == Config.UserType.kUserTypeBusiness)) {
			intent = new Intent(getActivity(), PromotionsListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().finish();
		}
		
		getActivity().startActivity(intent);
	}

	@Override
	public void doAfterUpdate(ResponseDA response, boolean updateSuccess) {
		// A response arriving after the fragment detached is dropped, since every branch needs the
		// activity.
		if (getActivity() == null) {
			return;
		}
		messageBox.clearMessage();
		if (response == null) {
			m_ConnectionTask = null;
			((IShowProgres)getActivity()).showProgress(null);
			Utility.showErrorMessage(getActivity(), "Error", "Failed to long, null reponse");			
		} else {
			// Cleared before any follow-up request, so the settings request can set the busy flag
			// again.
			m_ConnectionTask = null;
			if (response instanceof LoginResponseDA) {
				LoginResponseDA loginResponse = (LoginResponseDA)response;
				
				// Needs transport success, the server's Success flag and a token. The returned
				// user type selects which settings request follows, and the spinner stays up while
				// it runs.
				if (updateSuccess && loginResponse.Success && loginResponse.Token != null) {
					
					if(loginResponse.UserTypeInfo == Config.UserType.kUserTypeBusiness){
						requestBusinessUserSettings(loginResponse.Token, loginResponse.UserTypeInfo);
					}else if(loginResponse.UserTypeInfo == Config.UserType.kUserTypeRegular){
						requestRegularUserSettings(loginResponse.Token, loginResponse.UserTypeInfo);	
					}
				} else {
					if (loginResponse.Message != null) {
						Utility.showErrorMessage(getActivity(), "Error", response.Message);
					} else {
						Utility.showErrorMessage(getActivity(), R.string.no_response_from_server);
					}
					((IShowProgres)getActivity()).showProgress(null);
				}
			} else if (response instanceof GetSettingsResponseDA) {
				// The regular-user settings response, whose class is imported; on success its
				// AlertType becomes the stored notification type and the login completes.
				if (updateSuccess && response.Success) {
					UserEnv.setNotificaionType(getActivity().getBaseContext(), ((GetSettingsResponseDA)response).AlertType);
					endLoginProcess(null, null);
				} else { 
					if (response.Message != null) {
						Utility.showErrorMessage(getActivity(), "Error", response.Message);
					} else {
						Utility.showErrorMessage(getActivity(), "Error", "Failed to retrieve user settings");
					}
					((IShowProgres)getActivity()).showProgress(null);
				}
			} else if (response instanceof com.quavatia.da.business.GetSettingsResponseDA) {
				// Same handling for the business-package settings response class.
				if (updateSuccess && response.Success) {
					UserEnv.setNotificaionType(getActivity().getBaseContext(), ((com.quavatia.da.business.GetSettingsResponseDA)response).AlertType);
					endLoginProcess(null, null);
				} else { 
					if (response.Message != null) {
						Utility.showErrorMessage(getActivity(), "Error", response.Message);
					} else {
						Utility.showErrorMessage(getActivity(), "Error", "Failed to retrieve user settings");
					}
					((IShowProgres)getActivity()).showProgress(null);
				}
			} else {
				((IShowProgres)getActivity()).showProgress(null);
			}
		}
	}
	
	/**
	 * Token, type and logged-in flag are stored before the request, so endLoginProcess can later
	 * read the user type back from UserEnv.
	 */
	private void requestBusinessUserSettings(String token, Config.UserType userTypeInfo) {
		UserEnv.setToken(getActivity().getBaseContext(), token);
		UserEnv.setUserTypeInfo(getActivity().getBaseContext(), userTypeInfo);
		UserEnv.setIsLoggedIn(getActivity().getBaseContext(), true);
		messageBox.clearMessage();
		GetSettingsRequestDA request = new GetSettingsRequestDA(token);
		m_ConnectionTask = new DataConnection(this, getActivity(), request, new com.quavatia.da.business.GetSettingsResponseDA());
		if (!m_ConnectionTask.processRequest()) {
			messageBox.setErrorMessage("Failed to connect");
			((IShowProgres)getActivity()).showProgress(null);
			m_ConnectionTask = null;
		}
	}
	
	/**
	 * Same as the business variant, but with the request and response classes from the user
	 * package.
	 */
	private void requestRegularUserSettings(String token, Config.UserType userTypeInfo) {
		UserEnv.setToken(getActivity().getBaseContext(), token);
		UserEnv.setUserTypeInfo(getActivity().getBaseContext(), userTypeInfo);
		UserEnv.setIsLoggedIn(getActivity().getBaseContext(), true);
		messageBox.clearMessage();
		com.quavatia.da.user.GetSettingsRequestDA request = new com.quavatia.da.user.GetSettingsRequestDA(token);
		m_ConnectionTask = new DataConnection(this, getActivity(), request, new GetSettingsResponseDA());
		if (!m_ConnectionTask.processRequest()) {
			messageBox.setErrorMessage("Failed to connect");
			((IShowProgres)getActivity()).showProgress(null);
			m_ConnectionTask = null;
		}
	}

	
	/**
	 * Binds with BIND_AUTO_CREATE to an action-based intent limited to this package, then also
	 * starts the service so it outlives the binding. If binding fails, a toast is shown and the
	 * stored intent is cleared, but the connection object stays set.
	 */
	private void startPingService() {
		// Starting Ping Service
		UserEnv.PingServiceConnection = new PingServiceConnection();
		UserEnv.PingServiceIntent = new Intent();
		UserEnv.PingServiceIntent.setAction("com.quavatia.service.PingService");
		UserEnv.PingServiceIntent.setPackage(getActivity().getPackageName());
		if (!getActivity().bindService(UserEnv.PingServiceIntent,
				UserEnv.PingServiceConnection, Context.BIND_AUTO_CREATE)) {
			Toast.makeText(getActivity(),
					"Failed to create Quavatia Smart Offers", Toast.LENGTH_SHORT)
					.show();
			UserEnv.PingServiceIntent = null;
		} else {
			getActivity().startService(UserEnv.PingServiceIntent);
		}

	}

}
