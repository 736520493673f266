/*
 * Shows the search results as map markers inside a MapActivity, so it sets up its own action bar,
 * title and back button. Each onResume rebuilds the marker list from
 * AppController.BusinessFilteredItems and hands it to the MapBaseFragment found in onCreate, with
 * this activity as every marker's click handler. Tapping a marker's info window opens
 * BusinessDetailsActivity for that business. The action-bar button, the back button and the back
 * key all close this screen. showProgress swaps the map, toolbar and action bar for a progress
 * panel while a message is given.
 */
package com.quavatia.ui.user;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.maps.MapActivity;
import com.quavatia.R;
import com.quavatia.common.AppController;
import com.quavatia.dataelements.BusinessInfo;
import com.quavatia.dataelements.MapLocation;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.ui.adapters.MainToolBarAdapter;
import com.quavatia.ui.maps.MapBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchMapActivity extends MapActivity implements IShowProgres, MapLocation.OnMarkerClick {	

	private MainToolBarAdapter m_toolBarAdapter;
	private MapBaseFragment mapFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_search_map_activity);
		
	 	m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_REGULAR_USER);
		m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_SEARCH);
		
		mapFragment = (MapBaseFragment)this.getFragmentManager().findFragmentById(R.id.mapBaseFragment);
				
		setupActionBar(R.drawable.btn_list, R.id.user_search_map_menu_list);
		setTitle(R.string.title_user_search_map_activity);
		showBackButton();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();		
		
		List<MapLocation> mapLocationsList = new ArrayList<MapLocation>();
		// Marker ids are sequential strings starting at "1" and restart on every resume, so three
		// filtered businesses give "1", "2", "3". The business itself is identified by BusinessId,
		// not by this id.
		int id = 1;
		for (BusinessInfo bi : AppController.BusinessFilteredItems){
			MapLocation ml = new MapLocation(String.format("%d", id++), bi.Name, bi.getDescription(), bi.Latitude, bi.Longitude, bi.BusinessId);
			ml.MarkerClickHandler = this;
			mapLocationsList.add(ml);
		}				
		// Rebuilding on each resume makes the markers match the filtered items as they stand when
		// the screen comes back.
		mapFragment.updateMapMarkers(mapLocationsList);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            this.finish();
            // Back just finishes. super.onKeyDown is not called, so the default back handling does
            // not also run.
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

	@Override
    protected boolean isRouteDisplayed() {
        // MapActivity requires this override; false reports that no route is drawn on the map.
        return false;
    }

    @Override
    public void showProgress(String message) {
        if(message!=null){
            getActionBar().hide();

            // HIDE FRAGMENT
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(getFragmentManager().findFragmentById(R.id.mapBaseFragment));
            ft.commitAllowingStateLoss();
            findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.progress_status_message)).setText(message);
        }else{
            getActionBar().show();

            // SHOW FRAGMENT
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(getFragmentManager().findFragmentById(R.id.mapBaseFragment));
            ft.commitAllowingStateLoss();
            findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
        }
    }


    public void showBackButton(){
        ImageButton btn = (ImageButton) findViewById(R.id.btnBack);
        if(btn !=null){
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    public void hideBackButton(){
        ImageButton btn = (ImageButton) findViewById(R.id.btnBack);
        if(btn !=null){
            btn.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTitle(final int resourceId) {
        if (findViewById(R.id.Title) != null) {
            ((TextView) findViewById(R.id.Title)).setText(getString(resourceId));
        }
    }

	/**
	 * Plain marker taps are ignored; only the info window tap below opens details.
	 */
	@Override
	public void onMarkerClick(GoogleMap map, MapLocation mapLocation, String markerId) {} // OnMarkerClick method 
	
	@Override
	public void onMarkerInfoWindowClick(GoogleMap map, MapLocation mapLocation, String markerId) { // OnMarkerClick method
		
		// The ID extra carries the marker's BusinessId, and the source extra marks the caller as
		// "Search".
		Intent businessDetailsActivityIntent = new Intent(AppController.getAppController(),
														  BusinessDetailsActivity.class).
														  putExtra("ID", mapLocation.BusinessId).
														  putExtra("BUSINESS_DETAILS_SOURCE_ACTIVITY", "Search"); 
		startActivity(businessDetailsActivityIntent);
	}

    protected void setupActionBar(int icon, int actionId) {
        // Only the custom-view display option is set, which replaces the standard title and home
        // display. The context button is looked up after the custom layout is installed.
        getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(R.layout.action_bar_custom_new_layout);

        setupContextActionButton(icon, actionId);
    }

    protected void setupContextActionButton(int icon, int actionId) {
        ImageButton imageBtn = null;

        if( findViewById(R.id.btnContextAction)!=null)
            imageBtn = (ImageButton) findViewById(R.id.btnContextAction);

        // Passing -1 for either the icon or the action id hides the button instead of configuring
        // it.
        if (icon != -1 && actionId != -1) {
            imageBtn.setImageResource(icon);
            imageBtn.setBackgroundDrawable(null);
            imageBtn.setVisibility(View.VISIBLE);
            // The action id travels in the view tag and is read back as an Integer on click, so
            // one listener serves any id.
            imageBtn.setTag(actionId);
            imageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int actionId = (Integer) view.getTag();
                    onContextActionButtonClick(actionId);
                }
            });
        }
        else {
            // Hide the context action button
            if (imageBtn != null)
                imageBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The default context action closes the screen, so the list icon set in onCreate leads back
     * out of the map.
     */
    public void onContextActionButtonClick(int actionId) {
        finish();
    }
}
