/*
 * Shows one business or one deal, picked by the "ID" extra and by the source named in the
 * "BUSINESS_DETAILS_SOURCE_ACTIVITY" extra, inside a container that first holds a details fragment
 * and can stack an info fragment on top of it. onCreate finds the record in one of AppController's
 * shared lists, hands it to the details fragment and sets the bar's title and name from it.
 * showDetails hides the details fragment and adds the info fragment under tag "1".
 * OnBackButtonClicked undoes that step, or finishes the activity when no info fragment is present.
 * showProgress swaps the fragments and toolbar for a progress panel and back again.
 */
package com.quavatia.ui.user;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.AppController;
import com.quavatia.dataelements.BusinessInfo;
import com.quavatia.dataelements.DealInfo;
import com.quavatia.interfaces.IDetailsWizard;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.ui.BaseActivity;
import com.quavatia.ui.adapters.MainToolBarAdapter;
import com.quavatia.ui.fragments.user.BusinessDetailsFragment;
import com.quavatia.ui.fragments.user.BusinessDetailsInfoFragment;

import java.util.List;

public class BusinessDetailsActivity extends BaseActivity implements IDetailsWizard, IShowProgres {

    private BusinessDetailsFragment m_fragmentDetails;
    private BusinessDetailsInfoFragment m_fragmentDetailsInfo;
    private MainToolBarAdapter m_toolBarAdapter;
    /**
     * As strings, STATE_DETAILS and STATE_INFO become the fragment tags "0" and "1"; showDetails
     * and OnBackButtonClicked find the fragments by these tags.
     */
    private final int STATE_DETAILS = 0;
    private final int STATE_INFO = 1;
    /**
     * onCreate sets at most one of m_businesInfo and m_dealInfo, because the DEALS_MAP branch
     * searches only deals and the other branch searches only businesses; when no id matches, both
     * stay null.
     */
    private BusinessInfo m_businesInfo = null;
    private DealInfo m_dealInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.business_details_activity);

        // The source extra must be present, since setToolbar and the branches below call equals on
        // it.
        String action = getIntent().getStringExtra("BUSINESS_DETAILS_SOURCE_ACTIVITY");

        setToolbar(action);

        // Without an ID extra the id is -1, and both records stay null unless a list holds an item
        // whose id is -1.
        Long id = getIntent().getLongExtra("ID", -1);
        List<BusinessInfo> searchInList = null;
        // Example: a map info-window tap sends "DEALS_MAP" with a DealId, so the deal list is
        // searched; "FAVORITES" searches favorites, "Nearby" the nearby list, and any other source
        // the filtered search results.
        if (action.equals("DEALS_MAP")) {
            List<DealInfo> dealsList = AppController.DealsList;
            if (id != null) {
                // Linear scan; the first item with an equal id wins.
                for (DealInfo item : dealsList) {
                    if (item.DealId == id) {
                        m_dealInfo = item;
                        break;
                    }
                }
            }
        }else {
            if (action.equals("FAVORITES")) {
                searchInList = AppController.FavoritesBusinessList;
            } else {
                if (action.equals("Nearby")) {
                    searchInList = AppController.NearbyBusinessList;
                } else {
                    searchInList = AppController.BusinessFilteredItems;
                }
            }
            if (id != null) {
                for (BusinessInfo item : searchInList) {
                    if (item.BusinessId == id) {
                        m_businesInfo = item;
                        break;
                    }
                }
            }
        }

        if (findViewById(R.id.fragment_container) != null) {

            // When the activity is recreated, the fragment manager restores the fragments it
            // already had, so only the action bar is rebuilt here and no second details fragment
            // is stacked.
            if (savedInstanceState != null) {
                setupActionBarView();
                return;
            }

            m_fragmentDetails = new BusinessDetailsFragment();

            // The fragment gets the same extras plus the found record objects directly.
            m_fragmentDetails.setArguments(getIntent().getExtras());
            m_fragmentDetails.setBusinessInfo(m_businesInfo);
            m_fragmentDetails.setDealInfo(m_dealInfo);

            // Tag "0" is what showDetails and OnBackButtonClicked later look up.
            getFragmentManager().beginTransaction().add(R.id.fragment_container, m_fragmentDetails, Integer.toString(STATE_DETAILS)).commitAllowingStateLoss();

        }

        setupActionBarView();
    };

    public void setName(String name) {
        if (findViewById(R.id.tvName) != null) {
            ((TextView)findViewById(R.id.tvName)).setText(name);
        }
    }
    /**
     * The title becomes "Business Details" or "Deal Details" depending on which record was found;
     * with neither, only the bar and back button are set up.
     */
    private void setupActionBarView() {
        setupActionBar();
        if(m_businesInfo != null){
            setTitle("Business Details");
            setName(m_businesInfo.Name);
        }
        if(m_dealInfo != null){
            setTitle("Deal Details");
            setName(m_dealInfo.DealName);
        }

        showBackButton();
    }

    private void setToolbar(String action) {
        // Every screen in this package shows the regular user's buttons. A "Nearby" source
        // highlights Nearby, and every other source highlights Search.
        int toolBar = MainToolBarAdapter.TOOL_SET_SHOW_REGULAR_USER;
        int selectedToolBar = MainToolBarAdapter.TOOL_SET_SHOW_SEARCH;
        if (action.equals("Nearby")) {
            selectedToolBar = MainToolBarAdapter.TOOL_SET_SHOW_NEARBY;
        }
        m_toolBarAdapter = MainToolBarAdapter.getInstance(this, toolBar);
        m_toolBarAdapter.setSelectedButton(selectedToolBar);
    }

    /**
     * Reuses this activity's own intent, which keeps its ID and source extras, and points it at
     * AddReviewActivity. The reviews button that sends R.id.menu_reviews is installed by
     * showDetails.
     */
    @Override
    public void onContextActionButtonClick(int viewId){
        switch (viewId) {
            case R.id.menu_reviews:

                Intent intent = getIntent();
                intent.setClass(this, AddReviewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                break;
            default:
                break;
        }
    }

    /**
     * Back is consumed by OnBackButtonClicked, and false is still returned for it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            OnBackButtonClicked();
        } else
            handled = super.onKeyDown(keyCode, event);

        return handled;
    }


    /**
     * Example with the info screen showing: tags "0" and "1" are both found, and isRemoving is
     * false, so the activity stays open. The transaction removes the info fragment, shows the
     * details fragment again, and the title is reset. With only the details fragment present,
     * isCloseActivity stays true, an empty transaction commits, and the activity finishes.
     */
    @Override
    public void OnBackButtonClicked() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        Fragment fragmentDetails = getFragmentManager().findFragmentByTag(Integer.toString(STATE_DETAILS));
        Fragment fragmentDetailsInfo = getFragmentManager().findFragmentByTag(Integer.toString(STATE_INFO));

        boolean isCloseActivity = true;

        if (fragmentDetailsInfo != null) {
            // If the info fragment is already being removed, this back press closes the activity.
            isCloseActivity = fragmentDetailsInfo.isRemoving();
        }

        if (fragmentDetails != null && fragmentDetailsInfo != null) {

            ft.remove(fragmentDetailsInfo);
            ft.show(fragmentDetails);
            ft.addToBackStack(null);

            setupActionBarView();
        }

        ft.commitAllowingStateLoss();

        if (isCloseActivity) {
            finish();

        }
    }
    @Override
    public void showDetails() {
        // A fresh info fragment is built each time and gets the same extras and record as the
        // details fragment.
        m_fragmentDetailsInfo = new BusinessDetailsInfoFragment();
        m_fragmentDetailsInfo.setArguments(getIntent().getExtras());
        m_fragmentDetailsInfo.setBusinessInfo(m_businesInfo);
        m_fragmentDetailsInfo.setDealInfo(m_dealInfo);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // This relies on the details fragment that onCreate added under tag "0".
        Fragment fragmentDetails = getFragmentManager().findFragmentByTag(Integer.toString(STATE_DETAILS));
        ft.hide(fragmentDetails);

        ft.add(R.id.fragment_container, m_fragmentDetailsInfo, Integer.toString(STATE_INFO));
        // The reviews button and the "more info" title exist only while the info fragment is
        // shown; OnBackButtonClicked restores the title through setupActionBarView.
        setupContextActionButton(R.drawable.btn_reviews, R.id.menu_reviews);
        setTitle(R.string.title_more_info);
        ft.commitAllowingStateLoss();
    }




    /**
     * A non-null status hides the action bar, the fragment found in the container and the main
     * toolbar, then shows the progress panel with that text. A null status reverses every one of
     * these steps.
     */
    @Override
    public void showProgress(String status) {
        if(status != null){
            getActionBar().hide();

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(getFragmentManager().findFragmentById(R.id.fragment_container));
            ft.commitAllowingStateLoss();

            findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.progress_status_message)).setText(status);
        }
        else {
            getActionBar().show();

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(getFragmentManager().findFragmentById(R.id.fragment_container));
            ft.commitAllowingStateLoss();
            findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
        }
    }
}
