/*
 * Hosts the profile edit fragment declared in its layout, with the main toolbar set to the profile
 * button and a visible back button. Back closes the activity at once, with no confirmation step.
 * showProgress hides the action bar, the edit fragment and the toolbar behind a progress panel
 * showing the given message, and a null message restores them.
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

public class GeneralInformationEditActivity extends BaseActivity implements IShowProgres {

    private MainToolBarAdapter m_toolBarAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_general_info_edit_activity);

        m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_REGULAR_USER);
        m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_MY_PROFILE);

        setupActionBar(-1, -1);
        setTitle(R.string.title_activity_user_profile_edit_my_profile);
        showBackButton();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finish() followed by returning false keeps the base Back handling from also running.
            finish();

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showProgress(String msg) {
        // Both branches use commitAllowingStateLoss, so the fragment toggle still commits if
        // called after the activity state was saved, at the cost of the change not being kept in
        // that state.
        if(msg != null) {
            getActionBar().hide();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(getFragmentManager().findFragmentById(R.id.userProfileGeneralInformationEditFragment));
            ft.commitAllowingStateLoss();
            findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.progress_status_message)).setText(msg);
        } else {
            getActionBar().show();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(getFragmentManager().findFragmentById(R.id.userProfileGeneralInformationEditFragment));
            ft.commitAllowingStateLoss();
            findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
        }
    }
}
