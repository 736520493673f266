/*
 * Shows one transaction's details in a layout fragment, under the business-user toolbar with the
 * dollar button selected. The context action button and the back key both close the screen. While
 * showProgress gets a non-null message, a progress panel replaces the action bar, the fragment and
 * the toolbar; a null message brings them back.
 */
package com.quavatia.ui.business;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.ui.BaseActivity;
import com.quavatia.ui.adapters.MainToolBarAdapter;

public class TransactionsHistoryDetailsActivity extends BaseActivity implements IShowProgres {

    private MainToolBarAdapter m_toolBarAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.transactions_history_details_activity);

        // The adapter is fetched for the business-user tool set, and the dollar button is then
        // marked as selected.
        m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_BUSINESS_USER);
        m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_DOLLAR);

        setupActionBar(R.drawable.btn_billing, R.id.transactions_billing);
        setTitle("Transaction Details");

        showBackButton();
    }

    @Override
    public void onContextActionButtonClick(int resourceId) {
        // Every context button click closes the screen, whatever resourceId is.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // The activity is already finishing, so the back key is consumed here and never
            // reaches super.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void showProgress(String message) {
        // A non-null message means work is in progress and null means it has finished; both
        // branches must touch the same views so they undo each other.
        if (message != null) {
            getActionBar().hide();

            // Put fragment "in background"
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(getFragmentManager().findFragmentById(R.id.transactionsHistoryDetailsFragment));
            // commitAllowingStateLoss lets a late progress update commit after state is saved
            // without throwing, though the hide may then be lost if the activity is recreated.
            ft.commitAllowingStateLoss();

            findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.progress_status_message)).setText(message);
        } else {
            getActionBar().show();

            // Put fragment "foreground"
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(getFragmentManager().findFragmentById(R.id.transactionsHistoryDetailsFragment));
            ft.commitAllowingStateLoss();

            findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
        }
    }
}
