/*
 * An ArrayAdapter over a mixed DataElement list that shows check-ins, messages and deals in one
 * row layout. Each row gets an icon, title and text chosen by the element's runtime type. It
 * inflates the row layout only when no recycled view is supplied.
 */
package com.quavatia.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.dataelements.CheckinInfo;
import com.quavatia.dataelements.DataElement;
import com.quavatia.dataelements.DealInfo;
import com.quavatia.dataelements.Message;

public class PingResultListAdapter extends ArrayAdapter<DataElement> {
	Activity m_activity = null; 
	public PingResultListAdapter(Activity a) {
    	super(a, R.layout.item_ping_result_type);
    	
    	m_activity = a;
    }
	
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {

		 	View v = convertView;
            
		 	// Placeholders overwritten by whichever type branch matches; a branch is always
		 	// matched before they are used.
		 	int resIcon = -1;
		 	String title = "";
		 	String text = "";
		 	DataElement de = getItem(position);
		 	
		 	
		 	if (v == null)
	        {
	            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	            v = vi.inflate(R.layout.item_ping_result_type, null);
	        }
		 	
	        // Types are tested in a fixed order, and any other DataElement subtype makes the
	        // method return the row without binding or tagging it. A null item is handled the same
	        // way.
	        if (de != null) {
	        	if (de instanceof CheckinInfo)
	        	{
	        		resIcon = R.drawable.check_in;
	        		title = ((CheckinInfo)de).BusinessName;
	        		text = ((CheckinInfo)de).CheckinText;
	        
	        		
	        	}
	        	else if (de instanceof Message)
	        	{
	        		resIcon = R.drawable.btn_tool_mail;
	        		title = ((Message)de).Subject;
	        		// The text line shows the sender login after a "From: " prefix, rather than
	        		// the message body.
	        		text = "From: " + ((Message)de).FromSystemLogin;
	        		
	        	}
	        	else if (de instanceof DealInfo)
	        	{
	        		resIcon = R.drawable.btn_tool_deal;
	        		title = ((DealInfo)de).BusinessName;
	        		text = ((DealInfo)de).PromoText;
	        		
	        	}
	        	else
	        		return v;

	        	
	        	((ImageView)v.findViewById(R.id.ivType)).setImageResource(resIcon);
	        	((TextView)v.findViewById(R.id.tvTitle)).setText(title);
	        	((TextView)v.findViewById(R.id.tvText)).setText(text);
	        
	        	// Stores the element on the row, so code holding the row view can recover the
	        	// original object and check its type.
	        	v.setTag(de);
	        }

	        return v;
	 }
}
