/*
 * Lets a business user add running time to a promotion: PromotionTimingFragment holds the form,
 * and this activity supplies the promotion ID, the submit button and a cost line. The activity
 * registers itself with the fragment as the listener for finished updates, and onFormSubmit then
 * reopens PromotionDetailsActivity with the same intent. Through ITimingActivity it keeps the
 * extra fixed and per-push cost of the chosen timing. Each time either value is set, it redraws
 * the cost line as base cost plus that extra.
 */
package com.quavatia.ui.business;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.controllers.DataConnection;
import com.quavatia.dataelements.PromotionInfo;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.interfaces.ITimingActivity;
import com.quavatia.ui.BaseActivity;
import com.quavatia.ui.adapters.MainToolBarAdapter;
import com.quavatia.ui.fragments.MessageBoxFragment;
import com.quavatia.ui.fragments.business.PromotionTimingFragment;

public class PromotionModifyTimingActivity extends BaseActivity implements IShowProgres,
        DataConnection.OnFormSubmitCallback, ITimingActivity
{
    private MainToolBarAdapter m_toolBarAdapter;
    private PromotionInfo m_PromotionInfo;
    private PromotionTimingFragment m_TimingFragment;
    private MessageBoxFragment m_messageBoxFragment;

    private TextView m_txtPromCost;
    private TextView m_txtPromBudget;
    
    /**
     * Extra costs from the chosen timing, added to the base costs from the intent; both start at
     * 0.
     */
    private float m_fixedTimingCost = 0f;
    private float m_perPushTimingCost = 0f;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_promotion_modify_timing_activity);
        m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_BUSINESS_USER);
        m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_DEALS);

        m_TimingFragment = (PromotionTimingFragment) getFragmentManager().findFragmentById(
                R.id.busPromTimingFragment);
        // -1 is passed on when the intent has no PROMOTION_ID.
        m_TimingFragment.setPromotionID(getIntent().getLongExtra(
                "PROMOTION_ID", -1));
        m_TimingFragment.setOnUpdateFinishesListener(this);

        m_messageBoxFragment = (MessageBoxFragment) getFragmentManager().findFragmentById(
                R.id.messageBoxFragment);

        // The cost line keeps its layout text until a setter below calls createPromCostText.
        m_txtPromCost = (TextView)findViewById(R.id.txtPromCost);

        m_txtPromBudget = (TextView)findViewById(R.id.txtPromBudget);
        // The label text and the remaining-budget extra are joined first and then parsed as HTML,
        // so markup in either is rendered.
        m_txtPromBudget.setText(Html.fromHtml(getText(R.string.text_prom_remaining_budget)
                        + getIntent().getStringExtra("PROMOTION_REMAINING_BUDGET")));

        setupActionBar(R.drawable.btn_submit, R.id.menu_business_user_registration_submit);

        setTitle("Promotion - Add Time");
        showBackButton();
    }

    @Override
    public void onContextActionButtonClick(int buttonID)
    {
        // Validation and sending are both done by the fragment; this activity only triggers them.
        if (m_TimingFragment.validate())
            m_TimingFragment.submit();
    }


    @Override
    public void showProgress(final String progressText)
    {
        // A non-null text hides the action bar, the form fragment, the message box and both info
        // lines, then shows the progress view; null shows everything again except the message box.
        if (progressText != null)
        {
            getActionBar().hide();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(m_TimingFragment);
            ft.hide(m_messageBoxFragment);
            ft.commitAllowingStateLoss();

            m_txtPromBudget.setVisibility(View.GONE);
            m_txtPromCost.setVisibility(View.GONE);

            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.progress_status_message)).setText(progressText);
        }
        else
        {
            getActionBar().show();

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(m_TimingFragment);
            ft.hide(m_messageBoxFragment);

            ft.commitAllowingStateLoss();

            m_txtPromBudget.setVisibility(View.VISIBLE);
            m_txtPromCost.setVisibility(View.VISIBLE);

            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
            findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
        }
    }
    
    protected void createPromCostText(float timingFixedCost, float timingPerPushCost)
    {
        // Example: a base fixed cost of 2.00 plus a timing fixed cost of 1.50 shows "$3.50/flat";
        // missing extras count as 0.
        float basePromFixedCost = getIntent().getFloatExtra("PROMOTION_FIXED_BASE_COST", 0f);
        float basePromPerPushCost = getIntent().getFloatExtra("PROMOTION_PER_PUSH_BASE_COST", 0f);
        basePromFixedCost = basePromFixedCost + timingFixedCost;
        basePromPerPushCost = basePromPerPushCost + timingPerPushCost;
        m_txtPromCost.setText(String.format("$%.02f/flat and $%.02f/push", basePromFixedCost, basePromPerPushCost));
    }

    @Override
    public void onFormSubmit(Object form, Object reponse)
    {
        // Reusing the same intent carries PROMOTION_ID and the other extras to the details screen.
        startActivity(getIntent().setClass(this, PromotionDetailsActivity.class));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean toReturn;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Unlike a finished submit, back only closes this screen without starting the details
            // activity; the base class's onKeyDown is not called for back.
            goBack();
            toReturn = false;
        }
        else
        {
            toReturn = super.onKeyDown(keyCode, event);
        }
        return toReturn;
    }

    private void goBack()
    {
        finish();
    }

    @Override
    public float getFixedTimingCost()
    {
        return m_fixedTimingCost;
    }

    @Override
    public float getPerPushTimingCost()
    {
        return m_perPushTimingCost;
    }

    @Override
    public void setFixedTimingCost(float value){
        // Each setter redraws with both current values, so changing one keeps the other's last
        // value in the total.
        m_fixedTimingCost = value;
        createPromCostText(m_fixedTimingCost, m_perPushTimingCost);
    }

    @Override
    public void setPerPushTimingCost(float value){
        m_perPushTimingCost = value;
        createPromCostText(m_fixedTimingCost, m_perPushTimingCost);
    }
}
