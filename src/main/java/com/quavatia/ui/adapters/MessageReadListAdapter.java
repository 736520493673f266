/*
 * An ArrayAdapter that renders each Message as a row with a title and a body, both parsed as HTML.
 * It takes its context from the given fragment's activity and inflates item_message only when no
 * recycled row is supplied.
 */
package com.quavatia.ui.adapters;

import android.app.Fragment;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.Utility;
import com.quavatia.dataelements.Message;

public class MessageReadListAdapter extends ArrayAdapter<Message> { 

	Fragment m_fragment = null;
	
	public MessageReadListAdapter(Fragment fragment) { 
    	// The fragment's activity serves as the adapter context, so the fragment needs to be
    	// attached when the adapter is built.
    	super(fragment.getActivity(), R.layout.item_message);
    	
    	m_fragment = fragment;
    } 

    @Override
    public View getView(int position, View convertView, ViewGroup parent) { 
    	View v = convertView;
        // A recycled row is reused as is and fully overwritten below; inflation happens only for
        // new rows.
        if (v == null) { 
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            v = vi.inflate(R.layout.item_message, null);
        } 
        
        Message msg = getItem(position); 
        if (msg!= null)
        {
        	// A null or empty subject is replaced with a fixed label. The chosen title and the
        	// body both go through Html.fromHtml, so markup in them is rendered rather than shown
        	// literally.
        	String title = Utility.isNulOrEmpty(msg.Subject) ? "Text message" : msg.Subject; 
        	((TextView)v.findViewById(R.id.tvTitle)).setText(Html.fromHtml(title));
        	((TextView)v.findViewById(R.id.tvText)).setText(Html.fromHtml(msg.Body));
        	
            // Stores the message on the row, so code holding the row view can get the message
            // back.
            v.setTag(msg);
        } 
        
        return v; 
    } 
}
