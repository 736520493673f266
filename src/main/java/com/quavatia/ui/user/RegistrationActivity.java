/*
 * Hosts the individual user registration fragment declared in the layout, with a join button in
 * the action bar and a back button. The join button hands off to the fragment's performJoin, and
 * Back closes the activity. showProgress hides both the registration form and the message box
 * fragment behind a progress panel while a message is given, and null brings them back; it leaves
 * the main toolbar alone.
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
import com.quavatia.ui.fragments.user.RegistrationFragment;

public class RegistrationActivity extends BaseActivity implements IShowProgres {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.individual_user_registration_activity);
        setupActionBar(R.drawable.btn_join, R.id.menu_join);
        setTitle(R.string.title_individual_user_registration_activity);
        showBackButton();

    }

    /**
     * Any context action id triggers the join, since the join button is the only action button set
     * up here.
     */
    @Override
    public void onContextActionButtonClick(int id) {
        ((RegistrationFragment)getFragmentManager().findFragmentById(R.id.individualUserRegistrationFragment)).performJoin();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showProgress(String msg) {
        if(msg != null) {
            getActionBar().hide();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(getFragmentManager().findFragmentById(R.id.individualUserRegistrationFragment));
            // The message box is hidden together with the form so that neither shows over the
            // progress panel.
            ft.hide(getFragmentManager().findFragmentById(R.id.messageBoxFragment));
            ft.commitAllowingStateLoss();
            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.progress_status_message)).setText(msg);
        } else {
            getActionBar().show();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(getFragmentManager().findFragmentById(R.id.individualUserRegistrationFragment));
            ft.show(getFragmentManager().findFragmentById(R.id.messageBoxFragment));
            ft.commitAllowingStateLoss();
            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
        }
    }
}
