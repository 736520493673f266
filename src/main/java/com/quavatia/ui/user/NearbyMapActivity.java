/*
 * Shows nearby businesses as markers on a map fragment declared in the layout, with a list button
 * in the action bar and the main toolbar set to Nearby. Each onResume rebuilds the markers from
 * AppController.NearbyBusinessList and registers this activity as their click handler, so tapping
 * a marker's info window opens BusinessDetailsActivity for that business. The list button and Back
 * both close this activity. The action bar setup is overridden to load a custom view and wire the
 * context button, and showProgress hides the map behind a progress panel while a message is given.
 */
package com.quavatia.ui.user;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.quavatia.R;
import com.quavatia.common.AppController;
import com.quavatia.dataelements.BusinessInfo;
import com.quavatia.dataelements.MapLocation;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.ui.BaseActivity;
import com.quavatia.ui.adapters.MainToolBarAdapter;
import com.quavatia.ui.maps.MapBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class NearbyMapActivity extends BaseActivity implements IShowProgres, MapLocation.OnMarkerClick {

    private MapBaseFragment mapFragment;
    private MainToolBarAdapter m_toolBarAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_nearby_map_activity);
        // Looked up once here and used by onResume, which runs after onCreate, to place the
        // markers.
        mapFragment = ((MapBaseFragment)getFragmentManager().findFragmentById(R.id.mapBaseFragment));

        m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_REGULAR_USER);
        m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_NEARBY);

        setupActionBar(R.drawable.btn_list, R.id.user_nearby_map_menu_list);
        setTitle(R.string.title_user_nearby_map_activity);
        showBackButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Markers are rebuilt from scratch on every resume, so changes made to NearbyBusinessList
        // while another screen was open appear on return.
        List<MapLocation> mapLocationsList = new ArrayList<MapLocation>();

        // Marker ids are the 1-based list position as text: three businesses give the ids "1", "2"
        // and "3".
        int id = 1;
        for(BusinessInfo bi : AppController.NearbyBusinessList) {
            MapLocation location = new MapLocation(String.format("%d", id++), bi.Name, bi.getDescription(), bi.Latitude, bi.Longitude, bi.BusinessId);
            // The full BusinessInfo and this handler are attached so marker callbacks can reach
            // the business; onMarkerInfoWindowClick reads its BusinessId.
            location.BusinessInfo = bi;
            location.MarkerClickHandler = this;

            mapLocationsList.add(location);
        }

        mapFragment.updateMapMarkers(mapLocationsList);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onContextActionButtonClick(int id) {
        finish();
    }

    @Override
    public void showProgress(String msg) {
        if(msg != null) {
            getActionBar().hide();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(getFragmentManager().findFragmentById(R.id.mapBaseFragment));
            ft.commitAllowingStateLoss();
            findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.progress_status_message)).setText(msg);
        } else {
            getActionBar().show();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(getFragmentManager().findFragmentById(R.id.mapBaseFragment));
            ft.commitAllowingStateLoss();
            findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
        }
    }


    @Override
    public void onMarkerClick(GoogleMap map, MapLocation location, String markerId) {
    }

    @Override
    public void onMarkerInfoWindowClick(GoogleMap map, MapLocation location, String markerId) {
        // Passes the business id as ID and marks the source as Nearby for the details screen.
        Intent intent = new Intent(AppController.getAppController(), BusinessDetailsActivity.class)
                .putExtra("ID", location.BusinessId)
                .putExtra("BUSINESS_DETAILS_SOURCE_ACTIVITY", "Nearby");

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

    @Override
    protected void setupActionBar(int drawableResourceId, int actionId) {
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The custom layout is set before setupContextActionButton so that btnContextAction exists
        // when it is looked up.
        getActionBar().setCustomView(R.layout.action_bar_custom_new_layout);
        setupContextActionButton(drawableResourceId, actionId);
    }

    @Override
    protected void setupContextActionButton(int drawableResourceId, int actionId) {
        ImageButton btn = null;
        if (findViewById(R.id.btnContextAction) != null) {
            btn = ((ImageButton) findViewById(R.id.btnContextAction));
        }
        // A value of -1 for either id means no action: the button is made INVISIBLE, which keeps
        // its space in the bar.
        if (drawableResourceId != -1 && actionId != -1) {
            btn.setImageResource(drawableResourceId);
            btn.setBackgroundDrawable(null);
            btn.setVisibility(View.VISIBLE);
            // The action id travels in the tag so the listener can hand it to
            // onContextActionButtonClick.
            btn.setTag(actionId);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onContextActionButtonClick((Integer)v.getTag());
                }
            });
        } else {
            if (btn != null) {
                btn.setVisibility(View.INVISIBLE);
            }
        }
    }
}
