/*
 * Loads businesses near the user's stored location from the server and shows them in a grid on
 * tablets or in a list otherwise. reloadNearbyList starts one DataConnection request at a time.
 * doAfterUpdate stores the result in AppController.NearbyBusinessList, builds an image URL for
 * each business and fills a fresh adapter. Tapping an item opens BusinessDetailsActivity for a
 * result, and the tapped position is remembered so the list scrolls back to it when details return
 * or the list reloads.
 */
package com.quavatia.ui.fragments.user;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Displays user nearby list screen
 */
public class NearbyListFragment extends Fragment implements DataConnection.AfterUpdateFinishedCallBack, AdapterView.OnItemClickListener {

    public boolean BackPressed = false;
    /**
     * Guards the automatic load in onStart; onStart sets it true even after a failed request.
     */
    public boolean isLoaded = false;
    private DataConnection m_ConnectionTask = null;
    private UserNearbyListAdapterLazy m_nearbyListAdapter;
    /**
     * Last tapped position, restored after a reload or when the details screen returns OK.
     */
    private int listPosition = 0;
    /**
     * Request code for the details screen.
     */
    private final int SELECT_LIST_ITEM = 51966;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The tablet layout holds a gridView and the phone layout a listView; later code repeats
        // the same isTablet test to pick which view to look up.
        if (Utility.isTablet(this.getActivity().getBaseContext())) {
            view = inflater.inflate(R.layout.user_nearby_list_fragment_tablet, container, false);
        } else {
            view = inflater.inflate(R.layout.user_nearby_list_fragment, container, false);
        }
        BackPressed = false;
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        BackPressed = false;
        // reloadNearbyList sets isLoaded false first, and then it is set true here whatever the
        // outcome, so onStart does not load again even when the request failed or was refused;
        // later reloads must call reloadNearbyList directly.
        if (this.isLoaded == false) {
            reloadNearbyList();
            this.isLoaded = true;
        }
    }

    public void reloadNearbyList() {
        isLoaded = false;
        // Does nothing while a request is in flight.
        if (this.m_ConnectionTask == null) {
            if (UserEnv.getToken(this.getActivity().getBaseContext()) == null || UserEnv.getToken(this.getActivity().getBaseContext()).isEmpty() == true) {
                Utility.showErrorMessage(this.getActivity(), "Error", "Not loggedin");
                return;
            }

            LatLng latLng = UserEnv.getUserLocation(getActivity());

            // A location of exactly 0,0 is treated as unknown, and no request is sent.
            if (latLng.latitude == 0 && latLng.longitude == 0) {
                Utility.showErrorMessage(this.getActivity(), getString(R.string.dialog_title_invalid_location), getString(R.string.dialog_msg_invalid_location));
                return;
            } else {
                ((IShowProgres) this.getActivity()).showProgress("loading");
                this.m_ConnectionTask = new DataConnection(this, this.getActivity(),
                        new GetNearbyBusinessRequestDA(UserEnv.getToken(this.getActivity().getBaseContext()), latLng.latitude, latLng.longitude),
                        new GetNearbyBusinessResponseDA());

                // If the request could not be started, the spinner is hidden and the task cleared
                // so a later call can retry.
                if (this.m_ConnectionTask.processRequest() == false) {
                    ((IShowProgres) this.getActivity()).showProgress(null);
                    this.m_ConnectionTask = null;
                    Log.e("QUAVATIA", "Failed to get nearby locations");
                }
                return;
            }
        }
    }

    @Override
    public void doAfterUpdate(ResponseDA response, boolean updateSuccess) {
        if (this.getActivity() != null) {
            this.m_ConnectionTask = null;
            ((IShowProgres) this.getActivity()).showProgress(null);

            // The server's Message is shown when it is non-empty, otherwise the generic network
            // error string.
            if (updateSuccess == false || response == null || response.Success != true) {
                String s = "";
                if (response != null && response.Message != null && response.Message.isEmpty() == false)
                    s = " with error message : " + response.Message;
                else
                    s = getString(R.string.network_unexpected_error);

                Utility.showErrorMessage(this.getActivity(), "Error", s);
            } else {
                GetNearbyBusinessResponseDA nearbyResponse = (GetNearbyBusinessResponseDA) response;
                // The list is kept in the shared AppController field, which the Runnable below
                // reads.
                AppController.NearbyBusinessList = nearbyResponse.NearbyBusinessList;
                // A new adapter is built on every successful load and attached to whichever view
                // the layout has.
                m_nearbyListAdapter = new UserNearbyListAdapterLazy(this);
                if (Utility.isTablet(this.getActivity().getBaseContext())) {
                    GridView gridView = (GridView) getView().findViewById(R.id.gridView);
                    gridView.setAdapter(m_nearbyListAdapter);
                    gridView.setOnItemClickListener(this);
                } else {
                    ListView listView = (ListView) getView().findViewById(R.id.listView);
                    listView.setAdapter(m_nearbyListAdapter);
                    listView.setOnItemClickListener(this);
                }
                // For each business, an image URL is built from Config.ServerURL with the token
                // and id URL-encoded; e.g. id 42 becomes businessId=42, and a space in the token
                // would become '+'. The adapter data is cleared first so that a reload does not
                // duplicate rows.
                this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_nearbyListAdapter.data.clear();
                        if (AppController.NearbyBusinessList != null && AppController.NearbyBusinessList.size() > 0) {
                            for (int i = 0; i < AppController.NearbyBusinessList.size(); i++) {
                                String tokenUrl = "";
                                String businessIdUrl = "";
                                try {
                                    tokenUrl = URLEncoder.encode(UserEnv.getToken(getActivity().getBaseContext()).trim(), "UTF-8");
                                    businessIdUrl = URLEncoder.encode(Long.toString(AppController.NearbyBusinessList.get(i).BusinessId), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                AppController.NearbyBusinessList.get(i).ImgURL = String.format("%s/Business/GetProfilePictureById?token=%s&businessId=%s",
                                        Config.ServerURL, tokenUrl, businessIdUrl);
                                m_nearbyListAdapter.data.add(AppController.NearbyBusinessList.get(i));
                            }
                        }
                        // After the refresh, the list jumps back to listPosition.
                        m_nearbyListAdapter.notifyDataSetChanged();
                        scroolListToPosition(listPosition);
                    }
                });
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BackPressed = false;
        // The business comes from the tapped row's tag, which must hold a BusinessInfo; its id and
        // the source label are passed to the details screen.
        Intent intent = new Intent(AppController.getAppController(), BusinessDetailsActivity.class)
                .putExtra("ID", ((BusinessInfo) view.getTag()).BusinessId)
                .putExtra("BUSINESS_DETAILS_SOURCE_ACTIVITY", "Nearby");
        // Saved before starting the details screen so that onActivityResult can scroll back.
        listPosition = position;
        startActivityForResult(intent, SELECT_LIST_ITEM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result restores the position.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_LIST_ITEM) {
                scroolListToPosition(listPosition);
            }
        }
    }

    /**
     * Clamps to the last item: with 3 items, position 5 becomes 2. With an empty adapter the clamp
     * gives -1, so listPosition resets to 0 and no selection is made.
     */
    private void scroolListToPosition(int position) {
        if (position >= m_nearbyListAdapter.getCount())
            position = m_nearbyListAdapter.getCount() - 1;

        if (position < 0)
            listPosition = 0;
        else {
            if (Utility.isTablet(this.getActivity().getBaseContext())) {
                GridView gridView = (GridView) getView().findViewById(R.id.gridView);
                gridView.setSelection(position);
            } else {
                ListView listView = (ListView) getView().findViewById(R.id.listView);
                listView.setSelection(position);
            }
        }
    }


}
