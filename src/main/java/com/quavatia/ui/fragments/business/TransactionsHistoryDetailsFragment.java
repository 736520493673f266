/*
 * Shows the details of one transaction, either a promotion charge or a credit-card payment.
 * onCreateView reads the transaction id, promotion id, date and type from the hosting activity's
 * intent. onStart then starts the matching details request, or finishes the activity if no type
 * was recognised. Each request sends the user's token through a DataConnection. doAfterUpdate
 * casts the reply to the response class for the current type and fills labelled TextViews, making
 * a row visible only when its field has a value. m_ConnectionTask is non-null while a request is
 * in flight and blocks a second request.
 */
package com.quavatia.ui.fragments.business;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavatia.R;
import com.quavatia.common.Utility;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.business.GetCreditCardTransactionsDetailsRequestDA;
import com.quavatia.da.business.GetCreditCardTransactionsDetailsResponseDA;
import com.quavatia.da.business.GetPromotionTransactionsDetailsRequestDA;
import com.quavatia.da.business.GetPromotionTransactionsDetailsResponseDA;
import com.quavatia.dataelements.TransactionDetails;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;

import java.text.NumberFormat;
import java.util.Locale;

public class TransactionsHistoryDetailsFragment extends Fragment implements DataConnection.AfterUpdateFinishedCallBack {
	
	public boolean BackPressed  = false;
	/**
	 * Cleared in doAfterUpdate or when processRequest fails, so a later onStart can request again.
	 */
	private DataConnection m_ConnectionTask = null;	
	/**
	 * Stays None unless the intent names a known type; None makes onStart finish the activity.
	 */
	private TransactionDetails.TransactionType m_transactionType = TransactionDetails.TransactionType.None;
	private long m_transactionId = 0;
	private long m_promotionId = 0;
	private String m_date = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
		Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.transactions_history_details_fragment, 
			container, false);
		
		// Get incoming param
		if (getActivity().getIntent() != null) {
			// getLongExtra returns -1 when the extra is absent, which the type choice below treats
			// as "no credit-card transaction".
			m_transactionId = getActivity().getIntent().getLongExtra("TRANSACTION_ID", -1);
			m_promotionId = getActivity().getIntent().getLongExtra("PROMOTION_ID", -1);
			// getStringExtra returns null when the extra is absent, and the value is passed
			// unchanged into the promotion request.
			m_date = getActivity().getIntent().getStringExtra("DATE");
			String transactionType = getActivity().getIntent().getStringExtra("TRANSACTION_TYPE");
			// The match is case-insensitive, and a missing transaction id forces Promotion:
			// TRANSACTION_TYPE_CREDITCARD with no TRANSACTION_ID still ends up as Promotion.
			if (transactionType.equalsIgnoreCase("TRANSACTION_TYPE_PROMOTION") || m_transactionId == -1) {
				m_transactionType = TransactionDetails.TransactionType.Promotion;
			}
			else if (transactionType.equalsIgnoreCase("TRANSACTION_TYPE_CREDITCARD")) {
				m_transactionType = TransactionDetails.TransactionType.CreditCard;
			}				
		}		
		
		return view;
	}	
	
	@Override
	public void onStart() {
		super.onStart();
		// Validate incoming parameters		
		if (m_transactionType != TransactionDetails.TransactionType.None) {
			if (m_transactionType == TransactionDetails.TransactionType.Promotion)
				reloadPromotionDetailsView();
			else if (m_transactionType == TransactionDetails.TransactionType.CreditCard)
				reloadCreditCardDetailsView();
		}	
		else {
			// The activity is closed because there is nothing to request without a known type.
			Toast.makeText(getActivity().getBaseContext(), "Failed to start details view", 
				Toast.LENGTH_SHORT).show();		
			getActivity().finish();
		}			
	}
	
	private void reloadPromotionDetailsView() {
		// Prevents overlapping requests, for example when onStart runs again before the first
		// reply arrives.
		if (m_ConnectionTask != null) {		
			return;
		}
		
		// The token is checked before the progress indicator appears, so the not-logged-in path
		// leaves no indicator showing.
		if (UserEnv.getToken(getActivity().getBaseContext()) == null || 
			UserEnv.getToken(getActivity().getBaseContext()).isEmpty()) {
			Utility.showErrorMessage(getActivity(), "Error", "Not loggedin");
			return;
		}
		
		((IShowProgres)getActivity()).showProgress("loading");
		// A promotion row is looked up by promotion id and date, not by transaction id.
		m_ConnectionTask = new DataConnection(this, getActivity(), 
				new GetPromotionTransactionsDetailsRequestDA( 
					UserEnv.getToken(getActivity().getBaseContext()), m_promotionId, m_date), 
					new GetPromotionTransactionsDetailsResponseDA()); 
			
		// No callback follows a failed start, so the indicator is hidden and the task cleared
		// here; the user only sees the missing data, and the failure goes to the log.
		if (!m_ConnectionTask.processRequest()) {		
			((IShowProgres)getActivity()).showProgress(null);
			m_ConnectionTask = null;
			Log.e("QUAVATIA", "Failed to get transactions history");
			return;
		}
	}
	
	private void reloadCreditCardDetailsView() {
		if (m_ConnectionTask != null) {		
			return;
		}
		
		if (UserEnv.getToken(getActivity().getBaseContext()) == null || 
			UserEnv.getToken(getActivity().getBaseContext()).isEmpty()) {
			Utility.showErrorMessage(getActivity(), "Error", "Not loggedin");
			return;
		}
		
		((IShowProgres)getActivity()).showProgress("loading");
		// A credit-card row is looked up by transaction id alone.
		m_ConnectionTask = new DataConnection(this, getActivity(), 
				new GetCreditCardTransactionsDetailsRequestDA( 
					UserEnv.getToken(getActivity().getBaseContext()), m_transactionId), 
					new GetCreditCardTransactionsDetailsResponseDA()); 
			
		if (!m_ConnectionTask.processRequest()) {		
			((IShowProgres)getActivity()).showProgress(null);
			m_ConnectionTask = null;
			Log.e("QUAVATIA", "Failed to get transactions history");
			return;
		}
	}	
	

	/**
	 * The code here only ever makes rows visible and never hides them; a field that is null or
	 * empty leaves its row as the layout defines it.
	 */
	private void populatePromotionDetailsView(TransactionDetails transactionDetails) {		
		if (transactionDetails == null)
			return;
		
		if (Utility.isNotNulOrEmpty(transactionDetails.Date)) {
			((TextView)getView().findViewById(R.id.tv01)).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.tv01)).setText(
				Html.fromHtml(String.format("<b>Date:</b> %s", transactionDetails.Date)));
		}

		if (Utility.isNotNulOrEmpty(transactionDetails.Type)) {
			((TextView)getView().findViewById(R.id.tv02)).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.tv02)).setText(
				Html.fromHtml(String.format("<b>Type:</b> %s", 
					transactionDetails.getTypeDescription())));
		}	
		
		// NumberFormat with Locale.US turns "12.5" into "$12.50"; an Amount that does not parse
		// stays 0 and shows "$0.00".
		NumberFormat money = NumberFormat.getCurrencyInstance(Locale.US);
		if (Utility.isNotNulOrEmpty(transactionDetails.Amount)) {
			float fAmout = 0;
			try {
				fAmout = Float.parseFloat(transactionDetails.Amount);
			} 
			catch (Exception e) {
			}
			((TextView)getView().findViewById(R.id.tv03)).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.tv03)).setText(
				Html.fromHtml(String.format("<b>Amount:</b> %s", money.format(fAmout))));
		}		
		
		if (Utility.isNotNulOrEmpty(transactionDetails.Pushes)) {			
			((TextView)getView().findViewById(R.id.tv04)).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.tv04)).setText(
				Html.fromHtml(String.format("<b>Pushes:</b> %s", transactionDetails.Pushes)));
		}		
		
		if (Utility.isNotNulOrEmpty(transactionDetails.RatePerPush)) {	
			// "0.3" becomes "$0.30 per push"; a value that does not parse keeps the "$0.00 per
			// push" default.
			String sRate = "$0.00 per push";
			try {
				sRate = String.format("$%.02f per push", Float.parseFloat(transactionDetails.RatePerPush));
			}
			catch (Exception e) {
			}
			
			((TextView)getView().findViewById(R.id.tv05)).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.tv05)).setText(
				Html.fromHtml(String.format("<b>Rate:</b> %s", sRate)));
		}	
		
		if (Utility.isNotNulOrEmpty(transactionDetails.FlatFee)) {	
			// A negative or unparsable fee shows "N/A"; "5" shows "$5.00 flat".
			String sFlatFee = "N/A";
			try {
				float value = Float.parseFloat(transactionDetails.FlatFee);
				if (value >= 0) 
					sFlatFee = String.format("$%.02f flat", value);
			}
			catch (Exception e) {
			}
			
			((TextView)getView().findViewById(R.id.tv06)).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.tv06)).setText(
				Html.fromHtml(String.format("<b>Flat Fee:</b> %s", sFlatFee)));
		}	

		// Both fields are required, and Description comes first: Description "Summer" with name
		// "Sale" gives "Promotion Summer: Sale".
		if (Utility.isNotNulOrEmpty(transactionDetails.PromotionName) && 
			Utility.isNotNulOrEmpty(transactionDetails.Description)) {	
			((TextView)getView().findViewById(R.id.tv08)).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.tv08)).setText(
				Html.fromHtml(String.format("<b>Promotion %s:</b> %s", 
					transactionDetails.Description, transactionDetails.PromotionName)));
		}			
	}	
	
	/**
	 * Shares tv01–tv03 and tv08 with the promotion view, but tv04 here holds the confirmation
	 * number instead of the push count.
	 */
	private void populatCreditCardDetailsView(TransactionDetails transactionDetails) {		
		if (transactionDetails == null)
			return;
		
		if (Utility.isNotNulOrEmpty(transactionDetails.Date)) {
			((TextView)getView().findViewById(R.id.tv01)).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.tv01)).setText(
				Html.fromHtml(String.format("<b>Date:</b> %s", transactionDetails.Date)));
		}
		
		if (Utility.isNotNulOrEmpty(transactionDetails.Type)) {
			((TextView)getView().findViewById(R.id.tv02)).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.tv02)).setText(
				Html.fromHtml(String.format("<b>Type:</b> %s", 
					transactionDetails.getTypeDescription())));
		}	
		
		if (Utility.isNotNulOrEmpty(transactionDetails.Amount)) { 
			// Unlike the promotion view, this uses String.format with the default locale, so the
			// decimal separator follows the device locale; an unparsable Amount shows "$0.00".
			String sAmout = "$0.00";
			try {
				sAmout = String.format("$%.02f", 
					Float.parseFloat(transactionDetails.Amount));
			}
			catch (Exception e) {
			}
			((TextView)getView().findViewById(R.id.tv03)).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.tv03)).setText(
				Html.fromHtml(String.format("<b>Amount:</b> %s", sAmout)));
		}		
		
		if (Utility.isNotNulOrEmpty(transactionDetails.ConfirmationNo)) {		
			((TextView)getView().findViewById(R.id.tv04)).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.tv04)).setText(
				Html.fromHtml(String.format("<b>Confirmation No:</b> %s", 
					transactionDetails.ConfirmationNo)));			
		}
		
		if (Utility.isNotNulOrEmpty(transactionDetails.PromotionName) && 
			Utility.isNotNulOrEmpty(transactionDetails.Description)) {	
			((TextView)getView().findViewById(R.id.tv08)).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.tv08)).setText(
				Html.fromHtml(String.format("<b>Promotion %s:</b> %s", 
					transactionDetails.Description, transactionDetails.PromotionName)));
		}		
	}	

	@Override
	public void doAfterUpdate(ResponseDA response, boolean updateSuccess) {
		if (getActivity() != null) {
			// The task is cleared before the error check, so a failed request does not block the
			// next onStart.
			m_ConnectionTask = null;
			((IShowProgres)getActivity()).showProgress(null);
			if (!updateSuccess || response == null || response.Success == false) {
				String sMessage = ((response != null) && (response.Message != null) && (!response.Message.isEmpty())) ? 
					" with error message : " + response.Message : getString(R.string.network_unexpected_error);
				// Unlike the settings screen, no prefix is added, so a server message "Not found"
				// shows as " with error message : Not found".
				Utility.showErrorMessage(getActivity(), "Error", sMessage);
				return;
			}
			// The cast follows m_transactionType, which also chose the request in onStart, so the
			// reply class matches the request that was sent.
			if (m_transactionType == TransactionDetails.TransactionType.CreditCard) {
				populatCreditCardDetailsView(((GetCreditCardTransactionsDetailsResponseDA)response).TransactionDetails);
			}
			else if (m_transactionType == TransactionDetails.TransactionType.Promotion) {
				populatePromotionDetailsView(((GetPromotionTransactionsDetailsResponseDA)response).TransactionDetails);
			}
		}
	} 	
}
