/*
 * Shows the signed-in user's messages in a list and opens a tapped one in MessageReadTextActivity.
 * onStart calls LoadMessagesList, which shows a progress indicator and starts a DataConnection
 * whose request and response classes depend on whether the user is a business or a regular user.
 * The connection reports back through doAfterUpdate, which hides the progress, attaches a
 * MessageReadListAdapter to the list view and fills it. onItemClick then passes the tapped
 * message's subject, sender and body on as intent extras.
 */
package com.quavatia.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavatia.R;
import com.quavatia.common.Config;
import com.quavatia.common.Utility;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.ResponseDA;
import com.quavatia.dataelements.Message;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.MessageReadTextActivity;
import com.quavatia.ui.adapters.MessageReadListAdapter;

import java.util.List;

public class MessageReadListFragment extends Fragment implements DataConnection.AfterUpdateFinishedCallBack, AdapterView.OnItemClickListener {
	private DataConnection m_ConnectionTask = null;
	private MessageReadListAdapter m_messagesAdapter;
	/**
	 * Public flag that onCreateView, onStart and onItemClick all reset to false; nothing in this
	 * class ever sets it to true.
	 */
	public boolean BackPressed = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		BackPressed = false;
		
		View view = inflater.inflate(R.layout.message_read_list_fragment, container, false);
		return view;
	}

	@Override
	public void onStart() {
		BackPressed = false;
		
		super.onStart();
		// Runs on every start, so the list is fetched again each time the fragment comes back into
		// view.
		LoadMessagesList();
	}
	
	private void LoadMessagesList() {
		((IShowProgres)getActivity()).showProgress("loading");

		// The user type picks the request/response pair: the business classes for business users,
		// the user classes for regular users.
		if (UserEnv.getUserTypeInfo(getActivity().getBaseContext()) == Config.UserType.kUserTypeBusiness) {
			m_ConnectionTask = new DataConnection(this, getActivity(), new com.quavatia.da.business.GetMessageRequestDA(UserEnv.getToken(getActivity().getBaseContext())), new com.quavatia.da.business.GetMessageResponseDA());
		}
		else if (UserEnv.getUserTypeInfo(getActivity().getBaseContext()) == Config.UserType.kUserTypeRegular) {
			m_ConnectionTask = new DataConnection(this, getActivity(), new com.quavatia.da.user.GetMessageRequestDA(UserEnv.getToken(getActivity().getBaseContext())), new com.quavatia.da.user.GetMessageResponseDA());
		}
		
		// A false result means the request did not start, so the progress indicator is hidden and
		// the task is dropped here because no callback will follow.
		if (!m_ConnectionTask.processRequest()) {
			((IShowProgres)getActivity()).showProgress(null);
			m_ConnectionTask = null;
		}
	}
	
	@Override
	public void doAfterUpdate(ResponseDA response, boolean updateSuccess) {
		// A null activity means the fragment was detached before the reply arrived, and then the
		// reply is ignored.
		if (getActivity() != null) {
			((IShowProgres)getActivity()).showProgress(null);
			
			if (response == null) {
				Utility.showErrorMessage(getActivity(), "Error", "Failed to get messages");
			}
			else {
				m_ConnectionTask = null;
				
				if (response.Success) {
					// Set the adapter
					m_messagesAdapter = new MessageReadListAdapter(this);
					ListView listView = (ListView) getView().findViewById(R.id.listView);
					listView.setAdapter(m_messagesAdapter);
					listView.setOnItemClickListener(this);
					
					List<Message> messagesList = null;
					// The response is cast to the same type chosen in LoadMessagesList, so the
					// user type must still be the same as when the request was made.
					if (UserEnv.getUserTypeInfo(getActivity().getBaseContext()) == Config.UserType.kUserTypeBusiness) {
						messagesList = ((com.quavatia.da.business.GetMessageResponseDA)response).MessagesList;
					}
					else if (UserEnv.getUserTypeInfo(getActivity().getBaseContext()) == Config.UserType.kUserTypeRegular) {
						messagesList = ((com.quavatia.da.user.GetMessageResponseDA)response).MessagesList;
					}
					final List<Message> finalMessagesList = messagesList;
					// The adapter's contents are replaced through runOnUiThread, which runs at
					// once when already on the UI thread.
					getActivity().runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                    	m_messagesAdapter.clear();
	                    	m_messagesAdapter.addAll(finalMessagesList);
	                    	m_messagesAdapter.notifyDataSetChanged();
	                    }
	                }
					);
				}
				else {
					// Falls back to the generic network error string when the server sent no
					// message.
					String errorDetail = (response.Message != null) ? (response.Message) : (getString(R.string.network_unexpected_error));
					Utility.showErrorMessage(getActivity(), "Error", "Failed to get messages : " + errorDetail);
				}
			}
		}
	}

	// On message (list item) click
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BackPressed = false;
		
        // Rows whose view tag is missing or is not a Message are ignored.
        if (view != null && view.getTag() != null && view.getTag() instanceof Message) {
        	Message message = (Message)view.getTag();
            // Bring up message read activity
            Intent intent = new Intent(getActivity(), MessageReadTextActivity.class);
            intent.putExtra("MESSAGE_TITLE", message.Subject);
            intent.putExtra("MESSAGE_SENDER", message.FromSystemLogin);
            intent.putExtra("MESSAGE_TEXT", message.Body);
            // Also copies every extra from the hosting activity's intent; any key it shares with
            // the three above overwrites them.
            intent.putExtras(getActivity().getIntent());
            startActivity(intent);
        }
	}

}
