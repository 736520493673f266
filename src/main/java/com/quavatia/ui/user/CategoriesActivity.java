/*
 * Shows the profile categories screen under the regular user's toolbar with My Profile
 * highlighted, titled "Contact", with a back button, and passes -1 for both the context image and
 * menu id. showProgress hides the bar, the categories fragment declared in the layout and the
 * toolbar behind a progress message, and restores them when given null.
 */
package com.quavatia.ui.user;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.ui.BaseActivity;
import com.quavatia.ui.adapters.MainToolBarAdapter;

public class CategoriesActivity extends BaseActivity implements IShowProgres  {

    private MainToolBarAdapter toolBarAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_profile_categories_activity);

        toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_REGULAR_USER);
        toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_MY_PROFILE);

        // Both arguments are -1, so no image or menu id is supplied for a context button.
        setupActionBar(-1, -1);
        setTitle("Contact");

        showBackButton();


    }

    /**
     * A non-null status shows the progress panel with that message in place of the bar, the
     * fragment and the toolbar; null brings all three back and hides the panel.
     */
    @Override
    public void showProgress(String status) {
        if(status != null){
            getActionBar().hide();

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(getFragmentManager().findFragmentById(R.id.userProfileCategoriesFragment));
            ft.commitAllowingStateLoss();

            findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.progress_status_message)).setText(status);
        }
        else {
            getActionBar().show();

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(getFragmentManager().findFragmentById(R.id.userProfileCategoriesFragment));
            ft.commitAllowingStateLoss();
            findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
        }
    }
}
