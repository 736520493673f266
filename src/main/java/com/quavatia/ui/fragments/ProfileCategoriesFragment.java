package com.quavatia.ui.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.ProfileCategoriesGetAllRequestDA;
import com.quavatia.da.ProfileCategoriesGetAllResponseDA;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.user.SetCategoriesRequestDA;
import com.quavatia.da.user.SetCategoriesResponseDA;
import com.quavatia.dataelements.Category;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.FlashScreenActivity;
import com.quavatia.ui.adapters.CategoryItemListAdapter;
import com.quavatia.ui.user.CategoriesActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a category tree one level at a time. The whole flat list is fetched once, and each
 * selection is kept on its Category object and sent back in full on commit.
 */
public class ProfileCategoriesFragment extends Fragment implements DataConnection.AfterUpdateFinishedCallBack, View.OnTouchListener, View.OnClickListener{
	
	private DataConnection 				m_ConnectionTask = null;
	private List<Category> 				m_categoriesList;
	/**
	 * Tells doAfterUpdate which request a response belongs to. It is set just before each request
	 * and reset to none when the request cannot start.
	 */
	private OperationType 				m_operationType = OperationType.kOperationNone;
	private CategoryItemListAdapter 	m_CategoryItemListAdapter;
	private List<Long> 					m_selectedCategoriesIdsList;
	/**
	 * Parent id of the level now shown, where -1 is the root. onClick uses it to redraw after a
	 * radio choice and to go one level up.
	 */
	private long						m_lastLoadedCategoryParent = -1;
	private boolean 					m_invokedFromUserSelectedCategories;
	
	private enum OperationType
	{
		kOperationNone,
		kOperationGetAllCategories,
		kOperationConfirmCategoriesSelection
	}

	// ----------------------------------------------------------------------
	@Override
	public  View  onCreateView( LayoutInflater inflater,  	ViewGroup container, Bundle savedInstanceState)
	{	
		 View 	view = inflater.inflate(R.layout.profile_categories_fragment, container,false);
		 this.m_invokedFromUserSelectedCategories 	= this.getActivity().getIntent().getBooleanExtra("INVOKED_FROM_USER_SELECTED_CATEGORIES", false);
		 view.findViewById(R.id.tv_go_to_up).setOnClickListener(this);
		 return view;
	}
	// ----------------------------------------------------------------------
	
	@Override
	public void onStart()
	{
		super.onStart();
		if(this.m_categoriesList == null)
			this.getAllCategories();
	}
	
	// ----------------------------------------------------------------------
	private void getAllCategories()
	{
    	// Only one request runs at a time, so a call made while a task is pending is ignored.
    	// doAfterUpdate clears the task.
    	if(m_ConnectionTask==null)
    	{
	    	MessageBoxFragment messageBox =
	    			(MessageBoxFragment)((getActivity().getFragmentManager()).findFragmentById(R.id.messageBoxFragment));
	    	messageBox.clearMessage();
	    	if (UserEnv.getToken(this.getActivity().getBaseContext()) != null 	&&
	    		!UserEnv.getToken(this.getActivity().getBaseContext()).isEmpty())
	    	{
	    		((IShowProgres)getActivity()).showProgress("loading");
	    		m_ConnectionTask = new DataConnection(this, getActivity(), new ProfileCategoriesGetAllRequestDA(), new ProfileCategoriesGetAllResponseDA());
	    		m_operationType = OperationType.kOperationGetAllCategories;
	            // If the request cannot start, no callback will arrive. Task, progress and
	            // operation type are reset here so a later call can retry.
	            if (!m_ConnectionTask.processRequest())
	            {
	            	messageBox.setErrorMessage("Failed to retrieve categories");
	                ((IShowProgres)getActivity()).showProgress(null);
	                m_ConnectionTask = null;
	                m_operationType = OperationType.kOperationNone;
	                Log.e("QUAVATIA", "Failed to get all categories");
	            }
	    	}
	    	else
	    		messageBox.setErrorMessage("Not authenticated!");
    	}
	}
	// ----------------------------------------------------------------------
	@Override
	public void doAfterUpdate(final ResponseDA response, boolean updateSuccess)
	{
		// The callback can arrive after the fragment is detached, and without an activity nothing
		// is shown.
		if(getActivity()!=null)
		{
			Log.e("QUAVATIA", "Do after updates started ... ");
			// Cleared first, so a new request can start even when this response is a failure.
			m_ConnectionTask = null;
			((IShowProgres)getActivity()).showProgress(null);
			final MessageBoxFragment messageBox =
		    			(MessageBoxFragment)((getActivity().getFragmentManager()).findFragmentById(R.id.messageBoxFragment));
			messageBox.clearMessage();
			if (updateSuccess && response !=null && response.Success)
			{
				if(this.m_operationType == OperationType.kOperationGetAllCategories)
				{
					this.showAllCategories((ProfileCategoriesGetAllResponseDA)response);
				}
				else if(this.m_operationType == OperationType.kOperationConfirmCategoriesSelection)
				{
					// When opened from the selected-categories screen, go back to it and clear the
					// activities above it, instead of showing the login prompt.
					if(this.m_invokedFromUserSelectedCategories)
					{
						this.getActivity().startActivity(new Intent(this.getActivity(), CategoriesActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));	
						this.getActivity().finish();  
					}
					else
					{
						AlertDialog aDialog = new AlertDialog.Builder(this.getActivity())
						.setMessage("Registration Successful - Please Login!").setTitle("Info")
						.setNeutralButton("Close", new DialogInterface.OnClickListener() 
			                {
			                  @Override
			                  public void onClick(DialogInterface dialog, int whichButton) 
			                  {
			                	 if ("Info".equalsIgnoreCase("About") ||  "Info".equalsIgnoreCase("Directory Error") || "Info".equalsIgnoreCase("View"))
			                    	 return;
			                	 
			                	 ProfileCategoriesFragment.this.getActivity().startActivity(new Intent(ProfileCategoriesFragment.this.getActivity(), FlashScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			                	 // Remember-user is turned off, in line with the prompt asking the
			                	 // user to log in.
			                	 UserEnv.setRememberUser(getActivity().getBaseContext(), false);
			                	 ProfileCategoriesFragment.this.getActivity().finish();  
			                	
			                	 dialog.cancel();
			                  }
			                }).create();
						
						// The back key is consumed, so the dialog can only be left through Close,
						// which goes to the flash screen.
						aDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			                {
			                    @Override
			                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			                {
			                    if (keyCode ==KeyEvent.KEYCODE_BACK) // Consume the back key so the dialog cannot be dismissed with it
			                    {
			                        return true;
			                    }
			                    return false;
			                }
			                });
						
						aDialog.show();
					}
				}
			}
			else
			{
				// The server message is appended when present; otherwise the generic network error
				// string is used.
				messageBox.setErrorMessage("Failed to process request" +
			    (response != null && response.Message != null && !response.Message.isEmpty() ? " with error message " + response.Message : getString(R.string.network_unexpected_error)));
			}
		}
	}
	// ----------------------------------------------------------------------
	private void showAllCategories(ProfileCategoriesGetAllResponseDA response)
	{
		// Flat list of every level. ParentId links a category to its parent, and -1 marks a root
		// entry.
		m_categoriesList = response.Categories;
	
		// Ids handed in through setSelectedCategoriesList are marked selected, and ids not found
		// in the list are ignored. The cost is ids times categories.
		if(this.m_selectedCategoriesIdsList!=null)
		{
			for(long selectedCategoryId : this.m_selectedCategoriesIdsList)
			{
				for(Category allCategoryItem : this.m_categoriesList)
				{
					if(allCategoryItem.Id == selectedCategoryId)
						allCategoryItem.IsSelected = true;
				}
			}
			this.m_selectedCategoriesIdsList = null;
		}
		m_CategoryItemListAdapter = new CategoryItemListAdapter(this);
		ListView listView  = (ListView) getView().findViewById(R.id.lvCategories);
		listView.setAdapter(m_CategoryItemListAdapter);
		// Start at the root level.
		this.reloadCategories(-1);
	}
	// ----------------------------------------------------------------------
	private void reloadCategories(final long parentId)
	{
		final long l_currentParentId = parentId;
		this.m_lastLoadedCategoryParent = parentId;
		this.updateNavigationPath(l_currentParentId);
		
		// Adapter changes run on the UI thread. m_lastLoadedCategoryParent and the path are
		// already updated by then.
		this.getActivity().runOnUiThread(new Runnable()
		{
			
			@Override
			public void run() 
			{
				m_CategoryItemListAdapter.clear();
				
				if(m_categoriesList!=null && m_categoriesList.size()>0)
				{
					for(int i=0; i<m_categoriesList.size(); i++)
					{
						// Only direct children of the chosen parent are listed, in server order.
						if(m_categoriesList.get(i).ParentId == l_currentParentId)
							m_CategoryItemListAdapter.add(m_categoriesList.get(i));
					}
				}
				
				m_CategoryItemListAdapter.notifyDataSetChanged();
			}
		});
	}
	// ----------------------------------------------------------------------
	private void updateNavigationPath(long parentId)
	{
		String path = "";
		int categoryIdx = 0;
		
		LinearLayout navigationLayout = (LinearLayout) getView().findViewById(R.id.navigationLayout);
		navigationLayout.removeAllViews();
		Category category;
	
		// Walks up from parentId to the root, restarting the scan at index 0 after each match, so
		// depth d costs up to d passes. For example, with Food (id 1, parent -1) and Pizza (id 5,
		// parent 1), parentId 5 gives "Pizza", then 1 gives "Food > Pizza", then -1 ends. An id
		// missing from the list ends the walk.
		while(parentId != -1 && categoryIdx<this.m_categoriesList.size())
		{
			category = m_categoriesList.get(categoryIdx++);
			if(parentId == category.Id)
			{
				if(path.length()!= 0)
					path = " >" + " "+ path;
				
				path = category.Name + path;
				parentId = category.ParentId;
				categoryIdx = 0;
			}
		}
		
		TextView tvPath = new TextView(getActivity().getBaseContext());
		tvPath.setText(path);
		tvPath.setId(R.id.tvNavigationControl);
		tvPath.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
		tvPath.setPadding(10, 0, 0, 0);
		navigationLayout.addView(tvPath);
		
		// The root level has an empty path, so the bar is hidden there.
		if (path.length() > 0)
		{
			getView().findViewById(R.id.svNavigation).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.lt_navi_control).setVisibility(View.VISIBLE);
		}
		else
		{
			getView().findViewById(R.id.svNavigation).setVisibility(View.GONE);
			getView().findViewById(R.id.lt_navi_control).setVisibility(View.GONE);
		}
	}
	// ----------------------------------------------------------------------
	private void updateNavigationPath1(long parentId)
	{
		LinearLayout navigationLayout = (LinearLayout) getView().findViewById(R.id.navigationLayout);
		navigationLayout.removeAllViews();
		
		Category category;
		List<TextView> titles 		= new ArrayList<TextView>();
		int categoryIdx = 0;
		
		while(parentId != -1 && categoryIdx<this.m_categoriesList.size())
		{
			category = m_categoriesList.get(categoryIdx++);
			if(parentId == category.Id)
			{
				TextView tvPath = new TextView(getActivity().getBaseContext());
				tvPath.setId(R.id.tvNavigationControl);
				tvPath.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
				tvPath.setText(Html.fromHtml(" /<u>" + category.Name + "</u>"));
				tvPath.setPadding(10, 0, 0, 0);
				tvPath.setTag(category);
				tvPath.setOnClickListener(this);
				titles.add(tvPath);
				
				parentId = category.ParentId;
				categoryIdx = 0;
			}
		}
		
		if(titles.size()>0)
		{
			category = (Category) titles.get(0).getTag();
			titles.get(0).setText(" /" + category.Name);
		}
		
		
		TextView tvRootPath = new TextView(getActivity().getBaseContext());
		tvRootPath.setText(Html.fromHtml("/<u>...</u>"));
		tvRootPath.setId(R.id.tvNavigationControl);
		tvRootPath.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
		tvRootPath.setTag(new Category(-1, "", "", -1));
		tvRootPath.setOnClickListener(this);
		tvRootPath.setPadding(10, 0, 0, 0);
		navigationLayout.addView(tvRootPath);
		
		if(titles.size()>0)
		{
			for(int i=titles.size()-1; i>=0; i--)
				navigationLayout.addView(titles.get(i));
		}
		
		titles.clear();
	}
	// ----------------------------------------------------------------------
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) 
	{
		return false;
	}
	// ----------------------------------------------------------------------
	@Override
	public void onClick(View view)
	{
		
		// A click on the navigation text or on parts of a list item opens the tapped category only
		// if it has at least one child. A click on a leaf changes nothing.
		if 		(view.getId() == R.id.tvNavigationControl 	|| 
				 view.getId() == R.id.profileCategoriesItem || 
				 view.getId() == R.id.tvTitle 				|| 
				 view.getId() == R.id.ivTitleImage)
		{
			if(view.getTag()!=null)
			{
				Category category = (Category)view.getTag();
				for(int i=0; i<this.m_categoriesList.size(); i++)
				{
					if(m_categoriesList.get(i).ParentId == category.Id)
					{
						reloadCategories(category.Id);
						break;
					}
				}
			}
		}
		
		else if	(view.getId() == R.id.cbTitle)
		{
			if(view.getTag() !=null)
			{
				Category category = (Category)view.getTag();
				// The checkbox state is stored on the Category, so it survives level changes and
				// is sent on commit.
				category.IsSelected = ((CheckBox)view).isChecked();
			}
				
		}
		else if (view.getId() == R.id.rbTitle)
		{
			if(view.getTag() == null || !(view.getTag() instanceof Category))
				return;
			
			// Radio groups are siblings sharing a ParentId. Only radiobutton-type siblings are
			// cleared, then the tapped one is set, and the level is redrawn so the rest show
			// unchecked.
			Category catRef  = (Category) view.getTag();
			for(Category cat  : this.m_categoriesList)
			{
				if(catRef.ParentId == cat.ParentId && cat.NodeType == Category.NodeTypes.radiobuttons)
					cat.IsSelected = false;
			}
			catRef.IsSelected = true;
			reloadCategories(m_lastLoadedCategoryParent);
		}
		
		else if(view.getId() == R.id.tv_go_to_up)
		{
			// If the current parent is not in the list, as at the root, the root level (-1) is
			// loaded.
			long l_newParentId = -1;
			for(Category cat : this.m_categoriesList)
			{
				if(cat.Id == m_lastLoadedCategoryParent )
				{
					l_newParentId = cat.ParentId;
					break;
				}
			}
			
			reloadCategories(l_newParentId);
		}
	}
	// ----------------------------------------------------------------------
	/**
	 * Commit data into the server
	 */
	public void comitData()
	{
		// Same single-request guard as getAllCategories.
		if(m_ConnectionTask==null)
    	{
	    	MessageBoxFragment messageBox =
	    			(MessageBoxFragment)((getActivity().getFragmentManager()).findFragmentById(R.id.messageBoxFragment));
	    	messageBox.clearMessage();
	    	if (UserEnv.getToken(this.getActivity().getBaseContext()) != null 	&&
	    		!UserEnv.getToken(this.getActivity().getBaseContext()).isEmpty())
	    	{
	    		// Ids set through setSelectedCategoriesList after the load are marked selected
	    		// before sending.
	    		if(this.m_selectedCategoriesIdsList!=null)
	    		{
	    			for(long selectedCategory : this.m_selectedCategoriesIdsList)
	    			{
	    				for(Category allCategoryItem : this.m_categoriesList)
	    				{
	    					if(allCategoryItem.Id == selectedCategory )
	    						allCategoryItem.IsSelected = true;
	    				}
	    			}
	    		}
	    		
	    		((IShowProgres)getActivity()).showProgress("loading");
	    		// The whole list goes to the server, each entry with its IsSelected flag.
	    		m_ConnectionTask = new DataConnection(	this, 
	    												getActivity(),
	    												new SetCategoriesRequestDA(UserEnv.getToken(this.getActivity().getBaseContext()), this.m_categoriesList),
	    												new SetCategoriesResponseDA());
	    		
	    		
	    		m_operationType = OperationType.kOperationConfirmCategoriesSelection;
	    		
	            if (!m_ConnectionTask.processRequest())
	            {
	            	messageBox.setErrorMessage("Failed to set profile categories");
	                ((IShowProgres)getActivity()).showProgress(null);
	                Log.e("QUAVATIA", "Failed to Set profile categories");
	                m_ConnectionTask = null;
	                this.m_operationType = OperationType.kOperationNone;
	            }
	    	}
	    	else
	    		messageBox.setErrorMessage("Not authenticated!");
    	}
	}
	// ----------------------------------------------------------------------
	/**
	 * Set list of selected profile categories items
	 * @param selectedCategoriesList
	 */
	public void setSelectedCategoriesList(List<Long> selectedCategoriesList)
	{
		// Must be set before the categories load for them to appear checked. The list is kept by
		// reference.
		this.m_selectedCategoriesIdsList = selectedCategoriesList;
	}
	// ----------------------------------------------------------------------
}
