/*
 * Hosts the business profile settings form in SetSettingsFragment, with a save button that asks
 * the fragment to save and a progress mode that swaps the form for a progress view. Back uses the
 * fragment's BackPressed flag as a two-step exit: a press while the flag is false only sets it,
 * and a press while it is true minimizes the app.
 */
package com.quavatia.ui.business;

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
import com.quavatia.ui.fragments.business.SetSettingsFragment;

public class SetSettingsActivity extends BaseActivity implements IShowProgres
{
    private MainToolBarAdapter m_toolBarAdapter;
    boolean m_backButtonPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_profile_settings_activity);
        m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_BUSINESS_USER);
        m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_SETTINGS);

        setupActionBar(R.drawable.btn_save, R.id.menu_business_profile_settings);

        setTitle(R.string.title_user_settings_activity);
        hideBackButton();
    }

    @Override
    public void onContextActionButtonClick(int buttonID)
    {
        // Saving itself is done by the fragment; this activity only forwards the button press.
        m_backButtonPressed = false;
        ((SetSettingsFragment) getFragmentManager().findFragmentById(
                R.id.businessProfileSetSettingsFragment)).saveSettings();
    }

    @Override
    public void showProgress(final String progressText)
    {
        // Only the action bar and the form fragment are swapped with the progress view; the bottom
        // toolbar stays as it is.
        if (progressText != null)
        {
            getActionBar().hide();

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(getFragmentManager().findFragmentById(R.id.businessProfileSetSettingsFragment));
            ft.commitAllowingStateLoss();

            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.progress_status_message)).setText(progressText);
        }
        else
        {
            getActionBar().show();

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(getFragmentManager().findFragmentById(R.id.businessProfileSetSettingsFragment));
            ft.commitAllowingStateLoss();

            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean toReturn;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The base class's onKeyDown is not called for back, so back never closes this
            // activity directly.
            exitFromActivity();
            toReturn = false;
        }
        else
        {
            toReturn = super.onKeyDown(keyCode, event);
        }
        return toReturn;
    }

    private void exitFromActivity()
    {
        SetSettingsFragment fragment = ((SetSettingsFragment) getFragmentManager().findFragmentById(
                R.id.businessProfileSetSettingsFragment));

        // Defaults to true, so when no fragment is found the first back press already minimizes.
        boolean backPressed = true;
        if (fragment != null)
            backPressed = fragment.BackPressed;
        if (backPressed)
            Utility.minimizeApplication(this);

        // Set after the check, so a press while the flag is false arms the next one.
        if (fragment != null)
            fragment.BackPressed = true;
    }
}
