/*
 * Shows and edits the list of categories attached to a business profile. On start it loads the
 * full category catalog from the server; from that callback it then loads the profile and resolves
 * the profile's comma-separated category ids against the catalog, giving each match a path built
 * from its ancestors' names. The list holds catalog categories chosen for the profile plus
 * free-text new categories. Adding hands both lists to the activity's category picker, validate
 * takes the picker's result back, and setValues writes both lists into a BusinessRegistration.
 */
package com.quavatia.ui.fragments.business;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quavatia.R;
import com.quavatia.common.Utility;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.ProfileCategoriesGetAllRequestDA;
import com.quavatia.da.ProfileCategoriesGetAllResponseDA;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.business.GetProfileInfoRequestDA;
import com.quavatia.da.business.GetProfileInfoResponseDA;
import com.quavatia.dataelements.BusinessRegistration;
import com.quavatia.dataelements.Category;
import com.quavatia.interfaces.IFormFragment;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.adapters.ProfileCategoryItemListAdapter;
import com.quavatia.ui.business.EditProfileActivity;
import com.quavatia.ui.fragments.MessageBoxFragment;

import java.util.ArrayList;
import java.util.List;

public class ProfileCategoriesFragment extends  Fragment implements IFormFragment<BusinessRegistration> ,DataConnection.AfterUpdateFinishedCallBack, View.OnTouchListener,View.OnClickListener {
	/**
	 * Non-null while a request is pending; both loaders start only when it is null, so one request
	 * runs at a time, and doAfterUpdate clears it.
	 */
	private DataConnection m_ConnectionTask = null;
	private ProfileCategoryItemListAdapter m_CategoryItemListAdapter;
	/**
	 * Full catalog from the server, used to match selected ids and walk parent links; null until
	 * the first catalog response arrives.
	 */
	private List<Category> m_categoriesList;
	/**
	 * Categories entered by name rather than picked from the catalog; setValues writes back only
	 * the first three.
	 */
	private List<Category> m_newCategoriesList = new ArrayList<Category>();	
	/**
	 * Catalog entries chosen for the profile, kept in catalog order.
	 */
	private List<Category> m_selectedCategoriesList = new ArrayList<Category>();
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout containing the categories UI elements.
        View rootView = inflater
                .inflate(R.layout.profile_add_categories_fragment, container,
                        false);
        rootView.findViewById(R.id.btnAddCategory).setOnClickListener(this);
        rootView.findViewById(R.id.btnRemoveCategory).setOnClickListener(this);
        return rootView;
	}        
			
	/**
	 * Each start drops the new-category list and reloads the catalog, whose response in turn
	 * reloads the profile's selections.
	 */
	@Override
	public void onStart() {
		super.onStart();
    	m_newCategoriesList = new ArrayList<Category>();
		getAllCategories();		
	}	

	/**
	 * Shows a loading indicator and sends the catalog request. If processRequest reports failure,
	 * the indicator is hidden, an error is shown and the task cleared so a later call can retry. A
	 * call while a request is pending does nothing.
	 */
	public void getAllCategories(){
		if (m_ConnectionTask == null) {
    		MessageBoxFragment messageBox = (MessageBoxFragment) getActivity().getFragmentManager().
	   			     findFragmentById(R.id.messageBoxFragment);
	     	messageBox.clearMessage();
	     	((IShowProgres)getActivity()).showProgress("loading");
	     	m_ConnectionTask = new DataConnection(this,
	                    getActivity(),new ProfileCategoriesGetAllRequestDA(),new ProfileCategoriesGetAllResponseDA());
	     	if (!m_ConnectionTask.processRequest()){
	     		messageBox.setErrorMessage("Failed to retrieve categories");
	            ((IShowProgres)getActivity()).showProgress(null);
	     		m_ConnectionTask = null;
	     		Log.e("QUAVATIA","Failed to get all categories");
	     	}	
    	}
	}
	
	/**
	 * Callback for both requests; it does nothing once the fragment has no activity. The task is
	 * cleared before any follow-up, which lets the catalog branch pass the null guard in
	 * getSelectedBusinessProfileCategories and start the profile request.
	 */
	@Override
	public void doAfterUpdate(ResponseDA response, boolean updateSuccess) {
		if (getActivity()!=null){
			Log.e("QUAVATIA","Do after updates started ... ");
			m_ConnectionTask  = null;
			((IShowProgres)getActivity()).showProgress(null);
	    	//Check if result is of type ProfileCategoriesGetAllResponseDA
	    	//Retrieve all categories in order to map between category id and 
	    	//category name
			MessageBoxFragment messageBox =	(MessageBoxFragment)getActivity().getFragmentManager().
		    		findFragmentById(R.id.messageBoxFragment);
			messageBox.clearMessage();
			// On this path a catalog response leads to the profile request, so profile ids are
			// resolved against a freshly loaded catalog; a profile response without profile info
			// leaves the list untouched.
			if (updateSuccess && response!=null && response.Success){	
				if (response instanceof ProfileCategoriesGetAllResponseDA){
					////// Retrieved all categories
						m_categoriesList = new ArrayList<Category>();
						//Store all categories 
						m_categoriesList.addAll(((ProfileCategoriesGetAllResponseDA)response).Categories);
						getSelectedBusinessProfileCategories();
	
				}else if (response instanceof GetProfileInfoResponseDA){
						//resolve the full category path for each category
						GetProfileInfoResponseDA l_getProfileResponse = (GetProfileInfoResponseDA)response;
						if (l_getProfileResponse.BusinessProfileInfo!=null)
							showSelectedProfileCategories(l_getProfileResponse.BusinessProfileInfo.Categories);
				}
			}else{
				// The server message is appended only when it is present and non-empty.
				messageBox.setErrorMessage("Failed to process request "+
						((response!=null && response.Message!=null && !response.Message.isEmpty())?" with error message: " +response.Message:""));			}
		}
	}
	
	/**
	 * Rebuilds the selected list from a comma-separated id string. Tokens are trimmed and any that
	 * do not parse as a long are skipped, so "4, 7,x" yields ids 4 and 7. Matches come out in
	 * catalog order, an id listed twice adds its category twice, and with no catalog loaded the
	 * list stays empty. The list view is redrawn in every case.
	 */
	private void showSelectedProfileCategories(String p_csvCategoriesId){		
		//Parse categoris Id
		List<Long> l_selectedCategories = new ArrayList<Long>();
		m_selectedCategoriesList = new ArrayList<Category>();		
		if (p_csvCategoriesId!=null && Utility.isNotNulOrEmpty(p_csvCategoriesId)){
			String [] categoriesIds = p_csvCategoriesId.split(",");
			if (categoriesIds.length>0){					
				for (String strId:categoriesIds){
					try{
						l_selectedCategories.add(Long.parseLong(strId.trim()));
					}catch (Exception e) {	}
				}
			}
		}
		if (m_categoriesList!=null){
			for (Category catAllItem:m_categoriesList){
				for (Long catId:l_selectedCategories){
					if (catId == catAllItem.Id)
						m_selectedCategoriesList.add(catAllItem);
				}
			}
		}
		
		populateCategoriesList();
	}
	
	/**
	 * Rebuilds each selected category's FullPath by walking ParentId up through the catalog,
	 * prepending each ancestor's name and a slash, until a parent id of -1 or an id not in the
	 * catalog. For C under B under A, C's path goes "" then "B/" then "A/B/"; the category's own
	 * name is not part of it. FullPath is written on the catalog objects themselves.
	 */
	private void populateCategoriesList(){
		for (Category userSelectedCategory : m_selectedCategoriesList){
			long parentId = userSelectedCategory.ParentId;
			boolean found = true;
			userSelectedCategory.FullPath = "";
			while (parentId!=-1 && found){					
				found = false;
				for (Category profileCategory : m_categoriesList)
					if (parentId==profileCategory.Id){
						userSelectedCategory.FullPath = profileCategory.Name + 
								"/" + userSelectedCategory.FullPath;
						parentId = profileCategory.ParentId; 
						found = true;
						break;					
					}											
			}
		}
		
		m_CategoryItemListAdapter = new ProfileCategoryItemListAdapter(
				getActivity());
		// Needs the fragment's view to exist; a new adapter replaces the old one on every call.
		final ListView listView = (ListView) getView().findViewById(R.id.lvProfileCategories); 
		listView.setAdapter(m_CategoryItemListAdapter);
		
		// Fills the new adapter with selected categories first and new ones after, then notifies
		// the list.
		getActivity().runOnUiThread(new Runnable(){

			@Override
			public void run() {
				m_CategoryItemListAdapter.clear();					
				if (m_CategoryItemListAdapter!=null){
					m_CategoryItemListAdapter.addAll(m_selectedCategoriesList);
				}
				if (m_newCategoriesList!=null){
					m_CategoryItemListAdapter.addAll(m_newCategoriesList);
				}
				m_CategoryItemListAdapter.notifyDataSetChanged();
	    	}
	    });
	}
	
	/**
	 * Same pattern as getAllCategories, but requests the profile with the stored user token; its
	 * response carries the selected ids.
	 */
	private void getSelectedBusinessProfileCategories(){
		if (m_ConnectionTask == null) {
    		MessageBoxFragment messageBox = (MessageBoxFragment) getActivity().getFragmentManager().
	   			     findFragmentById(R.id.messageBoxFragment);
	     	messageBox.clearMessage();
	     	((IShowProgres)getActivity()).showProgress("loading");
	     	m_ConnectionTask = new DataConnection(this,
	                    getActivity(),new GetProfileInfoRequestDA(UserEnv.getToken(getActivity().getBaseContext())),new GetProfileInfoResponseDA());
	     	if (!m_ConnectionTask.processRequest()){
	     		messageBox.setErrorMessage("Failed to retrieve selected categories");
	            ((IShowProgres)getActivity()).showProgress(null);
	     		m_ConnectionTask = null;
	     		Log.e("QUAVATIA","Failed to get selected categories");
	     	}	
    	}
	}

	/**
	 * Returns false for null. Otherwise each non-empty NewCategory field becomes a Category built
	 * with -1 and an empty string around its name, and the stored ids are resolved against
	 * whatever catalog is loaded at that moment.
	 */
	@Override
	public boolean populateForm(BusinessRegistration object) {
		boolean result = false;
		if (object == null)
			result = false;
		else{
        	m_newCategoriesList = new ArrayList<Category>();
        	if (Utility.isNotNulOrEmpty(object.NewCategory1))
        		m_newCategoriesList.add(new Category(-1,
	                    object.NewCategory1,"",-1));
        	if (Utility.isNotNulOrEmpty(object.NewCategory2))
        		m_newCategoriesList.add(new Category(-1,
	                    object.NewCategory2,"",-1));
        	if (Utility.isNotNulOrEmpty(object.NewCategory3))
        		m_newCategoriesList.add(new Category(-1,
	                    object.NewCategory3,"",-1));
        	showSelectedProfileCategories(object.Categories);
        	result = true;
		}
		return result;
	}

	/**
	 * Add opens the activity's category picker, passes the ids of the selected categories and the
	 * new-category list itself, then asks the picker to load the catalog. Remove drops every entry
	 * whose IsSelected flag is true from both lists; if no entry in either list is flagged,
	 * nothing changes and an error dialog is shown, otherwise the list is redrawn.
	 */
	@Override
	public void onClick(View v) {		
		//Handle Add category button click
		if (v.getId() == R.id.btnAddCategory){	
			List<Long> l_selectedCategoriesIdsList = new ArrayList<Long>(); 
			for (Category category : m_selectedCategoriesList)
				l_selectedCategoriesIdsList.add(category.Id);
			
			((EditProfileActivity)getActivity()).showCategoriesFragment();
			((EditProfileActivity)getActivity()).getCategoriesFragment().setSelectedCategories(
					l_selectedCategoriesIdsList,
					m_newCategoriesList);
			((EditProfileActivity)getActivity()).getCategoriesFragment().getAllCategories();
		}else
		//Handle Remove category button click
		if (v.getId() == R.id.btnRemoveCategory){	
			boolean isSlectedForRemoval = false;
			boolean isNewSlectedForRemoval = false;
			List<Category> updateSelectedCategoriesLit = new ArrayList<Category>();
			List<Category> updateNewCategoriesLit = new ArrayList<Category>();
			for (Category cat:m_selectedCategoriesList){
				if (!cat.IsSelected)
					updateSelectedCategoriesLit.add(cat);
				else
					isSlectedForRemoval = true;
			}
			// Each list is refilled in place only when something in it was flagged.
			if (isSlectedForRemoval){
				m_selectedCategoriesList.clear();
				m_selectedCategoriesList.addAll(updateSelectedCategoriesLit);
			}
			for (Category cat:m_newCategoriesList){
				if (!cat.IsSelected)
					updateNewCategoriesLit.add(cat);
				else
					isNewSlectedForRemoval = true;
			}
			if (isNewSlectedForRemoval){
				m_newCategoriesList.clear();
				m_newCategoriesList.addAll(updateNewCategoriesLit);
			}
			if (!isSlectedForRemoval && !isNewSlectedForRemoval){
				Utility.showErrorMessage(getActivity(), "Error", 
						"At least one category must be selected");
			}
			else
				populateCategoriesList();
		}
	}
	/**
	 * Returning false leaves the touch event unconsumed.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		return false;
	}

	/**
	 * While the picker is showing, its selected and new lists are copied in and the picker is
	 * hidden before the check. Returns true when at least one selected or new category exists.
	 */
	@Override
	public boolean validate() {
		if (((EditProfileActivity)getActivity()).IsCategoriesFragmentVisible()){
			m_selectedCategoriesList = new ArrayList<Category>();
			m_selectedCategoriesList.addAll(
					((EditProfileActivity)getActivity()).getCategoriesFragment().getSelectedCategoriesList());
			m_newCategoriesList = new ArrayList<Category>();
			m_newCategoriesList.addAll(
					((EditProfileActivity)getActivity()).getCategoriesFragment().getNewSelectedCategoriesList());
			// The picker's choice is taken: back to this list, so a later save uses the list.
			((EditProfileActivity)getActivity()).hideCategoriesFragment();
		}
		return ((m_selectedCategoriesList!=null && m_selectedCategoriesList.size()>0)||
				(m_newCategoriesList!=null && m_newCategoriesList.size()>0));
	}

	/**
	 * Creates an object when given null, then clears and rewrites the category fields. Selected
	 * ids are joined with a comma and a space, so ids 4 and 7 give "4, 7", which
	 * showSelectedProfileCategories splits and trims back into ids. New categories fill
	 * NewCategory1 to NewCategory3 in list order; any beyond the third are not stored.
	 */
	@Override
	public BusinessRegistration setValues(BusinessRegistration object) {
		if (object==null)
			object = new BusinessRegistration();
		object.Categories = "";		
		object.NewCategory1 = "";
		object.NewCategory2 = "";
		object.NewCategory3 = "";		
		
		//Set categories
		if (m_selectedCategoriesList!=null && m_selectedCategoriesList.size()>0){
			for (Category cat: m_selectedCategoriesList){
				if (object.Categories.length()>0)				
					object.Categories += ", ";
				object.Categories += Long.toString(cat.Id);
			}
		}
		//Set new categories
		if (m_newCategoriesList.size()>0)
			object.NewCategory1 = m_newCategoriesList.get(0).Name;
		if (m_newCategoriesList.size()>1)
			object.NewCategory2 = m_newCategoriesList.get(1).Name;
		if (m_newCategoriesList.size()>2)
			object.NewCategory3 = m_newCategoriesList.get(2).Name;
		return object;
	}
}
