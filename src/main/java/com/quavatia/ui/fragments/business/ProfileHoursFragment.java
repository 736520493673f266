/*
 * Collects a business's opening hours for seven days through TimeIntervalPicker widgets and a 24/7
 * checkbox. In create mode it also collects a description, a referrer and a required picture.
 * m_currentState (create or edit) decides which of those widgets are visible, which checks
 * validate runs and which fields setValues writes. populateForm loads stored hours into the
 * pickers and checks the 24/7 box only when every day runs from 12:00 AM to 12:00 AM. A picture
 * picked through the system chooser is kept as bussinesImageUri and shown scaled in the image
 * button; validate in create mode needs both the uri and a drawable.
 */
package com.quavatia.ui.fragments.business;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

import com.quavatia.R;
import com.quavatia.common.Utility;
import com.quavatia.dataelements.BusinessRegistration;
import com.quavatia.interfaces.IFormFragment;
import com.quavatia.ui.fragments.MessageBoxFragment;
import com.quavatia.ui.widgets.TimeIntervalPicker;

public class ProfileHoursFragment extends Fragment implements
		IFormFragment<BusinessRegistration>, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	public final static int STATE_CREATE = 0;
	public final static int STATE_EDIT = 1;

	private TimeIntervalPicker m_timeSunday, m_timeMonday, m_timeTuesday,
			m_timeWendsday, m_timeThursday, m_timeFriday, m_timeSaturday;
	private CheckBox m_cbOpen247;
	private BusinessRegistration m_profile;
	/**
	 * Starts as STATE_CREATE from the constructor; onCreateView, validate, setValues and
	 * setCurrentState all read it.
	 */
	private int m_currentState;
	private EditText m_txtDescription;
	private EditText m_txtReferencedBy;
	private ImageButton mIbBussinesImage;
	/**
	 * Set only by a successful picker result; validate in create mode fails while it is null.
	 */
	private Uri bussinesImageUri;

	public ProfileHoursFragment() {
		super();
		m_currentState = STATE_CREATE;
	}

	static final int SELECT_PICTURE = 51713;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.business_user_profile_fragment, container, false);
		
		mIbBussinesImage = (ImageButton) view
				.findViewById(R.id.imgUploadPicture);
		mIbBussinesImage.setOnClickListener(this);
		m_cbOpen247 = (CheckBox) view.findViewById(R.id.cbOpen247);
		m_txtDescription = (EditText) view.findViewById(R.id.txtDescription);
		m_txtReferencedBy = (EditText) view.findViewById(R.id.txtReferencedBy);
		m_timeSunday = (TimeIntervalPicker) view
				.findViewById(R.id.timeSunday);
		m_timeMonday = (TimeIntervalPicker) view
				.findViewById(R.id.timeMonday);
		m_timeTuesday = (TimeIntervalPicker) view
				.findViewById(R.id.timeTuesday);
		m_timeWendsday = (TimeIntervalPicker) view
				.findViewById(R.id.timeWendsday);
		m_timeThursday = (TimeIntervalPicker) view
				.findViewById(R.id.timeThursday);
		m_timeFriday = (TimeIntervalPicker) view
				.findViewById(R.id.timeFriday);
		m_timeSaturday = (TimeIntervalPicker) view
				.findViewById(R.id.timeSaturday);

		// Visibility is applied here at inflation; setCurrentState repeats the same switch for
		// changes made after the view exists.
		if (m_currentState == STATE_CREATE) {
			view.findViewById(R.id.imgPictureWrapper).setVisibility(View.VISIBLE);
			view.findViewById(R.id.txtReferencedBy).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.imgPictureWrapper).setVisibility(View.GONE);
			view.findViewById(R.id.txtReferencedBy).setVisibility(View.GONE);
		}

		// Registered after every picker is found, because the callback touches all seven. From
		// here on, any change to the checked state, including one from setAlwaysOpened, runs
		// onCheckedChanged.
		m_cbOpen247.setOnCheckedChangeListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgUploadPicture) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(
					Intent.createChooser(intent, "Select Picture"),
					SELECT_PICTURE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				bussinesImageUri = data.getData();
				// A result without a uri leaves both the image and the stored uri untouched.
				if (bussinesImageUri != null) {
					int width, height;
					// Each dimension is capped at 800 independently; for example, a measured 1080
					// by 600 button requests 800 by 600.
					if(mIbBussinesImage.getMeasuredWidth() > 800){
						width = 800;
					}else{
						width = mIbBussinesImage.getMeasuredWidth();
					}
					if(mIbBussinesImage.getMeasuredHeight() > 800){
						height = 800;
					}else{
						height = mIbBussinesImage.getMeasuredHeight();
					}
					Bitmap bmp = Utility.getPictureFromURI(getActivity(), bussinesImageUri, width, height);
					// When no bitmap comes back, the old image stays but bussinesImageUri already
					// holds the new uri.
					if(bmp != null){
						mIbBussinesImage.setImageBitmap(bmp);
						
					}
				}
			}
		}
	}

	@Override
	public boolean validate() {
		boolean cancelDescriptionRegistration = false;
		boolean cancelRegistration = false;
		View textViewWithError = null;

		MessageBoxFragment messageBox = (MessageBoxFragment) getActivity()
				.getFragmentManager().findFragmentById(R.id.messageBoxFragment);
		messageBox.clearMessage();
		m_txtDescription.setError(null);

		// The picture check comes first and returns at once with a dialog, so in that case no
		// description or hour checks run.
		if (m_currentState == STATE_CREATE && (
				mIbBussinesImage.getDrawable() == null || bussinesImageUri == null)) {
			Utility.showErrorMessage(getActivity(),R.string.dialog_msg_mandatory_bussines_image);
			return false;
		}
		// Validate description
		if (m_currentState == STATE_CREATE
				&& TextUtils.isEmpty(m_txtDescription.getText())) {
			m_txtDescription.setError(getString(R.string.error_field_required));
			cancelDescriptionRegistration = true;
			textViewWithError = m_txtDescription;
		}

		// All seven days are checked without stopping at the first failure. textViewWithError ends
		// on the last failing day; for example, if Monday and Friday both fail, Friday receives
		// focus.
		if (!Utility.validateHourInterval(m_timeSunday, 24)) {
			textViewWithError = m_timeSunday;
			cancelRegistration = true;
		}
		if (!Utility.validateHourInterval(m_timeMonday, 24)) {
			textViewWithError = m_timeMonday;
			cancelRegistration = true;
		}
		if (!Utility.validateHourInterval(m_timeTuesday, 24)) {
			textViewWithError = m_timeTuesday;
			cancelRegistration = true;
		}
		if (!Utility.validateHourInterval(m_timeWendsday, 24)) {
			textViewWithError = m_timeWendsday;
			cancelRegistration = true;
		}
		if (!Utility.validateHourInterval(m_timeThursday, 24)) {
			textViewWithError = m_timeThursday;
			cancelRegistration = true;
		}
		if (!Utility.validateHourInterval(m_timeFriday, 24)) {
			textViewWithError = m_timeFriday;
			cancelRegistration = true;
		}
		if (!Utility.validateHourInterval(m_timeSaturday, 24)) {
			textViewWithError = m_timeSaturday;
			cancelRegistration = true;
		}

		// A description error takes focus ahead of any interval error and suppresses the interval
		// dialog, though the result is still false for both.
		if (cancelDescriptionRegistration) {
			m_txtDescription.requestFocus();
		} else if (cancelRegistration) {
			textViewWithError.requestFocus();
			Utility.showErrorMessage(getActivity(), "Validation error",
					"Error validating time interval");
		}
		
		return !cancelDescriptionRegistration && !cancelRegistration;
	}

	@Override
	public BusinessRegistration setValues(BusinessRegistration registration) {

		// In edit mode, Description and ReferencedBy are not written, so the registration keeps
		// whatever values it already had.
		if (m_currentState == STATE_CREATE) {
			registration.Description = m_txtDescription.getText().toString();
			registration.ReferencedBy = m_txtReferencedBy.getText().toString();
		}
		// For each day this stores the picker's formatted start and end times and its closed flag,
		// in the same Sun-to-Sat order as the pickers.
		registration.SunFrom = m_timeSunday.getTimeFormatted(TimeIntervalPicker.START_TIME);
		registration.SunTo = m_timeSunday.getTimeFormatted(TimeIntervalPicker.END_TIME);
		registration.SunClosed = m_timeSunday.isClosed();

		registration.MonFrom = m_timeMonday.getTimeFormatted(TimeIntervalPicker.START_TIME);
		registration.MonTo = m_timeMonday.getTimeFormatted(TimeIntervalPicker.END_TIME);
		registration.MonClosed = m_timeMonday.isClosed();

		registration.TueFrom = m_timeTuesday.getTimeFormatted(TimeIntervalPicker.START_TIME);
		registration.TueTo = m_timeTuesday.getTimeFormatted(TimeIntervalPicker.END_TIME);
		registration.TueClosed = m_timeTuesday.isClosed();

		registration.WedFrom = m_timeWendsday.getTimeFormatted(TimeIntervalPicker.START_TIME);
		registration.WedTo = m_timeWendsday.getTimeFormatted(TimeIntervalPicker.END_TIME);
		registration.WedClosed = m_timeWendsday.isClosed();

		registration.ThuFrom = m_timeThursday.getTimeFormatted(TimeIntervalPicker.START_TIME);
		registration.ThuTo = m_timeThursday.getTimeFormatted(TimeIntervalPicker.END_TIME);
		registration.ThuClosed = m_timeThursday.isClosed();

		registration.FriFrom = m_timeFriday.getTimeFormatted(TimeIntervalPicker.START_TIME);
		registration.FriTo = m_timeFriday.getTimeFormatted(TimeIntervalPicker.END_TIME);
		registration.FriClosed = m_timeFriday.isClosed();

		registration.SatFrom = m_timeSaturday.getTimeFormatted(TimeIntervalPicker.START_TIME);
		registration.SatTo = m_timeSaturday.getTimeFormatted(TimeIntervalPicker.END_TIME);
		registration.SatClosed = m_timeSaturday.isClosed();

		return registration;
	}

	/**
	 * Cast of the button's drawable; null if empty, ClassCastException if it isn't a
	 * BitmapDrawable.
	 */
	public BitmapDrawable getUserImage() {
		return (BitmapDrawable) mIbBussinesImage.getDrawable();
	}

	@Override
	public boolean populateForm(BusinessRegistration registration) {
		boolean populated = false;
		// Null input returns false and leaves the pickers and m_profile unchanged.
		if (registration == null) {
			return populated;
		}

		m_profile = registration;

		// Starts true and is cleared by any day that is closed or not exactly "12:00 AM" to "12:00
		// AM". For example, Monday 9:00 AM to 5:00 PM leaves it false even if the other six days
		// match.
		boolean open24Hours = true;

		// setTime returns the picker, which lets the three setters chain. The From value is read
		// before the closed flag is tested only through short-circuiting, so an open day needs
		// non-null From and To strings.
		m_timeSunday.setTime(m_profile.SunFrom, TimeIntervalPicker.START_TIME)
				.setTime(m_profile.SunTo, TimeIntervalPicker.END_TIME)
				.setClosed(m_profile.SunClosed);
		// A day that matches the 12:00 AM to 12:00 AM pattern is marked open 24 hours on its own
		// picker, even when other days don't match.
		if (m_profile.SunClosed
				|| !(m_profile.SunFrom
						.equalsIgnoreCase("12:00 AM") && m_profile.SunTo
						.equalsIgnoreCase("12:00 AM"))) {
			open24Hours = false;
		} else
			m_timeSunday.setOpen24Hours(true);

		m_timeMonday.setTime(m_profile.MonFrom, TimeIntervalPicker.START_TIME)
				.setTime(m_profile.MonTo, TimeIntervalPicker.END_TIME)
				.setClosed(m_profile.MonClosed);
		if (m_profile.MonClosed
				|| !(m_profile.MonFrom
						.equalsIgnoreCase("12:00 AM") && m_profile.MonTo
						.equalsIgnoreCase("12:00 AM"))) {
			open24Hours = false;
		} else
			m_timeMonday.setOpen24Hours(true);

		m_timeTuesday.setTime(m_profile.TueFrom, TimeIntervalPicker.START_TIME)
				.setTime(m_profile.TueTo, TimeIntervalPicker.END_TIME)
				.setClosed(m_profile.TueClosed);
		if (m_profile.TueClosed
				|| !(m_profile.TueFrom
						.equalsIgnoreCase("12:00 AM") && m_profile.TueTo
						.equalsIgnoreCase("12:00 AM"))) {
			open24Hours = false;
		} else
			m_timeTuesday.setOpen24Hours(true);

		m_timeWendsday.setTime(m_profile.WedFrom, TimeIntervalPicker.START_TIME)
				.setTime(m_profile.WedTo, TimeIntervalPicker.END_TIME)
				.setClosed(m_profile.WedClosed);
		if (m_profile.WedClosed
				|| !(m_profile.WedFrom
						.equalsIgnoreCase("12:00 AM") && m_profile.WedTo
						.equalsIgnoreCase("12:00 AM"))) {
			open24Hours = false;
		} else
			m_timeWendsday.setOpen24Hours(true);

		m_timeThursday.setTime(m_profile.ThuFrom, TimeIntervalPicker.START_TIME)
				.setTime(m_profile.ThuTo, TimeIntervalPicker.END_TIME)
				.setClosed(m_profile.ThuClosed);
		if (m_profile.ThuClosed
				|| !(m_profile.ThuFrom
						.equalsIgnoreCase("12:00 AM") && m_profile.ThuTo
						.equalsIgnoreCase("12:00 AM"))) {
			open24Hours = false;
		} else
			m_timeThursday.setOpen24Hours(true);

		m_timeFriday.setTime(m_profile.FriFrom, TimeIntervalPicker.START_TIME)
				.setTime(m_profile.FriTo, TimeIntervalPicker.END_TIME)
				.setClosed(m_profile.FriClosed);
		if (m_profile.FriClosed
				|| !(m_profile.FriFrom
						.equalsIgnoreCase("12:00 AM") && m_profile.FriTo
						.equalsIgnoreCase("12:00 AM"))) {
			open24Hours = false;
		} else
			m_timeFriday.setOpen24Hours(true);

		m_timeSaturday.setTime(m_profile.SatFrom, TimeIntervalPicker.START_TIME)
				.setTime(m_profile.SatTo, TimeIntervalPicker.END_TIME)
				.setClosed(m_profile.SatClosed);
		if (m_profile.SatClosed
				|| !(m_profile.SatFrom
						.equalsIgnoreCase("12:00 AM") && m_profile.SatTo
						.equalsIgnoreCase("12:00 AM"))) {
			open24Hours = false;
		} else
			m_timeSaturday.setOpen24Hours(true);

		// The box is checked only when all seven days qualified, and the pickers are disabled in
		// that case.
		setAlwaysOpened(open24Hours);
		// Forces each picker to redraw with the values and flags just set.
		m_timeSaturday.invalidate();
		m_timeSunday.invalidate();
		m_timeFriday.invalidate();
		m_timeThursday.invalidate();
		m_timeWendsday.invalidate();
		m_timeTuesday.invalidate();
		m_timeMonday.invalidate();

		return true;
	}

	/**
	 * Sets the checkbox and enables the pickers only when not always open. Setting all pickers to
	 * 24 hours happens through onCheckedChanged, which runs only if the checked state actually
	 * changes.
	 */
	private void setAlwaysOpened(boolean isOpened) {
		m_cbOpen247.setChecked(isOpened);
		m_timeSaturday.setEnabled(!isOpened);
		m_timeSunday.setEnabled(!isOpened);
		m_timeFriday.setEnabled(!isOpened);
		m_timeThursday.setEnabled(!isOpened);
		m_timeWendsday.setEnabled(!isOpened);
		m_timeTuesday.setEnabled(!isOpened);
		m_timeMonday.setEnabled(!isOpened);
	}

	public int getCurrentState() {
		return m_currentState;
	}

	/**
	 * Uses getView, so it can only be called after onCreateView has built the view; before that,
	 * only the constructor default applies.
	 */
	public void setCurrentState(int currentState) {
		this.m_currentState = currentState;
		if (currentState == STATE_CREATE) {
			getView().findViewById(R.id.imgPictureWrapper).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.txtReferencedBy).setVisibility(View.VISIBLE);
		}else {
			getView().findViewById(R.id.imgPictureWrapper).setVisibility(View.GONE);
			getView().findViewById(R.id.txtReferencedBy).setVisibility(View.GONE);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking the box switches every picker to 24 hours and disables it. Unchecking switches
		// every day back and re-enables it, including days that populateForm had marked
		// individually.
		m_timeSunday.setOpen24Hours(isChecked);
		m_timeSunday.setEnabled(!isChecked);
		m_timeMonday.setOpen24Hours(isChecked);
		m_timeMonday.setEnabled(!isChecked);
		m_timeTuesday.setOpen24Hours(isChecked);
		m_timeTuesday.setEnabled(!isChecked);
		m_timeWendsday.setOpen24Hours(isChecked);
		m_timeWendsday.setEnabled(!isChecked);
		m_timeThursday.setOpen24Hours(isChecked);
		m_timeThursday.setEnabled(!isChecked);
		m_timeFriday.setOpen24Hours(isChecked);
		m_timeFriday.setEnabled(!isChecked);
		m_timeSaturday.setOpen24Hours(isChecked);
		m_timeSaturday.setEnabled(!isChecked);
	}
}
