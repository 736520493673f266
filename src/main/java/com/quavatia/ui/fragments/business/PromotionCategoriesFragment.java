/*
 * Lets the user pick categories for a promotion from a category tree fetched from the server,
 * browsing one level at a time and sending the chosen ids back. When the fragment is first shown,
 * getAllCategories starts a DataConnection. doAfterUpdate then acts on m_operationType, which
 * records which request is in flight, and showAllCategories marks preselected ids and lists the
 * top level. Item clicks, the breadcrumb and the go-up control all call reloadCategories, which
 * rebuilds the breadcrumb and refills the adapter with one parent's children. Check and radio
 * views flip IsSelected on the Category objects shared through m_categoriesList, and submit sends
 * the selected ids for m_promotionID, handing the selected categories to the registered callback
 * on success.
 */
package com.quavatia.ui.fragments.business;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.Utility;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.ProfileCategoriesGetAllRequestDA;
import com.quavatia.da.ProfileCategoriesGetAllResponseDA;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.business.PromotionCategoriesAddRequestDA;
import com.quavatia.da.business.PromotionCategoriesAddResponseDA;
import com.quavatia.dataelements.BusinessRegistration;
import com.quavatia.dataelements.Category;
import com.quavatia.dataelements.PromotionDetails;
import com.quavatia.interfaces.IFormFragment;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.interfaces.ISubmitForm;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.LoginActivity;
import com.quavatia.ui.adapters.CategoryItemListAdapter;
import com.quavatia.ui.fragments.MessageBoxFragment;
import com.quavatia.ui.user.CategoriesActivity;

import java.util.ArrayList;
import java.util.List;

public class PromotionCategoriesFragment extends Fragment implements IFormFragment,
        DataConnection.AfterUpdateFinishedCallBack, View.OnTouchListener, View.OnClickListener,
        ISubmitForm, AdapterView.OnItemClickListener {

    /**
     * Non-null while a request is pending. getAllCategories and submit will not start another
     * request until doAfterUpdate clears it.
     */
    private DataConnection m_ConnectionTask = null;
    /**
     * Flat list of every category from the server, with the tree expressed through each ParentId
     * and -1 marking a top-level item. It stays null until the first load succeeds, and several
     * methods use null to mean "not loaded yet".
     */
    private List<Category> m_categoriesList;
    private CategoryItemListAdapter m_CategoryItemListAdapter;
    /**
     * Parent id of the level currently listed, -1 for the top level. The go-up control and the
     * radio handling read it to know where the user is.
     */
    private long m_lastLoadedCategoryParent = -1;

    /**
     * Tells doAfterUpdate which request a response belongs to. It is set just before
     * processRequest and reset to kOperationNone if the request cannot start.
     */
    private enum OperationType {kOperationNone,
        kOperationGetAllCategories,
        kOperationConfirmCategoriesSelection,
        kOperationSubmit,
        kOperationGetProfileCategories}
    private OperationType m_operationType = OperationType.kOperationNone;
    /**
     * Read from the hosting activity's intent, default false. It decides which activity opens
     * after a confirmed selection.
     */
    private boolean m_invokedFromUserSelectedCategories;
    /**
     * -1 means no promotion has been set, and submit does nothing until setPromotionID supplies an
     * id.
     */
    private long m_promotionID = -1;
    /**
     * Category ids to mark as selected once the list arrives. It is filled by populateForm, or
     * from m_promoDetails, when categories are not loaded yet.
     */
    private List<Long> m_preselectedCategories;
    private DataConnection.OnFormSubmitCallback m_submitCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container. Loading waits for
        // onHiddenChanged, not for view creation.
        View currentView =
            inflater.inflate(R.layout.business_promotion_categories_fragment, container, false);
        m_invokedFromUserSelectedCategories =
            this.getActivity().getIntent()
                .getBooleanExtra("INVOKED_FROM_USER_SELECTED_CATEGORIES", false);

        // The go-up control is routed to this fragment's onClick, which moves to the parent of the
        // level shown.
        currentView.findViewById(R.id.tv_go_to_up).setOnClickListener(this);

        return currentView;
    }

    public void onHiddenChanged(boolean hidden) {
        // Load the categories the first time the fragment becomes visible
        if (!hidden) {
            // A null list means no load has succeeded, so showing the fragment again after a
            // failed request retries it. Once loaded, re-showing keeps the user's current
            // selection.
            if (m_categoriesList == null) {
                getAllCategories();
            }
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Starts the request for the full category list, unless another request is already pending.
     * The progress indicator stays up until doAfterUpdate hides it.
     */
    private void getAllCategories() {
        if (m_ConnectionTask == null) {
            MessageBoxFragment messageBoxFragment =
                (MessageBoxFragment) getActivity().getFragmentManager().findFragmentById(
                    R.id.messageBoxFragment);
            messageBoxFragment.clearMessage();
            ((IShowProgres) getActivity()).showProgress("loading");
            m_ConnectionTask =
                new DataConnection(this, getActivity(),
                    new ProfileCategoriesGetAllRequestDA(), new ProfileCategoriesGetAllResponseDA());
            m_operationType = OperationType.kOperationGetAllCategories;
            // False means the request never started and doAfterUpdate will not run. The task,
            // operation type and progress indicator are therefore rolled back here.
            if (!m_ConnectionTask.processRequest()) {
                messageBoxFragment.setErrorMessage("Failed to retrieve categories");
                ((IShowProgres) getActivity()).showProgress(null);
                m_ConnectionTask = null;
                m_operationType = OperationType.kOperationNone;
                Log.e("QUAVATIA", "Failed to get all categories");
            }
        }
    }

    /**
     * Called by DataConnection when a request ends, whether it succeeded or failed.
     */
    @Override
    public void doAfterUpdate(ResponseDA response, boolean updateSuccess) {
        // The fragment may have been detached while the request ran. Without an activity, no view
        // or message box can be reached.
        if (getActivity() == null) {
            return;
        }
        Log.e("QUAVATIA", "Do after updates started ... ");
        // Clearing the task first lets a new request start, whichever branch below runs.
        m_ConnectionTask = null;
        ((IShowProgres) getActivity()).showProgress(null);

        MessageBoxFragment messageBoxFragment =
            (MessageBoxFragment) getActivity().getFragmentManager().findFragmentById(
                R.id.messageBoxFragment);
        messageBoxFragment.clearMessage();

        if (updateSuccess && response != null && response.Success) {
            if (m_operationType == OperationType.kOperationGetAllCategories) {
                showAllCategories((ProfileCategoriesGetAllResponseDA) response);
            } else if (m_operationType == OperationType.kOperationConfirmCategoriesSelection) {
                // After a confirmed selection, the next screen is opened with CLEAR_TOP and the
                // current activity finishes. That screen is CategoriesActivity when launched from
                // user-selected categories, otherwise LoginActivity.
                if (m_invokedFromUserSelectedCategories) {
                    getActivity().startActivity(
                        new Intent(getActivity(), CategoriesActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    getActivity().finish();
                } else {
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    getActivity().finish();
                }
            } else if (m_operationType == OperationType.kOperationSubmit) {
                // Each selected category gets its FullPath filled in before it goes to the
                // callback. Without a callback the successful submit has no further effect here.
                if (this.m_submitCallback != null) {
                    List<Category> selectedCategories = new ArrayList<Category>();
                    for (Category category : m_categoriesList) {
                        if (category.IsSelected) {
                            category.FullPath = buildCategoryFullPath(m_categoriesList, category);
                            selectedCategories.add(category);
                        }
                    }
                    m_submitCallback.onFormSubmit(this, selectedCategories);
                    return;
                }
            }
        } else {
            // Shows the server's message when one is present, otherwise the generic network error
            // string.
            messageBoxFragment
                .setErrorMessage("Failed to process request"
                    + (response != null && response.Message != null && !response.Message.isEmpty() ? " with error message: "
                        + response.Message : getString(R.string.network_unexpected_error)));
        }
    }

    /**
     * Builds a slash-separated path by recursing up through ParentId, with a linear search per
     * level. For example, Pizza whose parent is Food (ParentId -1) gives "/Food/Pizza". If a
     * parent id is not in the list, the lookup yields null, which returns "", so the path starts
     * at that category.
     */
    private String buildCategoryFullPath(List<Category> categories, Category category) {
        if (categories == null || categories.size() == 0 || category == null) {
            return "";
        }
        if (category.ParentId == -1) {
            return "/" + category.Name;
        } else {
            Category parentCategory = null;
            for (Category cat : categories) {
                if (cat.Id == category.ParentId) {
                    parentCategory = cat;
                    break;
                }
            }
            return buildCategoryFullPath(categories, parentCategory) + "/" + category.Name;
        }
    }

    /**
     * The list is replaced with a copy of the response's categories, so any earlier IsSelected
     * flags are lost.
     */
    private void showAllCategories(ProfileCategoriesGetAllResponseDA response) {
        m_categoriesList = new ArrayList<Category>();
        (m_categoriesList).addAll(response.Categories);
        // Details passed through setPromotionDetails override earlier preselected ids and are
        // applied only once.
        if (m_promoDetails != null) {
            m_preselectedCategories = m_promoDetails.Categories;
            m_promoDetails = null;
        }

        // Marks every category whose id appears in the preselected ids. Ids with no matching
        // category are ignored.
        if (m_preselectedCategories != null && m_preselectedCategories.size() > 0 && m_categoriesList != null) {
            for (Category cat : m_categoriesList) {
                for (Long preselected : m_preselectedCategories) {
                    if (preselected == cat.Id) {
                        cat.IsSelected = true;
                        break;
                    }
                }
            }
        }
        // A fresh adapter is attached on each load, and the list then starts at the top level
        // (-1).
        m_CategoryItemListAdapter = new CategoryItemListAdapter(this);
        ListView lvCategories = (ListView) this.getView().findViewById(R.id.lvCategories);
        lvCategories.setAdapter(m_CategoryItemListAdapter);
        lvCategories.setOnItemClickListener(this);
        reloadCategories(-1);
    }

    private boolean isNotContained(long id, List<Category> catList) {
        for (Category cat : catList) {
            if (cat.Id == id) {
                return false;
            }
        }
        return true;
    }

    private List<Category> getAllParentItems(List<Category> categories, Long catId) {
        List<Category> parents = new ArrayList<Category>();
        boolean isFirst = true;
        while (catId != -1) {
            for (Category cat : categories) {
                if (cat.Id == catId.longValue()) {
                    if (!isFirst) {
                        parents.add(cat);
                    }
                    isFirst = false;
                    catId = cat.ParentId;
                    break;
                }
            }
        }

        return parents;
    }

    private List<Category> getAllSubItems(List<Category> categories, Long catId) {
        List<Category> subCategories = new ArrayList<Category>();
        if (catId == -1 || categories == null || categories.size() == 0) {
            return subCategories;
        }
        for (Category cat : categories) {
            if (cat.ParentId == catId) {
                subCategories.add(cat);
                subCategories.addAll(getAllSubItems(categories, cat.Id));
            }
        }
        return subCategories;
    }

    /**
     * Records the level as current and updates the breadcrumb immediately. The adapter refill is
     * posted to the UI thread.
     */
    private void reloadCategories(long parentId) {
        final long l_currentParentId = parentId;
        this.m_lastLoadedCategoryParent = parentId;
        updateNavigationPath(l_currentParentId);
        // Refill the adapter with the children of the given parent on the UI thread

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only direct children are listed. For parent 5, items with ParentId 5 appear, but
                // their own children do not.
                m_CategoryItemListAdapter.clear();
                if (m_categoriesList != null && m_categoriesList.size() > 0) {

                    for (int i = 0; i < m_categoriesList.size(); i++) {
                        if (m_categoriesList.get(i).ParentId == l_currentParentId) {
                            m_CategoryItemListAdapter.add(m_categoriesList.get(i));
                        }
                    }
                }
                m_CategoryItemListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Walks up from parentId and prepends each ancestor's name with " > ". For example, Food (id
     * 1, parent -1) and Pizza (id 2, parent 1), starting at 2, give "Food > Pizza".
     */
    private void updateNavigationPath(long parentId) {
        LinearLayout navigationLayout =
            (LinearLayout) this.getView().findViewById(R.id.navigationLayout);
        navigationLayout.removeAllViews();

        String path = "";
        Category category;
        int categoryIdx = 0;
        // The scan restarts at index 0 after each match. It stops at a top-level parent, or when
        // an id is not found by the end of the list. At parentId -1 the list is never read, so a
        // null list is not touched.
        while (parentId != -1 && categoryIdx < m_categoriesList.size()) {
            category = m_categoriesList.get(categoryIdx++);
            if (parentId == category.Id) {
                if (path.length() != 0) {
                    path = " > " + path;
                }
                path = category.Name + path;
                parentId = category.ParentId;
                categoryIdx = 0;
            }
        }
        // The whole path goes into one TextView that has no tag or click listener, so onClick
        // ignores it.
        TextView tvPath = new TextView(getActivity().getBaseContext());
        tvPath.setText(path);
        tvPath.setId(R.id.tvNavigationControl);
        tvPath.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
        tvPath.setPadding(10, 0, 0, 0);
        navigationLayout.addView(tvPath);

        // At the top level the path is empty, and both navigation containers are hidden.
        if (path.length() > 0) {
            this.getView().findViewById(R.id.svNavigation).setVisibility(View.VISIBLE);
            this.getView().findViewById(R.id.lt_navi_control).setVisibility(View.VISIBLE);
        } else {
            this.getView().findViewById(R.id.svNavigation).setVisibility(View.GONE);
            this.getView().findViewById(R.id.lt_navi_control).setVisibility(View.GONE);
        }
    }

    private void updateNavigationPath1(long parentId) {
        LinearLayout navigationLayout =
            (LinearLayout) this.getView().findViewById(R.id.navigationLayout);
        navigationLayout.removeAllViews();

        List<TextView> titles = new ArrayList<TextView>();
        Category category;
        int categoryIdx = 0;
        while (parentId != -1 && categoryIdx < m_categoriesList.size()) {
            category = m_categoriesList.get(categoryIdx++);
            if (parentId == category.Id) {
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
        if (titles.size() > 0) {
            category = (Category) titles.get(0).getTag();
            titles.get(0).setText(" /" + category.Name);
        }
        TextView tvPath = new TextView(getActivity().getBaseContext());
        tvPath.setText(Html.fromHtml("/<u>...</u>"));
        tvPath.setId(R.id.tvNavigationControl);
        tvPath.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
        tvPath.setTag(new Category(-1L, "", "", -1L));
        tvPath.setOnClickListener(this);
        tvPath.setPadding(10, 0, 0, 0);
        navigationLayout.addView(tvPath);
        if (titles.size() > 0) {
            for (int i = titles.size() - 1; i >= 0; i--) {
                navigationLayout.addView(titles.get(i));
            }
        }
        titles.clear();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Dispatches on the id of the tapped view. Category views carry their Category object as the
     * tag.
     */
    public void onClick(View view) {
        Category category;

        if (view.getId() == R.id.tvNavigationControl || view.getId() == R.id.profileCategoriesItem ||
            view.getId() == R.id.tvTitle || view.getId() == R.id.ivTitleImage) {
            // Drills down only if the tapped category has at least one child. Tapping a leaf
            // leaves the list unchanged.
            if (view.getTag() != null) {
                category = (Category) view.getTag();
                for (int i = 0; i < m_categoriesList.size(); i++) {
                    if (m_categoriesList.get(i).ParentId == category.Id) {
                        reloadCategories(category.Id);
                        break;
                    }
                }
            }
        } else if (view.getId() == R.id.cbTitle) {
            // The checkbox state is written straight into the shared Category. That keeps the
            // selection across reloads and lets validate and submit see it.
            if (view.getTag() != null) {
                category = (Category) view.getTag();
                category.IsSelected = ((CheckBox) view).isChecked();
            }
        } else if (view.getId() == R.id.rbTitle) {
            // Clears every radio-button category that shares the tapped one's ParentId, then
            // selects the tapped one. The current level is then redrawn so the old choice shows as
            // unchecked.
            if (view.getTag() != null && view.getTag() instanceof Category) {
                Category catRef = (Category) view.getTag();
                for (Category cat : this.m_categoriesList) {
                    if (catRef.ParentId == cat.ParentId) {
                        if (cat.NodeType == Category.NodeTypes.radiobuttons) {
                            cat.IsSelected = false;
                        }
                    }
                }
                catRef.IsSelected = true;
                reloadCategories(m_lastLoadedCategoryParent);
            }
            return;
        } else if (view.getId() == R.id.tv_go_to_up) {
            // Finds the current parent's own ParentId. At the top level no category matches, so
            // the new parent stays -1 and the top level is simply reloaded.
            long l_newParentId = -1;
            for (Category cat : this.m_categoriesList) {
                if (cat.Id == m_lastLoadedCategoryParent) {
                    l_newParentId = cat.ParentId;
                    break;
                }
            }
            reloadCategories(l_newParentId);
        }
    }

    /**
     * Passes if any category in the whole tree is selected, not only on the level shown. An
     * unloaded list counts as nothing selected.
     */
    @Override
    public boolean validate() {
        MessageBoxFragment messageBoxFragment =
            (MessageBoxFragment) getActivity().getFragmentManager().findFragmentById(
                R.id.messageBoxFragment);
        messageBoxFragment.clearMessage();
        boolean categoriesSelected = false;
        // A null list is iterated as an empty list, so validation fails with the message instead
        // of throwing.
        for (Category category : m_categoriesList != null ? m_categoriesList : new ArrayList<Category>()) {
            if (category.IsSelected) {
                categoriesSelected = true;
            }
        }
        if (!categoriesSelected) {
            messageBoxFragment.setErrorMessage("At least one category should be selected");
            return false;
        }
        return true;
    }

    /**
     * Returns the given object unchanged if the categories have not loaded.
     */
    @Override
    public Object setValues(Object pObject) {
        if (pObject == null || m_categoriesList == null) {
            return pObject;
        }

        if (pObject instanceof PromotionDetails) {} else if (pObject instanceof BusinessRegistration) {
            BusinessRegistration object = (BusinessRegistration) pObject;
            // Writes the selected ids as a comma-separated string, for example "3,7,12", or an
            // empty string if none are selected.
            object.Categories = new String();
            for (Category cat : this.m_categoriesList) {
                if (cat.IsSelected) {
                    if (object.Categories.length() > 0) {
                        object.Categories = object.Categories + ",";
                    }
                    object.Categories = object.Categories + Long.toString(cat.Id);
                }
            }
        }
        return pObject;
    }

    /**
     * Applies a saved selection to the loaded list. It returns false only for a null object, or
     * for a BusinessRegistration that arrives before the categories have loaded.
     */
    @Override
    public boolean populateForm(Object formObject) {
        if (formObject == null) {
            return false;
        }
        // Cleared first, so ids remembered from an earlier call do not leak into this one.
        this.m_preselectedCategories = null;
        if (formObject instanceof BusinessRegistration) {
            BusinessRegistration object = (BusinessRegistration) formObject;
            if (this.m_categoriesList == null) {
                return false;
            }
            // An empty string leaves the current flags untouched rather than clearing them.
            if (Utility.isNulOrEmpty(object.Categories)) {
                return true;
            }
            // Ids are compared as strings, so " 7" with a space would not match id 7.
            String[] selectedItems = object.Categories.split(",");
            for (Category category : this.m_categoriesList) {
                category.IsSelected = false;
                for (String selItem : selectedItems) {
                    if (Long.toString(category.Id).equalsIgnoreCase(selItem)) {
                        category.IsSelected = true;
                        break;
                    }
                }
            }
            return true;
        } else if (formObject instanceof PromotionDetails) {
            PromotionDetails object = (PromotionDetails) formObject;
            if (object.Categories == null || object.Categories.size() == 0) {
                return true;
            }
            // Before the list has loaded, the ids are kept so that showAllCategories can mark them
            // later.
            if (this.m_categoriesList == null) {
                this.m_preselectedCategories = object.Categories;
                return true;
            }

            for (Category category : this.m_categoriesList) {
                category.IsSelected = false;
                for (Long selItem : object.Categories) {
                    if (category.Id == selItem) {
                        category.IsSelected = true;
                        break;
                    }
                }
            }
        }
        // Pending details from setPromotionDetails are applied the same way here. Only a
        // BusinessRegistration input, which returns earlier, skips this block.
        if (m_promoDetails != null) {
            if (this.m_promoDetails.Categories == null || this.m_promoDetails.Categories.size() == 0) {
                return true;
            }
            if (this.m_categoriesList == null) {
                this.m_preselectedCategories = m_promoDetails.Categories;
                return true;
            }

            for (Category category : this.m_categoriesList) {
                category.IsSelected = false;
                for (Long selItem : this.m_promoDetails.Categories) {
                    if (category.Id == selItem) {
                        category.IsSelected = true;
                        break;
                    }
                }
            }
            // Redraws from the top level so the new flags are visible, then drops the details so
            // they are not applied again.
            reloadCategories(-1);
            m_promoDetails = null;
        }
        return true;
    }

    @Override
    public void submit() {
        // Ignored while a request is running, before a promotion id is set or before the
        // categories are loaded.
        if (m_ConnectionTask != null || m_promotionID == -1 || m_categoriesList == null) {
            return;
        }
        MessageBoxFragment messageBoxFragment =
            (MessageBoxFragment) getActivity().getFragmentManager().findFragmentById(
                R.id.messageBoxFragment);
        messageBoxFragment.clearMessage();
        ((IShowProgres) getActivity()).showProgress("loading");
        // Null entries in the list are skipped.
        List<Long> selectedCategories = new ArrayList<Long>();
        for (Category cat : m_categoriesList) {
            if (cat != null && cat.IsSelected) {
                selectedCategories.add(cat.Id);
            }
        }
        // The request carries the user's token, the promotion id and the selected ids.
        m_ConnectionTask =
            new DataConnection(this, getActivity(),
                new PromotionCategoriesAddRequestDA(UserEnv.getToken(getActivity().getBaseContext()),
                    m_promotionID, selectedCategories), new PromotionCategoriesAddResponseDA());
        m_operationType = OperationType.kOperationSubmit;
        // Same rollback as in getAllCategories when the request cannot start.
        if (!m_ConnectionTask.processRequest()) {
            messageBoxFragment.setErrorMessage("Failed to save categories");
            ((IShowProgres) getActivity()).showProgress(null);
            m_ConnectionTask = null;
            m_operationType = OperationType.kOperationNone;
            Log.e("QUAVATIA", "Failed save categories");
        }
    }

    @Override
    public void setOnUpdateFinishesListener(DataConnection.OnFormSubmitCallback callback) {
        // Stored callback that receives the selected categories after a successful submit.
        this.m_submitCallback = callback;
    }

    public long getPromotionID() {
        return m_promotionID;
    }

    /**
     * submit stays inert while this is -1.
     */
    public void setPromotionID(long m_promotionID) {
        this.m_promotionID = m_promotionID;
    }

    /**
     * Details whose Categories preselect items. They are held until showAllCategories or
     * populateForm applies them, then set to null.
     */
    private PromotionDetails m_promoDetails;
    public void setPromotionDetails(PromotionDetails promoDetails) {
        m_promoDetails = promoDetails;
    }

    /**
     * List rows follow the same drill-down rule as onClick. Only categories with children open a
     * new level.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Category category;
        if (view.getTag() != null) {
            category = (Category) view.getTag();
            for (int i = 0; i < m_categoriesList.size(); i++) {
                if (m_categoriesList.get(i).ParentId == category.Id) {
                    reloadCategories(category.Id);
                    break;
                }
            }
        }
    }
}
