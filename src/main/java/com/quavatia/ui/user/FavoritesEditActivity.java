/*
 * Lets the user pick favorites to delete, in a tablet or phone layout under the regular user's
 * toolbar with Favorites highlighted. The bar's delete button asks the edit fragment to remove the
 * selected entries. The back key and back button close this screen, and FavoritesActivity reloads
 * its list in onRestart. showProgress hides the fragment and toolbar behind a progress message
 * while work runs.
 */
package com.quavatia.ui.user;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.Utility;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.ui.BaseActivity;
import com.quavatia.ui.adapters.MainToolBarAdapter;
import com.quavatia.ui.fragments.user.FavoritesEditFragment;

public class FavoritesEditActivity extends BaseActivity implements IShowProgres {

    private MainToolBarAdapter m_toolBarAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layout variants must contain userFavoritesEditFragment, which the delete button and
        // showProgress look up.
        if (Utility.isTablet(this.getBaseContext())) {
            setContentView(R.layout.user_favorites_edit_activity_tablet);
        } else {
            setContentView(R.layout.user_favorites_edit_activity);
        }

        m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_REGULAR_USER);
        m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_FAVORITES);

        setupActionBar(R.drawable.btn_delete, R.id.user_favorites_edit_menu_delete);
        setTitle(R.string.title_user_favorites_edit_activity);

        showBackButton();
    }
    
    /**
     * Every context click, whatever its id, deletes the currently selected favorites through the
     * fragment, which must be present in the layout.
     */
    @Override
    public void onContextActionButtonClick(int viewId) {
        ((FavoritesEditFragment) getFragmentManager().findFragmentById(R.id.userFavoritesEditFragment)).removeSelectedFavorites();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        
        // Back closes the editor, and false is returned for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        
        return handled;
    }

    /**
     * A non-null status swaps the bar, edit fragment and toolbar for the progress panel and its
     * message; null restores them.
     */
    @Override
    public void showProgress(String status) {
        if(status != null){
            getActionBar().hide();

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(getFragmentManager().findFragmentById(R.id.userFavoritesEditFragment));
            ft.commitAllowingStateLoss();

            findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.progress_status_message)).setText(status);
        }
        else {
            getActionBar().show();

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(getFragmentManager().findFragmentById(R.id.userFavoritesEditFragment));
            ft.commitAllowingStateLoss();
            findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
        }
    }

}
