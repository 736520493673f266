/*
 * Lists deals in a tablet or phone layout under the regular user's toolbar, with Deals
 * highlighted. The bar's map button opens DealsMapActivity. The back button is shown only when the
 * "INVOKED_FROM_BUSINESS_DETAILS" extra is true. The back key goes through a two-press exit whose
 * armed state lives in the list fragment's BackPressed field. showProgress swaps the list and
 * toolbar for a progress message.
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
import com.quavatia.ui.fragments.user.DealsListFragment;

public class DealsListActivity extends BaseActivity implements IShowProgres {

    private MainToolBarAdapter m_toolBarAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each layout variant must contain userDealsListFragment, which exitFromActivity and
        // showProgress look up.
        if (Utility.isTablet(this.getBaseContext())) {
            setContentView(R.layout.user_deals_list_activity_tablet);
        } else {
            setContentView(R.layout.user_deals_list_activity);
        }


        m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_REGULAR_USER);
        m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_DEALS);

        setupActionBar(R.drawable.btn_map, R.id.user_deals_list_menu_map);
        setTitle(R.string.title_user_deals_list_activity);

        // Missing extras, a missing key and a false value all hide the back button; only a true
        // value shows it.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("INVOKED_FROM_BUSINESS_DETAILS")) {
                if (getIntent().getExtras().getBoolean("INVOKED_FROM_BUSINESS_DETAILS", false)) {
                    showBackButton();
                } else {
                    hideBackButton();
                }
            } else {
                hideBackButton();
            }
        } else {
            hideBackButton();
        }
    }


    @Override
    public void onContextActionButtonClick(int viewId) {
        // This clears the activity's flag, but when the list fragment is present exitFromActivity
        // replaces the flag with the fragment's BackPressed before testing it.
        m_backButtonPressed = false;
        startActivity(new Intent(this, DealsMapActivity.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = false;

        // Back is routed to the two-press exit, and false is returned for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitFromActivity();
        } else
            handled = super.onKeyDown(keyCode, event);

        return handled;
    }

    // The first back press only arms the flag; a second one minimizes the app.
    private void exitFromActivity() {
        // Trace: on the first press fragment.BackPressed is false, so the flag is copied as false
        // and then armed, and BackPressed is set to true. On the second press the flag is copied
        // as true, so the app is minimized. The fragment's field therefore carries the state
        // between presses.
        DealsListFragment fragment = (DealsListFragment) getFragmentManager().findFragmentById(R.id.userDealsListFragment);
        if (fragment != null) {
            m_backButtonPressed = fragment.BackPressed;
        }

        if (!m_backButtonPressed) {
            m_backButtonPressed = true;
        } else if (m_backButtonPressed) {
            Utility.minimizeApplication(this);
        }
        if (fragment != null) {
            fragment.BackPressed = true;
        }
    }

    /**
     * A non-null status swaps the bar, list fragment and toolbar for the progress panel and its
     * message; null restores them.
     */
    @Override
    public void showProgress(String status) {
        if(status != null){
            getActionBar().hide();

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(getFragmentManager().findFragmentById(R.id.userDealsListFragment));
            ft.commitAllowingStateLoss();

            findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.progress_status_message)).setText(status);
        }
        else {
            getActionBar().show();

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(getFragmentManager().findFragmentById(R.id.userDealsListFragment));
            ft.commitAllowingStateLoss();
            findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
        }
    }
}
