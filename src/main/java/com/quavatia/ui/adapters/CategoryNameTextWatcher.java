package com.quavatia.ui.adapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.quavatia.dataelements.Category;

/**
 * Keeps the name typed in an add-new category row in that row's Category (the field's tag), as
 * CategoryItemListAdapter.onEditorAction does when the editor action fires.
 */
public class CategoryNameTextWatcher implements TextWatcher {
	private final EditText m_field;

	public CategoryNameTextWatcher(EditText field) {
		m_field = field;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (m_field.getTag() instanceof Category)
			((Category) m_field.getTag()).Name = s.toString();
	}
}
