/*
 * Holds the business or deal whose reviews are shown, and swaps between the review list and the
 * add-review form in one container. onCreate finds the target before super.onCreate, and
 * onAttachFragment hands it to each list or form that attaches and remembers the form so the
 * submit action can reach it. The context action button changes meaning with the screen:
 * ACTION_ADD_REVIEW pushes the form onto the back stack, ACTION_SUBMIT calls the form's submit,
 * and back pops the form and restores the add button. showProgress swaps the whole screen for a
 * progress message and back.
 */
package com.quavatia.ui.user;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.AppController;
import com.quavatia.dataelements.BusinessInfo;
import com.quavatia.dataelements.DealInfo;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.ui.BaseActivity;
import com.quavatia.ui.adapters.MainToolBarAdapter;
import com.quavatia.ui.fragments.user.BusinessAddReviewFragment;
import com.quavatia.ui.fragments.user.BusinessReviewFragment;

import java.util.List;

/**
 * Reviews of one business or deal. It opens on their list; the context action switches to the form
 * that adds a review, and then submits it. The target comes as BUSINESS_INFO or DEAL_INFO, or as an
 * ID looked up in the list of the screen named by BUSINESS_DETAILS_SOURCE_ACTIVITY, as
 * BusinessDetailsActivity does.
 */
public class AddReviewActivity extends BaseActivity implements IShowProgres {

    /**
     * Ids handed to setupActionBar and setupContextActionButton and received again in
     * onContextActionButtonClick.
     */
    private static final int ACTION_ADD_REVIEW = 1;
    private static final int ACTION_SUBMIT = 2;

    private BusinessInfo m_businessInfo = null;
    private DealInfo m_dealInfo = null;
    /**
     * Non-null once a form exists, whether the add action made it or a restore brought it back;
     * the submit action relies on it.
     */
    private BusinessAddReviewFragment m_addReviewFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The target is found first, so that the fragments super.onCreate restores get it too.
        String source = getIntent().getStringExtra("BUSINESS_DETAILS_SOURCE_ACTIVITY");
        m_businessInfo = (BusinessInfo) getIntent().getSerializableExtra("BUSINESS_INFO");
        m_dealInfo = (DealInfo) getIntent().getSerializableExtra("DEAL_INFO");
        // The lists are searched only when neither object came in the intent; ID defaults to -1,
        // and with no match both fields stay null.
        if (m_businessInfo == null && m_dealInfo == null)
            findTarget(source, getIntent().getLongExtra("ID", -1));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_add_review_activity);

        // The Nearby source selects the nearby tool button; any other source selects search.
        MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_REGULAR_USER).setSelectedButton("Nearby".equals(source) ? MainToolBarAdapter.TOOL_SET_SHOW_NEARBY : MainToolBarAdapter.TOOL_SET_SHOW_SEARCH);

        // Only on a fresh start: after a restore the fragment manager brings its fragments back,
        // so adding here would put a second list in the container.
        if (savedInstanceState == null) {
            BusinessReviewFragment reviewFragment = new BusinessReviewFragment();
            reviewFragment.setBusinessInfo(m_businessInfo);
            reviewFragment.setDealInfo(m_dealInfo);
            getFragmentManager().beginTransaction().add(R.id.fragment_container, reviewFragment).commitAllowingStateLoss();
        }

        setupActionBar(R.drawable.btn_add_new, ACTION_ADD_REVIEW);
        setTitle("Reviews");
        showBackButton();
        // A form restored during super.onCreate was stored by onAttachFragment, so the screen
        // reopens in form mode with the submit button and title.
        if (m_addReviewFragment != null) {
            setupContextActionButton(R.drawable.btn_submit, ACTION_SUBMIT);
            setTitle("Add Review");
        }
    }

    /** A restored list or form gets the target as well; a restored form is the one that submits. */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof BusinessReviewFragment) {
            ((BusinessReviewFragment) fragment).setBusinessInfo(m_businessInfo);
            ((BusinessReviewFragment) fragment).setDealInfo(m_dealInfo);
        } else if (fragment instanceof BusinessAddReviewFragment) {
            m_addReviewFragment = (BusinessAddReviewFragment) fragment;
            m_addReviewFragment.setBusinessInfo(m_businessInfo);
            m_addReviewFragment.setDealInfo(m_dealInfo);
        }
    }

    private void findTarget(String source, long id) {
        // Deals come only from DealsList; with no matching DealId the method returns without
        // trying the business lists.
        if ("DEALS_MAP".equals(source)) {
            for (DealInfo item : AppController.DealsList) {
                if (item.DealId == id) {
                    m_dealInfo = item;
                    return;
                }
            }
            return;
        }
        // FAVORITES and Nearby pick their own lists; any other source, null included, searches
        // BusinessFilteredItems. The first item with the id wins.
        List<BusinessInfo> list = "FAVORITES".equals(source) ? AppController.FavoritesBusinessList
                : "Nearby".equals(source) ? AppController.NearbyBusinessList : AppController.BusinessFilteredItems;
        for (BusinessInfo item : list) {
            if (item.BusinessId == id) {
                m_businessInfo = item;
                return;
            }
        }
    }

    @Override
    public void onContextActionButtonClick(int actionId) {
        if (actionId == ACTION_ADD_REVIEW) {
            m_addReviewFragment = new BusinessAddReviewFragment();
            m_addReviewFragment.setBusinessInfo(m_businessInfo);
            m_addReviewFragment.setDealInfo(m_dealInfo);
            // addToBackStack lets OnBackButtonClicked pop back to the list, and the back stack
            // count is how it tells that the form is showing.
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, m_addReviewFragment)
                    .addToBackStack(null).commitAllowingStateLoss();
            setupContextActionButton(R.drawable.btn_submit, ACTION_SUBMIT);
            setTitle("Add Review");
        } else if (actionId == ACTION_SUBMIT) {
            m_addReviewFragment.submit();
        }
    }

    /** From the form, back returns to the list; from the list it closes the screen. */
    @Override
    public void OnBackButtonClicked() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            setupContextActionButton(R.drawable.btn_add_new, ACTION_ADD_REVIEW);
            setTitle("Reviews");
        } else {
            finish();
        }
    }

    /**
     * System back takes the same path, so the button and title stay in step with the fragment on
     * screen.
     */
    @Override
    public void onBackPressed() {
        OnBackButtonClicked();
    }

    @Override
    public void showProgress(String status) {
        // The container's fragment is hidden or shown in one transaction together with the toolbar
        // and progress views, and committed at the end.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (status != null) {
            getActionBar().hide();
            ft.hide(getFragmentManager().findFragmentById(R.id.fragment_container));
            findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.progress_status_message)).setText(status);
        } else {
            getActionBar().show();
            ft.show(getFragmentManager().findFragmentById(R.id.fragment_container));
            findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
        }
        // commitAllowingStateLoss lets this commit even after the activity's state has been saved.
        ft.commitAllowingStateLoss();
    }
}
