/*
 * Renders the message body passed in the MESSAGE_TEXT extra of the hosting activity's intent as
 * HTML, and builds a quoted copy of it for replies.
 */
package com.quavatia.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.Utility;

public class MessageReadTextFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_read_text_fragment,
				container, false);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Read again on every start from the extra that MessageReadListFragment put on the intent.
		String message = Utility.GetString(getActivity().getIntent().getExtras().getString("MESSAGE_TEXT"), "");
		
		((TextView)getView().findViewById(R.id.tvMessage)).setText(Html.fromHtml(message));
	}
	
	/**
	 * Builds its result from the displayed plain text, so any HTML markup is already gone.
	 */
	public String getQuotedMessageText() {
		TextView tv = (TextView)getView().findViewById(R.id.tvMessage);
		String message = tv.getText().toString();
		
		String[] messageLines = message.split("\n");
		for (String line : messageLines) {
			// Each line is appended with a ">>" prefix after the whole original text, so "a\nb"
			// becomes "a\nb\n>>a\n>>b\n".
			message += "\n>>" + line;
		}
		
		return (message + "\n");
	}

}
