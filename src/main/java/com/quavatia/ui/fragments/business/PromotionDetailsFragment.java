/*
 * Shows one promotion's details and sends three kinds of server request for it: reload details,
 * stop and delete. onCreateView binds the six action buttons to the host activity as their click
 * listener, and reads the promotion id and a screen mode from the activity's intent. onStart then
 * requests the details, and doAfterUpdate fills the views from the reply. All three requests share
 * one DataConnection slot, which also acts as a busy flag, and m_operationType, which tells
 * doAfterUpdate how to read the response. The host activity must implement both
 * View.OnClickListener and IShowProgres, because the fragment casts getActivity() to each.
 */
package com.quavatia.ui.fragments.business;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.ImageUitils;
import com.quavatia.common.Utility;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.business.PromotionDeleteRequestDA;
import com.quavatia.da.business.PromotionDeleteResponseDA;
import com.quavatia.da.business.PromotionGetDetailsRequestDA;
import com.quavatia.da.business.PromotionGetDetailsResponseDA;
import com.quavatia.da.business.PromotionStopRequestDA;
import com.quavatia.da.business.PromotionStopResponseDA;
import com.quavatia.dataelements.PromotionDetails;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;

public class PromotionDetailsFragment extends Fragment
		implements DataConnection.AfterUpdateFinishedCallBack {
	/**
	 * Decides which buttons populateDetailsView shows. It is set once from the intent in
	 * onCreateView and stays kScreenDetails if no known mode is given.
	 */
	private enum ScreenType {
		kScreenDeleteConfirm,
		kScreenStopConfirm,
		kScreenDetails
	}
	/**
	 * Records which request is in flight, so doAfterUpdate knows how to cast the response and what
	 * to do with it. Each request method sets it right after building the DataConnection and
	 * before calling processRequest.
	 */
	private enum OperationType {
		kDeleteConfirm,
		kStopConfirm,
		kReloadDetails
	}
	
	private Button m_btnPromotionStop;
	private Button m_btnPromotionAddTime;
	private Button m_btnPromotionAddBudget;
	private Button m_btnPromotionRenew;
	private Button m_btnPromotionEdit;
	private Button m_btnPromotionDelete;
	
	/**
	 * The last promotion received from a successful reload. It may be null before the first reply,
	 * or if the reply carried none.
	 */
	private PromotionDetails m_promotionDetails;
	
	private ScreenType m_screenType = ScreenType.kScreenDetails;
	private OperationType m_operationType = OperationType.kReloadDetails;
	
	/**
	 * Non-null while a request is pending. Every request method does nothing while it is set, so a
	 * second tap during a request is dropped, not queued. It is cleared in doAfterUpdate, or when
	 * processRequest returns false.
	 */
	private DataConnection m_ConnectionTask = null;
	/**
	 * Stays 0 when the intent has no PROMOTION_ID extra, because that is the default passed to
	 * getLongExtra.
	 */
	private long m_promotionId = 0;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View rootView = inflater.inflate(R.layout.business_promotion_details_fragment, container, false);
    	
    	
    	m_btnPromotionStop = (Button) rootView.findViewById(R.id.btnPromotionStop);
    	// Clicks go to the activity, not to the fragment. If the activity does not implement
    	// View.OnClickListener, this cast throws ClassCastException.
    	m_btnPromotionStop.setOnClickListener((View.OnClickListener)getActivity());
    	
    	m_btnPromotionAddTime = (Button) rootView.findViewById(R.id.btnPromotionAddTime);
    	m_btnPromotionAddTime.setOnClickListener((View.OnClickListener)getActivity());
    	
    	m_btnPromotionAddBudget = (Button) rootView.findViewById(R.id.btnPromotionAddBudget);
    	m_btnPromotionAddBudget.setOnClickListener((View.OnClickListener)getActivity());
    	
    	m_btnPromotionRenew = (Button) rootView.findViewById(R.id.btnPromotionRenew);
    	m_btnPromotionRenew.setOnClickListener((View.OnClickListener)getActivity());
    	
    	m_btnPromotionEdit = (Button) rootView.findViewById(R.id.btnPromotionEdit);
    	m_btnPromotionEdit.setOnClickListener((View.OnClickListener)getActivity());
    	
    	m_btnPromotionDelete = (Button) rootView.findViewById(R.id.btnPromotionDelete);
    	m_btnPromotionDelete.setOnClickListener((View.OnClickListener)getActivity());
    	
    	
    	
    	if (getActivity().getIntent() != null) {
    		m_promotionId = getActivity().getIntent().getLongExtra("PROMOTION_ID", 0);
    		String promotionsDetails = Utility.GetString(getActivity().getIntent().getStringExtra("PROMOTION_DETAILS_TYPE"), "PROMOTION_DETAILS_DETAILS");
    		// The comparison ignores case. A value that matches none of the three modes leaves
    		// m_screenType at its default, kScreenDetails.
    		if(promotionsDetails.equalsIgnoreCase("PROMOTION_DETAILS_DETAILS")) {
    			m_screenType = ScreenType.kScreenDetails;
    		} else if(promotionsDetails.equalsIgnoreCase("PROMOTION_DETAILS_DELETE_CONFIRM")) {
    			m_screenType = ScreenType.kScreenDeleteConfirm;
    		} else if(promotionsDetails.equalsIgnoreCase("PROMOTION_DETAILS_STOP_CONFIRM")) {
    			m_screenType = ScreenType.kScreenStopConfirm;
    		}
    	}
    	
    	return rootView;
    }
    
    
    @Override
    public void onStart() {
    	super.onStart();
    	// Reloads each time the fragment starts, so coming back to the screen refreshes it. The
    	// call is skipped if a request is still pending.
    	reloadPromotionDetailsView();
    }
    
    private void reloadPromotionDetailsView() {
    	if(m_ConnectionTask == null) {
    		// The token is checked before the spinner is shown, so no spinner is left on screen
    		// when the user is not logged in.
    		if(UserEnv.getToken(getActivity().getBaseContext()) == null || UserEnv.getToken(getActivity().getBaseContext()).isEmpty()) {
    			Utility.showErrorMessage(getActivity(), "Error", "Not loggedin");
    			return;
    		}
    		((IShowProgres)getActivity()).showProgress("loading");
    		// Passing this fragment as the callback is what routes the reply to doAfterUpdate.
    		m_ConnectionTask = new DataConnection(this, getActivity(), new PromotionGetDetailsRequestDA(UserEnv.getToken(getActivity().getBaseContext()), m_promotionId), new PromotionGetDetailsResponseDA());
    		m_operationType = OperationType.kReloadDetails;
    		// A false result means the request was not started. The spinner is hidden and the slot
    		// is cleared, so a later call can try again.
    		if (!m_ConnectionTask.processRequest()) {
    			((IShowProgres)getActivity()).showProgress(null);
    			m_ConnectionTask = null;
    			Log.e("QUAVATIA", "Failed to get transactions history");
    		}
    	}
    }
    
    /**
     * Stores the promotion even when it is null, but changes views only for a non-null one. It
     * calls getView(), so it must run after onCreateView has built the layout.
     */
    private void populateDetailsView(PromotionDetails promotion) {
		m_promotionDetails = promotion;
		if(promotion != null) {
			if(m_screenType == ScreenType.kScreenDetails) {
				configureDetailsButtons(promotion);
			} else if(m_screenType == ScreenType.kScreenStopConfirm) {
				configureStopButtons(promotion);
			} else if(m_screenType == ScreenType.kScreenDeleteConfirm) {
				configureDeleteButtons(promotion);
			}
			
			// Joins the category names with newlines, so ["Food","Bars"] becomes "Food\nBars". An
			// empty list gives empty text.
			String promotionCategoriesText = "";
			for(String cat : promotion.CategoriesNames) {
				if(promotionCategoriesText.length() > 0) promotionCategoriesText += "\n";
				promotionCategoriesText += cat;
			}
			
			((TextView)getView().findViewById(R.id.contPromotionCategories)).setText(promotionCategoriesText);
			((TextView)getView().findViewById(R.id.txtPromCategories)).setText(String.format("$%.02f/flat and $%.02f/push", promotion.FixedBaseCost, promotion.PerPushBaseCost));
			
			// Only the first flag that is set adds a suffix, and city is checked before state and
			// zip. A radius "R" with both the city and state flags set shows "R (Outside of
			// City)".
			String proximityText = promotion.ProximityRadius;
			if(promotion.RegisteredOutsideOfCity) {
				proximityText += " (Outside of City)";
			} else if(promotion.RegisteredOutsideOfState) {
				proximityText += " (Outside of State)";
			} else if(promotion.RegisteredOutsideOfZip) {
				proximityText += " (Outside of Zip)";
			}
			((TextView)getView().findViewById(R.id.contPromotionRadius)).setText(proximityText);
			
			{
				// The outside cost is added only when IsOutsideSelected is true. For example, a
				// fixed proximity cost of 2.00 plus an outside cost of 1.50 shows "$3.50/flat".
				float fixedCost = promotion.FixedProximityCost;
				float perPushCost = promotion.PerPushProximityCost;
				if(promotion.IsOutsideSelected) {
					fixedCost += promotion.FixedOutsideCost;
					perPushCost += promotion.PerPushOutsideCost;
				}
				((TextView)getView().findViewById(R.id.txtProximityRadius)).setText(String.format("$%.02f/flat and $%.02f/push", fixedCost, perPushCost));
			}
			
			((TextView)getView().findViewById(R.id.contPromotionTiming)).setText(promotion.Timing);
			((TextView)getView().findViewById(R.id.txtPromTiming)).setText(String.format("$%.02f/flat and $%.02f/push", promotion.FixedTimingCost, promotion.PerPushTimingCost));
			
			((TextView)getView().findViewById(R.id.txtPromBudget)).setText(Utility.normalizePriceFloat("", promotion.Budget, ""));
			((TextView)getView().findViewById(R.id.txtPromMaxPushes)).setText(String.format("%d", promotion.getMaxPushes()));
			
			// Spent shows for active or finished promotions, unused only for finished ones, and
			// left money and check-ins only for active ones. Any other status, such as pending,
			// hides all four groups.
			if(promotion.PromotionStatus == PromotionDetails.PromotionStatuses.kActive || promotion.PromotionStatus == PromotionDetails.PromotionStatuses.kFinished) {
    			getView().findViewById(R.id.txtPromSpentGroup).setVisibility(View.VISIBLE);
    			((TextView)getView().findViewById(R.id.txtPromSpent)).setText(String.format("$%.02f (%d pushes)", promotion.SpentMoney, promotion.SpentPushes));
    		} else {
    			getView().findViewById(R.id.txtPromSpentGroup).setVisibility(View.GONE);
    		}
			
			if(promotion.PromotionStatus == PromotionDetails.PromotionStatuses.kFinished) {
    			getView().findViewById(R.id.txtPromUnusedGroup).setVisibility(View.VISIBLE);
    			((TextView)getView().findViewById(R.id.txtPromUnused)).setText(String.format("$%.02f (%d pushes)", promotion.UnusedMoney, promotion.UnusedPushes));
    		} else {
    			getView().findViewById(R.id.txtPromUnusedGroup).setVisibility(View.GONE);
    		}
			
			if(promotion.PromotionStatus == PromotionDetails.PromotionStatuses.kActive) {
    			getView().findViewById(R.id.txtPromLeftGroup).setVisibility(View.VISIBLE);
    			((TextView)getView().findViewById(R.id.txtPromLeft)).setText(String.format("$%.02f (%d pushes)", promotion.LeftMoney, promotion.LeftPushes));
    		} else {
    			getView().findViewById(R.id.txtPromLeftGroup).setVisibility(View.GONE);
    		}
			
			if(promotion.PromotionStatus == PromotionDetails.PromotionStatuses.kActive) {
				getView().findViewById(R.id.txtPromCheckinsGroup).setVisibility(View.VISIBLE);
				((TextView)getView().findViewById(R.id.txtPromCheckins)).setText(promotion.CheckIns);
			} else {
				getView().findViewById(R.id.txtPromCheckinsGroup).setVisibility(View.GONE);
			}

			((TextView)getView().findViewById(R.id.txtPromName)).setText(promotion.Name);
			((TextView)getView().findViewById(R.id.txtPromDescription)).setText(promotion.PromotionText);
			((TextView)getView().findViewById(R.id.tvStatus)).setText(promotion.getStatusText());
			{
				ImageUitils.loadPromotionPicture((ImageView)getView().findViewById(R.id.imgPromotion), UserEnv.getToken(getActivity().getBaseContext()), promotion.PromotionId);
			}
			
			// A negative number means there is no billing reference. The text is cleared so a
			// value from an earlier fill does not stay on screen.
			if(promotion.PromotionNumber >= 0) {
				((TextView)getView().findViewById(R.id.tvTransactionInfo)).setText("Billing ref: Promotion " + promotion.PromotionNumber);
			} else {
				((TextView)getView().findViewById(R.id.tvTransactionInfo)).setText("");
			}
			
    	}	
	}


	/**
	 * Hides all six action buttons, so the delete-confirmation screen shows only the details.
	 */
	private void configureDeleteButtons(PromotionDetails promotion) {
		m_btnPromotionStop.setVisibility(View.GONE);
		m_btnPromotionAddTime.setVisibility(View.GONE);
		m_btnPromotionAddBudget.setVisibility(View.GONE);
		m_btnPromotionRenew.setVisibility(View.GONE);
		m_btnPromotionEdit.setVisibility(View.GONE);
		m_btnPromotionDelete.setVisibility(View.GONE);
	}


	/**
	 * Hides all six action buttons, so the stop-confirmation screen shows only the details.
	 */
	private void configureStopButtons(PromotionDetails promotion) {
		m_btnPromotionStop.setVisibility(View.GONE);
		m_btnPromotionAddTime.setVisibility(View.GONE);
		m_btnPromotionAddBudget.setVisibility(View.GONE);
		m_btnPromotionRenew.setVisibility(View.GONE);
		m_btnPromotionEdit.setVisibility(View.GONE);
		m_btnPromotionDelete.setVisibility(View.GONE);
	}


	/**
	 * Maps status to buttons. Finished shows renew, add time and add budget. Active shows add
	 * time, add budget and stop. Pending shows edit and delete. Any other status hides all six.
	 */
	private void configureDetailsButtons(PromotionDetails promotion) {
		m_btnPromotionRenew.setVisibility(promotion.PromotionStatus == PromotionDetails.PromotionStatuses.kFinished ? View.VISIBLE : View.GONE);
		m_btnPromotionAddTime.setVisibility(promotion.PromotionStatus == PromotionDetails.PromotionStatuses.kFinished || promotion.PromotionStatus == PromotionDetails.PromotionStatuses.kActive ? View.VISIBLE : View.GONE);
		m_btnPromotionAddBudget.setVisibility(promotion.PromotionStatus == PromotionDetails.PromotionStatuses.kFinished || promotion.PromotionStatus == PromotionDetails.PromotionStatuses.kActive ? View.VISIBLE : View.GONE);
		m_btnPromotionEdit.setVisibility(promotion.PromotionStatus == PromotionDetails.PromotionStatuses.kPending ? View.VISIBLE : View.GONE);
		m_btnPromotionDelete.setVisibility(promotion.PromotionStatus == PromotionDetails.PromotionStatuses.kPending ? View.VISIBLE : View.GONE);
		m_btnPromotionStop.setVisibility(promotion.PromotionStatus == PromotionDetails.PromotionStatuses.kActive ? View.VISIBLE : View.GONE);
	}


	@Override
	public void doAfterUpdate(final ResponseDA response, boolean updateSuccess) {
		// Update UI if action succeed or failed.
		// The activity may already be gone when this callback arrives.
		if(getActivity() != null) {
			// The slot is cleared before the reply is handled, so the user can start another
			// request once this one returns.
			m_ConnectionTask = null;
			((IShowProgres)getActivity()).showProgress(null);
			// Check if request has been posted successfully
	    	if(updateSuccess && response != null && response.Success){
	    		if(m_operationType == OperationType.kReloadDetails) {
	    			// This cast relies on m_operationType matching the request that was sent.
	    			// kReloadDetails is set only in reloadPromotionDetailsView, together with a
	    			// PromotionGetDetailsResponseDA.
	    			populateDetailsView(((PromotionGetDetailsResponseDA)response).PromotionDetails);
	    		} else if(m_operationType == OperationType.kStopConfirm) {
	    			// The dialog cannot be cancelled, so the user must tap Ok. That tap finishes
	    			// the activity and closes the screen of the stopped promotion.
	    			new AlertDialog.Builder(getActivity())
		    		.setMessage("Promotion stopped")
		    		.setCancelable(false)
		    		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id) {
		    				getActivity().finish();
		    				dialog.cancel();
		    			}
		    		})
		    		.show();
	    		} else if(m_operationType == OperationType.kDeleteConfirm) {
	    			// Works the same way as the stop dialog: a forced Ok that closes the activity
	    			// once the promotion is gone.
	    			new AlertDialog.Builder(getActivity())
		    		.setMessage("Promotion Deleted")
		    		.setCancelable(false)
		    		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id) {
		    				getActivity().finish();
		    				dialog.cancel();
		    			}
		    		})
		    		.show();
	    		}
	    	} else {
	    		// Covers both a failed transport and a reply with Success false. A non-empty
	    		// server message is shown after the " with error message : " prefix; otherwise the
	    		// network_unexpected_error string resource is shown.
	    		String errorMessage = response != null && response.Message != null && !response.Message.isEmpty() ?
    					" with error message : " + response.Message :
    					getString(R.string.network_unexpected_error);
	    		Utility.showErrorMessage(getActivity(), "Error", errorMessage);
			}
		}
	}
	
	/**
	 * Public, so the activity can start a delete. It uses the same guard, token check and spinner
	 * as the reload. It sets kDeleteConfirm so doAfterUpdate shows the "Promotion Deleted" dialog.
	 */
	public void deletePromotion() {
		if(m_ConnectionTask == null) {
    		if(UserEnv.getToken(getActivity().getBaseContext()) == null || UserEnv.getToken(getActivity().getBaseContext()).isEmpty()) {
    			Utility.showErrorMessage(getActivity(), "Error", "Not loggedin");
    			return;
    		}
    		((IShowProgres)getActivity()).showProgress("loading");
    		m_ConnectionTask = new DataConnection(this, getActivity(), new PromotionDeleteRequestDA(UserEnv.getToken(getActivity().getBaseContext()), m_promotionId), new PromotionDeleteResponseDA());
    		m_operationType = OperationType.kDeleteConfirm;
    		if (!m_ConnectionTask.processRequest())
    		{
    			((IShowProgres)getActivity()).showProgress(null);
    			m_ConnectionTask = null;
    			Log.e("QUAVATIA", "Failed to delete promotion");
    		}
		}
	}

	/**
	 * Public counterpart for stopping a promotion, with the same guard and token check. It sets
	 * kStopConfirm so a successful reply shows "Promotion stopped" and closes the screen.
	 */
	public void stopPromotion() {
		if(m_ConnectionTask == null) {
    		if(UserEnv.getToken(getActivity().getBaseContext()) == null || UserEnv.getToken(getActivity().getBaseContext()).isEmpty()) {
    			Utility.showErrorMessage(getActivity(), "Error", "Not loggedin");
    			return;
    		}
    		((IShowProgres)getActivity()).showProgress("loading");
    		m_ConnectionTask = new DataConnection(this, getActivity(), new PromotionStopRequestDA(UserEnv.getToken(getActivity().getBaseContext()), m_promotionId), new PromotionStopResponseDA());
    		m_operationType = OperationType.kStopConfirm;
    		if (!m_ConnectionTask.processRequest())
    		{
    			((IShowProgres)getActivity()).showProgress(null);
    			m_ConnectionTask = null;
    			Log.e("QUAVATIA", "Failed to stop promotion");
    		}
		}
	}

	/**
	 * Returns null until a reload has succeeded with a non-null promotion.
	 */
	public PromotionDetails getPromotionDetails() {
		return m_promotionDetails;
	}
}
