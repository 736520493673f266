/*
 * Loads the signed-in business's promotions from the server and shows them in a list whose delete
 * icons open a confirmation screen. Each start of the fragment calls reloadPromotionsList, which
 * sends a get-all request through DataConnection using the stored token. Only one request runs at
 * a time: m_ConnectionTask stays set until doAfterUpdate clears it. doAfterUpdate stores the
 * returned list in AppController.PromotionsList and rebuilds the adapter from it on the UI thread.
 * The host activity must implement IShowProgres and AdapterView.OnItemClickListener, because both
 * casts are made without checks.
 */
package com.quavatia.ui.fragments.business;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavatia.R;
import com.quavatia.common.AppController;
import com.quavatia.common.Utility;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.business.PromotionGetAllRequestDA;
import com.quavatia.da.business.PromotionGetAllResponseDA;
import com.quavatia.dataelements.PromotionInfo;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.adapters.BusinessPromotionsListAdapter;
import com.quavatia.ui.business.PromotionDetailsActivity;

public class PromotionsListFragment extends Fragment implements DataConnection.AfterUpdateFinishedCallBack, View.OnClickListener
{
	/**
	 * Public flag that is reset to false on view creation, on start and on a delete click; nothing
	 * in this class sets it true.
	 */
	public boolean BackPressed = false;
	private BusinessPromotionsListAdapter m_promotionsListAdapter;
	/**
	 * Non-null while a request is in flight, so further reloads are ignored until the result
	 * arrives or the send fails.
	 */
	private DataConnection m_ConnectionTask = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.business_promotions_list_fragment, container, false);
		BackPressed = false;

		return view;
	}

	@Override
	public void onStart()
	{
		BackPressed = false;

		super.onStart();
		// Reloading on every start means returning from PromotionDetailsActivity, for example
		// after a delete, fetches the list again.
		reloadPromotionsList();
	}

	public void reloadPromotionsList()
	{
		if (m_ConnectionTask == null)
		{
			// A null or empty token shows an error and sends nothing; m_ConnectionTask stays null,
			// so a later call can try again.
			if ((UserEnv.getToken(getActivity().getBaseContext()) == null)
				|| UserEnv.getToken(getActivity().getBaseContext()).isEmpty())
			{
				Utility.showErrorMessage(getActivity(), "Error", "Not loggedin");
				return;
			}
			
			// Execute the request
			((IShowProgres) getActivity()).showProgress("loading");
			m_ConnectionTask = new DataConnection(this, getActivity(), new PromotionGetAllRequestDA(UserEnv.getToken(getActivity().getBaseContext())),
				new PromotionGetAllResponseDA());
			
			// If the request cannot be started, the spinner is hidden and the task is cleared so
			// the next reload is not blocked.
			if (!m_ConnectionTask.processRequest())
			{
				((IShowProgres) getActivity()).showProgress(null);
				m_ConnectionTask = null;
				Log.e("QUAVATIA", "Failed to get nearby locations");
				
				Utility.showErrorMessage(getActivity(), "Error", "Failed to get promotions");
			}
		}
	}

	@Override
	public void doAfterUpdate(ResponseDA response, boolean updateSuccess)
	{
		if (getActivity() != null)
		{
			// Cleared first so that a failed response still lets the next reload run.
			m_ConnectionTask = null;
			((IShowProgres) getActivity()).showProgress(null);
			
			if (updateSuccess && (response != null) && response.Success)
			{
				PromotionGetAllResponseDA promotionResponse = (PromotionGetAllResponseDA) response;

				// The global list is updated even when the view is already gone, so the data stays
				// available to other code.
				AppController.PromotionsList = promotionResponse.PromotionsList;
				if (getView() == null)
				{
					return;
				}
				// Reload the promotions list
				m_promotionsListAdapter = new BusinessPromotionsListAdapter(this);
				
				ListView listView = (ListView) getView().findViewById(R.id.listView);
				listView.setAdapter(m_promotionsListAdapter);
				listView.setOnItemClickListener((AdapterView.OnItemClickListener) getActivity());

				
				// The adapter's data is cleared and refilled from the global list; a null or empty
				// list leaves the list view empty.
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						m_promotionsListAdapter.data.clear();
						
						if ((AppController.PromotionsList != null) && (AppController.PromotionsList.size() > 0))
						{
							m_promotionsListAdapter.data.addAll(AppController.PromotionsList);
						}
						m_promotionsListAdapter.notifyDataSetChanged();
					}
				});
			}
			else
			{
				// With a message "expired" the text reads " with error message : expired"; with no
				// response or an empty message, the generic network error string is used.
				String s = (response != null && response.Message != null && !response.Message.isEmpty()) ? (" with error message : " + response.Message) : getString(R.string.network_unexpected_error);
				Utility.showErrorMessage(getActivity(), "Error", s);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Only the delete icon carrying a PromotionInfo tag reacts; other clicks routed here are
		// ignored.
		if ((v.getId() == R.id.icon_delete_promotion) && (v.getTag() != null) && (v.getTag() instanceof PromotionInfo))
		{
			// Delete selected
			BackPressed = false;
			PromotionInfo promotion = (PromotionInfo)v.getTag();
			
			// Start the details activity
			Intent details = new Intent(getActivity().
					getBaseContext(), PromotionDetailsActivity.class);
			
			// The details activity receives the promotion id and a type string that asks it to
			// show the delete confirmation.
			details.putExtra("PROMOTION_ID", promotion.PromotionId);
			details.putExtra("PROMOTION_DETAILS_TYPE", "PROMOTION_DETAILS_DELETE_CONFIRM");
			startActivity(details);
		}
		
	}
}
