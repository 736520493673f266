/*
 * Shows the user's own profile information screen from a fragment declared in the layout, with the
 * main toolbar set to the profile button and no back button. Back presses go through
 * exitFromActivity, which shares a back-pressed flag with that fragment: the first press only arms
 * the flag and a later press closes the activity. While a task runs, showProgress swaps the action
 * bar, the fragment and the toolbar for a progress panel, and a null message restores them.
 */
package com.quavatia.ui.user;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.ui.BaseActivity;
import com.quavatia.ui.adapters.MainToolBarAdapter;
import com.quavatia.ui.fragments.user.GeneralInformationFragment;

public class GeneralInformationActivity extends BaseActivity implements IShowProgres {

    /**
     * Mirrors the fragment's BackPressed flag and is reloaded from the fragment on each Back
     * press, so the fragment's value wins whenever the fragment is found.
     */
    boolean m_backButtonPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_profile_general_info_activity);

        MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_REGULAR_USER).setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_MY_PROFILE);
        setupActionBar(-1, -1);
        setTitle(R.string.title_activity_user_profile_my_profile);

        hideBackButton();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The base handler is skipped for Back, so exitFromActivity alone decides what Back does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitFromActivity();

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showProgress(String msg) {
        // A non-null message enters progress mode, and null leaves it by reversing each visibility
        // change.
        if(msg != null) {
            getActionBar().hide();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(getFragmentManager().findFragmentById(R.id.userProfileGeneralInformationFragment));
            ft.commitAllowingStateLoss();
            findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.progress_status_message)).setText(msg);
        } else {
            getActionBar().show();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(getFragmentManager().findFragmentById(R.id.userProfileGeneralInformationFragment));
            ft.commitAllowingStateLoss();
            findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Trace: the fragment flag is false, so the local flag is set true and the activity stays; the
     * next press reads true from the fragment, set at the end of this call, and calls finish().
     */
    private void exitFromActivity() {        
        GeneralInformationFragment generalInformationFragment = (GeneralInformationFragment)getFragmentManager().findFragmentById(R.id.userProfileGeneralInformationFragment);

        if(generalInformationFragment != null) {
            m_backButtonPressed = generalInformationFragment.BackPressed;
        }

        if(!m_backButtonPressed) {
            m_backButtonPressed = true;

        } else if (m_backButtonPressed) {
            finish();
        }
        // Writing true back to the fragment is what lets the next press close the screen; if the
        // fragment clears BackPressed, the count starts over.
        if (generalInformationFragment != null) {
            generalInformationFragment.BackPressed = true;
        }
    }
}
