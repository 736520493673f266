/*
 * Shows the business user's transaction history and lets taps on a row's fields narrow the list by
 * promotion or by date, or open that transaction's details. m_listType records the current filter.
 * The back key and the toolbar back button both return from a filter to the full list. From the
 * full list, the back key goes through exitFromActivity, which minimizes the app only when the
 * fragment's BackPressed flag is already set. Clicks elsewhere reset m_backButtonPressed to false.
 */
package com.quavatia.ui.business;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.Utility;
import com.quavatia.dataelements.Transaction;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.ui.BaseActivity;
import com.quavatia.ui.adapters.MainToolBarAdapter;
import com.quavatia.ui.fragments.business.TransactionsHistoryListFragment;

public class TransactionsHistoryListActivity extends BaseActivity implements IShowProgres, View.OnClickListener {

    private MainToolBarAdapter m_toolBarAdapter;
    private boolean m_backButtonPressed = false;

    /**
     * Which list is shown. The back key returns to kAll from either filter. From kAll it goes to
     * exitFromActivity.
     */
    public enum TransactionListType {
        kAll,
        kByPromotion,
        kByDate
    };

    /**
     * The screen starts on the unfiltered list, which matches the hidden back button set in
     * onCreate.
     */
    private TransactionListType m_listType = TransactionListType.kAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.transactions_history_list_activity);

        m_toolBarAdapter = MainToolBarAdapter.getInstance(this, MainToolBarAdapter.TOOL_SET_SHOW_BUSINESS_USER);
        m_toolBarAdapter.setSelectedButton(MainToolBarAdapter.TOOL_SET_SHOW_DOLLAR);

        setupActionBar(R.drawable.btn_profile, R.id.transactions_profile);
        setTitle("Billing");

        hideBackButton();
    }

    @Override
    public void onContextActionButtonClick(int resourceId) {
        m_backButtonPressed = false;
        // Opening the profile replaces this screen, so the activity finishes right after starting
        // EditProfileActivity.
        Intent intent = new Intent(this, EditProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;

        // The back key is always consumed (result stays false). From a filter it resets the list;
        // from the full list it may minimize the app.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (m_listType != TransactionListType.kAll)
                OnBackButtonClicked();
            else
                exitFromActivity();
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    private void exitFromActivity() {
        // The fragment's BackPressed field is shared state across back presses: an earlier press
        // leaves it true.
        TransactionsHistoryListFragment fragment = (TransactionsHistoryListFragment)getFragmentManager().findFragmentById(R.id.transactionsHistoryListFragment);

        if (fragment != null) {
            m_backButtonPressed = fragment.BackPressed;
        }

        // The app is minimized only if the flag was already true when read, so a press that finds
        // it false minimizes nothing. If no fragment is found, the decision rests on
        // m_backButtonPressed as last set.
        if (m_backButtonPressed)
            Utility.minimizeApplication(this);

        if (fragment != null) {
            // Setting the flag after the check means a later back press, while the flag is still
            // true, will minimize.
            fragment.BackPressed = true;
        }
    }

    @Override
    public void showProgress(String message) {
        if (message != null) {
            getActionBar().hide();

            // Put fragment "in background"
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(getFragmentManager().findFragmentById(R.id.transactionsHistoryListFragment));
            ft.commitAllowingStateLoss();

            findViewById(R.id.llMainToolbar).setVisibility(View.GONE);
            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.progress_status_message)).setText(message);
        } else {
            getActionBar().show();

            // Put fragment "foreground"
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(getFragmentManager().findFragmentById(R.id.transactionsHistoryListFragment));
            ft.commitAllowingStateLoss();

            findViewById(R.id.llMainToolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_view_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        m_backButtonPressed = false;

        Intent intent = null;

        // Only views tagged with a Transaction react; any other tag, or none, is ignored.
        if ((view.getTag() != null) && (view.getTag() instanceof Transaction)) {
            Transaction transaction = (Transaction)view.getTag();

            switch (view.getId()) {
                case R.id.tvDescription:
					// A tap while the promotion filter is already active is ignored, even on
					// another promotion's description. Otherwise the list reloads by PromotionId,
					// with the description passed for both text arguments.
					if (m_listType != TransactionListType.kByPromotion) {
						m_listType = TransactionListType.kByPromotion;
						TransactionsHistoryListFragment fr = (TransactionsHistoryListFragment)getFragmentManager().findFragmentById(R.id.transactionsHistoryListFragment);
						fr.reloadTransactionsList(transaction.PromotionId, transaction.Description, transaction.Description);
						showBackButton();
					}
                    break;
                case R.id.tvDate:
					// Same rule for dates: the date filter only applies when coming from another
					// list type.
					if (m_listType != TransactionListType.kByDate) {
						m_listType = TransactionListType.kByDate;
						TransactionsHistoryListFragment fr = (TransactionsHistoryListFragment)getFragmentManager().findFragmentById(R.id.transactionsHistoryListFragment);
						fr.reloadTransactionsList(transaction.Date);
						showBackButton();
					}
                    break;
                case R.id.tvAmount:
                    intent = new Intent(this, TransactionsHistoryDetailsActivity.class);
                    intent.putExtra("TRANSACTION_ID", transaction.TransactionId);
                    intent.putExtra("PROMOTION_ID", transaction.PromotionId);
                    intent.putExtra("DATE", transaction.Date);
                    // Any case of "CCard" maps to the credit-card type, and every other Type value
                    // maps to the promotion type. For example, "ccard" gives
                    // TRANSACTION_TYPE_CREDITCARD.
                    intent.putExtra("TRANSACTION_TYPE", transaction.Type.equalsIgnoreCase("CCard")
                            ? "TRANSACTION_TYPE_CREDITCARD" : "TRANSACTION_TYPE_PROMOTION");
                    break;
                default:
                    break;

            }

            // Only the amount field sets an intent; the filter cases change the list in place.
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * The toolbar back button leaves either filter mode for the full list under the Billing title
     * and hides itself again.
     */
    @Override
    public void OnBackButtonClicked() {
        // Calling reloadTransactionsList with no arguments reloads the list unfiltered, which is
        // why m_listType is reset to kAll here.
        TransactionsHistoryListFragment fr = (TransactionsHistoryListFragment)getFragmentManager().findFragmentById(R.id.transactionsHistoryListFragment);
        fr.reloadTransactionsList();
        m_listType = TransactionListType.kAll;
        setTitle("Billing");
        hideBackButton();
    }
}
