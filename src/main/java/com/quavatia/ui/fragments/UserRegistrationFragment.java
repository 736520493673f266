package com.quavatia.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quavatia.R;
import com.quavatia.common.Utility;
import com.quavatia.ui.user.RegistrationActivity;

/**
 * Description: registration for user and business user to select which registration form will be activated
 */
public class UserRegistrationFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Picks which registration screen opens.
	 */
	private enum NextScreenType
	{
	    IndividualUserReg,
	    BusinessUserReg
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view;
		// Tablets get their own layout, and both layouts must contain the two registration
		// buttons.
		if( Utility.isTablet(getActivity().getBaseContext()))
		  view =  inflater.inflate(R.layout.user_registration_fragment_tablet, container,false);
		else
		  view =  inflater.inflate(R.layout.user_registration_fragment, container,false);
			
		
		((Button)view.findViewById(R.id.btnIndividualUserRegistration)).setOnClickListener(this);
		((Button)view.findViewById(R.id.btnBusinessUserRegistration)).setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btnIndividualUserRegistration)
			openNextScreen(NextScreenType.IndividualUserReg);
		else if (v.getId() == R.id.btnBusinessUserRegistration)
			openNextScreen(NextScreenType.BusinessUserReg);		
	}
	
	public void openNextScreen(NextScreenType screenType)
	{
		Intent intent = null;
		// Individual and business registration use two activities with the same simple name in
		// different packages.
		if(screenType == NextScreenType.IndividualUserReg)
			intent = new Intent(getActivity(), RegistrationActivity.class);
		
		else if(screenType == NextScreenType.BusinessUserReg)
			intent = new Intent(getActivity(), com.quavatia.ui.business.RegistrationActivity.class);
		
		if (intent != null)
		{
			// This activity is finished after the start, so going back does not return to this
			// choice screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			getActivity().finish();	
		}
	}
	
	
} // CLASS_END
