/*
 * Lets the user view, add and remove the categories linked to their profile. On each start it
 * fetches the full category catalogue and, once that arrives, the user's selected categories. Each
 * selected category is then swapped for its catalogue entry and given a path built from its parent
 * chain before it is listed. Add opens ProfileCategoriesActivity with the current ids, and a
 * successful result reloads the selection. Remove sends the unticked categories as the new
 * selection, then reloads it. A single DataConnection and m_operationType together track the one
 * request in flight and tell doAfterUpdate how to read its response.
 */
package com.quavatia.ui.fragments.user;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quavatia.R;
import com.quavatia.common.Config;
import com.quavatia.common.Utility;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.ProfileCategoriesGetAllRequestDA;
import com.quavatia.da.ProfileCategoriesGetAllResponseDA;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.user.GetSelectedCategoriesRequestDA;
import com.quavatia.da.user.GetSelectedCategoriesResponseDA;
import com.quavatia.da.user.SetCategoriesRequestDA;
import com.quavatia.da.user.SetCategoriesResponseDA;
import com.quavatia.dataelements.Category;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.ProfileCategoriesActivity;
import com.quavatia.ui.adapters.ProfileCategoryItemListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFragment extends Fragment implements DataConnection.AfterUpdateFinishedCallBack, View.OnClickListener {
	
	/**
	 * Indicates last executed server side operation 
	 */
	private enum OperationType {
		/**
		 * Idle; this is set whenever no request is pending.
		 */
		kOperationNone,
		kOperationGetUserCategories,
		/**
		 * Used for every SetCategories request, which replaces the user's whole selection on the
		 * server.
		 */
		kOperationRemoveUserCategories,
		kOperationGetAllCategories
	};

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
        View v = inflater.inflate(R.layout.profile_add_categories_fragment, container, false);
        v.findViewById(R.id.btnAddCategory).setOnClickListener(this);
        v.findViewById(R.id.btnRemoveCategory).setOnClickListener(this);
        return v;
    }
	
	@Override
	public void onStart() {
		// Runs on every start, so returning to the fragment reloads both the catalogue and the
		// selection.
		super.onStart();
		// get all profile categories from the server
		getAllProfileCategories();
	}
	
	/**
	 * Use this function to get all profile categories from the server 
	 */
	private void getAllProfileCategories() {
		if (m_ConnectionTask == null) {
			((IShowProgres)getActivity()).showProgress("loading");
			m_ConnectionTask = new DataConnection(this, getActivity(),
					new ProfileCategoriesGetAllRequestDA(), new ProfileCategoriesGetAllResponseDA());
			// The operation is recorded before the request starts, so doAfterUpdate knows how to
			// read the response when it arrives.
			m_operationType = OperationType.kOperationGetAllCategories;
			// If the request cannot start, the spinner, the slot and the operation are all reset
			// so the next call is not blocked.
			if (m_ConnectionTask.processRequest() == false) {
				((IShowProgres)getActivity()).showProgress(null);
				Utility.showErrorMessage(getActivity(), "Error", "Failed to retrieve all profile categories");
				m_ConnectionTask = null;
				m_operationType = OperationType.kOperationNone;
				Log.e("QUAVATIA", "Failed to get all profile categories");
			}
		}
	}
	
	/**
	 * Use this function to get all the profile categories that are associated with the current user from the server
	 */
	private void getSelectedUserProfileCategories() {
		if (m_ConnectionTask == null) {
			((IShowProgres)getActivity()).showProgress("loading");
			m_ConnectionTask = new DataConnection(this, getActivity(),
					new GetSelectedCategoriesRequestDA(UserEnv.getToken(getActivity().getBaseContext())), new GetSelectedCategoriesResponseDA());
			m_operationType = OperationType.kOperationGetUserCategories;
			if (m_ConnectionTask.processRequest() == false) {
				((IShowProgres)getActivity()).showProgress(null);
				Utility.showErrorMessage(getActivity(), "Error", "Failed to retrieve categories");
				m_ConnectionTask = null;
				m_operationType = OperationType.kOperationNone;
				Log.e("QUAVATIA", "Failed to get user selected categories");
			}
		}
	}
	
	/**
	 * This function is designed to update the user selected profile categories which is associated with the 
	 * current user profile on the server side
	 * @param updateCategoriesList: a list of all categories that are associated with the current user profile 
	 */
	private void updateUserSelectedProfileCategories(List<Category> updateCategoriesList) {
		// Ignored while another request is pending, so a Remove tap during a load does nothing.
		if (m_ConnectionTask == null) {
			((IShowProgres)getActivity()).showProgress("loading");
			m_ConnectionTask = new DataConnection(this, getActivity(),
					new SetCategoriesRequestDA(UserEnv.getToken(getActivity().getBaseContext()), updateCategoriesList), new SetCategoriesResponseDA());
			m_operationType = OperationType.kOperationRemoveUserCategories;
			if (m_ConnectionTask.processRequest() == false) {
				((IShowProgres)getActivity()).showProgress(null);
				Utility.showErrorMessage(getActivity(), "Error", "Failed to retrieve all profile categories");
				m_ConnectionTask = null;
				m_operationType = OperationType.kOperationNone;
				Log.e("QUAVATIA", "Failed to get all profile categories");
			}
		}
	}

	@Override
	public void doAfterUpdate(ResponseDA responseDA, boolean result) {
		if (getActivity() != null) {
			// Clearing the slot first lets the chained request below start; otherwise its guard
			// would skip it.
			m_ConnectionTask = null;
			((IShowProgres)getActivity()).showProgress(null);
			if (result == true && responseDA != null && responseDA.Success == true) {
				// The catalogue must arrive before the selection, because
				// showUserProfileCategories looks up names and parents in it; this branch chains
				// the second request.
				if (m_operationType == OperationType.kOperationGetAllCategories) {
					// The cast depends on m_operationType matching the request that was sent.
					m_profileAllCategories = ((ProfileCategoriesGetAllResponseDA)responseDA).Categories;
					getSelectedUserProfileCategories();
				} else
					if (m_operationType == OperationType.kOperationGetUserCategories) {
						showUserProfileCategories((GetSelectedCategoriesResponseDA)responseDA);
					} else
						if (m_operationType == OperationType.kOperationRemoveUserCategories) {
							// After an update, the selection is fetched again so the list shows
							// what the server now holds.
							getSelectedUserProfileCategories();
						}
			}
			else {
				String details = "";
				if (responseDA != null && responseDA.Message != null && !responseDA.Message.isEmpty())
					details = " with error message: " + responseDA.Message;
				else
					details = getString(R.string.network_unexpected_error);
				Utility.showErrorMessage(getActivity(), "Failed to process request", details);
			}
		}
	}
	
	private void showUserProfileCategories(GetSelectedCategoriesResponseDA responseDA) {
		
		// The server's list is kept and changed in place, so later clicks work on these same
		// objects.
		m_userSelectedCategoriesList = responseDA.Categories;
		// replace each user selected category with the matching entry from all profile categories
		int idx = 0;
		// Swapping in the catalogue object gives each entry its Name and ParentId; an id with no
		// catalogue match keeps the server's object.
		for (Category userSelectedCategory : m_userSelectedCategoriesList) {
			for (Category profileCategory : m_profileAllCategories) {
				if (userSelectedCategory.Id == profileCategory.Id)
					m_userSelectedCategoriesList.set(idx, profileCategory);
			}
			idx++;
		}
		// set the categories paths
		for (Category userSelectedCategory : m_userSelectedCategoriesList) {
			// After the swap, the FullPath written here lands on the shared catalogue objects.
			long parentCategoryID = userSelectedCategory.ParentId;
			boolean categoryFound = true;
			userSelectedCategory.FullPath = "";
			// -1 marks a category without a parent
			while (parentCategoryID != -1L && categoryFound == true) {
				categoryFound = false;
				for (Category profileCategory : m_profileAllCategories) {
					if (parentCategoryID == profileCategory.Id) {
						userSelectedCategory.FullPath = profileCategory.Name + "/" + userSelectedCategory.FullPath;
						parentCategoryID = profileCategory.ParentId;
						categoryFound = true;
						break;
					}
				}
			}
		}
		// set-up the user categories list adapter
		this.m_CategoryItemListAdapter = new ProfileCategoryItemListAdapter(getActivity());
		// set-up list view
		ListView listView = (ListView)getView().findViewById(R.id.lvProfileCategories);
		listView.setAdapter(this.m_CategoryItemListAdapter);
		
		// The list contents are filled on the UI thread.
		getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CategoriesFragment.this.m_CategoryItemListAdapter.clear();
            	if (m_userSelectedCategoriesList != null && m_userSelectedCategoriesList.size() > 0) {
			    	for (int i = 0; i < m_userSelectedCategoriesList.size(); i++)
			    		CategoriesFragment.this.m_CategoryItemListAdapter.add(m_userSelectedCategoriesList.get(i));
            	}
            	CategoriesFragment.this.m_CategoryItemListAdapter.notifyDataSetChanged();
            }
        });
	}

	@Override
	public void onClick(View view) {
		// Both buttons do nothing until the user's selection has loaded.
		if (m_userSelectedCategoriesList == null) return;
		if (view.getId() == R.id.btnAddCategory) {
			// show activity with all profile categories - for the user to choose 
			Intent allProfileCategoriesIntent = new Intent(getActivity(), ProfileCategoriesActivity.class);
			// add extra data: what are the categories that the user has already associated with his/hers profile
			StringBuilder selectedCategoriesIDs = new StringBuilder();
			// Builds a comma-separated id list with no trailing comma, for example "3,7,12".
			for (Category category : m_userSelectedCategoriesList) {
				if (selectedCategoriesIDs.length() > 0) selectedCategoriesIDs.append(",");
				selectedCategoriesIDs.append(category.Id);
			}
			allProfileCategoriesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			allProfileCategoriesIntent.putExtra("INVOKED_FROM_USER_SELECTED_CATEGORIES", true);
			allProfileCategoriesIntent.putExtra("USER_PROFILE_SELECTED_CATEGORIES_IDS", selectedCategoriesIDs.toString());
			getActivity().startActivityForResult(allProfileCategoriesIntent, Config.Preferences.ACTIVITY_RESULT_USER_PROFILE_SELCTED_CATEGORIES);
		} else
			if (view.getId() == R.id.btnRemoveCategory) {
				List<Category> updateUserSelectedCategoriesLit = new ArrayList<Category>();
				boolean isSlectedForRemoval = false;
				for (Category userSelectedCategory : this.m_userSelectedCategoriesList) {
					// In this list, IsSelected means marked for removal. Each unmarked category is
					// sent as a new Category carrying only its Id, with IsSelected set to true.
					if (userSelectedCategory.IsSelected == false) {
						Category categoryToKeep = new Category(userSelectedCategory.Id);
						categoryToKeep.IsSelected = true;
						updateUserSelectedCategoriesLit.add(categoryToKeep);
					} else isSlectedForRemoval = true;
				}
				// With nothing marked, no request is sent and the user is asked to select one.
				if (isSlectedForRemoval) {
					// update server side associated user profile categories
					updateUserSelectedProfileCategories(updateUserSelectedCategoriesLit);
				} else {
					Utility.showErrorMessage(getActivity(), "Error", "At least one category must be selected");
				}
			}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result or request code leaves the list as it is.
		if (resultCode == Activity.RESULT_OK && requestCode == Config.Preferences.ACTIVITY_RESULT_USER_PROFILE_SELCTED_CATEGORIES) {
			// show the updated user profile categories
			getSelectedUserProfileCategories();
		}
	}

	
	/**
	 * A new adapter is created each time the selection is shown.
	 */
	private ProfileCategoryItemListAdapter m_CategoryItemListAdapter;
	/**
	 * The one request in flight; null means idle, and every request method checks it first.
	 */
	private DataConnection m_ConnectionTask = null;
	// holds a list of all profile categories that are available for user's selection
	private List<Category> m_profileAllCategories = null;
	// all the categories associated with the current user profile
	private List<Category> m_userSelectedCategoriesList;
	/**
	 * Names the pending request so doAfterUpdate can cast and route its response; it is reset to
	 * kOperationNone when a request fails to start.
	 */
	private OperationType m_operationType = OperationType.kOperationNone;
	
}
