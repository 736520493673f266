/*
 * Shows the business user's promotions, held in PromotionsListFragment, with an action button that
 * opens AddPromotionActivity and tagged row views that open PromotionDetailsActivity. Back is a
 * two-step exit through the fragment's BackPressed flag: a press while the flag is false only sets
 * it, and a press while it is true minimizes the app. Opening the add screen clears the flag, so
 * leaving after returning from it takes two presses again. A progress text swaps the list for a
 * progress view.
 */
package com.quavatia.ui.business;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.Utility;
import com.quavatia.dataelements.PromotionInfo;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.ui.BaseActivity;
import com.quavatia.ui.adapters.MainToolBarAdapter;
import com.quavatia.ui.fragments.business.PromotionsListFragment;

public class PromotionsListActivity extends BaseActivity implements IShowProgres,
        AdapterView.OnItemClickListener, View.OnClickListener
{
    private MainToolBarAdapter m_toolBarAdapter;
    /**
     * Copy of the fragment's BackPressed flag taken on each back press; keeps its last value when
     * the fragment cannot be found.
     */
    private boolean m_backButtonPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_promotions_list_activity);
        m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_BUSINESS_USER);
        m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_DEALS);

        setupActionBar(R.drawable.btn_add_new, R.id.promotions_add_new);

        setTitle("My Promotions");
        hideBackButton();
    }

    @Override
    public void onContextActionButtonClick(int buttonID)
    {
        PromotionsListFragment fragment = ((PromotionsListFragment) getFragmentManager()
                .findFragmentById(R.id.businessPromotionsListFragment));
        // Resets the two-press back sequence before leaving for the add screen.
        if (fragment != null)
            fragment.BackPressed = false;

        Intent intent = new Intent(this, AddPromotionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void exitFromActivity()
    {
        PromotionsListFragment fragment = ((PromotionsListFragment) getFragmentManager()
                .findFragmentById(R.id.businessPromotionsListFragment));
        // Trace: on the first press the flag is false, so nothing happens and the flag is then set
        // true; the second press reads true and minimizes. Setting the flag after the check is
        // what lets one press arm the next.
        if (fragment != null)
            m_backButtonPressed = fragment.BackPressed;
        if (m_backButtonPressed)
            Utility.minimizeApplication(this);

        if (fragment != null)
            fragment.BackPressed = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean toReturn;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The base class's onKeyDown is not called for back, so back never closes this
            // activity directly.
            exitFromActivity();
            toReturn = false;
        }
        else
        {
            toReturn = super.onKeyDown(keyCode, event);
        }
        return toReturn;
    }

    @Override
    public void showProgress(final String progressText)
    {
        if (progressText != null)
        {
            getActionBar().hide();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(getFragmentManager().findFragmentById(R.id.businessPromotionsListFragment));
            ft.commitAllowingStateLoss();

            findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.progress_status_message)).setText(progressText);
        }
        else
        {
            getActionBar().show();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(getFragmentManager().findFragmentById(R.id.businessPromotionsListFragment));
            ft.commitAllowingStateLoss();

            findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    }

    @Override
    public void onClick(View view)
    {
        // Only views whose tag is a PromotionInfo open details; other clicks are ignored.
        if (view.getTag() != null && view.getTag() instanceof PromotionInfo)
        {
            PromotionInfo promotion = (PromotionInfo)view.getTag();
            Intent intent = new Intent(getBaseContext(), PromotionDetailsActivity.class);
            // The activity is started from the base context rather than the activity itself, and
            // Android needs FLAG_ACTIVITY_NEW_TASK for that.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("PROMOTION_ID", promotion.PromotionId);
            intent.putExtra("PROMOTION_DETAILS_TYPE", "PROMOTION_DETAILS_DETAILS");
            startActivity(intent);
        }
    }
}
