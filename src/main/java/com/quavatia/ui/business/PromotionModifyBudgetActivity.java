/*
 * Lets a business user add budget to one promotion, identified by the PROMOTION_ID extra, and
 * shows its remaining budget, remaining time and cost from other intent extras. Pressing the
 * action button validates the amount field and sends a PromotionAddBudgetRequestDA through
 * DataConnection, with at most one request in flight, tracked by m_ConnectionTask. The reply
 * arrives in doAfterUpdate, which acts on it at once or, while the activity is stopped, keeps it
 * in m_pendingResponse until onStart replays it. On success, and on back, it reopens
 * PromotionDetailsActivity with the same intent and finishes.
 */
package com.quavatia.ui.business;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.Utility;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.business.PromotionAddBudgetRequestDA;
import com.quavatia.da.business.PromotionAddBudgetResponseDA;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.BaseActivity;
import com.quavatia.ui.adapters.MainToolBarAdapter;
import com.quavatia.ui.fragments.MessageBoxFragment;

public class PromotionModifyBudgetActivity extends BaseActivity implements IShowProgres,
        DataConnection.AfterUpdateFinishedCallBack
{
    /**
     * Non-null while a budget request is running; updateBudget will not start another until
     * doAfterUpdate or a failed send resets it to null.
     */
    private DataConnection m_ConnectionTask = null;
    private MainToolBarAdapter m_toolBarAdapter;
    private MessageBoxFragment m_messageBoxFragment;
    /**
     * Stays -1 when the intent has no PROMOTION_ID, and updateBudget then sends nothing.
     */
    private long m_promotionID = -1;
    private TextView m_txtCampBudget;
    /**
     * True between onStart and onStop; decides whether a reply is handled now or stored for later.
     */
    private boolean m_activityIsOpened = false;
    /**
     * A reply that came in while stopped, kept with its success flag in m_pendingSucceeded and
     * replayed once by onStart.
     */
    private ResponseDA m_pendingResponse = null;
    private boolean m_pendingSucceeded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_promotion_modify_budget_activity);
        m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_BUSINESS_USER);
        m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_DEALS);
        m_messageBoxFragment = (MessageBoxFragment) getFragmentManager().findFragmentById(
                R.id.messageBoxFragment);

        m_txtCampBudget = (TextView) findViewById(R.id.txtEditAdditionalBudget);
        m_promotionID = getIntent().getLongExtra("PROMOTION_ID", -1);

        setupActionBar(R.drawable.btn_submit, R.id.menu_business_user_registration_submit);

        setTitle("Promotion - Add Budget");
        showBackButton();
    }

    @Override
    public void onContextActionButtonClick(int buttonID)
    {
        // Only a non-empty, numeric amount reaches updateBudget, which parses the same text again
        // with Float.valueOf.
        if (validate())
            updateBudget();
    }

    @Override
    protected void onResume()
    {
        TextView lTxtRemainingBudget = (TextView) findViewById(R.id.txtPromRemainingBudget);
        // These labels are filled from the launching intent on each resume, so they show what the
        // caller passed in.
        lTxtRemainingBudget.setText((getText(R.string.text_prom_remaining_budget).toString())
                + getIntent().getStringExtra("PROMOTION_REMAINING_BUDGET"));

        TextView lTxtRemainingTime = (TextView) findViewById(R.id.txtPromRemainingTime);
        lTxtRemainingTime.setText((getText(R.string.text_prom_remaining_time).toString())
                + getIntent().getStringExtra("PROMOTION_REMAINING_TIME"));

        TextView lTxtCampCost = (TextView) findViewById(R.id.txtPromCost);
        // With base costs 1.5 and 0.25 this shows "$1.50/flat and $0.25/push"; missing extras
        // default to 0 and show "$0.00".
        lTxtCampCost.setText(String
                .format("$%.02f/flat and $%.02f/push",
                        getIntent().getFloatExtra("PROMOTION_FIXED_BASE_COST",
                                0f),
                        getIntent().getFloatExtra("PROMOTION_PER_PUSH_BASE_COST",
                                0f)));
        super.onResume();
    }

    /**
     * Checks that the budget field is not empty and holds a number. On failure it sets the field
     * error, focuses the field and returns false.
     */
    private boolean validate()
    {
        boolean cancel = false;
        View focusView = null;

        // Old errors are cleared first so a now-valid entry does not keep the previous message.
        m_messageBoxFragment.clearMessage();
        m_txtCampBudget.setError(null);

        if (TextUtils.isEmpty(m_txtCampBudget.getText()))
        {
            m_txtCampBudget.setError(getString(R.string.error_field_required));
            focusView = m_txtCampBudget;
            cancel = true;
        }
        else
        {
            try
            {
                // The parsed value is discarded; only whether parsing throws matters, so "12.5"
                // passes while "abc" fails.
                Float.valueOf(m_txtCampBudget.getText().toString());
            }
            catch (NumberFormatException e)
            {
                m_txtCampBudget.setError("Invalid amount");
                focusView = m_txtCampBudget;
                cancel = true;
            }
        }

        if (cancel)
        {
            // focusView is set on every path that sets cancel, so it is non-null here.
            focusView.requestFocus();
            return false;
        }

        return true;
    }

    private void updateBudget()
    {
        // Blocks a second tap while a request is pending, and any send when the promotion ID is
        // missing.
        if (m_ConnectionTask == null && m_promotionID != -1)
        {
            m_messageBoxFragment.clearMessage();
            showProgress("loading");
            // The request carries the session token, the promotion ID, the parsed amount, and the
            // name and description taken from the intent extras.
            m_ConnectionTask = new DataConnection(this, this,
                    new PromotionAddBudgetRequestDA(
                            UserEnv.getToken(getBaseContext()),
                            m_promotionID,
                            Float.valueOf(m_txtCampBudget.getText().toString()),
                            getIntent().getStringExtra(
                                    "PROMOTION_REMAINING_NAME"),
                            getIntent().getStringExtra(
                                    "PROMOTION_REMAINING_DESC"),
                            null),
                    new PromotionAddBudgetResponseDA());
            // When the send cannot start, the form is restored and the task cleared so the user
            // can try again.
            if (m_ConnectionTask.processRequest() == false)
            {
                m_messageBoxFragment.setErrorMessage("Failed to update budget");
                showProgress(null);
                m_ConnectionTask = null;
                Log.e("QUAVATIA", "Failed to update budget");
            }
        }
    }

    @Override
    public void showProgress(final String progressText)
    {
        // A non-null text switches to the progress screen by hiding the action bar, form and
        // bottom toolbar and showing the text; null brings the form back and hides the message
        // box.
        if (progressText != null)
        {
            getActionBar().hide();
            findViewById(R.id.busPromModifyBudget).setVisibility(View.GONE);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(m_messageBoxFragment);
            ft.commitAllowingStateLoss();

            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.progress_status_message)).setText(progressText);
        }
        else
        {
            getActionBar().show();
            findViewById(R.id.busPromModifyBudget).setVisibility(View.VISIBLE);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(m_messageBoxFragment);
            ft.commitAllowingStateLoss();

            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
            findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        m_activityIsOpened = true;
        // m_activityIsOpened is set first so the replayed doAfterUpdate takes the on-screen branch
        // instead of storing the response again; the field is nulled before the call so the reply
        // is replayed only once.
        if (m_pendingResponse != null)
        {
            ResponseDA lResponse = m_pendingResponse;
            m_pendingResponse = null;
            doAfterUpdate(lResponse, m_pendingSucceeded);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        m_activityIsOpened = false;
    }

    @Override
    public void doAfterUpdate(ResponseDA response, boolean isUpdateSucceeded)
    {
        // The request is finished, allow a new one to be sent
        m_ConnectionTask = null;
        // The task is cleared even while stopped, so a new request is allowed on return. The UI
        // updates are deferred until onStart.
        if (m_activityIsOpened)
        {
            showProgress(null);
            // Only response.Success picks the branch; on failure the server's Message is shown
            // when present, else a default text.
            if (response.Success)
            {
                // Reusing getIntent() passes the same extras, including PROMOTION_ID, on to the
                // details screen.
                startActivity(getIntent().setClass(this, PromotionDetailsActivity.class));
                finish();
            }
            else
                Utility.showErrorMessage(this, "Error",
                        response.Message != null ? response.Message : "Failed to add budget");
        }
        else
        {
            // Stored together so onStart can rerun this method with the same arguments.
            m_pendingResponse = response;
            m_pendingSucceeded = isUpdateSucceeded;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean toReturn;
        // The base class's onKeyDown is not called for back; the exit goes to the details screen
        // instead.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            exitFromActivity();
            toReturn = false;
        }
        else
        {
            toReturn = super.onKeyDown(keyCode, event);
        }
        return toReturn;
    }

    private void exitFromActivity()
    {
        startActivity(getIntent().setClass(this, PromotionDetailsActivity.class));
        finish();
    }
}
