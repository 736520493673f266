/*
 * Lets a business user edit a text description and pick a profile picture, while sharing the form
 * with a LocationFragment found through the fragment manager. onCreateView hides the location text
 * and shows the stored business picture, looked up by the user's token. validate only requires the
 * description. setValues and populateForm handle the description themselves and then pass the same
 * BusinessRegistration to the location fragment. Picking a picture starts a chooser;
 * onActivityResult turns the returned uri into a file path with getPath and shows the decoded
 * bitmap in the button, where getUserImage can read it back.
 */
package com.quavatia.ui.fragments.business;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.quavatia.R;
import com.quavatia.common.ImageUitils;
import com.quavatia.common.Utility;
import com.quavatia.dataelements.BusinessRegistration;
import com.quavatia.interfaces.IFormFragment;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.fragments.MessageBoxFragment;

import java.io.File;

public class ProfileDescriptionFragment extends Fragment implements
		IFormFragment<BusinessRegistration>, View.OnClickListener {

	private EditText m_txtDescription;
	private ImageButton m_imgUploadPicture;
	private LocationFragment m_locationFragment;
	private BusinessRegistration m_profile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.business_user_profile_description_fragment, container,
				false);
		m_imgUploadPicture = (ImageButton) view
				.findViewById(R.id.imgUploadPicture);
		m_txtDescription = (EditText) view.findViewById(R.id.txtDescription);
		// The location fragment comes from the fragment manager, not from the inflated view, so
		// setValues and populateForm need it to be present under busLocationFragment.
		m_locationFragment = (LocationFragment) getFragmentManager()
				.findFragmentById(R.id.busLocationFragment);
		m_imgUploadPicture.setOnClickListener(this);

		// Hide location text
		view.findViewById(R.id.txtLocation).setVisibility(View.GONE);

		// Load original picture
		ImageUitils.loadBusinessPicture(m_imgUploadPicture,
				UserEnv.getToken(getActivity().getBaseContext()));
		return view;
	}

	@Override
	public boolean validate() {
		boolean cancelRegistration = false;
		View textViewWithError = null;

		// The message box lives in the activity's fragment manager; it is cleared on every call so
		// a message from an earlier attempt does not linger.
		MessageBoxFragment messageBox = (MessageBoxFragment) getActivity()
				.getFragmentManager().findFragmentById(R.id.messageBoxFragment);
		messageBox.clearMessage();
		// The old error is removed before rechecking, so a field the user has since filled loses
		// its marker.
		m_txtDescription.setError(null);

		// Validate description
		if (TextUtils.isEmpty(m_txtDescription.getText())) {
			m_txtDescription.setError(getString(R.string.error_field_required));
			cancelRegistration = true;
			textViewWithError = m_txtDescription;
		}

		// textViewWithError is set together with cancelRegistration, so it is non-null whenever
		// this branch runs.
		if (cancelRegistration) {
			textViewWithError.requestFocus();
		}
		return !cancelRegistration;
	}

	@Override
	public BusinessRegistration setValues(BusinessRegistration registration) {
		// The description is written first, then the location fragment fills its own fields into
		// the same registration object.
		registration.Description = m_txtDescription.getText().toString();
		m_locationFragment.setValues(registration);
		return registration;
	}

	@Override
	public boolean populateForm(BusinessRegistration registration) {
		boolean populated = false;
		// A null registration returns false and leaves both the form and m_profile unchanged.
		if (registration == null) {
			return populated;
		}

		m_profile = registration;
		m_txtDescription.setText(m_profile.Description);
		m_locationFragment.populateForm(registration);

		populated = true;
		return populated;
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

	static final int SELECT_PICTURE = 51713;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks and other request codes are ignored, so the current picture stays.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				Uri selectedImageUri = data.getData();
				String selectedImagePath = getPath(selectedImageUri);

				// getPath returns null when the uri has no readable file path; the button then
				// keeps its old image.
				if (selectedImagePath != null && !selectedImagePath.isEmpty()) {

					ImageButton ib = (ImageButton) getView().findViewById(
							R.id.imgUploadPicture);
					File lFile = new File(selectedImagePath);
					Drawable drw = new BitmapDrawable(getResources(),
							Utility.decodeFile(lFile, 800));
					// The bounds match the button's current on-screen size.
					drw.setBounds(0, 0, ib.getWidth(), ib.getHeight());
					ib.setImageDrawable(drw);
				}
			}
		}
	}

	/**
	 * Queries the content resolver for the MediaStore DATA column of the uri. It returns null when
	 * there is no cursor, no row, or no such column. Once a cursor is obtained, it is closed in
	 * the finally block on every return path.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().getContentResolver().query(uri,
				projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}

			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index < 0) {
				return null;
			}
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			cursor.close();
		}
	}

	/**
	 * The drawable is cast, so a non-bitmap drawable throws ClassCastException, while an empty
	 * button yields null.
	 */
	public BitmapDrawable getUserImage() {
		ImageButton imgUploadPicture = (ImageButton) getView().findViewById(
				R.id.imgUploadPicture);
		return (BitmapDrawable) imgUploadPicture.getDrawable();
	}
}
