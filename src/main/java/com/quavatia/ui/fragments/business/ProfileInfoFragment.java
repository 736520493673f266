/*
 * Shows the business profile's general view with the stored business picture, a logout button and
 * an edit button. The public BackPressed flag is reset to false on view creation, on start and on
 * every click; nothing here sets it to true. Logout clears the remembered-user and logged-in
 * flags, stops the ping service if its intent was stored, and returns to FlashScreenActivity. Edit
 * opens EditProfileActivity.
 */
package com.quavatia.ui.fragments.business;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.quavatia.R;
import com.quavatia.common.ImageUitils;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.FlashScreenActivity;
import com.quavatia.ui.business.EditProfileActivity;

public class ProfileInfoFragment extends Fragment implements View.OnClickListener {
	public boolean BackPressed = false;
	public ProfileInfoFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.business_profile_view_general_info_fragment,
				container, false);

		((Button) view.findViewById(R.id.btnLogout))
				.setOnClickListener(this);
		
		((Button) view.findViewById(R.id.btnEdit))
		.setOnClickListener(this);

		// Load client picture
		ImageButton BussinesPict = (ImageButton) view.findViewById(R.id.imgUploadPicture);
		ImageUitils.loadBusinessPicture(BussinesPict, UserEnv.getToken(getActivity().getBaseContext()));

		BackPressed = false;
		return view;

	}
	@Override
	public void onStart() {
		BackPressed = false;
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		BackPressed = false;
		if(v.getId()==R.id.btnLogout)
		{
		
		// Log out of the system
		UserEnv.setRememberUser(getActivity().getBaseContext(), false);
		// The ping service is stopped only when an intent for it was stored in UserEnv.
		if(UserEnv.PingServiceIntent != null)
			getActivity().stopService(UserEnv.PingServiceIntent);
		
		UserEnv.setIsLoggedIn(getActivity().getBaseContext(), false);
		// The flash screen is started before this activity finishes, so Back does not return to
		// the logged-out profile.
		getActivity().startActivity(
				new Intent(getActivity(), FlashScreenActivity.class));
		getActivity().finish();
		}
		// The ids are checked separately rather than with else, but a click comes from one view,
		// so at most one branch runs.
		if (v.getId()==R.id.btnEdit)
		{
			startActivity(
				new Intent(getActivity().getBaseContext(), EditProfileActivity.class));
			
		}
	}
	
	

}
