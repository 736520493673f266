/*
 * Every load here checks for a login token, shows a progress indicator on the host activity and
 * sends a GetTransactionsHistoryRequestDA through a DataConnection that reports back to
 * doAfterUpdate. On success, doAfterUpdate puts a fresh TransactionsHistoryListAdapter on the
 * ListView, fills it on the UI thread and writes the balance line. On failure, it shows an error
 * dialog instead. onStart starts the full load every time the fragment starts. The promotion and
 * date overloads also set the host activity's title, but only when that host is a
 * TransactionsHistoryListActivity.
 */
package com.quavatia.ui.fragments.business;

import android.app.Fragment;
import android.net.ParseException;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.Utility;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.business.GetTransactionsHistoryRequestDA;
import com.quavatia.da.business.GetTransactionsHistoryResponseDA;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.BaseActivity;
import com.quavatia.ui.adapters.TransactionsHistoryListAdapter;
import com.quavatia.ui.business.TransactionsHistoryListActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the account's transaction history, loaded one of three ways: all, per promotion or per
 * date. Only one request runs at a time, tracked by m_ConnectionTask, and m_operationType tells
 * doAfterUpdate which load a response belongs to.
 */
public class TransactionsHistoryListFragment extends Fragment implements DataConnection.AfterUpdateFinishedCallBack {
	/**
	 * onStart resets this public flag to false; nothing else in this class reads or sets it.
	 */
	public boolean BackPressed = false;
	
	/**
	 * Each successful response replaces this adapter with a new one, so rows from an earlier load
	 * never carry over.
	 */
	private TransactionsHistoryListAdapter m_transactionsListAdapter;
	
	/**
	 * kNone means no response is expected. Each reload sets its own value before sending, and
	 * doAfterUpdate resets it to kNone when it handles the matching branch.
	 */
	private enum OperationTypes {kNone, 
		kLoadAllTransactionsHistory,
		kLoadPromotionTransactionsHistory,
		kLoadDateTransactionsHistory};
    private OperationTypes m_operationType = OperationTypes.kNone;
    /**
     * Each reload returns at once while this is non-null. doAfterUpdate clears it, and so does any
     * reload whose processRequest returns false.
     */
    private DataConnection m_ConnectionTask = null;

	public TransactionsHistoryListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.transactions_history_list_fragment, container, false);
		// The type header column is shown only on tablets. On phones it is GONE, so it takes no
		// space.
		if (Utility.isTablet(getActivity().getBaseContext()))
			view.findViewById(R.id.tvHdrType).setVisibility(View.VISIBLE);
		else
			view.findViewById(R.id.tvHdrType).setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onStart() {
		// The flag is reset before the load so that each start begins with it false. The reload is
		// skipped if a request from an earlier start is still running.
		BackPressed = false;
		super.onStart();
		reloadTransactionsList();
	}
	
	public void reloadTransactionsList() {
    	// A second call while a request is in flight is dropped silently, not queued.
    	if (m_ConnectionTask!=null)
			//Do Nothing since operation in progress
			return;
		// A null or empty token counts as logged out. An error dialog is shown, and no progress
		// indicator or request is started.
		if (UserEnv.getToken(getActivity().getBaseContext()) == null || UserEnv.getToken(getActivity().getBaseContext()).isEmpty()) {
			// User Not Loggedin
			Utility.showErrorMessage(getActivity(), "Error", "Not loggedin");
			return;
		}
    	((IShowProgres) getActivity()).showProgress("loading");
        // The response DA gets -1 here, the same constructor argument that the promotion overload
        // fills with promotionId.
        m_ConnectionTask = new DataConnection(this, getActivity(),
        						new GetTransactionsHistoryRequestDA(UserEnv.getToken(getActivity().getBaseContext())),
        						new GetTransactionsHistoryResponseDA(-1));

        // The type is set before processRequest so it is in place whenever doAfterUpdate runs. It
        // is reset to kNone on failure so a later response is not matched to this load.
        m_operationType = OperationTypes.kLoadAllTransactionsHistory;
    	if (!m_ConnectionTask.processRequest()) {
    		m_operationType = OperationTypes.kNone;
    		((IShowProgres) getActivity()).showProgress(null);
            m_ConnectionTask = null;
            Log.e("QUAVATIA", "Failed to get transactions history");
        }
    }
    
	@Override
	public void doAfterUpdate(ResponseDA response, boolean updateSuccess) {
		// Once the fragment is detached there is no activity to update, so the response is
		// ignored.
		if (getActivity() == null)
			return;
		m_ConnectionTask = null;
		((IShowProgres) getActivity()).showProgress(null);
		
		// A transport failure, a missing response or Success set to false all lead to the same
		// error dialog. The server's Message is used when it is non-empty, and the generic network
		// error string otherwise.
		if (!updateSuccess || response == null || response.Success == false) {
			// Update failed show error message and return;
			String errorMsg;
			if (response != null && response.Message!=null && !response.Message.isEmpty())
				errorMsg = " with error message : " + response.Message;
			else
				errorMsg = getString(R.string.network_unexpected_error);
	        Utility.showErrorMessage(getActivity(), "Error", errorMsg);
			return;
		}

		// Only the branch for the recorded load type runs. With kNone, a successful response
		// changes nothing on screen.
		if (m_operationType == OperationTypes.kLoadAllTransactionsHistory) {
	        m_operationType = OperationTypes.kNone;
			final GetTransactionsHistoryResponseDA transactions = (GetTransactionsHistoryResponseDA) response;
	        m_transactionsListAdapter = new TransactionsHistoryListAdapter(getActivity());
	        // This stays "$0.00" when the balance is null or not a number, because the exception
	        // from parseFloat is swallowed.
	        String sCurrentAccountBalance = "$0.00";
	        
	        try {
	        	// Example: a CurrentAccountBalance of "12.5" parses to 12.5 and is shown as
	        	// "$12.50".
	        	sCurrentAccountBalance =  String.format("$%.02f",Float.parseFloat(transactions.CurrentAccountBalance)); 
	        } catch (Exception ex) {}
	        
	        ((TextView) getView().findViewById(R.id.tvInfo)).setText(String.format("Current Account Balance %s", sCurrentAccountBalance));
	        
	        ListView listView = (ListView) getView().findViewById(R.id.listView);
	        listView.setAdapter(m_transactionsListAdapter);
	        // The clear, fill and notify steps run on the UI thread, against the adapter just
	        // attached to the ListView.
	        getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						m_transactionsListAdapter.clear();
						// A null or empty list leaves the freshly cleared adapter with no rows.
						if (transactions.TransactionsList!= null && transactions.TransactionsList.size() > 0)
							m_transactionsListAdapter.addAll(transactions.TransactionsList);
						m_transactionsListAdapter.notifyDataSetChanged();
					}
				});
		} else if (m_operationType == OperationTypes.kLoadPromotionTransactionsHistory) {
			m_operationType = OperationTypes.kNone;
			final GetTransactionsHistoryResponseDA transactions = (GetTransactionsHistoryResponseDA) response;
	        m_transactionsListAdapter = new TransactionsHistoryListAdapter(getActivity());

	        ((TextView) getView().findViewById(R.id.tvInfo)).setText(String.format("Current Account Balance %s", transactions.CurrentAccountBalance));
	        
	        ListView listView = (ListView) getView().findViewById(R.id.listView);
	        listView.setAdapter(m_transactionsListAdapter);
	        getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						m_transactionsListAdapter.clear();
						if (transactions.TransactionsList!= null && transactions.TransactionsList.size() > 0)
							m_transactionsListAdapter.addAll(transactions.TransactionsList);
						m_transactionsListAdapter.notifyDataSetChanged();
					}
				});
		} else if (m_operationType == OperationTypes.kLoadDateTransactionsHistory) {
			m_operationType = OperationTypes.kNone;
			final GetTransactionsHistoryResponseDA transactions = (GetTransactionsHistoryResponseDA) response;
	        m_transactionsListAdapter = new TransactionsHistoryListAdapter(getActivity());

	        ((TextView) getView().findViewById(R.id.tvInfo)).setText(String.format("Current Account Balance %s", transactions.CurrentAccountBalance));
	        
	        ListView listView = (ListView) getView().findViewById(R.id.listView);
	        listView.setAdapter(m_transactionsListAdapter);
	        getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						m_transactionsListAdapter.clear();
						if (transactions.TransactionsList!= null && transactions.TransactionsList.size() > 0)
							m_transactionsListAdapter.addAll(transactions.TransactionsList);
						m_transactionsListAdapter.notifyDataSetChanged();
					}
				});
		}
	}

	/**
	 * promotName becomes the activity title, but only when the host is a
	 * TransactionsHistoryListActivity. promotionId goes to the response DA, while the request DA
	 * is built the same way as for the full load.
	 */
	public void reloadTransactionsList(long promotionId, String promotName, String promotText) {
    	if (m_ConnectionTask!=null)
			//Do Nothing since operation in progress
			return;
		if (UserEnv.getToken(getActivity().getBaseContext()) == null || UserEnv.getToken(getActivity().getBaseContext()).isEmpty()) {
			// User Not Loggedin
			Utility.showErrorMessage(getActivity(), "Error", "Not loggedin");
			return;
		}
		if (getActivity() instanceof TransactionsHistoryListActivity)
			((BaseActivity) getActivity()).setTitle(promotName);
    	((IShowProgres) getActivity()).showProgress("loading");
        m_ConnectionTask = new DataConnection(this, getActivity(),
        						new GetTransactionsHistoryRequestDA(UserEnv.getToken(getActivity().getBaseContext())),
        						new GetTransactionsHistoryResponseDA(promotionId));

        m_operationType = OperationTypes.kLoadPromotionTransactionsHistory;
    	if (!m_ConnectionTask.processRequest()) {
    		m_operationType = OperationTypes.kNone;
    		((IShowProgres) getActivity()).showProgress(null);
            m_ConnectionTask = null;
            Log.e("QUAVATIA", "Failed to get transactions history");
        }
	}
	
	/**
	 * transactionDate is parsed for the title and for the date sent with the request, and both
	 * steps happen only when the host is a TransactionsHistoryListActivity. With any other host,
	 * dt stays null and the request is built with null.
	 */
	public void reloadTransactionsList(String transactionDate) {
    	if (m_ConnectionTask!=null)
			//Do Nothing since operation in progress
			return;
		if (UserEnv.getToken(getActivity().getBaseContext()) == null || UserEnv.getToken(getActivity().getBaseContext()).isEmpty()) {
			// User Not Loggedin
			Utility.showErrorMessage(getActivity(), "Error", "Not loggedin");
			return;
		}
		Date dt = null;
		if (getActivity() instanceof TransactionsHistoryListActivity) {
			// The title shows only month and day. Example: text in "yyyy-MM-dd" form parses, and
			// sdf prints it as "MM/dd" inside "Transactions for …".
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

			// Both ParseException types are caught. Either way the title falls back to today's
			// date instead of aborting the load.
			try {
				dt = format.parse(transactionDate);
			} catch (ParseException e) {
				dt = new Date();
			    e.printStackTrace();
			} catch (java.text.ParseException e) {
				dt = new Date();
			    e.printStackTrace();
			}
			
			((BaseActivity) getActivity()).setTitle(Html.fromHtml(String.format("<b>Transactions for %s</b>",sdf.format(dt)))); 
			// The second parse expects a time of day as well, as in "yyyy-MM-dd hh:mm aaa". If the
			// text does not match, dt becomes the current time, and that value goes into the
			// request.
			format = new SimpleDateFormat("yyyy-MM-dd hh:mm aaa");

			try {
				dt = format.parse(transactionDate);
			} catch (ParseException e) {
				dt = new Date();
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				dt = new Date();
				e.printStackTrace();
			}
		}
    	((IShowProgres) getActivity()).showProgress("loading");
        m_ConnectionTask = new DataConnection(this, getActivity(),
        						new GetTransactionsHistoryRequestDA(UserEnv.getToken(getActivity().getBaseContext()), dt),
        						new GetTransactionsHistoryResponseDA(-1));

        // As in the other overloads, the type is recorded before sending and reset to kNone if
        // processRequest fails.
        m_operationType = OperationTypes.kLoadDateTransactionsHistory;
    	if (!m_ConnectionTask.processRequest()) {
    		m_operationType = OperationTypes.kNone;
    		((IShowProgres) getActivity()).showProgress(null);
            m_ConnectionTask = null;
            Log.e("QUAVATIA", "Failed to get transactions history");
        }
	}
}
