/*
 * Shows businesses near the user's stored location, as a list on phones or a grid on tablets,
 * loaded from the server with the user's token and an optional search text. reloadNearbyList sends
 * the request through DataConnection. doAfterUpdate stores the result in AppController's shared
 * lists, builds the adapter and fills it with each business plus a profile-picture URL.
 * AppController.BusinessFilteredItems also serves as a cache: onStart reloads only when it is
 * empty, and onDestroy empties it. The filter button, Enter in the filter field, the map button
 * and item taps drive reloads and navigation.
 */
package com.quavatia.ui.fragments.user;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.quavatia.R;
import com.quavatia.common.AppController;
import com.quavatia.common.Config;
import com.quavatia.common.Utility;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.user.GetNearbyBusinessRequestDA;
import com.quavatia.da.user.GetNearbyBusinessResponseDA;
import com.quavatia.dataelements.BusinessInfo;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.adapters.UserNearbyListAdapterLazy;
import com.quavatia.ui.user.BusinessDetailsActivity;
import com.quavatia.ui.user.SearchMapActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchListFragment extends Fragment  implements	DataConnection.AfterUpdateFinishedCallBack, View.OnClickListener, AdapterView.OnItemClickListener, View.OnKeyListener{
	
	private UserNearbyListAdapterLazy m_nearbyListAdapter;
	/**
	 * Non-null while a request is in flight; reloadNearbyList ignores calls until doAfterUpdate or
	 * a failed start clears it.
	 */
	private DataConnection m_ConnectionTask = null;
	
	/**
	 * Set back to false on view creation, on start and on every click or item tap handled here.
	 */
	public boolean BackPressed = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view;
		// Tablets and phones get different layouts: tablets use R.id.gridView and phones
		// R.id.listView, and doAfterUpdate picks the same way.
		if(Utility.isTablet(getActivity().getBaseContext()))
		{
			view = inflater.inflate(R.layout.user_search_list_fragment_tablet, container, false);
		}
		else
		{
			view = inflater.inflate(R.layout.user_search_list_fragment, container, false);
		}
		
		view.findViewById(R.id.btnFilter).setOnClickListener(this);
		view.findViewById(R.id.btnMap).setOnClickListener(this);
		((TextView)view.findViewById(R.id.txtFilter)).setOnKeyListener(this);
		BackPressed = false;
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		BackPressed = false;
		
		// An empty shared list means no earlier load is held, so an unfiltered search (null text)
		// is made; otherwise the cached data is kept.
		if (AppController.BusinessFilteredItems.size()==0)
			reloadNearbyList(null);
	}
	
	@Override
	public void onDestroy() {
		// Emptying the shared list here makes the next instance's onStart fetch fresh data.
		AppController.BusinessFilteredItems.clear();
		super.onDestroy();
	}
	
    public void reloadNearbyList(String searchString) {
		
    	// Only one connection at a time
    	if(m_ConnectionTask!=null){
			return;
		}
    	
    	// The token is checked before progress is shown, so this early return needs no progress
    	// cleanup.
    	if(UserEnv.getToken(getActivity().getBaseContext()) == null || UserEnv.getToken(getActivity().getBaseContext()).isEmpty())
    	{
    		Utility.showErrorMessage(getActivity(), "Error", "Not loggedin");
    		return;
    	}
			
    	((IShowProgres)getActivity()).showProgress("loading");

    	// set your location
    	LatLng location = UserEnv.getUserLocation(getActivity());
        // A location of exactly 0,0 is treated as unknown, and the progress shown just above is
        // hidden again before the dialog.
        if(location.latitude==0 && location.longitude==0)
        {
        	((IShowProgres)getActivity()).showProgress(null);
        	Utility.showErrorMessage(getActivity(),getString(R.string.dialog_title_invalid_location),getString(R.string.dialog_msg_invalid_location));
        	return;
        }
        
    	// searchString is null for the first load and the trimmed filter text when the filter
    	// button is used.
    	GetNearbyBusinessRequestDA dataToSend = new GetNearbyBusinessRequestDA(UserEnv.getToken(getActivity().getBaseContext()),location.latitude, location.longitude, searchString);

		m_ConnectionTask = new DataConnection(this, getActivity(), dataToSend, new GetNearbyBusinessResponseDA());
		// A false return means the request did not start and no callback will follow, so the state
		// is reset for a later retry.
		if (!m_ConnectionTask.processRequest()){
			((IShowProgres)getActivity()).showProgress(null);
			m_ConnectionTask=null;
			Log.e("QUAVATIA", "Failed to get locations");
		}		
    }
    
    @Override
    public void doAfterUpdate(ResponseDA response, boolean updateSuccess) {
    	

    	// Guards against a result that arrives after the fragment has left its activity.
    	if (getActivity()==null) return;
    		
    	m_ConnectionTask = null;
    	((IShowProgres)getActivity()).showProgress(null);

    		// Process response
    	if (updateSuccess && (response!=null && response.Success)){
    		
    		GetNearbyBusinessResponseDA nearbyResponse = (GetNearbyBusinessResponseDA)response;

    		// NearbyBusinessList keeps the server's list and BusinessFilteredItems gets a copy of
    		// its entries, which also marks the data as loaded for onStart.
    		AppController.NearbyBusinessList = nearbyResponse.NearbyBusinessList;
    		
    		// Copy data
    		AppController.BusinessFilteredItems.clear();
    		AppController.BusinessFilteredItems.addAll(AppController.NearbyBusinessList);
    		
			// A new adapter is created on each successful load and attached to whichever view the
			// current layout has.
			m_nearbyListAdapter = new UserNearbyListAdapterLazy(this);
			if(Utility.isTablet(getActivity().getBaseContext()))
			{
    			GridView gridView = (GridView)getView().findViewById(R.id.gridView);
    			gridView.setAdapter(m_nearbyListAdapter);
    			gridView.setOnItemClickListener(this);
				
			}
			else
			{
    			ListView listView = (ListView)getView().findViewById(R.id.listView);
    			listView.setAdapter(m_nearbyListAdapter);
    			listView.setOnItemClickListener(this);			
			}
			
			getActivity().runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    // The adapter's data is rebuilt from NearbyBusinessList, and each business
                    // also gets ImgURL written back into the shared list.
                    m_nearbyListAdapter.data.clear();
        			String tempUrl = "";

        			if(AppController.NearbyBusinessList!=null && AppController.NearbyBusinessList.size() > 0)
        			{

            			for(int i=0; i < AppController.NearbyBusinessList.size(); i++)
            			{
            				String temp_token="";
	        				String temp_id = "";
            				
            				// Token and id are URL-encoded; if encoding throws, the empty defaults
            				// stay and the URL is built with empty values.
            				try {  
            					temp_token = URLEncoder.encode(UserEnv.getToken(getActivity().getBaseContext()).trim(), "UTF-8");  
            					temp_id = java.net.URLEncoder.encode(Long.toString(AppController.NearbyBusinessList.get(i).BusinessId), "UTF-8");
	        				} catch (UnsupportedEncodingException e) {  
	        					e.printStackTrace();  
	        				}
            				
	        				// With token "abc" and BusinessId 42, this gives Config.ServerURL
	        				// followed by
	        				// "/Business/GetProfilePictureById?token=abc&businessId=42".
	        				tempUrl = String.format("%s/Business/GetProfilePictureById?token=%s&businessId=%s", Config.ServerURL, temp_token, temp_id);
            				AppController.NearbyBusinessList.get(i).ImgURL = tempUrl;
            				m_nearbyListAdapter.data.add(AppController.NearbyBusinessList.get(i)); 
            			}
        			
        			}        			
            		
        			// The views are notified once per load, after all items are added.
        			m_nearbyListAdapter.notifyDataSetChanged();
                }
    			
    		});
    			
    	}else{
            // Server messages are not shown here; any failure gets the generic network error.
            String errorMessage = getString(R.string.network_unexpected_error);
            Utility.showErrorMessage(getActivity(),"Error",errorMessage);
    	}
    }    

	@Override
	public void onClick(View view) {
		BackPressed = false;
		if (view.getId()== R.id.btnFilter){
			
			// The filter text is trimmed and sent as the search string, so an empty field sends an
			// empty string rather than null.
			reloadNearbyList(((TextView)getView().findViewById(R.id.txtFilter)).getText().toString().trim());
		}else if(view.getId()== R.id.btnMap){
			getActivity().startActivity(new Intent(getActivity(), SearchMapActivity.class));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View row, int arg2, long arg3) {
		
		BackPressed = false;
		
		// Proceed to the business details activity
		Intent intent = new Intent(getActivity(), BusinessDetailsActivity.class);
		// Each row's tag must hold its BusinessInfo; only its id is passed on to the details
		// screen.
		intent.putExtra("ID", ((BusinessInfo)row.getTag()).BusinessId);
		intent.putExtra("BUSINESS_DETAILS_SOURCE_ACTIVITY", "Search");
		startActivity(intent);
	}
	
	// Enter in the filter field triggers the filter button
	@Override
	public boolean onKey(View view, int key, KeyEvent event) {
		// Only Enter in the filter field is consumed, and it reuses onClick so Enter and a tap on
		// the filter button behave the same.
		if (view.getId() == R.id.txtFilter && key == KeyEvent.KEYCODE_ENTER){
			onClick(getView().findViewById(R.id.btnFilter));
			return true;
		}
		return false;
	}
	
}
