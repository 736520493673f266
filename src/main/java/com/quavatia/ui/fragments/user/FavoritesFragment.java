/*
 * Loads the user's favorite businesses near their stored location and shows them in a grid on
 * tablets or a list on phones; tapping one opens BusinessDetailsActivity. onStart calls
 * reloadFavoritesList once, and that call sends a request through a DataConnection kept in
 * m_ConnectionTask, so only one runs at a time. doAfterUpdate stores the reply in the shared
 * AppController.FavoritesBusinessList, gives each business a picture URL and fills a new adapter.
 */
package com.quavatia.ui.fragments.user;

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
import com.quavatia.da.user.GetFavoritesBusinessRequestDA;
import com.quavatia.da.user.GetFavoritesBusinessResponseDA;
import com.quavatia.dataelements.BusinessInfo;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.adapters.UserFavoritesListAdapterLazy;
import com.quavatia.ui.user.BusinessDetailsActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FavoritesFragment extends Fragment implements DataConnection.AfterUpdateFinishedCallBack, AdapterView.OnItemClickListener {

    private UserFavoritesListAdapterLazy m_favoritesListAdapter;
    /**
     * Public flag reset to false at view creation, on each start and on each item click; this
     * class never sets it true.
     */
    public boolean BackPressed = false;
    private boolean isLoaded = false;

    private DataConnection m_ConnectionTask = null;

    public FavoritesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        // The tablet layout holds a GridView under gridView and the phone layout a ListView under
        // listView; doAfterUpdate uses the same test to find the right one.
        if (Utility.isTablet(getActivity().getBaseContext()))
            rootView = inflater.inflate(R.layout.user_favorites_fragment_tablet, container, false);
        else
            rootView = inflater.inflate(R.layout.user_favorites_fragment, container, false);

        BackPressed = false;
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        BackPressed = false;
        // Only the first start fetches; reloadFavoritesList clears isLoaded, and onStart sets it
        // again right after the call.
        if ( ! isLoaded) {
            reloadFavoritesList();

            isLoaded = true;
        }
    }

    public void reloadFavoritesList() {
        isLoaded = false;
        // A call while a request is pending is ignored.
        if ( m_ConnectionTask == null) {
            if (UserEnv.getToken(getActivity().getBaseContext()) != null && !UserEnv.getToken(getActivity().getBaseContext()).isEmpty()) {
                ((IShowProgres) getActivity()).showProgress("loading");

                LatLng loc = UserEnv.getUserLocation(getActivity());
                // A location of 0,0 counts as unknown: the progress indicator is hidden again and
                // an error is shown instead of sending a request.
                if (loc.latitude == 0 && loc.longitude == 0) {
                    ((IShowProgres) getActivity()).showProgress(null);
                    Utility.showErrorMessage(getActivity(), getString(R.string.dialog_title_invalid_location), getString(R.string.dialog_msg_invalid_location));
                }
                else {
                    m_ConnectionTask = new DataConnection(this, getActivity(),
                            new GetFavoritesBusinessRequestDA(UserEnv.getToken(getActivity().getBaseContext()), loc.latitude, loc.longitude),
                            new GetFavoritesBusinessResponseDA());
                    // False means the request never started, so the progress indicator is hidden
                    // and the guard cleared for a retry.
                    if (!m_ConnectionTask.processRequest()) {
                        ((IShowProgres) getActivity()).showProgress(null);
                        m_ConnectionTask = null;
                        Log.e("QUAVATIA", "Failed to get favorites business locations");
                    }
                }
            }
            else
                Utility.showErrorMessage(getActivity(), "Error", "Not loggedin");
        }
    }

    @Override
    public void doAfterUpdate(ResponseDA response, boolean success) {
        // Replies that arrive after the fragment has left its activity are dropped, since
        // getActivity() is then null.
        if (getActivity() != null) {
            m_ConnectionTask = null;
            ((IShowProgres) getActivity()).showProgress(null);
            if (success && response != null && response.Success) {

                // The cast holds because this fragment only sends GetFavoritesBusinessRequestDA.
                GetFavoritesBusinessResponseDA responseDA = (GetFavoritesBusinessResponseDA)response;
                AppController.FavoritesBusinessList = responseDA.FavoritesBusinessList;
                m_favoritesListAdapter = new UserFavoritesListAdapterLazy(getActivity());

                if (Utility.isTablet(getActivity().getBaseContext())) {
                    GridView gv = (GridView) getView().findViewById(R.id.gridView);

                    gv.setAdapter(m_favoritesListAdapter);
                    gv.setOnItemClickListener(this);
                } else {
                    ListView lv = (ListView) getView().findViewById(R.id.listView);

                    lv.setAdapter(m_favoritesListAdapter);
                    lv.setOnItemClickListener(this);
                }

                // Rows are rebuilt on the UI thread, with one notifyDataSetChanged after the loop.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_favoritesListAdapter.data.clear();
                        if (AppController.FavoritesBusinessList!= null && AppController.FavoritesBusinessList.size() > 0) {
                            for (int i=0; i<AppController.FavoritesBusinessList.size(); i++) {
                                String token = "";
                                String businessId = "";
                                try {
                                    // A token "x y" becomes "x+y", and BusinessId 15 gives
                                    // "S/Business/GetProfilePictureById?token=x+y&businessId=15",
                                    // S being Config.ServerURL; an encoding failure leaves empty
                                    // values.
                                    token = URLEncoder.encode(UserEnv.getToken(getActivity().getBaseContext()).trim(), "UTF-8");
                                    businessId = URLEncoder.encode(Long.toString(AppController.FavoritesBusinessList.get(i).BusinessId), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                AppController.FavoritesBusinessList.get(i).ImgURL = String.format("%s/Business/GetProfilePictureById?token=%s&businessId=%s", Config.ServerURL, token, businessId);
                                m_favoritesListAdapter.data.add(AppController.FavoritesBusinessList.get(i));
                            }
                        }
                        m_favoritesListAdapter.notifyDataSetChanged();
                    }
                });
            }
            else {
                // A server message "Timeout" yields " with error message : Timeout"; otherwise the
                // generic network error string is shown.
                String errorMsg = (response != null && response.Message != null && !response.Message.isEmpty()) ?
                        " with error message : " + response.Message : getString(R.string.network_unexpected_error);
                Utility.showErrorMessage(getActivity(), "Error", errorMsg);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        BackPressed = false;

        // Relies on each row view's tag holding a BusinessInfo; any other tag makes the cast throw
        // ClassCastException.
        startActivity(new Intent(AppController.getAppController(), BusinessDetailsActivity.class)
                .putExtra("ID", ((BusinessInfo)view.getTag()).BusinessId)
                .putExtra("BUSINESS_DETAILS_SOURCE_ACTIVITY", "FAVORITES"));
    }

}
