/*
 * Lets the user view their favorite businesses and delete the ones marked as selected. On first
 * start it shows the cached AppController.FavoritesBusinessList without a network call.
 * removeSelectedFavorites sends the delete request; on success doAfterUpdate calls
 * reloadFavoritesList, and that reply replaces the cached list and redraws it through
 * showFavoritesList. m_ConnectionTask allows only one request at a time, and m_operationType
 * records which request is pending so doAfterUpdate knows how to read the reply.
 */
package com.quavatia.ui.fragments.user;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.quavatia.R;
import com.quavatia.common.AppController;
import com.quavatia.common.Config;
import com.quavatia.common.Utility;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.user.DeleteFromFavoriteBusinessesRequestDA;
import com.quavatia.da.user.DeleteFromFavoriteBusinessesResponseDA;
import com.quavatia.da.user.GetFavoritesBusinessRequestDA;
import com.quavatia.da.user.GetFavoritesBusinessResponseDA;
import com.quavatia.dataelements.BusinessInfo;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.adapters.UserFavoritesEditListAdapterLazy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FavoritesEditFragment  extends Fragment implements DataConnection.AfterUpdateFinishedCallBack {

    private UserFavoritesEditListAdapterLazy m_favoritesEditListAdapter;
    private DataConnection m_ConnectionTask = null;
    private boolean isLoaded = false;

    /**
     * Set just before each request starts; doAfterUpdate branches on it and takes no success
     * action for kOperationTypeNone.
     */
    private OperationType m_operationType = OperationType.kOperationTypeNone;

    private enum OperationType {
        kOperationTypeReload,
        kOperationTypeRemove,
        kOperationTypeNone
    }
    public FavoritesEditFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        // The tablet layout holds a GridView with id gridView and the phone layout a ListView with
        // id listView; showFavoritesList picks between them by the same test.
        if (Utility.isTablet(getActivity().getBaseContext()))
            rootView = inflater.inflate(R.layout.user_favorites_edit_fragment_tablet, container, false);
        else
            rootView = inflater.inflate(R.layout.user_favorites_edit_fragment, container, false);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only the first start fills the list; later starts keep what the adapter already shows.
        if ( ! isLoaded) {
            showFavoritesList();

            isLoaded = true;
        }
    }

    private void showFavoritesList() {
        // Sets the flag itself, so a redraw after a reload also counts as loaded.
        isLoaded = true;

        // A new adapter is made on every call and replaces any earlier one on the view.
        m_favoritesEditListAdapter = new UserFavoritesEditListAdapterLazy(this);

        if (Utility.isTablet(getActivity().getBaseContext())) {
            GridView gv = (GridView)getView().findViewById(R.id.gridView);

            gv.setAdapter(m_favoritesEditListAdapter);
        }
        else {
            ListView lv = (ListView) getView().findViewById(R.id.listView);

            lv.setAdapter(m_favoritesEditListAdapter);
        }

        // Rows are rebuilt on the UI thread; a null or empty cached list leaves the adapter empty,
        // but it is still notified.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_favoritesEditListAdapter.data.clear();
                if (AppController.FavoritesBusinessList!= null && AppController.FavoritesBusinessList.size() > 0) {
                    for (int i=0; i<AppController.FavoritesBusinessList.size(); i++) {
                        String token = "";
                        String businessId = "";
                        try {
                            // The token is trimmed, then URL-encoded: with token "ab" and
                            // BusinessId 7 the URL is
                            // "S/Business/GetProfilePictureById?token=ab&businessId=7", S being
                            // Config.ServerURL. An encoding failure leaves the empty defaults in
                            // the URL.
                            token = URLEncoder.encode(UserEnv.getToken(getActivity().getBaseContext()).trim(), "UTF-8");
                            businessId = URLEncoder.encode(Long.toString(AppController.FavoritesBusinessList.get(i).BusinessId), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // ImgURL is written onto the shared cached objects, so every reader of
                        // AppController.FavoritesBusinessList sees it too.
                        AppController.FavoritesBusinessList.get(i).ImgURL = String.format("%s/Business/GetProfilePictureById?token=%s&businessId=%s", Config.ServerURL, token, businessId);

                        m_favoritesEditListAdapter.data.add(AppController.FavoritesBusinessList.get(i));
                    }
                }
                m_favoritesEditListAdapter.notifyDataSetChanged();
            }
        });
    }

    public void reloadFavoritesList() {
        // A call while a request is pending is ignored.
        if ( m_ConnectionTask == null) {
            if (UserEnv.getToken(getActivity().getBaseContext()) != null && !UserEnv.getToken(getActivity().getBaseContext()).isEmpty()) {
                LatLng loc = UserEnv.getUserLocation(getActivity());
                // A location of 0,0 counts as unknown; the error is shown and no request is sent.
                if (loc.latitude == 0 && loc.longitude == 0)
                    Utility.showErrorMessage(getActivity(), getString(R.string.dialog_title_invalid_location), getString(R.string.dialog_msg_invalid_location));
                else {
                    ((IShowProgres) getActivity()).showProgress("loading");
                    m_ConnectionTask = new DataConnection(this, getActivity(),
                                new GetFavoritesBusinessRequestDA(UserEnv.getToken(getActivity().getBaseContext()), loc.latitude, loc.longitude),
                                new GetFavoritesBusinessResponseDA());
                    // Set before processRequest, so the type is already in place whenever
                    // doAfterUpdate runs.
                    m_operationType = OperationType.kOperationTypeReload;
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

    public void removeSelectedFavorites() {
        if ( m_ConnectionTask == null) {
            if (UserEnv.getToken(getActivity().getBaseContext()) != null && !UserEnv.getToken(getActivity().getBaseContext()).isEmpty()) {
                List<BusinessInfo> selectedFavorites = new ArrayList<BusinessInfo>();
                // Expects AppController.FavoritesBusinessList to be non-null, because the for-each
                // loop dereferences it; the selection comes from each item's IsSelected flag.
                for(BusinessInfo bi : AppController.FavoritesBusinessList) {
                    if (bi.IsSelected)
                        selectedFavorites.add(bi);
                }

                // With nothing selected, only an error is shown and no request is sent.
                if (selectedFavorites.size() == 0)
                    Utility.showErrorMessage(getActivity(), "Error", "No items selected for removal");
                else {
                    ((IShowProgres) getActivity()).showProgress("loading");
                    m_ConnectionTask = new DataConnection(this, getActivity(),
                        new DeleteFromFavoriteBusinessesRequestDA(UserEnv.getToken(getActivity().getBaseContext()), selectedFavorites),
                        new DeleteFromFavoriteBusinessesResponseDA());
                    m_operationType = OperationType.kOperationTypeRemove;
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
        if (getActivity() != null) {
            // The guard is cleared first so the chained reloadFavoritesList below can start its
            // own request.
            m_ConnectionTask = null;
            ((IShowProgres) getActivity()).showProgress(null);
            if (success && response != null && response.Success) {
                // After a successful removal the list is fetched again rather than edited locally,
                // so the display matches the server.
                if (m_operationType == OperationType.kOperationTypeReload) {
                    // The cast is valid because kOperationTypeReload is only set together with a
                    // GetFavoritesBusinessRequestDA.
                    AppController.FavoritesBusinessList = ((GetFavoritesBusinessResponseDA) response).FavoritesBusinessList;

                    showFavoritesList();
                }
                else if (m_operationType == OperationType.kOperationTypeRemove)
                    reloadFavoritesList();
            }
            else {
                // A server message "Denied" gives "Request failed with error message : Denied";
                // without a message the user sees just "Request failed".
                String errorMsg = (response != null && response.Message != null && !response.Message.isEmpty()) ?
                        " with error message : " + response.Message : "";
                Utility.showErrorMessage(getActivity(), "Error", "Request failed" + errorMsg);
            }
        }
    }

}
