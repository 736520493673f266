package com.quavatia.ui.business;

import android.os.Bundle;
import android.view.KeyEvent;

import com.quavatia.R;
import com.quavatia.common.Utility;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.ui.BaseActivity;
import com.quavatia.ui.adapters.MainToolBarAdapter;
import com.quavatia.ui.fragments.business.ProfileInfoFragment;

/**
 * Read-only profile view. showProgress does nothing here.
 */
public class ProfileInfoActivity extends BaseActivity implements IShowProgres {

    boolean m_backButtonPressed = false;
    boolean m_activityIsOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set the view
        setContentView(R.layout.business_profile_view_general_info_activity);
        //initialize the toolbar menu
        MainToolBarAdapter toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_BUSINESS_USER);
        //set the selected button in the toolbar
        toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_MY_PROFILE);
        //setup action bar
        setupActionBar(-1, -1);
        //set title
        setTitle("My Profile");
        //hide back button
        hideBackButton();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // check if the back button is pressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // exit from activity
            exitFromActivity();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * Back never finishes this activity. It asks the fragment whether to minimize the app, then
     * sets the fragment flag to true, so the following back press minimizes whatever the fragment
     * had set.
     */
    private void exitFromActivity() {
        // Defaults to true so that, with no fragment found, back still minimizes.
        boolean backButtonPressed = true;
        //get a reference to the profile info fragment
        ProfileInfoFragment fragment = ((ProfileInfoFragment) getFragmentManager().findFragmentById(R.id.businessProfileGeneralInformationFragment));
        //check if the fragment is not null
        if (fragment != null) {
            //get the state of the back
            backButtonPressed = fragment.BackPressed;
        }
        //check if the back button was pressed
        if (backButtonPressed) {
            //minimize the application
            Utility.minimizeApplication(this);
        }
        //check if the fragment is not null
        if (fragment != null) {
            //set back button pressed
            fragment.BackPressed = true;
        }
    }

    @Override
    public void showProgress(String message) {

    }

    @Override
    public void onStart() {
        super.onStart();
        m_activityIsOpened = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        m_activityIsOpened = false;
    }
}
