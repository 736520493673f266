/*
 * Shows the user's favorites in a tablet or phone layout under the regular user's toolbar with
 * Favorites highlighted and no back button. The bar's edit button opens FavoritesEditActivity, and
 * when this activity restarts the fragment reloads its list. The back key runs the same two-press
 * exit as the deals list, with the armed state kept in the favorites fragment's BackPressed field.
 * showProgress swaps the list and toolbar for a progress message.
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
import com.quavatia.ui.fragments.user.FavoritesFragment;

public class FavoritesActivity extends BaseActivity implements IShowProgres {

    private MainToolBarAdapter m_toolBarAdapter;
    /**
     * The flag is overwritten from the fragment's BackPressed whenever that fragment is found.
     */
    boolean m_backButtonPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Utility.isTablet(this.getBaseContext())) {
            setContentView(R.layout.user_favorites_activity_tablet);
        } else {
            setContentView(R.layout.user_favorites_activity);
        }

        m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_REGULAR_USER);
        m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_FAVORITES);

        setupActionBar(R.drawable.btn_edit, R.id.user_favorites_menu_edit);
        setTitle(R.string.title_user_favorites_activity);

        hideBackButton();
    }


    // Back from the edit screen: the list shows what the server now holds.
    @Override
    protected void onRestart() {
        super.onRestart();
        ((FavoritesFragment) getFragmentManager().findFragmentById(R.id.userFavoritesFragment)).reloadFavoritesList();
    }

    @Override
    public void onContextActionButtonClick(int viewId) {
        // Clears the activity's flag before leaving for the edit screen; when the fragment is
        // present, its BackPressed still decides the next back press.
        m_backButtonPressed = false;
        startActivity(new Intent(this, FavoritesEditActivity.class));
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
    private void exitFromActivity(){
        // Trace: the first press finds BackPressed false, arms the flag and sets BackPressed to
        // true. The second press copies true from the fragment and minimizes the app.
        FavoritesFragment fragment = (FavoritesFragment) getFragmentManager().findFragmentById(R.id.userFavoritesFragment);
        if (fragment != null) {
            m_backButtonPressed = fragment.BackPressed;
        }

        if (!m_backButtonPressed) {
            m_backButtonPressed = true;
        } else if(m_backButtonPressed){
            Utility.minimizeApplication(this);
        }
        if (fragment != null) {
            fragment.BackPressed= true;
        }
    }

    /**
     * A non-null status swaps the bar, favorites fragment and toolbar for the progress panel and
     * its message; null restores them.
     */
    @Override
    public void showProgress(String status) {
        if(status != null){
            getActionBar().hide();

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(getFragmentManager().findFragmentById(R.id.userFavoritesFragment));
            ft.commitAllowingStateLoss();

            findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.progress_status_message)).setText(status);
        }
        else {
            getActionBar().show();

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(getFragmentManager().findFragmentById(R.id.userFavoritesFragment));
            ft.commitAllowingStateLoss();
            findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);

        }
    }
}
