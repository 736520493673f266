/*
 * The review is sent for a business or for a deal, whichever was set through setBusinessInfo or
 * setDealInfo. The business wins when both are set. submit first runs validate, which requires
 * non-empty review text. It then builds the matching request DA with the user token, the review
 * text and the star rating, and sends it through a DataConnection whose result arrives in
 * doAfterUpdate. Errors go into the host's MessageBoxFragment, which is looked up by id and
 * cleared before each use. On success, a dialog's OK button reopens AddReviewActivity.
 */
package com.quavatia.ui.fragments.user;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.Utility;
import com.quavatia.controllers.DataConnection;
import com.quavatia.controllers.RatingIndicator;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.user.AddBusinessReviewRequestDA;
import com.quavatia.da.user.AddBusinessReviewResponseDA;
import com.quavatia.da.user.AddDealReviewRequestDA;
import com.quavatia.da.user.AddDealReviewResponseDA;
import com.quavatia.dataelements.BusinessInfo;
import com.quavatia.dataelements.DealInfo;
import com.quavatia.interfaces.IFormFragment;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.fragments.MessageBoxFragment;
import com.quavatia.ui.user.AddReviewActivity;

public class BusinessAddReviewFragment extends Fragment implements IFormFragment, DataConnection.AfterUpdateFinishedCallBack {

	/**
	 * This and m_dealInfo pick the review target in submit. With neither set, nothing is sent and
	 * the user sees "Failed to connect".
	 */
	private BusinessInfo m_businessInfo;
	private DealInfo m_dealInfo;
	private RatingIndicator m_ratingBar;
	private TextView m_txtReviewMessage;
	private DataConnection m_ConnectionTask = null;

	public BusinessAddReviewFragment() {
	}

	@Override
	public Object setValues(Object object) {
		return null;
	}

	@Override
	public boolean populateForm(Object object) {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.business_add_review_fragment, container, false);
		m_txtReviewMessage = (EditText) view.findViewById(R.id.txtReviewMessage);
		m_ratingBar = (RatingIndicator) view.findViewById(R.id.RateWrapper);
		// The inner RatingBar is enabled so the user can set the stars. submit reads the value
		// back through m_ratingBar.getRating().
		RatingBar rbar = (RatingBar) m_ratingBar.findViewById(R.id.ratingBarWrapper);
		rbar.setEnabled(true);
		return view;
	}

	public void setBusinessInfo(BusinessInfo info) {
		m_businessInfo = info;
	}

	public void setDealInfo(DealInfo info) {
		m_dealInfo = info;
	}

	@Override
	public boolean validate() {
		boolean cancelSubmit = false;
		// The host layout must contain a MessageBoxFragment with id messageBoxFragment, since the
		// result is cast and used without a null check.
		MessageBoxFragment messageBox = (MessageBoxFragment) getActivity().getFragmentManager().findFragmentById(R.id.messageBoxFragment);
		messageBox.clearMessage();

		// Reset errors.
		View focusView = null;
		m_txtReviewMessage.setError(null);

		// The review message is required.
		if (TextUtils.isEmpty(m_txtReviewMessage.getText())) {
			m_txtReviewMessage.setError(getString(R.string.error_field_required));
			focusView = m_txtReviewMessage;
			cancelSubmit = true;
		}

		// On error the first offending field takes focus. The review text is the only field
		// checked.
		if (cancelSubmit) {
			// There was an error; focus the form field with the error.
			focusView.requestFocus();
			return false;
		} else {
			return true;
		}
	}


	public void submit() {
		// A submit while a request is in flight is ignored. The field is cleared in doAfterUpdate
		// or after a failed send.
		if (m_ConnectionTask!=null)
			//Do Nothing since operation in progress
			return;
		//validate
		if (!validate()) {
			return;
		}
		MessageBoxFragment messageBox = (MessageBoxFragment) getActivity().getFragmentManager().findFragmentById(R.id.messageBoxFragment);
		messageBox.clearMessage();
		((IShowProgres) getActivity()).showProgress("loading");
		m_ConnectionTask = null;
		if ( m_businessInfo != null) {
			AddBusinessReviewRequestDA reviewRequestDA = new AddBusinessReviewRequestDA(UserEnv.getToken(getActivity().getBaseContext()),
					m_businessInfo.BusinessId,
					m_txtReviewMessage.getText().toString(),
					m_ratingBar.getRating());

			m_ConnectionTask = new DataConnection(this, getActivity(),
					reviewRequestDA,
					new AddBusinessReviewResponseDA());
		} else  if ( m_dealInfo != null) {
			AddDealReviewRequestDA reviewRequestDA = new AddDealReviewRequestDA(UserEnv.getToken(getActivity().getBaseContext()),
					m_dealInfo.DealId,
					m_txtReviewMessage.getText().toString(),
					m_ratingBar.getRating());

			m_ConnectionTask = new DataConnection(this, getActivity(),
					reviewRequestDA,
					new AddDealReviewResponseDA());
		}

		// A null task means neither target was set. It takes the same error path as a send that
		// processRequest rejects, which also clears the running-request marker.
		if ((m_ConnectionTask==null) || !m_ConnectionTask.processRequest()) {
			Utility.showErrorMessage(getActivity(), "Error", "Failed to connect");
			m_ConnectionTask = null;
			((IShowProgres) getActivity()).showProgress(null);
			Log.e("QUAVATIA", "Failed to get reviews");
		}
	}

	@Override
	public void doAfterUpdate(ResponseDA response, boolean updateSuccess) {
		if (getActivity() == null)
			return;
		// The marker is cleared before any result handling, so a new submit is allowed even after
		// a failure.
		m_ConnectionTask = null;
		((IShowProgres) getActivity()).showProgress(null);

		MessageBoxFragment messageBox = (MessageBoxFragment) getActivity().getFragmentManager().findFragmentById(R.id.messageBoxFragment);
		messageBox.clearMessage();
		if (!updateSuccess || response == null || response.Success == false) {
			// Update failed show error message and return;
			String errorMsg;
			if (response != null && response.Message!=null && !response.Message.isEmpty())
				errorMsg = " with error message : " + response.Message;
			else
				errorMsg = getString(R.string.network_unexpected_error);
			// Example: a server Message "Duplicate" yields "Failed to save review with error
			// message : Duplicate".
			messageBox.setErrorMessage("Failed to save review" + errorMsg);
			return;
		}

		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getActivity());
		dlgAlert.setMessage("Review was successfully saved");
		dlgAlert.setTitle("Review saved");
		dlgAlert.setPositiveButton("OK", null);
		dlgAlert.setCancelable(false);
		dlgAlert.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The current activity finishes, and AddReviewActivity is started with its own
				// intent and extras, with FLAG_ACTIVITY_CLEAR_TOP added.
				getActivity().finish();
				getActivity().startActivity(getActivity().getIntent().setClass(getActivity(), AddReviewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
		dlgAlert.create().show();
	}
}
