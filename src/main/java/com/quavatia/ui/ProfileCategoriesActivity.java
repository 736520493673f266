/*
 * Shows a category-preferences screen that hosts a ProfileCategoriesFragment and swaps it for a
 * progress view while work runs. When the launching intent sets the user-selected flag, it parses
 * a comma-separated id list from the intent and hands it to the fragment as the preselection;
 * otherwise it shows an info message. The action-bar button tells the fragment to commit its data.
 * showProgress, called with a message or with null, hides or restores the fragment, message box
 * and action bar.
 */
package com.quavatia.ui;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.Utility;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.ui.adapters.MainToolBarAdapter;
import com.quavatia.ui.fragments.ProfileCategoriesFragment;

import java.util.ArrayList;
import java.util.List;

public class ProfileCategoriesActivity extends BaseActivity implements IShowProgres {

    Menu m_menu;
    private MainToolBarAdapter m_toolBarAdapter;
    /**
     * Set once in onCreate from the intent; it decides both whether ids are preloaded and how the
     * back key leaves the screen.
     */
    boolean m_invokedFromUserProfileCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_categories_activity);

        m_invokedFromUserProfileCategories = getIntent().getBooleanExtra("INVOKED_FROM_USER_SELECTED_CATEGORIES", false);
        if (m_invokedFromUserProfileCategories) {
            m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_REGULAR_USER);
            m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_MY_PROFILE);
            List<Long> selectedCategoriesList = new ArrayList<Long>();
            String userProfileSelectedCategories = getIntent().getStringExtra("USER_PROFILE_SELECTED_CATEGORIES_IDS");
            // Each token is parsed separately and bad tokens are skipped after printing the trace;
            // for example "3,17,x" gives [3, 17], and "3, 17" gives only [3] because " 17" keeps
            // its space and fails to parse.
            String[] tokens = userProfileSelectedCategories.split(",");
            for (String token : tokens) {
                try {
                    long v = Long.parseLong(token);
                    selectedCategoriesList.add(Long.valueOf(v));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The fragment is found by its layout id, so this must run after setContentView; if it
            // is absent, the parsed ids are dropped.
            ProfileCategoriesFragment fr = (ProfileCategoriesFragment) (getFragmentManager().findFragmentById(R.id.profileCategoriesFragment));
            if (fr != null) {
                fr.setSelectedCategoriesList(selectedCategoriesList);
            }
        } else {
            Utility.showErrorMessage(this, "Info", "Select your preferences to receive customized deals just for you. You can change or add to your preferences any time in your account profile");
        }
        setupActionBar(R.drawable.btn_done, 1);
        setTitle(R.string.title_activity_user_profile_categories);
        hideBackButton();
    }

    @Override
    public void onContextActionButtonClick(int buttonResId) {
        ProfileCategoriesFragment fragment = (ProfileCategoriesFragment) (getFragmentManager().findFragmentById(R.id.profileCategoriesFragment));
        // Any action button, whatever buttonResId is, makes the fragment commit its current
        // selections.
        fragment.comitData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean r = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is handled here rather than by the base class: when opened with the
            // user-selected flag the screen just finishes, otherwise Utility.activityGoBack
            // chooses where to go.
            if (m_invokedFromUserProfileCategories) {
                finish();
            } else {
                Utility.activityGoBack(this);
            }
            r = false;
        } else {
            r = super.onKeyDown(keyCode, event);
        }

        return r;
    }

    @Override
    public void showProgress(String message) {
        // A non-null message shows the progress layout with that text and hides the rest; null
        // reverses it.
        if (message != null) {
            getActionBar().hide();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(getFragmentManager().findFragmentById(R.id.profileCategoriesFragment));
            ft.hide(getFragmentManager().findFragmentById(R.id.messageBoxFragment));
            // commitAllowingStateLoss lets the hide go through even after the activity state has
            // been saved, at the cost of losing the change if that state is restored.
            ft.commitAllowingStateLoss();
            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            TextView progress_message_text_view = (TextView) findViewById(R.id.progress_status_message);
            progress_message_text_view.setText(message);
        } else {
            getActionBar().show();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(getFragmentManager().findFragmentById(R.id.profileCategoriesFragment));
            ft.show(getFragmentManager().findFragmentById(R.id.messageBoxFragment));
            ft.commitAllowingStateLoss();
            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
        }
    }
}
