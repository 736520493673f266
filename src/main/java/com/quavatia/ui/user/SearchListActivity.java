/*
 * Shows the user search list screen. It picks a tablet or phone layout, selects the search entry
 * in the shared toolbar and puts an action-bar button in place that switches to the nearby list.
 * The back key goes through exitFromActivity. There, a BackPressed flag kept on the
 * SearchListFragment makes the first press only arm the flag and a later press minimize the app.
 * showProgress swaps the fragment, toolbar and action bar for a progress panel while a message is
 * given, and restores them when called with null.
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
import com.quavatia.ui.fragments.user.SearchListFragment;

public class SearchListActivity extends BaseActivity implements IShowProgres  {

    private MainToolBarAdapter m_toolBarAdapter;
    boolean m_backButtonPressed= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        if(Utility.isTablet(getBaseContext()))
			setContentView(R.layout.user_search_list_activity_tablet);
		else
			setContentView(R.layout.user_search_list_activity);
		
	 	m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_REGULAR_USER);
		m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_SEARCH);
		
		setupActionBar(R.drawable.btn_nearby, R.id.user_search_list_menu_nearby);
		setTitle(R.string.title_user_search_list_activity);	
		hideBackButton();
	}

	@Override
	public void onContextActionButtonClick(int actionId) {
		// Switch to the nearby list
		startActivity(new Intent(this, NearbyListActivity.class));
		// Finishing after starting NearbyListActivity keeps this screen out of the back stack, so
		// the two lists replace each other rather than pile up.
		finish();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            exitFromActivity();
            // The back key is not passed to super.onKeyDown, so the default back handling is
            // skipped and exitFromActivity alone decides what happens.
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Example: the fragment's BackPressed is false on the first press, so the local flag becomes
     * true and the fragment is marked. The second press reads true and minimizes the app. With no
     * fragment found, the activity's own field carries the state between presses.
     */
    private void exitFromActivity() {
        SearchListFragment m_fragment = ((SearchListFragment)getFragmentManager().findFragmentById(R.id.userSearchListFragment));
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

    @Override
    public void showProgress(String message) {
        if(message!=null){
            getActionBar().hide();

            // HIDE FRAGMENT
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(getFragmentManager().findFragmentById(R.id.userSearchListFragment));
            // commitAllowingStateLoss lets the hide go through even if the activity state was
            // already saved, where commit would throw.
            ft.commitAllowingStateLoss();
            findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.progress_status_message)).setText(message);
        }else{
            getActionBar().show();

            // SHOW FRAGMENT
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(getFragmentManager().findFragmentById(R.id.userSearchListFragment));
            ft.commitAllowingStateLoss();
            findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
        }
    }
}
