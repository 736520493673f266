/*
 * The user checks in at a business by entering a four-character code. The code entry is shown only
 * when the user's stored location is close to the business. onCreateView reads the business name,
 * id and coordinates from the host activity's intent extras and picks which panel to hide.
 * doCheckIn sends the code with the user token and business id through a DataConnection.
 * doAfterUpdate either reports the failure or passes the same extras on to
 * BusinessCheckInShareActivity. AppController.checkInDoneForId ends up as the business id after a
 * success, or -1 after a failure.
 */
package com.quavatia.ui.fragments.user;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.quavatia.R;
import com.quavatia.common.AppController;
import com.quavatia.common.Config;
import com.quavatia.common.Utility;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.user.CheckInSendCodeRequestDA;
import com.quavatia.da.user.CheckInSendCodeResponseDA;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.user.BusinessCheckInShareActivity;

public class BusinessCheckInSendCodeFragment extends Fragment implements
		DataConnection.AfterUpdateFinishedCallBack {
	/**
	 * doCheckIn refuses to start a new check-in while this is non-null. doAfterUpdate clears it,
	 * and so does a failed send.
	 */
	private DataConnection mConnectionTask = null;
	/**
	 * This stays -1 when the intent has no extras or no BUSINESS_ID entry.
	 */
	private long mBusinessId = -1;

	public BusinessCheckInSendCodeFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.user_profile_business_checkin_send_code_fragment,
				container, false);

		// Determine if user is close by or not
		double businessLatitude = 0.0;
		double businessLongitude = 0.0;
		// Without extras, the name stays empty and both coordinates stay 0.0, which makes the
		// location test below fail.
		Bundle data = getActivity().getIntent().getExtras();
		String businessName = new String();
		if (data != null) {
			businessName = data.getString(
					"BUSINESS_NAME",
					new String());
			mBusinessId = data.getLong(
					"BUSINESS_ID", -1);
			businessLatitude = data.getDouble(
					"CHECK_IN_BUSINESS_LATITUDE", 0.0);
			businessLongitude = data.getDouble(
					"CHECK_IN_BUSINESS_LONGITUDE",
					0.0);
		}

		boolean nearToPlace = false;
		LatLng location = UserEnv.getUserLocation(getActivity());
		// A coordinate of exactly 0.0 on either side is treated as unknown. nearToPlace then stays
		// false and the controls are hidden.
		if (location.latitude != 0.0 && location.longitude != 0.0
				&& businessLatitude != 0.0 && businessLongitude != 0.0) {
			// The distance is in miles; the limit, 0.113636 mi, is 600 ft / 5280 ft per mile.
			double distance = Utility.calculateDistanceInMiles(
					businessLatitude, businessLongitude, location.latitude,
					location.longitude);
			// Check-in allowed within about 600 feet of the business
			if (distance <= Config.Constants.BUSINESS_CHECK_IN_MAX_DISTANCE)
				nearToPlace = true;
			else
				nearToPlace = false;
		}
		// Exactly one of the two panels is hidden. Near the business the error message goes;
		// otherwise the check-in controls go.
		if (nearToPlace) {
			view.findViewById(R.id.llCheckinErrorMessage).setVisibility(
					View.INVISIBLE);
		} else {
			view.findViewById(R.id.llCheckinControls).setVisibility(
					View.INVISIBLE);
			// The business name is appended to the layout's existing text after a space. Example:
			// text "You are not near" and name "Cafe" give "You are not near Cafe".
			String infoStr = ((TextView) view.findViewById(R.id.tvLocationInfo))
					.getText().toString();
			((TextView) view.findViewById(R.id.tvLocationInfo)).setText(infoStr
					+ " " + businessName);
		}
		return view;
	}

	@Override
	public void doAfterUpdate(ResponseDA response, boolean updateSuccess) {
		if (getActivity() == null)
			return;
		// The running-request marker is cleared first, so the user can retry after a failure.
		mConnectionTask = null;
		((IShowProgres) getActivity()).showProgress(null);
		if (!updateSuccess || response == null || response.Success == false) {
			// Update failed show error message and return;
			String errorMsg;
			if (response != null && response.Message != null && !response.Message.isEmpty())
				errorMsg = " with error message : " + response.Message;
			else
				errorMsg = getString(R.string.network_unexpected_error);
			Utility.showErrorMessage(getActivity(), "Error",
					"Failed to complete operation " + errorMsg);
			// After a failure the shared marker is reset to -1, whichever id it held before.
			AppController.checkInDoneForId = -1;
			return;
		} else {
			Intent shareIntent = new Intent(getActivity(),
					BusinessCheckInShareActivity.class);
			// The share screen gets the same extras this screen received. The marker is set to
			// this business id, and the current screen closes.
			shareIntent.putExtras(getActivity().getIntent().getExtras());
			getActivity().startActivity(shareIntent);
			AppController.checkInDoneForId = mBusinessId;
			getActivity().finish();
		}
	}

	public void doCheckIn() {
		if (mConnectionTask != null) {
			Toast.makeText(
					getActivity().getBaseContext(),
					"Another operation is running in background, please wait",
					Toast.LENGTH_SHORT).show();
			return;
		}
		String code = ((EditText) getView().findViewById(R.id.editCheckInCode)).getText().toString();
		// Only the length is checked. "123" and "12345" are rejected, while any four characters
		// pass, digits or not.
		if (code.length() != 4) {
			Utility.showErrorMessage(getActivity(), "Wrong code",
					"Expecting 4 ditigit code");
			return;
		}
		((IShowProgres) getActivity()).showProgress("loading");
		mConnectionTask = new DataConnection(this, getActivity(),
				new CheckInSendCodeRequestDA(
						UserEnv.getToken(getActivity().getBaseContext()),
						mBusinessId, code), new CheckInSendCodeResponseDA());
		// If the request cannot be started, an error dialog is shown and the marker is cleared so
		// another attempt can be made.
		if (!mConnectionTask.processRequest()) {
			Utility.showErrorMessage(getActivity(), "Error",
					"Failed to check in");
			mConnectionTask = null;
			Log.e("QUAVATIA", "Failed to check in");
		}
	}
}
