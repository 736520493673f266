/*
 * Shows the nearby businesses list with a tablet or phone layout, a map button in the action bar
 * and the main toolbar set to Nearby. The map button opens NearbyMapActivity. Back follows a
 * two-press rule shared with the list fragment through its BackPressed flag: the first press only
 * arms it, and a later press minimizes the application instead of finishing this screen.
 * showProgress swaps the list, action bar and toolbar for a progress panel while a message is
 * given.
 */
package com.quavatia.ui.user;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.Utility;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.ui.BaseActivity;
import com.quavatia.ui.adapters.MainToolBarAdapter;
import com.quavatia.ui.fragments.user.NearbyListFragment;

public class NearbyListActivity extends BaseActivity implements IShowProgres {

    private MainToolBarAdapter m_toolBarAdapter;
    boolean m_backButtonPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whichever layout is used, the list fragment is looked up by the id
        // userNearbyListFragment in exitFromActivity and showProgress.
        if(Utility.isTablet(getBaseContext())) {
            setContentView(R.layout.user_nearby_list_activity_tablet);
        } else {
            setContentView(R.layout.user_nearby_list_activity);
        }
        setupActionBar(R.drawable.btn_map, R.id.user_nearby_list_menu_map);
        setTitle("Nearby");
        hideBackButton();

        m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_REGULAR_USER);
        m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_NEARBY);
    }

    @Override
    public void onContextActionButtonClick(int id) {
        // Clears the local flag when leaving for the map; on the next Back the flag is reloaded
        // from the fragment if it is present, so this reset only matters when the fragment is
        // absent.
        m_backButtonPressed = false;
        Intent intent = new Intent(this, NearbyMapActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitFromActivity();

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Trace: the fragment flag is false, so the flag is armed and nothing else happens; the
     * fragment is then set true, so the next press calls Utility.minimizeApplication and this
     * activity is not finished.
     */
    private void exitFromActivity() {


        NearbyListFragment nearbyListFragment = (NearbyListFragment)getFragmentManager().findFragmentById(R.id.userNearbyListFragment);

        if(nearbyListFragment != null) {
            m_backButtonPressed = nearbyListFragment.BackPressed;
        }

        if(!m_backButtonPressed) {
            m_backButtonPressed = true;

        } else if (m_backButtonPressed) {
            Utility.minimizeApplication(this);
        }

        if(nearbyListFragment != null) {
            nearbyListFragment.BackPressed = true;
        }
    }

    @Override
    public void showProgress(String msg) {
        if(msg != null) {
            getActionBar().hide();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(getFragmentManager().findFragmentById(R.id.userNearbyListFragment));
            ft.commitAllowingStateLoss();
            findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.progress_status_message)).setText(msg);
        } else {
            getActionBar().show();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(getFragmentManager().findFragmentById(R.id.userNearbyListFragment));
            ft.commitAllowingStateLoss();
            findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
        }
    }
}
