package com.quavatia.common;

import android.util.Patterns;
import android.widget.EditText;

import com.quavatia.R;

/**
 * Checks one input field. validateEditTextInput returns the error text to show, or null when the
 * field is valid; it leaves showing the error to the caller.
 */
public class Validator {

	public enum InputType {
		kInputTypeText, kInputTypeEmail
	}

	/**
	 * An empty field passes only when canBeEmpty; otherwise the text needs at least minLength
	 * characters, and an e-mail field a valid address.
	 */
	public static String validateEditTextInput(EditText field, boolean canBeEmpty, int minLength, InputType type) {
		String text = field.getText().toString().trim();
		if (text.isEmpty())
			return canBeEmpty ? null : field.getContext().getString(R.string.error_field_required);
		if (text.length() < minLength)
			return "Enter at least " + minLength + " characters";
		if (type == InputType.kInputTypeEmail && !Patterns.EMAIL_ADDRESS.matcher(text).matches())
			return "Invalid e-mail address";
		return null;
	}
}
