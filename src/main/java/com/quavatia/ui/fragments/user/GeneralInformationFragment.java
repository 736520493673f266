/*
 * Shows the profile summary with the user's picture and three buttons: log out, edit general
 * information and open categories. Logging out clears the remember-user and logged-in flags in
 * UserEnv, stops the ping service when its intent is set, starts FlashScreenActivity and finishes
 * the hosting activity.
 */
package com.quavatia.ui.fragments.user;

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
import com.quavatia.ui.user.CategoriesActivity;
import com.quavatia.ui.user.GeneralInformationEditActivity;

public class GeneralInformationFragment  extends Fragment implements View.OnClickListener {
    /**
     * Cleared on creation, on start and on every click; nothing in this class sets it true.
     */
    public boolean BackPressed = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_profile_general_info_fragment, container, false);

        ((Button) view.findViewById(R.id.btnLogout)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btnEdit)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btnCategories)).setOnClickListener(this);
        ImageUitils.loadUserPicture((ImageButton) view.findViewById(R.id.imgUploadPicture), UserEnv.getToken(this.getActivity().getBaseContext()));
        BackPressed = false;
        return view;
    }

    @Override
    public void onClick(View v) {
        BackPressed = false;
        if (v.getId() == R.id.btnLogout) {
            // The flags are cleared before leaving, and the current activity is finished so that
            // Back does not return to the signed-in screen.
            UserEnv.setRememberUser(this.getActivity().getBaseContext(), false);
            if (UserEnv.PingServiceIntent != null)
                this.getActivity().stopService(UserEnv.PingServiceIntent);
            UserEnv.setIsLoggedIn(this.getActivity().getBaseContext(), false);
            getActivity().startActivity(new Intent(getActivity(), FlashScreenActivity.class));
            getActivity().finish();
            return;
        }

        if (v.getId() == R.id.btnEdit) {
            // Edit and categories open on top of this screen without finishing it.
            startActivity(new Intent(getActivity().getBaseContext(), GeneralInformationEditActivity.class));
            return;
        }

        if (v.getId() == R.id.btnCategories) {
            startActivity(new Intent(getActivity().getBaseContext(), CategoriesActivity.class));
            return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        BackPressed = false;
    }

}
