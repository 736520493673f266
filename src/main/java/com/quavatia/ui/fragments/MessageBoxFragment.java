/*
 * Shows a banner with info or error text. It starts hidden, and each show or clear is posted to
 * m_handler, whose Handler binds to the looper of the thread that constructs the fragment, so the
 * views change on that looper. An error message also schedules clearMessage after 4 s on a
 * background HandlerThread, and that call posts the hide back through m_handler.
 */
package com.quavatia.ui.fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.Utility;

public class MessageBoxFragment extends Fragment implements View.OnClickListener {
	public static final int INFO = 0;
	public static final int WARNING = 1;
	public static final int ERROR = 2;
	public static final int UNDEFINED = 3;
	ImageView m_ivMessageBoxIcon;
	TextView m_tvMessageBoxTitle;
	TextView m_tvMessageBoxText;
	ImageButton m_btnClose;
	public static String ARG_MESAGE_BOX_TYPE = "ARG_MESAGE_BOX_TYPE";
	public static String ARG_MESAGE_BOX_TEXT = "ARG_MESAGE_BOX_TEXT";
	
	Handler m_handler = new Handler();
	HandlerThread hThread ;
	final long schMinutes = 1; 
	/**
	 * 1000 * 4 = 4000 ms, the delay before an error message hides itself.
	 */
	final long scheduleIntervalMs = 1000 * 4;
	Handler handler = null;
	Runnable delayedRun  = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_box_fragment, container, false);
		m_btnClose = (ImageButton)view.findViewById(R.id.btnMessageClose);
		m_btnClose.setOnClickListener(this);
		m_tvMessageBoxText = (TextView)view.findViewById(R.id.tvMessageBoxText);
		
		view.setVisibility(View.GONE);
		
		return view;
	}

	
	public MessageBoxFragment() {
	}
	
	public void setInfoMessage(final String text) {
		// Null or empty info text is ignored; the error variant has no such check.
		if (Utility.isNulOrEmpty(text)) {
			return;
		}
		synchronized(this) { 
			m_handler.post(new Runnable() {
				@Override
				public void run() {
					m_tvMessageBoxText.setText(text);
					m_tvMessageBoxText.setTextColor(Color.BLUE);
					m_tvMessageBoxText.setCompoundDrawables(null, null, null, null);
					getView().setVisibility(View.VISIBLE);
				}
			});
		}
	}

	public void setErrorMessage(final String text) {
		synchronized(this) { 
			m_handler.post(new Runnable() {
				@Override
				public void run() {
					m_tvMessageBoxText.setText(text);
					m_tvMessageBoxText.setTextColor(Color.RED);
					m_tvMessageBoxText.setCompoundDrawables(null, null, null, null);
					getView().setVisibility(View.VISIBLE);
					// Hide the error again after a delay.
				    if (hThread == null) {
			        hThread = new HandlerThread("HandlerThread");
				    hThread.start();
				    handler = new Handler(hThread.getLooper());
				    }
				    delayedRun  = new Runnable() { 
				        @Override 
				        public void run() {
				        	clearMessage();
				        }
				    }; 
			        handler.postDelayed(delayedRun, scheduleIntervalMs);		        
				}
			});
		}
	}

	public void clearMessage() {
		synchronized(this) { 
			m_handler.post(new Runnable() {
				@Override
				public void run() {
					// The delayed clear can run after the view is destroyed, hence the null check.
					if (getView() != null) {
						getView().setVisibility(View.GONE);
					}
				}
			});
		}
	}


	@Override
	public void onClick(View v) {
		// The close button hides the box at once, through the same posted clear.
		if (v.getId() == R.id.btnMessageClose) {
			clearMessage();
		}
	}

}
