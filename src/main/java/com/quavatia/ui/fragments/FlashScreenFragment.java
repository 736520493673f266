/*
 * Runs the entry screen and picks the next screen. When the host activity's intent has a non-empty
 * "START_ACTIVITY" extra, it jumps straight to check-in, promotions or messages. Otherwise it
 * starts an automatic login when the user is both authenticated and remembered, and it wires the
 * login and sign-up buttons. Every route goes through openNextScreen, which builds an Intent per
 * NextScreenType and adds FLAG_ACTIVITY_NEW_TASK. For the direct-jump routes it also copies the
 * host intent's extras and finishes the host. The promotion and message routes read or clear the
 * static lists held in UserEnv.
 */
package com.quavatia.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quavatia.R;
import com.quavatia.common.Config;
import com.quavatia.common.Utility;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.LoginActivity;
import com.quavatia.ui.MessageReadListActivity;
import com.quavatia.ui.UserRegistrationActivity;
import com.quavatia.ui.business.PromotionsListActivity;
import com.quavatia.ui.user.BusinessCheckInActivity;
import com.quavatia.ui.user.DealsListActivity;
import com.quavatia.ui.user.PromotionDetailsActivity;

public class FlashScreenFragment extends Fragment implements View.OnClickListener {
	/**
	 * Reset to false at the start of every openNextScreen call.
	 */
	public boolean BackPressed = false;

	/**
	 * One value per destination that openNextScreen can route to.
	 */
	public enum NextScreenType {
		LoginScreen,
		SignUpScreen,
		AutoLogin,
		CheckIn,
		PromotionDetails,
		Message
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.flash_screen_fragment, container,false);

		// Values are compared ignoring case, so "activity_checkin" also selects check-in. A
		// non-empty value that matches none of the three keys opens nothing, and it also leaves
		// the buttons unwired because that wiring sits in the else branch.
		String activityKeyToStart = getActivity().getIntent().getStringExtra("START_ACTIVITY");
		if (Utility.isNotNulOrEmpty(activityKeyToStart)) {
			// Three separate ifs rather than else-if; the three keys differ, so at most one of
			// them fires.
			if (activityKeyToStart.equalsIgnoreCase("ACTIVITY_CHECKIN")) {
				openNextScreen(NextScreenType.CheckIn);
			}
			if (activityKeyToStart.equalsIgnoreCase("PROMOTION_DETAILS")) {
				openNextScreen(NextScreenType.PromotionDetails);
			}
			if (activityKeyToStart.equalsIgnoreCase("MESSAGE")) {
				openNextScreen(NextScreenType.Message);
			}
		} else {
			// Both stored flags must be true. The AutoLogin route does not finish the host, so the
			// buttons are still wired in case this screen stays visible.
			if (UserEnv.getIsAuthentificated(getActivity().getBaseContext())
								&& UserEnv.getRememberUser(getActivity().getBaseContext())) {
				openNextScreen(NextScreenType.AutoLogin);
			}
			((Button)view.findViewById(R.id.btnLogIn)).setOnClickListener(this);
			((Button)view.findViewById(R.id.btnSignUp)).setOnClickListener(this);
		}
		
		return view;
	}


	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; any other id is ignored.
		if (v.getId() == R.id.btnLogIn) {
			openNextScreen(NextScreenType.LoginScreen);
		} else if (v.getId() == R.id.btnSignUp) {
			openNextScreen(NextScreenType.SignUpScreen);
		}
	}

	/**
	 * Every branch dereferences getActivity(), so call this only while the fragment is attached.
	 */
	public void openNextScreen(NextScreenType screenType) {
		BackPressed = false;
		if (screenType == NextScreenType.LoginScreen) {
			Intent intent = new Intent(getActivity().getBaseContext(),
					LoginActivity.class);
			// LoginScreenFragment.onStart reads this key; false means the form just shows, and the
			// AutoLogin branch below passes true so it logs in at once.
			intent.putExtra("com.quavatia.ui.extra.AUTOLOGIN", false);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivity(intent);
		} else 	if (screenType == NextScreenType.SignUpScreen) {
			Intent intent = new Intent(getActivity().getBaseContext(),
					UserRegistrationActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivity(intent);
		} else if (screenType == NextScreenType.AutoLogin) {
			Intent intent = new Intent(getActivity().getBaseContext(),
					LoginActivity.class);
			intent.putExtra("com.quavatia.ui.extra.AUTOLOGIN", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivity(intent);
		} else if (screenType == NextScreenType.CheckIn) {
			Intent intent = new Intent(getActivity().getBaseContext(),
					BusinessCheckInActivity.class);
			// Copies all extras of the host intent, START_ACTIVITY included, so the target
			// receives the same payload. Finishing the host keeps this screen out of the back
			// stack.
			intent.putExtras(getActivity().getIntent());	 
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivity(intent);
			getActivity().finish();
		} else if (screenType == NextScreenType.PromotionDetails) {
			
			// Acts only when the list has entries; with a null or empty list nothing starts and
			// the host stays open.
			if (UserEnv.promotionList != null && UserEnv.promotionList.size() > 0) {
				Intent intent =  null;
				
				// Example: one promotion opens a details screen, while three promotions open a
				// list screen and then empty the shared list.
				if(UserEnv.promotionList.size() == 1) {
					// The user type stored in UserEnv selects the regular-user activity or the one
					// from the business package.
					if (UserEnv.getUserTypeInfo(getActivity().getBaseContext()) == Config.UserType.kUserTypeRegular) {
						intent = new Intent(getActivity().getBaseContext(),PromotionDetailsActivity.class);
					} else {
						intent = new Intent(getActivity().getBaseContext(), 
									com.quavatia.ui.business.PromotionDetailsActivity.class);	
					}
				}
				else
				{
					if (UserEnv.getUserTypeInfo(getActivity().getBaseContext()) == Config.UserType.kUserTypeRegular) {
						intent = new Intent(getActivity().getBaseContext(),DealsListActivity.class);
					} else {
						intent = new Intent(getActivity().getBaseContext(), PromotionsListActivity.class);
					}
					// The list is emptied only on the multi-item path; with a single item it is
					// left as is.
					if(UserEnv.promotionList != null ){
					UserEnv.promotionList.clear();
					}
				}
				// intent is non-null here because both size branches assign it.
				intent.putExtras(getActivity().getIntent());	
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
				getActivity().finish();
				
			} 
		}else if(screenType == NextScreenType.Message)
		{
			// The shared message list is emptied before the message list screen opens.
			if(UserEnv.messageList != null ){
			UserEnv.messageList.clear();
			}
			Intent intent = new Intent(getActivity().getBaseContext(),
					MessageReadListActivity.class);
			intent.putExtras(getActivity().getIntent());	
			intent.putExtras(getActivity().getIntent());	
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivity(intent);
			getActivity().finish();
		}
	}
}
