package com.quavatia.ui.business;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.Utility;
import com.quavatia.dataelements.PromotionDetails;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.ui.BaseActivity;
import com.quavatia.ui.adapters.MainToolBarAdapter;
import com.quavatia.ui.fragments.business.PromotionDetailsFragment;
import com.quavatia.ui.fragments.business.PromotionTimingFragment;

import java.util.Date;

/**
 * One activity serves three screens chosen by the PROMOTION_DETAILS_TYPE extra: details, delete
 * confirmation and stop confirmation. Each screen has its own action-bar button and title.
 */
public class PromotionDetailsActivity extends BaseActivity implements IShowProgres, View.OnClickListener {

    private enum ScreenType {
        kScreenDeleteConfirm,
        kScreenStopConfirm,
        kScreenDetails
    }

    /**
     * Only onCreate sets this, together with the matching action-bar button.
     */
    private ScreenType m_screenType = ScreenType.kScreenDetails;

    private MainToolBarAdapter m_toolBarAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set activity view
        setContentView(R.layout.business_promotion_details_activity);
        //initialize the toolbar menu
        m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_BUSINESS_USER);
        //set the selected button in the toolbar
        m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_DEALS);
        //get the requested details view type
        String promotionsDetails;
        promotionsDetails = Utility.GetString(getIntent().getExtras().getString("PROMOTION_DETAILS_TYPE"), "PROMOTION_DETAILS_DETAILS");
        //get the action bar
        setupActionBar(-1, -1);
        // These defaults remain when the type matches none of the three values. The screen then
        // keeps kScreenDetails with no action-bar button and this title.
        setTitle("Promotion Details");
        //according to details type, show the suitable details screen
        if (promotionsDetails.equalsIgnoreCase("PROMOTION_DETAILS_DETAILS")) {
            //set the screen type
            m_screenType = ScreenType.kScreenDetails;
            //set action bar
            setupActionBar(R.drawable.btn_add_new, R.id.promotions_add_new);
            //set title
            setTitle("Promotion Details");
        } else if (promotionsDetails.equalsIgnoreCase("PROMOTION_DETAILS_DELETE_CONFIRM")) {
            //set the screen type
            m_screenType = ScreenType.kScreenDeleteConfirm;
            //set action bar
            setupActionBar(R.drawable.btn_confirm, R.id.promotions_delete_confirm);
            //set title
            setTitle("Delete Promotion");
        } else if (promotionsDetails.equalsIgnoreCase("PROMOTION_DETAILS_STOP_CONFIRM")) {
            //set the screen type
            m_screenType = ScreenType.kScreenStopConfirm;
            //set action bar
            setupActionBar(R.drawable.btn_confirm, R.id.promotions_stop_confirm);
            //set title
            setTitle("Stop Promotion");
        }
        //show the back button
        showBackButton();
    }

    /**
     * Each id is installed only by the matching branch in onCreate, so the action fits the screen
     * type.
     */
    @Override
    public void onContextActionButtonClick(int id) {
        //get a reference to the promotion details fragment
        PromotionDetailsFragment fragment = ((PromotionDetailsFragment) getFragmentManager().findFragmentById(R.id.businessPromotionDetailsFragment));
        //check the button that was clicked
        switch (id) {
            // Delete and stop are carried out by the fragment itself.
            case R.id.promotions_delete_confirm:
                fragment.deletePromotion();
                break;
            case R.id.promotions_add_new:
                startAddNewPromotionWizard();
                break;
            case R.id.promotions_stop_confirm:
                fragment.stopPromotion();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //check which key was pressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //finish activity
            finish();
        } else {
            //call super key down
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public void showProgress(String message) {
        if (message != null) {
            //hide action bar
            getActionBar().hide();
            //get a new transaction
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            //hide details fragment
            ft.hide(getFragmentManager().findFragmentById(R.id.businessPromotionDetailsFragment));
            //commit the transaction
            ft.commitAllowingStateLoss();
            //hide the main toolbar
            findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
            //show the progress view
            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            //set the message
            ((TextView) findViewById(R.id.progress_status_message)).setText(message);
        } else {
            //show action bar
            getActionBar().show();
            //get a new transaction
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            //show details fragment
            ft.show(getFragmentManager().findFragmentById(R.id.businessPromotionDetailsFragment));
            //commit the transaction
            ft.commitAllowingStateLoss();
            //show the main toolbar
            findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
            //hide the progress view
            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        //get a reference to the promotion details fragment
        PromotionDetailsFragment fragment = ((PromotionDetailsFragment) getFragmentManager().findFragmentById(R.id.businessPromotionDetailsFragment));
        //get the current promotion details
        PromotionDetails promotionDetails = fragment != null ? fragment.getPromotionDetails() : null;
        //check if the fragment is not null
        if (fragment != null && promotionDetails != null) {
            // Every button needs the fragment's loaded details. Presses before they exist fall
            // through to the log below.
            if (v.getId() == R.id.btnPromotionStop) {
                startStopPromotionConfirmationScreen(promotionDetails);
            } else if (v.getId() == R.id.btnPromotionAddTime) {
                startPromotionAddTime(promotionDetails);
            } else if (v.getId() == R.id.btnPromotionAddBudget) {
                startPromotionAddBudget(promotionDetails);
            } else if (v.getId() == R.id.btnPromotionRenew) {
                startPromotionRenewWizard(promotionDetails);
            }else if (v.getId() == R.id.btnPromotionDelete) {
                startDeletePromotionConfirmationScreen(promotionDetails);
            } else if (v.getId() == R.id.btnPromotionEdit) {
                startPromotionEditWizard(promotionDetails);
            }
        } else {
            // Also reached when the fragment exists but has no details yet.
            Log.e("QUAVATIA", "Could not get promotion details fragment");
        }
    }

    /**
     * start edit promotion wizard
     *
     * @param promotionDetails promotion to edit
     */
    private void startPromotionEditWizard(PromotionDetails promotionDetails) {
        //create an intent to go to manage promotion activity
        Intent intent = new Intent(getBaseContext(), AddPromotionActivity.class);
        //remove extra activities
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //add the promotion id to edit
        intent.putExtra("EXTRA_EDIT_PROMOTION", promotionDetails.PromotionId);
        //start new activity
        startActivity(intent);
        //finish current activity
        finish();
    }

    /**
     * start the renew promotion wizard
     * @param promotionDetails promotion to renew
     */
    private void startPromotionRenewWizard(PromotionDetails promotionDetails) {
        //create an intent to go to manage promotion activity
        Intent intent = new Intent(getBaseContext(), AddPromotionActivity.class);
        //remove extra activities
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Edit and renew open the same wizard; only the extra key differs. CLEAR_TOP removes
        // activities above an existing instance of that wizard.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //add the promotion id to renew
        intent.putExtra("EXTRA_RENEW_PROMOTION", promotionDetails.PromotionId);
        //start new activity
        startActivity(intent);
        //finish current activity
        finish();
    }

    /**
     * start add budget activity
     *
     * @param promotionDetails promotion details
     */
    private void startPromotionAddBudget(PromotionDetails promotionDetails) {
        //create an intent to start a new activity
        Intent intent = getIntent().setClass(getBaseContext(), PromotionModifyBudgetActivity.class);
        //add promotion id
        intent.putExtra("PROMOTION_ID", promotionDetails.PromotionId);
        //add promotion fixed base cost
        intent.putExtra("PROMOTION_FIXED_BASE_COST", promotionDetails.FixedBaseCost);
        //add promotion per push base cost
        intent.putExtra("PROMOTION_PER_PUSH_BASE_COST", promotionDetails.PerPushBaseCost);
        //add promotion remaining budget
        if (promotionDetails.PromotionStatus == PromotionDetails.PromotionStatuses.kFinished) {
            // The remaining-budget text depends on status. Finished shows unused money and pushes,
            // pending shows the whole budget, active shows what is left, and any other status adds
            // nothing. Example: LeftMoney 12.5 and LeftPushes 40 give "$12.50 (40 pushes)".
            intent.putExtra("PROMOTION_REMAINING_BUDGET", String.format("$%.02f (%d pushes)", promotionDetails.UnusedMoney, promotionDetails.UnusedPushes));
        } else if (promotionDetails.PromotionStatus == PromotionDetails.PromotionStatuses.kPending) {
            intent.putExtra("PROMOTION_REMAINING_BUDGET", String.format("$%.02f", promotionDetails.Budget));
        } else if (promotionDetails.PromotionStatus == PromotionDetails.PromotionStatuses.kActive) {
            intent.putExtra("PROMOTION_REMAINING_BUDGET", String.format("$%.02f (%d pushes)", promotionDetails.LeftMoney, promotionDetails.LeftPushes));

        }
        // The intent is the one this activity was started with, so its earlier extras, such as
        // PROMOTION_DETAILS_TYPE, travel along too.
        intent.putExtra("PROMOTION_REMAINING_TIME", promotionDetails.RemainingTime);
        //add promotion remaining name
        intent.putExtra("PROMOTION_REMAINING_NAME", promotionDetails.Name);
        //add promotion remaining description
        intent.putExtra("PROMOTION_REMAINING_DESC", promotionDetails.PromotionText);
        //start the edit promotion budget activity
        startActivity(intent);
        //finish current activity
        finish();
    }

    /**
     * start add time promotion details screen
     *
     * @param promotionDetails promotion details
     */
    private void startPromotionAddTime(PromotionDetails promotionDetails) {
        //create an intent to start a new activity
        Intent intent = getIntent().setClass(getBaseContext(), PromotionModifyTimingActivity.class);
        //add promotion id
        intent.putExtra("PROMOTION_ID", promotionDetails.PromotionId);
        //add promotion fixed base cost
        intent.putExtra("PROMOTION_FIXED_BASE_COST", promotionDetails.FixedBaseCost);
        //add promotion per push base cost
        intent.putExtra("PROMOTION_PER_PUSH_BASE_COST", promotionDetails.PerPushBaseCost);
        //add promotion remaining budget
        if (promotionDetails.PromotionStatus == PromotionDetails.PromotionStatuses.kFinished) {
            // Same status-based budget text as the add-budget screen. Unlike that screen, this
            // activity stays open behind the timing screen.
            intent.putExtra("PROMOTION_REMAINING_BUDGET", String.format("$%.02f (%d pushes)", promotionDetails.UnusedMoney, promotionDetails.UnusedPushes));
        } else if (promotionDetails.PromotionStatus == PromotionDetails.PromotionStatuses.kPending) {
            intent.putExtra("PROMOTION_REMAINING_BUDGET", String.format("$%.02f", promotionDetails.Budget));
        } else if (promotionDetails.PromotionStatus == PromotionDetails.PromotionStatuses.kActive) {
            intent.putExtra("PROMOTION_REMAINING_BUDGET", String.format("$%.02f (%d pushes)", promotionDetails.LeftMoney, promotionDetails.LeftPushes));
        }
        //add promotion base cost timing id
        intent.putExtra("PROMOTION_TIMING_ID", promotionDetails.BaseCostTimingId);
        //add promotion base cost timing scheduled at
        intent.putExtra("PROMOTION_TIMING_SCHEDULED_AT", promotionDetails.BaseCostTimingScheduledAt);
        //add promotion base cost timing start at
        intent.putExtra("PROMOTION_TIMING_START", promotionDetails.BaseCostTimingStarts);
        //add promotion base cost timing end at
        intent.putExtra("PROMOTION_TIMING_END", promotionDetails.BaseCostTimingEnds);
        //add promotion base cost promotion start and end time, defaulting to now
        intent.putExtra("PROMOTION_TIMING_START_ADD", promotionDetails.BaseCostAddTimingStarts.isEmpty() ? PromotionTimingFragment.m_showAddDateFormat.format(new Date()) : promotionDetails.BaseCostAddTimingStarts);
        // An empty add-range string defaults to the current time in
        // PromotionTimingFragment.m_showAddDateFormat. Both values must be non-null, since
        // isEmpty() is called on them.
        intent.putExtra("PROMOTION_TIMING_END_ADD", promotionDetails.BaseCostAddTimingEnds.isEmpty() ? PromotionTimingFragment.m_showAddDateFormat.format(new Date()) : promotionDetails.BaseCostAddTimingEnds);
        //start the modify promotion timing activity
        startActivity(intent);
    }


    /**
     * start promotion wizard
     */
    private void startAddNewPromotionWizard() {
        //create an intent to go to manage promotion activity
        Intent intent = new Intent(getBaseContext(), AddPromotionActivity.class);
        //remove extra activies
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TOP returns to an existing wizard instance and drops the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //start new activity
        startActivity(intent);
        //finish current activity
        finish();
    }

    /**
     * start stop promotion confirmation screen
     *
     * @param promotionDetails promotion details to be stopped
     */
    private void startStopPromotionConfirmationScreen(PromotionDetails promotionDetails) {
        // Reopens this activity in stop-confirm mode. The current instance finishes, so back on
        // the confirmation does not return to these details.
        Intent intent = new Intent(getBaseContext(), PromotionDetailsActivity.class);
        intent.putExtra("PROMOTION_DETAILS_TYPE", "PROMOTION_DETAILS_STOP_CONFIRM");
        intent.putExtra("PROMOTION_ID", promotionDetails.PromotionId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        //finish current activity
        finish();
    }

    /**
     * start delete promotion confirmation screen
     *
     * @param promotionDetails promotion details to be deleted
     */
    private void startDeletePromotionConfirmationScreen(PromotionDetails promotionDetails) {
        // Same pattern as the stop confirmation, using the delete-confirm type.
        Intent intent = new Intent(getBaseContext(), PromotionDetailsActivity.class);
        intent.putExtra("PROMOTION_DETAILS_TYPE", "PROMOTION_DETAILS_DELETE_CONFIRM");
        intent.putExtra("PROMOTION_ID", promotionDetails.PromotionId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        //finish current activity
        finish();
    }
}
