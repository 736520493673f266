/*
 * Shows a single promotion using the business details fragments, with a deals button that closes
 * the screen and the main toolbar set to Deals. onCreate picks the deal from the intent extras and
 * shared lists, then adds a details fragment under tag "0". showDetails puts an info fragment
 * under tag "1" over the hidden details fragment, and OnBackButtonClicked steps from info back to
 * details or, from details, finishes. The tags built from STATE_DETAILS and STATE_INFO are the
 * only link between these methods.
 */
package com.quavatia.ui.user;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.AppController;
import com.quavatia.common.Utility;
import com.quavatia.dataelements.DealInfo;
import com.quavatia.interfaces.IDetailsWizard;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.BaseActivity;
import com.quavatia.ui.adapters.MainToolBarAdapter;
import com.quavatia.ui.fragments.user.BusinessDetailsFragment;
import com.quavatia.ui.fragments.user.BusinessDetailsInfoFragment;

public class PromotionDetailsActivity extends BaseActivity implements IDetailsWizard, IShowProgres {

    private BusinessDetailsFragment m_fragmentDetails;
    private BusinessDetailsInfoFragment m_fragmentDetailsInfo;

    private MainToolBarAdapter m_toolBarAdapter;

    private final int STATE_DETAILS = 0;
    private final int STATE_INFO = 1;

    /**
     * Starts as an empty DealInfo, so when no lookup below matches, this blank deal is what the
     * fragments receive.
     */
    private DealInfo m_dealInfo = new DealInfo();
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.business_details_activity);

        m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_REGULAR_USER);
        m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_DEALS);

        String activityToStart= getIntent().getStringExtra("START_ACTIVITY");
        Long promotionId= getIntent().getLongExtra("PROMOTION_ID", -1);

        setupActionBar(R.drawable.btn_deals, R.id.menu_deals_list);
        setTitle("Promotion Details");
        showBackButton();

        //get deal of the business to show
        if (Utility.isNotNulOrEmpty(activityToStart) && activityToStart.equalsIgnoreCase("PROMOTION_DETAILS") && UserEnv.promotionList != null && UserEnv.promotionList.size() == 1) {
            // Case 1: START_ACTIVITY equals PROMOTION_DETAILS, ignoring case, and the promotion
            // list holds exactly one deal; that deal is taken and the list is emptied, so a later
            // pass through this branch cannot find it again.
            m_dealInfo = UserEnv.promotionList.get(0);
            UserEnv.promotionList.clear();
        } else if (Utility.isNotNulOrEmpty(activityToStart) && promotionId != -1) {
            // Case 2: any other non-empty START_ACTIVITY together with a PROMOTION_ID searches the
            // promotion list by DealId and leaves the list intact; for example, PROMOTION_ID 42
            // picks the deal whose DealId is 42.
            if(UserEnv.promotionList != null) {
                for (DealInfo dl : UserEnv.promotionList) {
                    if (dl.DealId == promotionId) {
                        m_dealInfo = dl;
                        break;
                    }
                }
            }
        } else {
            // Case 3: otherwise the ID extra is matched against AppController.DealsList, and the
            // first equal DealId wins.
            Long id=getIntent().getLongExtra("ID", -1);
            if(id != null) {
                if(AppController.DealsList != null) {
                    for (DealInfo item : AppController.DealsList) {
                        if (item.DealId == id) {
                            m_dealInfo = item;
                            break;
                        }
                    }
                }
            }
        }

        // check if deal found
        if (m_dealInfo != null) {

            setTitle("Promotion Details");
            setName(m_dealInfo.BusinessName);


            // deal details view in there
            if (findViewById(R.id.fragment_container) != null && savedInstanceState == null) {
                m_fragmentDetails = new BusinessDetailsFragment();
                m_fragmentDetails.setArguments(getIntent().getExtras());
                m_fragmentDetails.setDealInfo(m_dealInfo);
                m_fragmentDetails.isPromotion(true);
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_container, m_fragmentDetails, STATE_DETAILS + "")
                        .commitAllowingStateLoss();

            }

        }
    }

    public void setName(String name) {
        if (findViewById(R.id.tvName) != null)
        {
            ((TextView) findViewById(R.id.tvName)).setText(name);
        }
    }

    @Override
    public void onContextActionButtonClick(int id) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            OnBackButtonClicked();

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void OnBackButtonClicked() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Details is tag "0" and info is tag "1"; the activity stays open only when an info
        // fragment is found that is not already being removed.
        Fragment fShow = getFragmentManager().findFragmentByTag(STATE_DETAILS + "");
        Fragment fRemove = getFragmentManager().findFragmentByTag(STATE_INFO + "");
        boolean exitActivity = true;
        if(fRemove != null) {
            // An info fragment still returned by tag while it is being removed no longer counts as
            // open, so Back exits instead of swapping again.
            exitActivity = fRemove.isRemoving();
        }
        // Trace from the info screen: both fragments are found, so info is removed, details is
        // shown, the title and back button are restored and exitActivity stays false. The next
        // Back finds no live info fragment and calls finish().
        if(fShow != null && fRemove != null) {
            ft.remove(fRemove);
            ft.show(fShow);
            ft.addToBackStack(null);
            setTitle("Promotion Details");
            showBackButton();

        }

        ft.commitAllowingStateLoss();

        if(exitActivity)
        {
            finish();
        }

    }

    @Override
    public void showDetails() {
        m_fragmentDetailsInfo = new BusinessDetailsInfoFragment();
        m_fragmentDetailsInfo.setArguments(getIntent().getExtras());
        m_fragmentDetailsInfo.setDealInfo(m_dealInfo);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        //Check fragment to hide
        Fragment fRemove = getFragmentManager().findFragmentByTag(STATE_DETAILS + "");
        //From Details screen->hide it.

        ft.hide(fRemove);


        // The info fragment is added over the hidden details fragment without a back-stack entry,
        // so the way back to details is OnBackButtonClicked.
        ft.add(R.id.fragment_container, m_fragmentDetailsInfo, STATE_INFO + "");
        ((TextView)findViewById(R.id.Title)).setText(getString(R.string.title_more_info));

        ft.commitAllowingStateLoss();
    }


    @Override
    public void showProgress(String msg) {
        if(msg != null) {
            getActionBar().hide();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(getFragmentManager().findFragmentById(R.id.fragment_container));
            ft.commitAllowingStateLoss();
            findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.progress_status_message)).setText(msg);
        } else {
            getActionBar().show();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(getFragmentManager().findFragmentById(R.id.fragment_container));
            ft.commitAllowingStateLoss();
            findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
        }
    }
}
