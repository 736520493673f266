/*
 * Shows the user a list of deals near their stored location. It shows either all deals or only
 * those of one business, when the launching intent says it came from business details. onStart
 * reads the intent extras once and calls reloadDealsList, which sends a deals request through a
 * DataConnection held in m_ConnectionTask, so only one request runs at a time. doAfterUpdate
 * stores the reply in the shared AppController.DealsList, gives each deal a picture URL and fills
 * a grid on tablets or a list on phones. Tapping an item opens PromotionDetailsActivity for that
 * deal.
 */
package com.quavatia.ui.fragments.user;

import android.app.Fragment;
import android.content.DialogInterface;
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
import com.quavatia.da.RequestDA;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.user.GetDealsForBusinessRequestDA;
import com.quavatia.da.user.GetDealsForBusinessResponseDA;
import com.quavatia.da.user.GetDealsRequestDA;
import com.quavatia.da.user.GetDealsResponseDA;
import com.quavatia.dataelements.DealInfo;
import com.quavatia.dataelements.MapLocation;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.BaseActivity;
import com.quavatia.ui.adapters.UserDealsListAdapterLazy;
import com.quavatia.ui.user.PromotionDetailsActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class DealsListFragment extends Fragment implements DataConnection.AfterUpdateFinishedCallBack, AdapterView.OnItemClickListener {

    private static String TAG_PROFILER = "QUAVATIA_PROFILER";
    private List<MapLocation> m_dealsList;
    private UserDealsListAdapterLazy m_dealsListAdapter;
    /**
     * Public flag set back to false on view creation, on every start and on every item click; this
     * class never sets it true.
     */
    public boolean BackPressed = false;
    /**
     * True once the first load has been started, so returning to the fragment does not fetch
     * again; reloadDealsList clears it and onStart sets it again right after that call.
     */
    private boolean isLoaded = false;

    /**
     * Non-null while a request is in flight; reloadDealsList does nothing in that state, and
     * doAfterUpdate or a failed start sets it back to null.
     */
    private DataConnection m_ConnectionTask = null;

    /**
     * Stays -1 when the intent carries no BUSINESS_ID_1 extra; it is only sent when
     * m_invokedFromBusinessDetails is true.
     */
    private long m_businessId = -1;
    private boolean m_invokedFromBusinessDetails = false;
    private String m_dealsOwnerBunsinessName = "";

    public DealsListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        // Tablets get a layout with a GridView under R.id.gridView and phones one with a ListView
        // under R.id.listView; doAfterUpdate looks up the id by the same test, so the two checks
        // must agree.
        if (Utility.isTablet(getActivity().getBaseContext()))
            rootView = inflater.inflate(R.layout.user_deals_list_fragment_tablet, container, false);
        else
            rootView = inflater.inflate(R.layout.user_deals_list_fragment, container, false);

        BackPressed = false;
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        BackPressed = false;

        if ( ! isLoaded) {

            // Extras are read only on the first load; later starts keep the values taken from the
            // first intent.
            if (getActivity().getIntent() != null &&
                    getActivity().getIntent().getExtras() != null) {
                m_businessId = getActivity().getIntent().getExtras().getLong("BUSINESS_ID_1", -1);
                m_invokedFromBusinessDetails = getActivity().getIntent().getExtras().getBoolean("INVOKED_FROM_BUSINESS_DETAILS", false);
                m_dealsOwnerBunsinessName = Utility.GetString(
                        getActivity().getIntent().getExtras().getString(Config.Preferences.BUSINESS_NAME));
                ((BaseActivity)getActivity()).setTitle("Deals");
            }

            reloadDealsList();

            isLoaded = true;
        }
    }

    public void reloadDealsList() {
        isLoaded = false;
        if ( m_ConnectionTask == null) {
            // A null or empty token counts as not logged in: an error is shown and no request is
            // sent.
            if (UserEnv.getToken(getActivity().getBaseContext()) != null && !UserEnv.getToken(getActivity().getBaseContext()).isEmpty()) {
                ((IShowProgres) getActivity()).showProgress("loading");

                LatLng loc = UserEnv.getUserLocation(getActivity());
                // A location of exactly 0,0 is treated as unknown; the dialog's button closes the
                // whole activity.
                if (loc.latitude == 0 && loc.longitude == 0)
                    Utility.showErrorMessage(getActivity(), getString(R.string.dialog_title_invalid_location), getString(R.string.dialog_msg_invalid_location), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    });

                else {
                    RequestDA req;
                    ResponseDA resp;
                    // Business mode pairs the business-specific request with its own response
                    // type, so doAfterUpdate can tell the two replies apart with instanceof.
                    if (m_invokedFromBusinessDetails) {
                        req = new GetDealsForBusinessRequestDA(UserEnv.getToken(getActivity().getBaseContext()), m_businessId, loc.latitude, loc.longitude);
                        resp = new GetDealsForBusinessResponseDA();
                    }
                    else {
                        req = new GetDealsRequestDA(UserEnv.getToken(getActivity().getBaseContext()), loc.latitude, loc.longitude);
                        resp = new GetDealsResponseDA();
                    }
                    m_ConnectionTask = new DataConnection(this, getActivity(), req, resp);

                    // A false return means the request was not started, so the progress indicator
                    // is hidden and the guard cleared to allow a later retry.
                    if (!m_ConnectionTask.processRequest()) {
                        ((IShowProgres) getActivity()).showProgress(null);
                        m_ConnectionTask = null;
                        Log.e("QUAVATIA", "Failed to get deals");
                    }
                }
            }
            else
                Utility.showErrorMessage(getActivity(), "Error", "Not loggedin");
        }
    }

    @Override
    public void doAfterUpdate(ResponseDA result, boolean success) {
        // The reply can arrive after the fragment has left its activity, when getActivity()
        // returns null; such a reply is ignored.
        if (getActivity() != null) {
            m_ConnectionTask = null;
            if (getActivity() != null)
                ((IShowProgres) getActivity()).showProgress(null);

            // All three must hold: the transport succeeded, a response object came back and the
            // server flagged Success.
            if (success && result != null && result.Success) {
                if (result instanceof GetDealsForBusinessResponseDA)
                    AppController.DealsList = ((GetDealsForBusinessResponseDA)result).DealsList;
                else if (result instanceof  GetDealsResponseDA)
                    AppController.DealsList = ((GetDealsResponseDA)result).DealsList;

                // display the data
                m_dealsListAdapter = new UserDealsListAdapterLazy(this);

                if (Utility.isTablet(getActivity().getBaseContext())) {
                    GridView gv = (GridView) getView().findViewById(R.id.gridView);

                    gv.setAdapter(m_dealsListAdapter);
                    gv.setOnItemClickListener(this);
                } else {
                    ListView lv = (ListView) getView().findViewById(R.id.listView);

                    lv.setAdapter(m_dealsListAdapter);
                    lv.setOnItemClickListener(this);
                }

                // The adapter data is rebuilt on the UI thread, and notifyDataSetChanged runs
                // after the loop so the view redraws once with all rows.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_dealsListAdapter.data.clear();

                        if (AppController.DealsList!= null && AppController.DealsList.size() > 0) {
                            for (int i=0; i<AppController.DealsList.size(); i++) {
                                String token = "";
                                String promotionId = "";
                                try {
                                    // Both query values are URL-encoded after trimming the token:
                                    // a token " ab c " becomes "ab+c", and DealId 42 gives
                                    // "S/Promotion/GetPicture?token=ab+c&promotionId=42", where S
                                    // is Config.ServerURL. If encoding throws, the empty defaults
                                    // go into the URL.
                                    token = URLEncoder.encode(UserEnv.getToken(getActivity().getBaseContext()).trim(), "UTF-8");
                                    promotionId = URLEncoder.encode(Long.toString(AppController.DealsList.get(i).DealId), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                AppController.DealsList.get(i).ImgURL = String.format("%s/Promotion/GetPicture?token=%s&promotionId=%s", Config.ServerURL, token, promotionId);
                                m_dealsListAdapter.data.add(AppController.DealsList.get(i));
                            }
                        }
                        m_dealsListAdapter.notifyDataSetChanged();
                    }
                });
            }
            else {
                // A server message "Timeout" yields " with error message : Timeout"; without a
                // message the generic network error string is shown.
                String errorMsg = (result != null && result.Message!= null && !result.Message.isEmpty()) ?
                        " with error message : " + result.Message : getString(R.string.network_unexpected_error);
                Utility.showErrorMessage(getActivity(), "Error", errorMsg);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        BackPressed = false;

        // Relies on each row view's tag holding a DealInfo; any other tag makes the cast throw
        // ClassCastException.
        startActivity(new Intent(AppController.getAppController(), PromotionDetailsActivity.class)
                .putExtra("ID", ((DealInfo)view.getTag()).DealId)
                .putExtra("BUSINESS_DETAILS_SOURCE_ACTIVITY", "Deals"));
    }
}
