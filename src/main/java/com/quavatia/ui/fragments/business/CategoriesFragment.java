/*
 * Loads a tree of categories from the server and shows one level at a time, letting the user tick
 * existing categories or fill in up to three new ones, then writes the choices into a
 * BusinessRegistration. setSelectedCategories preloads the chosen ids and new rows, and
 * getAllCategories starts a DataConnection. When the request finishes, doAfterUpdate passes the
 * response to showAllCategories, which marks the preselected entries, attaches the adapter and
 * shows the top level. onClick handles drilling down, checkboxes, radio buttons, adding rows and
 * going up, each ending in reloadCategories, which rebuilds the list and breadcrumb for one
 * parent. validate and setValues read the resulting selection through the getters and need the
 * host activity to implement IShowProgres.
 */
package com.quavatia.ui.fragments.business;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.quavatia.dataelements.BusinessRegistration;
import com.quavatia.dataelements.Category;
import com.quavatia.interfaces.IFormFragment;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.ui.adapters.CategoryItemListAdapter;
import com.quavatia.ui.business.EditProfileActivity;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFragment extends Fragment implements DataConnection.AfterUpdateFinishedCallBack, View.OnTouchListener, View.OnClickListener, IFormFragment {
    /**
     * Non-null only while a request is in flight, so getAllCategories ignores repeat calls until
     * doAfterUpdate or the failure branch resets it.
     */
    private DataConnection m_ConnectionTask = null;
    /**
     * Flat list from the last successful load, linked into a tree by ParentId, where -1 is the top
     * level; null until a load succeeds.
     */
    private List<Category> m_categoriesList;
    /**
     * Appended after the current level's entries on every reload; the add button lets it grow to
     * at most three rows.
     */
    private List<Category> m_newCategoriesList = new ArrayList<Category>();//has only new categories
    /**
     * Read only when a load completes, to set IsSelected on the matching loaded categories.
     */
    private List<Long> m_selectedCategoriesIdsList = new ArrayList<Long>();
    /**
     * Parent id of the level on screen, with -1 for the top; used to redraw the same level after
     * an add or radio change and as the start point for going up.
     */
    private long m_lastLoadedCategoryParent = -1;
    private CategoryItemListAdapter m_CategoryItemListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.business_user_categories_fragment, container, false);
        // Rows left from an earlier view never carry over.
        m_newCategoriesList.clear();
        view.findViewById(R.id.tv_go_to_up).setOnClickListener(this);
        return view;
    }

    public void addNewCategory(Category newCategory) {
        m_newCategoriesList.add(newCategory);
    }

    /**
     * On an immediate failure it hides progress, shows an error and clears the task so a later
     * call can retry.
     */
    public void getAllCategories() {
        if (m_ConnectionTask == null) {
            ((IShowProgres) getActivity()).showProgress("loading");
            m_ConnectionTask = new DataConnection(this, getActivity(), new ProfileCategoriesGetAllRequestDA(), new ProfileCategoriesGetAllResponseDA());
            if (!m_ConnectionTask.processRequest()) {
                Utility.showErrorMessage(getActivity(), "Error", "Failed to retrieve categories");
                ((IShowProgres) getActivity()).showProgress(null);
                // Both here and in doAfterUpdate, once progress ends, an EditProfileActivity host
                // is asked to show this fragment again.
                if (getActivity() instanceof EditProfileActivity) {
                    ((EditProfileActivity) (getActivity())).showCategoriesFragment();
                }
                m_ConnectionTask = null;
                Log.e("QUAVATIA", "Failed to get all categories");
            }
        }
    }

    @Override
    public void doAfterUpdate(ResponseDA response, boolean updateSuccess) {
        String s_ErrorMessage;

        if (this.getActivity() != null) {
            Log.e("QUAVATIA", "Do after updates started ... ");
            m_ConnectionTask = null;

            ((IShowProgres) getActivity()).showProgress(null);
            if (getActivity() instanceof EditProfileActivity) {
                ((EditProfileActivity) (getActivity())).showCategoriesFragment();
            }
            if (updateSuccess && response != null && response.Success) {

                if (response instanceof ProfileCategoriesGetAllResponseDA)
                    this.showAllCategories((ProfileCategoriesGetAllResponseDA) response);

            } else {
                // Example: Message "timeout" gives "Failed to process request with error message:
                // timeout"; a null or empty message appends the network error string directly
                // after "request".
                s_ErrorMessage = ((response != null) && (response.Message != null) && (!response.Message.isEmpty())) ? (" with error message: " + response.Message) : this.getString(R.string.network_unexpected_error);
                Utility.showErrorMessage(this.getActivity(), "Error", "Failed to process request" + s_ErrorMessage);
            }
        }
    }

    /**
     * Marks preselected entries by a nested scan, e.g. ids [5, 9] set IsSelected on categories 5
     * and 9; then a fresh adapter is attached and the top level is shown.
     */
    private void showAllCategories(ProfileCategoriesGetAllResponseDA response) {
        m_categoriesList = response.Categories;
        if (m_categoriesList != null && m_selectedCategoriesIdsList.size() > 0) {
            for (Category cat : m_categoriesList) {
                for (Long selItem : m_selectedCategoriesIdsList) {
                    if (cat.Id == selItem) {
                        cat.IsSelected = true;
                        break;
                    }
                }
            }
        }
        m_CategoryItemListAdapter = new CategoryItemListAdapter(this);
        ListView listView = (ListView) getView().findViewById(R.id.lvCategories);
        listView.setAdapter(m_CategoryItemListAdapter);
        reloadCategories(-1);
    }


    private void reloadCategories(long parentId) {
        // Stored before the list is posted, so click handlers see the new level even before the
        // runnable runs.
        m_lastLoadedCategoryParent = parentId;
        final long l_currentParentId = parentId;
        // The breadcrumb is rebuilt at once on the calling thread, while the list contents are
        // filled on the UI thread.
        this.updateNavigationPath(l_currentParentId);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Cleared first so repeated reloads of a level do not stack rows; for parent 7,
                // only entries with ParentId 7 are added, then every new row.
                m_CategoryItemListAdapter.clear();
                if (m_categoriesList != null && m_categoriesList.size() > 0) {
                    for (int i = 0; i < m_categoriesList.size(); i++) {
                        if (m_categoriesList.get(i).ParentId == l_currentParentId) {
                            m_CategoryItemListAdapter.add(m_categoriesList.get(i));
                        }
                    }
                }
                for (Category cat : m_newCategoriesList) {
                    m_CategoryItemListAdapter.add(cat);
                }
                m_CategoryItemListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds "A > B > C" by walking up from parentId and prepending each name. Example: parent 12
     * ("Shoes", ParentId 3) and 3 ("Clothing", ParentId -1) give "Clothing > Shoes". The walk ends
     * at -1 or when no entry matches; the top level gives an empty path and hides the navigation
     * views.
     */
    private void updateNavigationPath(long parentId) {
        LinearLayout navigationLayout = (LinearLayout) getView().findViewById(R.id.navigationLayout);
        navigationLayout.removeAllViews();
        String path = "";
        Category category;
        for (int i = 0; i < m_categoriesList.size() && parentId != -1; i++) {
            category = m_categoriesList.get(i);
            if (parentId == category.Id) {
                if (path.length() != 0)
                    path = " > " + path;
                path = category.Name + path;
                parentId = category.ParentId;
                // restart the scan to look for the next parent up
                i = -1;
            }
        }
        TextView tvPath = new TextView(getActivity().getBaseContext());
        tvPath.setText(path);
        tvPath.setId(R.id.tvNavigationControl);
        tvPath.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
        tvPath.setPadding(10, 0, 0, 0);
        navigationLayout.addView(tvPath);
        if (path.length() > 0) {
            getView().findViewById(R.id.svNavigation).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.lt_navi_control).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.svNavigation).setVisibility(View.GONE);
            getView().findViewById(R.id.lt_navi_control).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Drills down only when the tapped category has at least one child in the loaded list, so
        // tapping a leaf changes nothing.
        if ((view.getId() == R.id.tvNavigationControl) || (view.getId() == R.id.profileCategoriesItem) || (view.getId() == R.id.tvTitle)
                || (view.getId() == R.id.ivTitleImage)) {
            if (view.getTag() != null) {
                Category category = (Category) view.getTag();
                for (int i = 0; i < m_categoriesList.size(); i++) {
                    if (m_categoriesList.get(i).ParentId == category.Id) {
                        this.reloadCategories(category.Id);
                        break;
                    }
                }
            }
        } else if (view.getId() == R.id.cbTitle) {
            // The tag is the Category itself, so the checked state is kept on the object and
            // survives list rebuilds.
            if (view.getTag() != null) {
                Category category = (Category) view.getTag();
                category.IsSelected = ((CheckBox) view).isChecked();
            }
        } else if (view.getId() == R.id.cbSelectAddNew) {
            if (view.getTag() != null) {
                Category category = (Category) view.getTag();
                category.IsSelected = ((CheckBox) view).isChecked();
            }
        } else if (view.getId() == R.id.btnAddNew) {
            // Capped at three rows to match the three NewCategory fields filled in setValues.
            if (m_newCategoriesList.size() < 3) {
                m_newCategoriesList.add(new Category(-1));
                this.reloadCategories(m_lastLoadedCategoryParent);
            }
        } else if (view.getId() == R.id.rbTitle) {
            // Clears every radiobutton-type sibling with the same ParentId, sets the tapped one
            // and redraws so the other radio buttons refresh; siblings of other types keep their
            // state.
            if (view.getTag() != null && view.getTag() instanceof Category) {
                Category catRef = (Category) view.getTag();
                for (Category cat : m_categoriesList) {
                    if (catRef.ParentId == cat.ParentId) {
                        if (cat.NodeType == Category.NodeTypes.radiobuttons) {
                            cat.IsSelected = false;
                        }
                    }
                }
                catRef.IsSelected = true;
                this.reloadCategories(m_lastLoadedCategoryParent);
            }
        } else if (view.getId() == R.id.tv_go_to_up) {
            // If the current parent is not found, as at the top level, this stays -1 and the top
            // level is shown again.
            long l_newParentId = -1;
            for (Category cat : m_categoriesList) {
                if (cat.Id == m_lastLoadedCategoryParent) {
                    l_newParentId = cat.ParentId;
                    break;
                }
            }
            this.reloadCategories(l_newParentId);
        }
    }

    /**
     * Copies both lists, and guarantees at least one new row. onCreateView empties the new-row
     * list, so rows passed in before the view is created do not survive; the ids take effect only
     * in a load that completes after this call.
     */
    public void setSelectedCategories(List<Long> selectedCategoriesIdsList, List<Category> newCategoriesList) {
        m_selectedCategoriesIdsList = new ArrayList<Long>();
        m_selectedCategoriesIdsList.addAll(selectedCategoriesIdsList);
        m_newCategoriesList = new ArrayList<Category>();
        m_newCategoriesList.addAll(newCategoriesList);
        if (m_newCategoriesList.size() == 0) {
            m_newCategoriesList.add(new Category(-1));
        }
    }

    public List<Category> getSelectedCategoriesList() {
        List<Category> l_selectedCategories = new ArrayList<Category>();
        // m_categoriesList is null until a load has succeeded, so the result is empty until
        // showAllCategories has run.
        if (m_categoriesList == null) {
            return l_selectedCategories;
        }
        for (Category cat : m_categoriesList) {
            if (cat != null) {
                // Entries with Id -1 are left out here; they are only reported through the
                // new-category getters.
                if ((cat.Id != -1) && (cat.IsSelected)) {
                    l_selectedCategories.add(cat);
                }
            }
        }
        return l_selectedCategories;
    }

    /**
     * Returns new rows with Id -1 whether or not they are ticked, at most three; null entries are
     * skipped and not counted.
     */
    public List<Category> getNewAddedCategoriesList() {
        List<Category> l_newCategories = new ArrayList<Category>();
        int newCategoriesCount = 0;
        for (Category cat : m_newCategoriesList) {
            if (cat != null) {
                if (cat.Id == -1) {
                    l_newCategories.add(cat);
                    newCategoriesCount++;
                }
            }
            if (newCategoriesCount >= 3) {
                break;
            }
        }
        return l_newCategories;
    }

    /**
     * Same as getNewAddedCategoriesList, but only ticked rows count toward the limit of three.
     */
    public List<Category> getNewSelectedCategoriesList() {
        List<Category> l_newCategories = new ArrayList<Category>();
        int newCategoriesCount = 0;
        for (Category cat : m_newCategoriesList) {
            if (cat != null) {
                if ((cat.Id == -1) && (cat.IsSelected)) {
                    l_newCategories.add(cat);
                    newCategoriesCount++;
                }
            }
            if (newCategoriesCount >= 3) {
                break;
            }
        }
        return l_newCategories;
    }

    @Override
    public boolean validate() {
        boolean l_validated = true;
        List<Category> selectedCategories = this.getSelectedCategoriesList();
        List<Category> newCategories = this.getNewSelectedCategoriesList();
        // Passes when there is at least one ticked existing category or one ticked new row;
        // otherwise an error is shown and false is returned.
        if ((selectedCategories == null || selectedCategories.size() <= 0) &&
                (newCategories == null || newCategories.size() <= 0)) {
            l_validated = false;
            Utility.showErrorMessage(this.getActivity(), "Error", "Please select at least one category, or request new");
        }
        return l_validated;
    }

    @Override
    public Object setValues(Object object) {

        // Objects other than BusinessRegistration are returned unchanged.
        if (object instanceof BusinessRegistration) {
            BusinessRegistration br = (BusinessRegistration) object;
            // Becomes the ticked ids joined by commas, e.g. ids 4 and 17 give "4,17", or stays
            // empty when nothing is ticked.
            br.Categories = "";
            List<Category> selectedCat = this.getSelectedCategoriesList();
            if (selectedCat != null && selectedCat.size() > 0) {
                for (Category cat : selectedCat) {
                    if (br.Categories.length() > 0)
                        br.Categories += ",";
                    br.Categories += String.format("%d", cat.Id);
                }
            }

            List<Category> newCatList = this.getNewSelectedCategoriesList();
            // Reset first so unused slots never keep earlier names; ticked new rows then fill the
            // slots in list order.
            br.NewCategory1 = "";
            br.NewCategory2 = "";
            br.NewCategory3 = "";
            if (newCatList != null) {
                if (newCatList.size() > 0)
                    br.NewCategory1 = newCatList.get(0).Name;
                if (newCatList.size() > 1)
                    br.NewCategory2 = newCatList.get(1).Name;
                if (newCatList.size() > 2)
                    br.NewCategory3 = newCatList.get(2).Name;
            }
        }
        return object;
    }

    @Override
    public boolean populateForm(Object object) {
        return false;
    }
}
