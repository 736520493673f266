/*
 * Hosts the user profile settings screen. It selects the settings entry in the shared toolbar and
 * puts a save button in the action bar that asks the SetSettingsFragment to save. Back key
 * handling uses a BackPressed flag on the fragment: the first press only arms it and a later press
 * minimizes the app. showProgress hides the action bar and fragment behind a progress panel while
 * a message is given, leaving the bottom toolbar as it is.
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
import com.quavatia.ui.fragments.user.SetSettingsFragment;

public class SetSettingsActivity extends BaseActivity implements IShowProgres, View.OnClickListener  {

    private MainToolBarAdapter m_toolBarAdapter;
    boolean m_backButtonPressed= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_profile_settings_activity);
		
	 	m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_REGULAR_USER);
		m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_SETTINGS);
		setupActionBar(R.drawable.btn_save, R.id.menu_user_profile_settings);
		setTitle(R.string.title_user_settings_activity);
        hideBackButton();
	}

    @Override
    public void showProgress(String message) {
        if(message!=null){
            getActionBar().hide();

            // HIDE FRAGMENT
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(getFragmentManager().findFragmentById(R.id.userProfileSetSettingsFragment));
            ft.commitAllowingStateLoss();
            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.progress_status_message)).setText(message);
        }else{
            getActionBar().show();

            // SHOW FRAGMENT
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(getFragmentManager().findFragmentById(R.id.userProfileSetSettingsFragment));
            ft.commitAllowingStateLoss();
            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onContextActionButtonClick(int actionId){
        // Clears the activity's own back flag before saving. The fragment's BackPressed is left
        // unchanged, and exitFromActivity reads the fragment's flag whenever the fragment exists.
        m_backButtonPressed = false;
        SetSettingsFragment setSettings = (SetSettingsFragment)  getFragmentManager().findFragmentById(R.id.userProfileSetSettingsFragment);
        setSettings.saveSettings();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            exitFromActivity();
            // Returning without calling super.onKeyDown skips the default back handling, so
            // exitFromActivity alone decides the outcome.
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * On the first back press the fragment flag is false, so the local flag becomes true and the
     * fragment is marked. The next press reads true and minimizes the app through
     * Utility.minimizeApplication.
     */
    private void exitFromActivity() {
        SetSettingsFragment m_fragment = ((SetSettingsFragment)getFragmentManager().findFragmentById(R.id.userProfileSetSettingsFragment));
        if(m_fragment !=null)
            m_backButtonPressed= m_fragment.BackPressed;
        if(m_backButtonPressed==false){
            m_backButtonPressed=true;
        } else if(m_backButtonPressed==true){
            Utility.minimizeApplication(this);
        }

        if(m_fragment !=null)
            m_fragment.BackPressed=true;
    }

}
