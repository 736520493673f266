/*
 * Runs a five-step wizard that creates, edits or renews a promotion, with one fragment per step:
 * categories, radius, timing, budget and review. An edit or renew intent extra first fetches the
 * existing promotion's details. With neither extra, onResume asks the server to start a new
 * promotion. Replies arrive in doAfterUpdate, which stores the ID and costs, hands them to the
 * step fragments and shows the first step. Each step's submitted value is kept in a field, and
 * entering the review step builds a summary from those fields.
 */
package com.quavatia.ui.business;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavatia.R;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.business.PromotionGetDetailsRequestDA;
import com.quavatia.da.business.PromotionGetDetailsResponseDA;
import com.quavatia.da.business.PromotionStartNewRequestDA;
import com.quavatia.da.business.PromotionStartNewResponseDA;
import com.quavatia.dataelements.Category;
import com.quavatia.dataelements.PromotionDetails;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.interfaces.ITimingActivity;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.adapters.MainToolBarAdapter;
import com.quavatia.ui.fragments.MessageBoxFragment;
import com.quavatia.ui.fragments.business.PromotionBudgetFragment;
import com.quavatia.ui.fragments.business.PromotionCategoriesFragment;
import com.quavatia.ui.fragments.business.PromotionRadiusFragment;
import com.quavatia.ui.fragments.business.PromotionReviewFragment;
import com.quavatia.ui.fragments.business.PromotionTimingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the update listener for its own requests and for every step fragment, so all
 * server replies reach doAfterUpdate. While m_ConnectionTask is non-null, a request counts as
 * pending for onResume. A progress view replaces the step fragments, cost line and toolbars from
 * when a request is issued until its reply is handled or issuing fails.
 */
public class AddPromotionActivity extends WizardActivity implements IShowProgres, DataConnection.AfterUpdateFinishedCallBack, ITimingActivity {
    /**
     * Data connection
     */
    private DataConnection m_ConnectionTask = null;
    /**
     * Categories fragment
     */
    private PromotionCategoriesFragment m_categoriesFragment;
    /**
     * Radius fragment
     */
    private PromotionRadiusFragment m_radiusFragment;
    /**
     * Timing fragment
     */
    private PromotionTimingFragment m_timingFragment;
    /**
     * Budget Fragment
     */
    private PromotionBudgetFragment m_budgetFragment;
    /**
     * Review fragment
     */
    private PromotionReviewFragment m_reviewFragment;
    /**
     * Message Box
     */
    private MessageBoxFragment m_messageBoxFragment;
    /**
     * Promotion ID
     */
    private long m_promotionID = -1;
    /**
     * Fixed base cost
     */
    private float m_fixedBaseCost = 0;
    /**
     * Per push base cost
     */
    private float m_perPushBaseCost = 0;
    /**
     * Fixed radius cost
     */
    private float m_fixedRadiusCost = 0;
    /**
     * Per push radius cost
     */
    private float m_perPushRadiusCost = 0;
    /**
     * Fixed outside cost
     */
    private float m_fixedOutsideCost = 0;
    /**
     * Per push outside cost
     */
    private float m_perPushOutsideCost = 0;
    /**
     * Fixed timing cost
     */
    private float m_fixedTimingCost = 0;
    /**
     * Per push timing cost
     */
    private float m_perPushTimingCost = 0;
    /**
     * Whether the outside option is selected
     */
    private boolean m_IsOutsideSelected = false;
    /**
     * TextView for promotion cost
     */
    private TextView m_txtPromCost;
    /**
     * Promotion radius
     */
    private String m_radius;
    /**
     * Selected promotion timing
     */
    private PromotionTimingFragment.PromotionTiming m_promotionTiming;
    /**
     * Promotion budget
     */
    private float m_promBudget = 0;
    /**
     * Promotion name
     */
    private String m_promName = "";
    /**
     * Promotion description
     */
    private String m_promDescription = "";
    /**
     * Promotion image
     */
    private Drawable m_promImage;
    /**
     * Selected categories list
     */
    private List<Category> m_categories = new ArrayList<Category>();
    /**
     * Promotion details
     */
    private PromotionDetails m_promotionDetails = null; // Promotion
    // details got from
    // the server
    /**
     * Denote promotion update type
     */
    private enum PromotionUpdateType {
        /**
         * Edit or Renew is set just before a details request and reset to None once the details
         * reply succeeds; the value decides the budget fragment's flag and whether a fresh
         * promotion is started after loading.
         */
        None, Renew, Edit
    }

    /**
     * Promotion update type
     */
    private PromotionUpdateType promotionUpdateType = PromotionUpdateType.None;
    /**
     * Flag denoting that activity is opened
     */
    private boolean                     m_activityIsOpened = false;
    /**
     * States
     */
    private static final int STATE_CATEGORIES = 0;
    /**
     * Step indices in wizard order; mCurrentState holds one of them, and onFormSubmit uses it to
     * route a submitted value into the matching field.
     */
    private static final int STATE_RADIUS = 1;
    private static final int STATE_TIMING = 2;
    private static final int STATE_BUDGET = 3;
    private static final int STATE_REVIEW = 4;
    /**
     * Must match the number of step indices above; getStatesCount returns it as the wizard's
     * length.
     */
    private static final int TOTAL_STATES = 5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_promotion_activity);
        MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_BUSINESS_USER).setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_ADD);
        // Each step fragment is taken from the inflated layout and given this activity as its
        // listener, so its server replies come back through doAfterUpdate.
        this.m_categoriesFragment = (PromotionCategoriesFragment) getFragmentManager().findFragmentById(R.id.busPromCategoriesFragment);
        this.m_categoriesFragment.setOnUpdateFinishesListener(this);
        this.m_radiusFragment = (PromotionRadiusFragment) getFragmentManager().findFragmentById(R.id.busPromRadiusFragment);
        this.m_radiusFragment.setOnUpdateFinishesListener(this);
        this.m_timingFragment = (PromotionTimingFragment) getFragmentManager().findFragmentById(R.id.busPromTimingFragment);
        this.m_timingFragment.setOnUpdateFinishesListener(this);
        this.m_budgetFragment = (PromotionBudgetFragment) getFragmentManager().findFragmentById(R.id.busPromBudgetFragment);
        this.m_budgetFragment.setOnUpdateFinishesListener(this);
        this.m_reviewFragment = (PromotionReviewFragment) getFragmentManager().findFragmentById(R.id.busPromReviewFragment);
        this.m_reviewFragment.setOnUpdateFinishesListener(this);
        this.m_messageBoxFragment = (MessageBoxFragment) getFragmentManager().findFragmentById(R.id.messageBoxFragment);
        this.m_txtPromCost = (TextView) this.findViewById(R.id.txtPromCost);
        // Check if promotion update was called
        m_promotionID = getIntent().getLongExtra("EXTRA_EDIT_PROMOTION",
                -1);
        // Check if promotion renew was called
        long promotionIdRenew = getIntent().getLongExtra(
                "EXTRA_RENEW_PROMOTION", -1);
        // Check if promotion edit was called
        long promotionIdEdit = getIntent().getLongExtra(
                "EXTRA_EDIT_PROMOTION", -1);
        // Passes -1, as showProgress does, to keep the step fragments hidden until a reply
        // supplies an ID and getFirstState is shown.
        setVisibleFragment(-1);
        // Set title
        setTitle(R.string.title_prom_new_promotion);
        // Renew wins when both extras are present. Either path stores an ID before onResume runs,
        // so onResume does not start a new promotion; with neither extra the ID stays -1 and
        // onResume starts one.
        if (promotionIdRenew != -1) {
            // Promotion renew called
            m_promotionID = promotionIdRenew;
            renewPoromotion(promotionIdRenew);
        } else if (promotionIdEdit != -1) {
            // Promotion edit called
            m_promotionID = promotionIdEdit;
            editPoromotion(promotionIdEdit);
        }
    }

    /**
     * Edit promotion
     *
     * @param aPromotionId
     */
    private void editPoromotion(long aPromotionId) {
        // Set tile
        ((TextView) findViewById(R.id.Title)).setText(getString(R.string.title_prom_edit_promotion));
        // Clear message
        this.m_messageBoxFragment.clearMessage();
        // Start progress
        showProgress("loading");
        // Create connection for task
        this.m_ConnectionTask = new DataConnection(
                this,
                this,
                new PromotionGetDetailsRequestDA(UserEnv
                        .getToken(getBaseContext()), aPromotionId),
                new PromotionGetDetailsResponseDA());
        // Set promotion update type
        this.promotionUpdateType = PromotionUpdateType.Edit;
        // Process task
        if (!this.m_ConnectionTask.processRequest()) {
            // If the request could not be issued, the error is shown and the progress view hidden.
            // m_promotionID keeps the edit ID, so onResume still won't start a new promotion in
            // its place.
            this.m_messageBoxFragment
                    .setErrorMessage("Failed to get promotion details");
            showProgress(null);
            m_ConnectionTask = null;
        }
    }

    /**
     * Renew promotion
     *
     * @param aPromotionId
     */
    private void renewPoromotion(long aPromotionId) {
        ((TextView) findViewById(R.id.Title)).setText(getString(R.string.title_prom_renew_promotion));
        // Clear message
        this.m_messageBoxFragment.clearMessage();
        // Start progress
        showProgress("loading");
        // Create connection for task
        this.m_ConnectionTask = new DataConnection(
                this,
                this,
                new PromotionGetDetailsRequestDA(UserEnv
                        .getToken(getBaseContext()), aPromotionId),
                new PromotionGetDetailsResponseDA());
        // Set promotion update type
        this.promotionUpdateType = PromotionUpdateType.Renew;
        // Process task
        if (!this.m_ConnectionTask.processRequest()) {
            // Same handling as for edit; promotionUpdateType stays Renew until a later successful
            // details reply resets it.
            this.m_messageBoxFragment
                    .setErrorMessage("Failed to get promotion details");
            showProgress(null);
            m_ConnectionTask = null;
        }
    }

    /**
     * Start new promotion
     */
    private void startNewPromotion() {
        // Clear message
        this.m_messageBoxFragment.clearMessage();
        // Start progress
        showProgress("loading");
        // The start request carries only the user token; the reply supplies the new promotion ID
        // and the base costs, which doAfterUpdate stores.
        PromotionStartNewRequestDA startPromotionRequest = new PromotionStartNewRequestDA(
                UserEnv.getToken(getBaseContext()));
        this.m_ConnectionTask = new DataConnection(this, this,
                startPromotionRequest, new PromotionStartNewResponseDA());
        // When no ID was known, clearing the task on failure leaves both onResume conditions true,
        // so the next resume tries again.
        if (!this.m_ConnectionTask.processRequest()) {
            this.m_messageBoxFragment
                    .setErrorMessage("Failed to start new promotion");
            showProgress(null);
            m_ConnectionTask = null;
        }
    }

    @Override
    protected void onResume() {
        // A promotion is started only while no ID is known and no request is pending.
        // doAfterUpdate stores the returned ID, so later resumes don't start another one.
        if (this.m_promotionID == -1 && this.m_ConnectionTask == null) {
            // Start new promotion
            startNewPromotion();
        }
        super.onResume();
    }

    @Override
    protected int getFirstState() {
        return STATE_CATEGORIES;
    }

    @Override
    protected int getSubmitState() {
        // Review is the submitting step; setVisibleFragment rebuilds the review summary whenever
        // this state becomes current.
        return STATE_REVIEW;
    }

    @Override
    protected int getStatesCount() {
        return TOTAL_STATES;
    }

    @Override
    public void submit() {
        // Only shows a toast and opens the promotions list; this method sends nothing to the
        // server itself, and finish removes the wizard from the back stack.
        Toast.makeText(this, "Campaign created successfully",Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, PromotionsListActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * @param aMessage
     *            : shows the progress bar with a message if its not null, or hide it. the messege will be shown above the progress bar
     */
    public void showProgress(String aMessage) {
        // A message swaps the step fragment, cost line and toolbars for the progress view. Null
        // reverses this and re-shows the fragment for mCurrentState, which also rebuilds the
        // review summary when review is the current step.
        if (aMessage != null) {
            // hide action bar
            getActionBar().hide();
            // hide the fragment
            this.m_txtPromCost.setVisibility(TextView.GONE);
            setVisibleFragment(-1);
            // show the progress
            findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.progress_status_message)).setText(aMessage);
        } else {
            // hide the progress and show action bar
            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
            getActionBar().show();
            setVisibleFragment(mCurrentState);
            this.m_txtPromCost.setVisibility(TextView.VISIBLE);
            findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // doAfterUpdate drops replies while this is false, so a reply arriving between onStop and
        // the next onStart is ignored.
        this.m_activityIsOpened = true;
        // Cleared on every start; the field belongs to the superclass.
        m_backPressed = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.m_activityIsOpened = false;
    }

    /**
     * Show error dialog and close activity
     *
     * @param aErrorMessage
     */
    public void showErrorMessageAndCloseActivity(String aErrorMessage) {
        // Builds a modal error whose only exit is the Close button, which opens the promotions
        // list, finishes this activity and cancels the dialog.
        AlertDialog aDialog = new AlertDialog.Builder(this).setMessage(aErrorMessage)
                .setTitle("Error").setNeutralButton("Close", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialog, int which) {
                        // Close activity buy calling promotion list
                        Intent newIntent = new Intent(AddPromotionActivity.this,
                                PromotionsListActivity.class);
                        newIntent
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        newIntent
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        AddPromotionActivity.this
                                .startActivity(newIntent);
                        AddPromotionActivity.this.finish();
                        aDialog.cancel();
                    }
                }).create();
        // Prevent cancel
        aDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning true for the back key consumes it so the dialog stays up; every other
                // key returns false and is passed on.
                return (keyCode == KeyEvent.KEYCODE_BACK);
            }
        });
        aDialog.show();
    }

    @Override
    public void doAfterUpdate(ResponseDA aResponse, boolean updateSuccess) {
        // Check if activity is opened
        if (!m_activityIsOpened) {
            // The response is dropped, and the progress view is left as it was. The task is
            // cleared so the next resume can issue the request again.
            this.m_ConnectionTask = null;
            return;
        }
        if (aResponse == null) {
            this.m_messageBoxFragment
                    .setErrorMessage("Failed to long, null reponse");
            return;
        }
        // Cleared before dispatching on type, so replies of any type other than the two handled
        // below also end the pending state.
        this.m_ConnectionTask = null; // Task is done
        // Check for response type
        if (aResponse instanceof PromotionStartNewResponseDA) {
            PromotionStartNewResponseDA startPromotionResponse = (PromotionStartNewResponseDA) aResponse;
            // Check for success
            if (updateSuccess && startPromotionResponse.Success) {
                this.m_promotionID = startPromotionResponse.PromotionId;
                m_fixedBaseCost = startPromotionResponse.FixedBaseCost;
                m_perPushBaseCost = startPromotionResponse.PerPushBaseCost;
                showProgress(null);
                // Every step fragment receives the ID before the first step is shown, so their own
                // requests refer to this promotion.
                this.m_categoriesFragment.setPromotionID(this.m_promotionID);
                this.m_radiusFragment.setPromotionID(this.m_promotionID);
                this.m_timingFragment.setPromotionID(this.m_promotionID);
                this.m_budgetFragment.setPromotionID(this.m_promotionID);
                this.m_reviewFragment.setPromotionID(this.m_promotionID);
                createPromCostText();
                setVisibleFragment(getFirstState());
            } else {
                // Clear message
                this.m_messageBoxFragment.clearMessage();
                // Hide progress
                showProgress(null);
                // The message box and the dialog both use the server's message when present,
                // otherwise a fixed text. The dialog then closes the wizard, since no promotion ID
                // was obtained.
                if (startPromotionResponse.Message != null) {
                    this.m_messageBoxFragment
                            .setErrorMessage(aResponse.Message);
                } else {
                    this.m_messageBoxFragment
                            .setErrorMessage("Failed to start new promotion");
                }
                // Show error dialog and colse activity
                showErrorMessageAndCloseActivity(aResponse.Message != null ? aResponse.Message
                        : "Failed to start new promotion");
            }
        } else if (aResponse instanceof PromotionGetDetailsResponseDA) {
            PromotionGetDetailsResponseDA promotionDetailsResponse = (PromotionGetDetailsResponseDA) aResponse;
            // Check for success
            if (updateSuccess && promotionDetailsResponse.Success) {
                this.m_promotionDetails = promotionDetailsResponse.PromotionDetails;
                this.m_promotionID = this.m_promotionDetails.PromotionId;
                m_fixedBaseCost = m_promotionDetails.FixedBaseCost;
                m_perPushBaseCost = m_promotionDetails.PerPushBaseCost;
                m_fixedRadiusCost = m_promotionDetails.FixedProximityCost;
                m_perPushRadiusCost = m_promotionDetails.PerPushProximityCost;
                m_fixedOutsideCost = m_promotionDetails.FixedOutsideCost;
                m_perPushOutsideCost = m_promotionDetails.PerPushOutsideCost;
                m_IsOutsideSelected = m_promotionDetails.IsOutsideSelected;
                m_fixedTimingCost = m_promotionDetails.FixedTimingCost;
                m_perPushTimingCost = m_promotionDetails.PerPushTimingCost;
                // Hide progress
                showProgress(null);
                // Set promotion details on fragments
                this.m_categoriesFragment.setPromotionID(this.m_promotionID);
                this.m_categoriesFragment
                        .setPromotionDetails(this.m_promotionDetails);
                this.m_radiusFragment.setPromotionID(this.m_promotionID);
                this.m_radiusFragment
                        .setPromotionDetails(this.m_promotionDetails);
                this.m_timingFragment.setPromotionID(this.m_promotionID);
                this.m_timingFragment
                        .setPromotionDetails(this.m_promotionDetails);
                this.m_budgetFragment.setPromotionID(this.m_promotionID);
                // The second argument is false for Edit and Renew and true only when no update
                // type is set.
                this.m_budgetFragment.setPromotionDetails(
                        this.m_promotionDetails,
                        ((promotionUpdateType == PromotionUpdateType.Edit) || (promotionUpdateType == PromotionUpdateType.Renew)) ? false
                                : true);
                this.m_reviewFragment.setPromotionID(this.m_promotionID);
                this.m_reviewFragment
                        .setPromotionDetails(this.m_promotionDetails);
                createPromCostText();
                setVisibleFragment(getFirstState());
                // Renew loads the old promotion's settings and then starts a new one. When that
                // reply succeeds, the start-new branch replaces m_promotionID and the base costs
                // and gives the fragments the new ID. The loaded details and the radius, outside
                // and timing costs stay.
                if (promotionUpdateType == PromotionUpdateType.Renew) {
                    startNewPromotion();
                }
                // Reset after startNewPromotion, which doesn't read the type; any later details
                // reply passes true to the budget fragment.
                this.promotionUpdateType = PromotionUpdateType.None;
            } else {
                // Clear message
                this.m_messageBoxFragment.clearMessage();
                // Hide progress
                showProgress(null);
                // Unlike a failed start, no dialog is shown: the user stays in the wizard with the
                // error in the message box and the fragment for mCurrentState visible.
                if (promotionDetailsResponse.Message != null) {
                    this.m_messageBoxFragment
                            .setErrorMessage(aResponse.Message);
                } else {
                    this.m_messageBoxFragment
                            .setErrorMessage("Failed to start new promotion");
                }
            }
        }
    }

    @Override
    public void onFormSubmit(Object aForm, Object aValue) {
        // Each check reads mCurrentState before super.onFormSubmit runs, and a value of the wrong
        // type for that step throws ClassCastException. The budget step delivers the image here;
        // budget, name and description arrive only through their setters, and the review step
        // stores nothing.
        if (mCurrentState == STATE_CATEGORIES) {
            this.m_categories = (List<Category>) aValue;
        }
        if (mCurrentState == STATE_RADIUS) {
            this.m_radius = (String) aValue;
        }
        if (mCurrentState == STATE_TIMING) {
            this.m_promotionTiming = (PromotionTimingFragment.PromotionTiming) aValue;
        }
        if (mCurrentState == STATE_BUDGET) {
            this.m_promImage = (Drawable) aValue;
        }
        super.onFormSubmit(aForm, aValue);
    }

    @Override
    protected Fragment setVisibleFragment(int aFragmentTag) {
        Fragment currentFragment = super.setVisibleFragment(aFragmentTag);
        // A fresh summary is built each time the review step is shown, so values changed since an
        // earlier visit appear. m_promotionTiming must be non-null by then; it is set when the
        // timing step submits.
        if (mCurrentState == getSubmitState()) {
            PromotionReviewFragment.PromotionReview promReview = new PromotionReviewFragment.PromotionReview();
            promReview.setFixedBaseCost(m_fixedBaseCost);
            promReview.setPerPushBaseCost(m_perPushBaseCost);
            promReview.setFixedProxRadiusCost(m_fixedRadiusCost);
            promReview.setPerPushProxRadiusCost(m_perPushRadiusCost);
            promReview.setFixedOutsideCost(m_fixedOutsideCost);
            promReview.setPerPushOutsideCost(m_perPushOutsideCost);
            promReview.setFixedTimingCost(m_fixedTimingCost);
            promReview.setPerPushTimingCost(m_perPushTimingCost);
            promReview.setIsOutsideSelected(m_IsOutsideSelected);
            promReview.setBudget(m_promBudget);
            promReview.setName(m_promName);
            promReview.setDescription(m_promDescription);
            promReview.setCategories(m_categories);
            promReview.setImage(m_promImage);
            promReview.setRadius(m_radius);
            String timingName = m_promotionTiming.getLabel();
            // The two date-range labels are replaced by a text with dates and times. Each time is
            // added only when the matching start or end date is set. With both set, it reads "Date
            // range <start> - <end> and time interval <startTime> - <endTime>".
            if (timingName
                    .equalsIgnoreCase("Ongoing - with date range")
                    || timingName
                    .equalsIgnoreCase("Date range with time interval")) {
                timingName = "Date range "
                        + (m_promotionTiming.getStartDate() == null ? ""
                        : PromotionTimingFragment.m_dateFormatDate
                        .format(m_promotionTiming.getStartDate()))
                        + (m_promotionTiming.getEndDate() == null ? ""
                        : " - "
                        + PromotionTimingFragment.m_dateFormatDate
                        .format(m_promotionTiming.getEndDate()))
                        + " and "
                        + "time interval "
                        + (m_promotionTiming.getStartDate() == null ? ""
                        : PromotionTimingFragment.m_dateFormatTime
                        .format(m_promotionTiming
                                .getStartTime()))
                        + (m_promotionTiming.getEndDate() == null ? ""
                        : " - "
                        + PromotionTimingFragment.m_dateFormatTime
                        .format(m_promotionTiming
                                .getEndTime())) + "";
            } else {
                // Any other label keeps its text and gets the dates in m_dateFormat. With only an
                // end date, the result is the label, two spaces, a dash and the end date, because
                // the empty start still leaves its separator.
                timingName = timingName
                        + " "
                        + (m_promotionTiming.getStartDate() == null ? ""
                        : PromotionTimingFragment.m_dateFormat
                        .format(m_promotionTiming.getStartDate()))
                        + (m_promotionTiming.getEndDate() == null ? ""
                        : " - "
                        + PromotionTimingFragment.m_dateFormat
                        .format(m_promotionTiming.getEndDate()));
            }
            promReview.setTiming(timingName);
            this.m_reviewFragment.setPromotionReview(promReview);
        }
        return currentFragment;
    }

    /**
     * Getters and setters
     */
    public float getFixedBaseCost() {
        return m_fixedBaseCost;
    }

    public void setFixedBaseCost(float m_fixedBaseCost) {
        this.m_fixedBaseCost = m_fixedBaseCost;
    }

    public float getPerPushBaseCost() {
        return m_perPushBaseCost;
    }

    public void setPerPushBaseCost(float m_perPushBaseCost) {
        this.m_perPushBaseCost = m_perPushBaseCost;
    }

    public float getFixedRadiusCost() {
        return m_fixedRadiusCost;
    }

    public void setFixedRadiusCost(float m_fixedRadiusCost) {
        this.m_fixedRadiusCost = m_fixedRadiusCost;
    }

    public float getPerPushRadiusCost() {
        return m_perPushRadiusCost;
    }

    public void setPerPushRadiusCost(float m_perPushRadiusCost) {
        this.m_perPushRadiusCost = m_perPushRadiusCost;
    }

    public float getFixedOutsideCost() {
        return m_fixedOutsideCost;
    }

    public void setFixedOutsideCost(float m_fixedOutsideCost) {
        this.m_fixedOutsideCost = m_fixedOutsideCost;
    }

    public float getPerPushOutsideCost() {
        return m_perPushOutsideCost;
    }

    public void setPerPushOutsideCost(float m_perPushOutsideCost) {
        this.m_perPushOutsideCost = m_perPushOutsideCost;
    }

    /**
     * These timing accessors are overrides, so other code can reach them through the implemented
     * type. A setter does not refresh the cost line; createPromCostText must run afterwards for
     * the new value to show.
     */
    @Override
    public float getFixedTimingCost() {
        return m_fixedTimingCost;
    }

    @Override
    public void setFixedTimingCost(float fixedTimingCost) {
        m_fixedTimingCost = fixedTimingCost;
    }

    @Override
    public float getPerPushTimingCost() {
        return m_perPushTimingCost;
    }

    @Override
    public void setPerPushTimingCost(float perPushTimingCost) {
        m_perPushTimingCost = perPushTimingCost;
    }

    public boolean getIsOutsideElected() {
        return m_IsOutsideSelected;
    }

    /**
     * Changes only the flag; createPromCostText reads it to decide whether the outside costs are
     * added.
     */
    public void setIsOutsideSelected(boolean isOutsideSelected) {
        this.m_IsOutsideSelected = isOutsideSelected;
    }

    /**
     * Creates the promotion cost
     */
    public void createPromCostText() {
        // Sums the fixed and per-push costs separately: base, radius and timing always count,
        // outside only when selected. Example with fixed costs base 5, radius 2, outside 3 and
        // timing 1: the fixed total is 11 with outside selected and 8 without.
        float fixedCost = 0;
        float perPushCost = 0;
        fixedCost += this.m_fixedBaseCost;
        perPushCost += this.m_perPushBaseCost;
        fixedCost += this.m_fixedRadiusCost;
        if (this.m_IsOutsideSelected)
            fixedCost += this.m_fixedOutsideCost;
        fixedCost += this.m_fixedTimingCost;
        perPushCost += this.m_perPushRadiusCost;
        if (this.m_IsOutsideSelected)
            perPushCost += this.m_perPushOutsideCost;
        perPushCost += this.m_perPushTimingCost;
        // Two decimals in the default locale, e.g. "$11.00/flat and $0.50/push" for totals of 11
        // and 0.5.
        this.m_txtPromCost.setText(String.format(
                "$%.02f/flat" + " and " + "$%.02f/push", fixedCost,
                perPushCost));
    }

    public float getPromBudget() {
        return m_promBudget;
    }

    /**
     * Read only when the review summary is built; nothing else in this class uses the budget.
     */
    public void setPromBudget(float m_promBudget) {
        this.m_promBudget = m_promBudget;
    }

    public String getPromName() {
        return m_promName;
    }

    public void setPromName(String m_promName) {
        this.m_promName = m_promName;
    }

    public String getPromDescription() {
        return m_promDescription;
    }

    public void setPromDescription(String m_promDescription) {
        this.m_promDescription = m_promDescription;
    }

    public List<Category> getCategories() {
        return m_categories;
    }

    /**
     * Replaces the list reference; onFormSubmit at the categories step also replaces it.
     */
    public void setCategories(List<Category> m_categories) {
        this.m_categories = m_categories;
    }
}
