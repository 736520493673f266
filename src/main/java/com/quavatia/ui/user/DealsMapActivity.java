/*
 * Plots every deal in AppController.DealsList as a marker on the layout's MapBaseFragment and
 * rebuilds the markers each time the activity resumes. Because it extends MapActivity rather than
 * the app's base activity, it carries its own copies of the custom action bar, context button,
 * title, back button and progress helpers. Tapping a marker's info window opens
 * BusinessDetailsActivity with source "DEALS_MAP" and the deal's id, which matches that activity's
 * DealId lookup. The list button, the back button and the back key all finish this screen.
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
import com.google.android.maps.MapActivity;
import com.quavatia.R;
import com.quavatia.common.AppController;
import com.quavatia.dataelements.DealInfo;
import com.quavatia.dataelements.MapLocation;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.ui.adapters.MainToolBarAdapter;
import com.quavatia.ui.maps.MapBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class DealsMapActivity extends MapActivity implements IShowProgres,  MapLocation.OnMarkerClick {
    private MainToolBarAdapter m_toolBarAdapter;
    private MapBaseFragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_deals_map_activity);

        // The map fragment comes from the layout and must exist before onResume pushes markers
        // into it.
        mapFragment = (MapBaseFragment) getFragmentManager().findFragmentById(R.id.mapBaseFragment);

        m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_REGULAR_USER);
        m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_DEALS);

        setupActionBar(R.drawable.btn_list, R.id.user_deals_map_menu_list);
        setTitle(R.string.title_user_deals_map_activity);

        showBackButton();
    }

    /**
     * The markers are rebuilt on every resume, so changes made to DealsList while another screen
     * was showing appear on return.
     */
    @Override
    protected void onResume() {
        super.onResume();


        List<MapLocation> mapLocationsList = new ArrayList<MapLocation>();

        // Marker ids follow list order: the first deal gets "1", the third "3", and so on.
        int i = 1;
        for(DealInfo di : AppController.DealsList) {

            String markerId = String.format("%d", i++);
            String title = di.BusinessName;
            String description = di.getDescription();
            double latitude = di.Latitude;
            double longitude = di.Longitude;
            long businessId = di.BusinessId;

            MapLocation ml = new MapLocation(markerId, title, description, latitude, longitude, businessId);
            // Each location carries its deal and sets this activity as the click handler, which is
            // how onMarkerInfoWindowClick gets the DealId.
            ml.DealId = di.DealId;
            ml.DealInfo = di;
            ml.MarkerClickHandler = this;

            mapLocationsList.add(ml);
        }

        mapFragment.updateMapMarkers(mapLocationsList);
    }

    /**
     * The custom bar layout is installed before the context button is looked up and configured.
     */
    protected void setupActionBar(int resourceImageId, int resourceId) {

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(R.layout.action_bar_custom_new_layout);
        setupContextActionButton(resourceImageId, resourceId);
    }
    /**
     * If either id is -1, an existing button is made invisible. Otherwise it gets the image, loses
     * its background, and stores the menu id as its tag. Example: onCreate passes btn_list and
     * user_deals_map_menu_list, so a click calls onContextActionButtonClick with that menu id.
     */
    protected void setupContextActionButton(int resourceId, int menuItemId) {

        ImageButton imgBtnContextAction = null;
        if (findViewById(R.id.btnContextAction) != null) {
            imgBtnContextAction = (ImageButton) findViewById(R.id.btnContextAction);
        }

        if (resourceId != -1 && menuItemId != -1) {

            imgBtnContextAction.setImageResource(resourceId);
            imgBtnContextAction.setBackgroundDrawable(null);
            imgBtnContextAction.setVisibility(View.VISIBLE);
            imgBtnContextAction.setTag(menuItemId);

            imgBtnContextAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds the boxed menu id stored by setTag above, which the cast
                    // unboxes.
                    onContextActionButtonClick((int) view.getTag());
                }
            });
        } else if (imgBtnContextAction != null) {
            imgBtnContextAction.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Whatever the id, the map screen closes.
     */
    public void onContextActionButtonClick(int viewId) {

        finish();
    }
    /**
     * The text goes into the custom bar's Title view, and nothing happens when that view is
     * absent.
     */
    @Override
    public void setTitle(final int resourceId) {

        if (findViewById(R.id.Title) != null) {
            ((TextView) findViewById(R.id.Title)).setText(getString(resourceId));
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {

        boolean handled = false;

        // Back finishes the screen, and false is returned for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * MapActivity requires this method; false reports that no route is shown.
     */
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * A non-null status swaps the bar, map fragment and toolbar for the progress panel and its
     * message; null restores them.
     */
    @Override
    public void showProgress(String status) {
        if(status != null){
            getActionBar().hide();

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(getFragmentManager().findFragmentById(R.id.mapBaseFragment));
            ft.commitAllowingStateLoss();

            findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.progress_status_message)).setText(status);
        }
        else {
            getActionBar().show();

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(getFragmentManager().findFragmentById(R.id.mapBaseFragment));
            ft.commitAllowingStateLoss();
            findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
        }
    }

    /**
     * The back button finishes the activity, the same as the back key.
     */
    public void showBackButton(){
        ImageButton btnBack = (ImageButton)findViewById(R.id.btnBack);
        if (btnBack != null) {
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    public void hideBackButton(){
        ImageButton btnBack = (ImageButton)findViewById(R.id.btnBack);
        if (btnBack != null) {
            btnBack.setVisibility(View.GONE);
        }
    }

    /**
     * Marker taps take no action in this class; only the info window opens details.
     */
    @Override
    public void onMarkerClick(GoogleMap map, MapLocation mapLocation, String markerId) {

    }

    @Override
    public void onMarkerInfoWindowClick(GoogleMap map,
            MapLocation mapLocation, String markerId) {
        // The intent starts from the application context, which needs FLAG_ACTIVITY_NEW_TASK. The
        // deal id is sent as "ID" so BusinessDetailsActivity searches DealsList by DealId.
        Intent businessDetailsIntent = new Intent(AppController.getAppController(), BusinessDetailsActivity.class).putExtra("ID", mapLocation.DealId).putExtra("BUSINESS_DETAILS_SOURCE_ACTIVITY", "DEALS_MAP");
        businessDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(businessDetailsIntent);
    }
}
