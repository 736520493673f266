/*
 * Builds rows for a category selection list backed by an ArrayAdapter of Category. An item with Id
 * -1 gets an add-new row with an editable name, a selection checkbox and an add button; any other
 * item gets a title plus either an image, when it has subitems, or a checkbox or radio button
 * chosen by NodeType. Every interactive view is tagged with its Category and sends clicks to the
 * fragment, which reads the tag to know which category was touched. onEditorAction copies edited
 * text back into the tagged category's Name.
 */
package com.quavatia.ui.adapters;

import android.app.Fragment;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.quavatia.R;
import com.quavatia.dataelements.Category;
import com.quavatia.dataelements.Category.NodeTypes;

public class CategoryItemListAdapter extends ArrayAdapter<Category> implements OnEditorActionListener {
	/**
	 * Must implement View.OnClickListener, since every row listener is this fragment cast to that
	 * type.
	 */
	Fragment m_fragment;
	
    public CategoryItemListAdapter(Fragment fragment) {
        // The layout given here is not what rows use, because getView inflates its own layouts.
        super(fragment.getActivity(), R.layout.profile_categories_list_view_item);
        m_fragment = fragment;
    }    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	Category category = getItem(position);
        // A new view is inflated on every call and convertView is ignored, so no state or
        // listeners carry over from an earlier row.
        LayoutInflater lLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View lView = null;
        if (category != null) {
            // Id -1 marks the "add new category" entry
            if (category.Id != -1) {
                lView = lLayoutInflater.inflate(R.layout.profile_categories_list_view_item, null);
                addCommonCategory(lView, category);
            } else {
                lView = lLayoutInflater.inflate(R.layout.profile_categories_list_view_item_add_new, null);
                addNewCategoryRequest(lView, category);
            }
            if (lView != null) {
                // The row tag lets the fragment's click handler find the category behind a tapped
                // row.
                lView.setTag(category);
            }
            lView.setOnClickListener((OnClickListener)m_fragment);
        } else {
            // A null item gets a plain row with no text, tag or listener.
            lView = lLayoutInflater.inflate(R.layout.profile_categories_list_view_item, null);
        }

        return lView;
    }

    private void addNewCategoryRequest(View lView, Category request) {
        CheckBox categorySelectedAddNew = (CheckBox) lView.findViewById(R.id.cbSelectAddNew);
        ImageView categoryAddNew = (ImageView) lView.findViewById(R.id.btnAddNew);
        EditText txtOtherName = (EditText) lView.findViewById(R.id.txtOtherName);
        txtOtherName.setText(request.Name);
        txtOtherName.setTag(request);
        // Because the field is freshly inflated, it holds only this one watcher.
        txtOtherName.addTextChangedListener(new CategoryNameTextWatcher(txtOtherName));

        categorySelectedAddNew.setTag(request);
        categoryAddNew.setTag(request);

        // The checkbox mirrors the item's current IsSelected state each time the row is built.
        categorySelectedAddNew.setChecked(request.IsSelected);
        categorySelectedAddNew.setOnClickListener((OnClickListener) m_fragment);
        categoryAddNew.setOnClickListener((OnClickListener) m_fragment);
    }

    private void addCommonCategory(View lView, Category category) {
        TextView categoryName = (TextView) lView.findViewById(R.id.tvTitle);

        CheckBox categoryStatusCheckBox = (CheckBox) lView.findViewById(R.id.cbTitle);
        RadioButton categoryStatusRadioButton = (RadioButton) lView.findViewById(R.id.rbTitle);

        ImageView categoryImage = (ImageView) lView.findViewById(R.id.ivTitleImage);

        categoryName.setText(category.Name);

        categoryName.setTag(category);
        categoryStatusCheckBox.setTag(category);
        categoryImage.setTag(category);
        categoryStatusRadioButton.setTag(category);

        // Categories with subitems show only the image and no selection control; leaf categories
        // show a checkbox for NodeTypes.checkboxes and a radio button for any other type.
        if (category.hasSubitems) {
            categoryStatusRadioButton.setVisibility(View.GONE);
            categoryImage.setVisibility(View.VISIBLE);
            categoryStatusCheckBox.setVisibility(View.GONE);
        } else {
            categoryImage.setVisibility(View.GONE);
            if (category.NodeType == NodeTypes.checkboxes) {
                categoryStatusRadioButton.setVisibility(View.GONE);
                categoryStatusCheckBox.setVisibility(View.VISIBLE);
                categoryStatusCheckBox.setChecked(category.IsSelected);
            } else {
                categoryStatusCheckBox.setVisibility(View.GONE);
                categoryStatusRadioButton.setVisibility(View.VISIBLE);
                categoryStatusRadioButton.setChecked(category.IsSelected);
            }
        }

        categoryName.setOnClickListener((OnClickListener) m_fragment);
        categoryStatusCheckBox.setOnClickListener((OnClickListener) m_fragment);
        categoryStatusRadioButton.setOnClickListener((OnClickListener) m_fragment);
        categoryImage.setOnClickListener((OnClickListener) m_fragment);
    }

    @Override
    public boolean onEditorAction(TextView tv, int arg1, KeyEvent arg2) {
        // Only the add-new name field with a Category tag is updated; returning false lets the
        // default editor action still run.
        if (tv.getId() == R.id.txtOtherName && tv.getTag() != null && tv.getTag() instanceof Category) {
            Category cat = (Category) tv.getTag();
            cat.Name = tv.getText().toString();
        }
        return false;
    } 
}
