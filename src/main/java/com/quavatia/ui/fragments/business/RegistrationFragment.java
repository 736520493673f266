/*
 * Drives the business registration form: it collects account, contact and address fields,
 * validates them, sends them to the server and hands off to the next step through a callback.
 * m_currentState (STATE_CREATE or STATE_EDIT) decides whether the user ID is editable, whether
 * field labels are visible and whether setValues copies the user name. submit does not call
 * validate, so the caller must run validate first. submit picks its request type by whether a
 * token is already stored: with a token it sends an update of step 1, without one a new step-1
 * registration. doAfterUpdate saves any returned token, records whether the location was resolved,
 * then calls m_submitCallback with the token. The host activity must implement IShowProgres and
 * contain a MessageBoxFragment with id messageBoxFragment.
 */
package com.quavatia.ui.fragments.business;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.Utility;
import com.quavatia.common.Validator;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.RequestDA;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.business.BusinessRegistrationStep1RequestDA;
import com.quavatia.da.business.BusinessRegistrationStep1ResponseDA;
import com.quavatia.da.business.BusinessRegistrationUpdateStep1RequestDA;
import com.quavatia.da.business.BusinessRegistrationUpdateStep1ResponseDA;
import com.quavatia.dataelements.BusinessRegistration;
import com.quavatia.interfaces.IFormFragment;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.interfaces.ISubmitForm;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.fragments.MessageBoxFragment;

public class RegistrationFragment extends Fragment implements IFormFragment<BusinessRegistration>, ISubmitForm, DataConnection.AfterUpdateFinishedCallBack
{
	// widgets
	private EditText m_txtEnterEmail;
	/**
	 * Holds the same EditText view as txtEditUserId; it is looked up again in setCurrentState.
	 */
	private TextView m_txtUserId;
	private EditText m_txtPassword;
	private EditText m_txtConfirmPassword;
	private EditText m_txtBusinessName;
	private EditText m_txtWeb;
	private EditText m_txtBusinessPhone;
	private EditText m_txtCellPhone;
	private EditText m_txtTollFreePhone;
	private EditText m_txtFax;
	private EditText m_txtStreetAddress;
	private EditText m_txtStreetAddressOptional;
	private EditText m_txtCity;
	private Spinner m_spinnerSelectState;
	private EditText m_txtZipCode;
	// connection task
	private DataConnection m_ConnectionTask = null;
	// registration information
	private BusinessRegistration m_profile;
	// callback for form submit
	private DataConnection.OnFormSubmitCallback m_submitCallback = null;
	// flag indicates if we edit existing registration
	// or create a new one
	private int m_currentState = STATE_CREATE;
	//States
	public static final int STATE_CREATE = 0;
	/**
	 * In edit state the user ID is locked and labels are shown next to the fields.
	 */
	public static final int STATE_EDIT = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.business_user_registration_fragment, container, false);
		m_txtUserId = (EditText) view.findViewById(R.id.txtEditUserId);
		// Enables the user ID only in create state; hideLabels below applies the same rule again.
		m_txtUserId.setEnabled(m_currentState == STATE_CREATE);
		m_txtPassword = (EditText) view.findViewById(R.id.txtPassword);
		m_txtConfirmPassword = (EditText) view.findViewById(R.id.txtConfirmPassword);
		m_txtEnterEmail = (EditText) view.findViewById(R.id.txtEnterEmail);
		m_txtBusinessName = (EditText) view.findViewById(R.id.txtBusinessName);
		m_txtWeb = (EditText) view.findViewById(R.id.txtWeb);
		m_txtBusinessPhone = (EditText) view.findViewById(R.id.txtBusinessPhone);
		m_txtCellPhone = (EditText) view.findViewById(R.id.txtCellPhone);
		m_txtTollFreePhone = (EditText) view.findViewById(R.id.txtTollFreePhone);
		m_txtFax = (EditText) view.findViewById(R.id.txtFax);
		m_txtStreetAddress = (EditText) view.findViewById(R.id.txtStreetAddress);
		m_txtStreetAddressOptional = (EditText) view.findViewById(R.id.txtStreetAddressOptional);
		m_txtCity = (EditText) view.findViewById(R.id.txtCity);
		m_spinnerSelectState = (Spinner) view.findViewById(R.id.spinnerSelectState);
		m_txtZipCode = (EditText) view.findViewById(R.id.txtZipCode);
		
		hideLabels(view);
		
		return view;
	}
	
	@Override
	public boolean validate()
	{
		boolean result = false;
		boolean cancel = false;
		View focusView = null;

		// The shared message box is looked up in the host activity and cleared before checking, so
		// old messages do not stay next to new field errors.
		MessageBoxFragment msgBox = (MessageBoxFragment) getActivity().getFragmentManager().findFragmentById(R.id.messageBoxFragment);

		msgBox.clearMessage();

		// Reset errors.
		m_txtUserId.setError(null);
		m_txtPassword.setError(null);
		m_txtConfirmPassword.setError(null);
		m_txtEnterEmail.setError(null);
		m_txtBusinessName.setError(null);
		m_txtWeb.setError(null);
		m_txtBusinessPhone.setError(null);
		m_txtCellPhone.setError(null);
		m_txtStreetAddress.setError(null);
		m_txtCity.setError(null);
		m_txtZipCode.setError(null);

		// Check for a valid user Id.
		if ((m_currentState == STATE_CREATE) && TextUtils.isEmpty(m_txtUserId.getText()))
		{
			m_txtUserId.setError(getString(R.string.error_field_required));
			focusView = m_txtUserId;
			cancel = true;
		}
		else if ((m_currentState == STATE_CREATE) && !isUserNameValid(m_txtUserId.getText().toString()))
		{
			m_txtUserId.setError(getString(R.string.error_invalid_username));
			focusView = m_txtUserId;
			cancel = true;
		}
		// check for EditText nulls or empty
		else if (TextUtils.isEmpty(m_txtPassword.getText()))
		{
			m_txtPassword.setError(getString(R.string.error_field_required));
			focusView = m_txtPassword;
			cancel = true;
		}
		else if (!isPasswordValid(m_txtPassword.getText().toString()))
		{
			m_txtPassword.setError(getString(R.string.error_invalid_password));
			focusView = m_txtPassword;
			cancel = true;
		}
		else if (!m_txtConfirmPassword.getText().toString().equals(m_txtPassword.getText().toString()))
		{
			m_txtConfirmPassword.setError(getString(R.string.error_incorrect_password_confirm));
			focusView = m_txtConfirmPassword;
			cancel = true;
		}
		else
		{
			// Validate Email
			String emailMsg = Validator.validateEditTextInput(m_txtEnterEmail, false, 5, Validator.InputType.kInputTypeEmail);

			// A non-empty string from the validator is the error text to show on the email field.
			if (Utility.isNotNulOrEmpty(emailMsg))
			{
				m_txtEnterEmail.setError(emailMsg);
				focusView = m_txtEnterEmail;
				cancel = true;
			}
			else if (TextUtils.isEmpty(m_txtBusinessName.getText()))
			{
				m_txtBusinessName.setError(getString(R.string.error_field_required));
				focusView = m_txtBusinessName;
				cancel = true;
			}
			else if (TextUtils.isEmpty(m_txtBusinessPhone.getText()))
			{
				m_txtBusinessPhone.setError(getString(R.string.error_field_required));
				focusView = m_txtBusinessPhone;
				cancel = true;
			}
			else if (TextUtils.isEmpty(m_txtStreetAddress.getText()))
			{
				m_txtStreetAddress.setError(getString(R.string.error_field_required));
				focusView = m_txtStreetAddress;
				cancel = true;
			}
			else if (TextUtils.isEmpty(m_txtCity.getText()))
			{
				m_txtCity.setError(getString(R.string.error_field_required));
				focusView = m_txtCity;
				cancel = true;
			}
			else if (TextUtils.isEmpty(m_txtZipCode.getText()))
			{
				m_txtZipCode.setError(getString(R.string.error_field_required));
				focusView = m_txtZipCode;
				cancel = true;

			}
		}
		
		// Every branch that sets cancel also sets focusView, so the focus call always has a
		// target.
		if (cancel)
		{
			// There was an error; don't attempt registration and focus the first
			// form field with an error.
			focusView.requestFocus();
		}
		else
		{
			result = true;
		}
		
		
		return result;
	}

	private boolean isUserNameValid(String userId)
	{
		// Length 6 to 16 inclusive: "abcde" (5) fails, "abcdef" (6) passes, and a 17-character
		// name fails.
		return userId.length() >= 6 && userId.length() <= 16;
	}

	// Validate password is 6 to 16 characters
	private boolean isPasswordValid(String password)
	{
		return password.length() >= 6 && password.length() <= 16;
	}

	@Override
	public BusinessRegistration setValues(BusinessRegistration object)
	{
		// In edit state the user name on the object keeps its existing value, because the field is
		// locked.
		if (m_currentState == STATE_CREATE)
		{
			object.UserName = m_txtUserId.getText().toString();
		}
		object.UserPassword = m_txtPassword.getText().toString();
		object.Email = m_txtEnterEmail.getText().toString();
		object.BusinessName = m_txtBusinessName.getText().toString();
		object.Web = m_txtWeb.getText().toString();
		object.BusinessPhone = m_txtBusinessPhone.getText().toString();
		object.CellPhone = m_txtCellPhone.getText().toString();
		object.TollFreePhone = m_txtTollFreePhone.getText().toString();
		object.Fax = m_txtFax.getText().toString();
		object.StreetAddress = m_txtStreetAddress.getText().toString();
		object.StreetAddress2 = m_txtStreetAddressOptional.getText().toString();
		object.City = m_txtCity.getText().toString();
		// The state code is the first two characters of the selected spinner entry; each entry
		// must be at least two characters long or substring throws.
		object.State = m_spinnerSelectState.getSelectedItem().toString().substring(0, 2);
		object.Zip = m_txtZipCode.getText().toString();
		
		return object;
	}

	@Override
	public boolean populateForm(BusinessRegistration object)
	{
		boolean result = false;

		// Kept so that setCurrentState can restore the user name after a state change.
		m_profile = object;
		// disable the user name -- it's not editable
		m_txtUserId.setEnabled(false);
		// unhide the labels
		hideLabels(getView());
		
		// With a null object only the lock and label update happen, and false is returned.
		if (object != null)
		{
			m_txtUserId.setText(object.UserName);
			m_txtPassword.setText(object.UserPassword);
			// The confirmation is filled with the same password, so validate's match check passes
			// if the user changes nothing.
			m_txtConfirmPassword.setText(object.UserPassword); 
			m_txtEnterEmail.setText(object.Email);
			m_txtBusinessName.setText(object.BusinessName);
			m_txtWeb.setText(object.Web);
			m_txtBusinessPhone.setText(object.BusinessPhone);
			m_txtCellPhone.setText(object.CellPhone); 
			m_txtTollFreePhone.setText(object.TollFreePhone); 
			m_txtFax.setText(object.Fax);
			m_txtStreetAddress.setText(object.StreetAddress);
			m_txtStreetAddressOptional.setText(object.StreetAddress2);
			m_txtCity.setText(object.City);
			
			String[] statesArray = getResources().getStringArray(R.array.arr_states);
			
			// The first entry whose first two characters match the stored state, ignoring case, is
			// selected; if none match, the spinner keeps its current selection.
			for (int i = 0; i < statesArray.length; i++)
			{
				if ((statesArray[i].length() >= 2) && (object.State.length() >= 2) &&
						statesArray[i].substring(0, 2).equalsIgnoreCase(object.State.substring(0, 2)))
				{
					m_spinnerSelectState.setSelection(i);
					break;
				}
			}
			m_txtZipCode.setText(object.Zip);
			result = true;
		}
		
		return result;
	}
	
	public int getCurrentState()
	{
		return m_currentState;
	}

	/**
	 * Needs the view to exist, because getView() is used right away.
	 */
	public void setCurrentState(int state)
	{
		m_currentState = state;

		// reinitialize the user Id text view and hide labels
		m_txtUserId = (EditText) getView().findViewById(R.id.txtEditUserId);
		hideLabels(getView());
		
		// update user name edit field
		if (m_profile != null)
		{
			m_txtUserId.setText(m_profile.UserName);
		}
	}
	
	/**
	 * STATE_CREATE hides every label (the hints are shown instead) and enables the user ID;
	 * STATE_EDIT shows the labels and locks it.
	 */
	private void hideLabels(View view)
	{
		// do not show the labels when the input field has a hint
		int visibility = (m_currentState == STATE_CREATE) ? View.GONE : View.VISIBLE;
		// do not allow editing of user name for existing user
		view.findViewById(R.id.txtEditUserId).setEnabled(m_currentState == STATE_CREATE);
		// hide labels
		view.findViewById(R.id.tvUserId).setVisibility(visibility);
		view.findViewById(R.id.tvPassword).setVisibility(visibility);
		view.findViewById(R.id.tvConfirmPassword).setVisibility(visibility);
		view.findViewById(R.id.tvEnterEmail).setVisibility(visibility);
		view.findViewById(R.id.tvBusinessName).setVisibility(visibility);
		view.findViewById(R.id.tvWeb).setVisibility(visibility);
		view.findViewById(R.id.tvBusinessPhone).setVisibility(visibility);
		view.findViewById(R.id.tvCellPhone).setVisibility(visibility);
		view.findViewById(R.id.tvTollFreePhone).setVisibility(visibility);
		view.findViewById(R.id.tvFax).setVisibility(visibility);
		view.findViewById(R.id.tvStreetAddress).setVisibility(visibility);
		view.findViewById(R.id.tvStreetAddressOptional).setVisibility(visibility);
		view.findViewById(R.id.tvCity).setVisibility(visibility);
		view.findViewById(R.id.tvState).setVisibility(visibility);
		view.findViewById(R.id.tvZip).setVisibility(visibility);

	}
	
	@Override
	public void submit()
	{
		// Does nothing when detached or while a previous request is still pending.
		if (getActivity() != null)
		{
			if (m_ConnectionTask == null)
			{
				// Show progress indicator
				((IShowProgres) getActivity()).showProgress("loading");

				RequestDA request = null;
				ResponseDA response = null;
				
				// A stored token means this business already finished step 1, so the token is sent
				// with an update request instead of creating a new registration.
				if (Utility.isNotNulOrEmpty(UserEnv.getToken(getActivity().getBaseContext())))
				{
					// This is second step registration for previously registered
					// business
					request = new BusinessRegistrationUpdateStep1RequestDA(UserEnv.getToken(getActivity().getBaseContext()), getRegistrationInfo());
					response = new BusinessRegistrationUpdateStep1ResponseDA();
				}
				else
				{
					request = new BusinessRegistrationStep1RequestDA(getRegistrationInfo());
					response = new BusinessRegistrationStep1ResponseDA();

				}
 				// The connection gets the base context; the response object starts empty and is
 				// filled for doAfterUpdate.
 				m_ConnectionTask = new DataConnection(this, getActivity().getBaseContext(), request, response);
				
				// If sending fails, the task is cleared so the user can submit again.
				if (!m_ConnectionTask.processRequest())
				{
					((IShowProgres) getActivity()).showProgress(null);
					Utility.showErrorMessage(getActivity(), "Error", "Could not process request");
					m_ConnectionTask = null;
				}
			}
		}
	}
	
	/**
	 * Unlike setValues, this always copies the user name, whatever the state.
	 */
	private BusinessRegistration getRegistrationInfo()
	{
		BusinessRegistration regInfo = new BusinessRegistration();

		regInfo.UserName = m_txtUserId.getText().toString();
		regInfo.UserPassword = m_txtPassword.getText().toString();
		
		regInfo.Email = m_txtEnterEmail.getText().toString();
		regInfo.BusinessName = m_txtBusinessName.getText().toString();
		regInfo.Web = m_txtWeb.getText().toString();
		regInfo.BusinessPhone = m_txtBusinessPhone.getText().toString();
		regInfo.CellPhone = m_txtCellPhone.getText().toString();
		regInfo.TollFreePhone = m_txtTollFreePhone.getText().toString();
		regInfo.Fax = m_txtFax.getText().toString();
		regInfo.StreetAddress = m_txtStreetAddress.getText().toString();
		regInfo.StreetAddress2 = m_txtStreetAddressOptional.getText().toString();
		regInfo.City = m_txtCity.getText().toString();
		
		regInfo.State = m_spinnerSelectState.getSelectedItem().toString().substring(0, 2);
		regInfo.Zip = m_txtZipCode.getText().toString();
		
		return regInfo;
	}

	@Override
	public void setOnUpdateFinishesListener(DataConnection.OnFormSubmitCallback callback)
	{
		m_submitCallback = callback;
	}
	
	@Override
	public void doAfterUpdate(ResponseDA response, boolean updateSuccess)
	{
		// Cleared before the activity check, so a detached fragment can still submit again later.
		m_ConnectionTask = null;

		if (getActivity() != null)
		{
			((IShowProgres) getActivity()).showProgress(null);
			
			if (response == null)
			{
				Utility.showErrorMessage(getActivity(), "Error", "Failed to finalise request ");
			}
			else if ((updateSuccess && response.Success) || (response.Code == 101))
			{
				// disable user name editing
				m_txtUserId.setEnabled(false);
				
				if (response instanceof BusinessRegistrationStep1ResponseDA)
				{
					BusinessRegistrationStep1ResponseDA resp = (BusinessRegistrationStep1ResponseDA) response;
					
					// If the server returns no token, nothing further happens: no token is saved,
					// no location flag is set and no callback is made.
					if ((resp.Token != null) && (resp.Token.length() > 0))
					{
						// save token 
						UserEnv.setToken(getActivity().getBaseContext(), resp.Token);
						
						// Example: Success false with Code 101 shows the warning and sets the
						// location flag to false; a plain success sets it to true.
						if (!response.Success && (response.Code == 101))
						{
							Utility.showErrorMessage(getActivity(), "Warning", "Business location could not be determined from specified address, you will need to provide location in next steps to complete the registration process");
							UserEnv.setLocationIsProvided(getActivity().getBaseContext(), false);
						}
						else
						{
							UserEnv.setLocationIsProvided(getActivity().getBaseContext(), true);
						}
						
						if (m_submitCallback != null)
						{
							// Take user to next step
							m_submitCallback.onFormSubmit(this, resp.Token);
						}
					}
				}
				else if (response instanceof BusinessRegistrationUpdateStep1ResponseDA)
				{
					// The update path has no new token, so the one already stored is passed on.
					if (m_submitCallback != null)
					{
						// Take user to next step
						m_submitCallback.onFormSubmit(this, UserEnv.getToken(getActivity().getBaseContext()));
					}
				}
			}
			else
			{
				// Reached when the server reports failure with a code other than 101; the server's
				// message is used when present, otherwise the generic network error string.
				Utility.showErrorMessage(getActivity(), "Error", "Error occured " + (response.Message != null ? response.Message : getString(R.string.network_unexpected_error)));
			}
		}

	}

}
