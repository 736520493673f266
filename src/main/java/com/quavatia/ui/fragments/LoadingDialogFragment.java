/*
 * Shows a dialog with one line of loading text that the user cannot dismiss. newInstance(text)
 * stores the text in the fragment's arguments. onCreate reads it back, or falls back to
 * R.string.loading_image, and onCreateDialog puts it into the inflated dialog_loading layout.
 */
package com.quavatia.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quavatia.R;

public class LoadingDialogFragment extends DialogFragment {

	/**
	 * Argument key under which the dialog text is kept.
	 */
	private static final String TEXT = "text";
	private String mText;

	public static LoadingDialogFragment newInstance() {
		return new LoadingDialogFragment();
	}

	/**
	 * A null text stores no key, so the default string is used; the argument bundle is still
	 * attached.
	 */
	public static LoadingDialogFragment newInstance(String text) {
		LoadingDialogFragment f = new LoadingDialogFragment();
		Bundle args = new Bundle();
		if (text != null) {
			args.putString(TEXT, text);
		}
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null && args.containsKey(TEXT)) {
			mText = args.getString(TEXT);
		} else {
			// Reached with the no-argument factory, which attaches no arguments, or when a null
			// text was passed.
			mText = getResources().getString(R.string.loading_image);
		}
		// The back key and touches outside do not close the dialog, so the caller must dismiss it.
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// No parent is passed because the AlertDialog supplies the container once setView is
		// called.
		View v = inflater.inflate(R.layout.dialog_loading, null, false);
		TextView text = (TextView) v.findViewById(R.id.dialog_loading_text);
		text.setText(mText);

		b.setView(v);
		return b.create();
	}

}
