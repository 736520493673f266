/*
 * Shows one business or one deal: its picture, name, distance, address and like/dislike counts,
 * plus a list of its reviews, and sends the user's like or dislike to the server. The host calls
 * setBusinessInfo or setDealInfo before the fragment starts, and a business wins when both are
 * set. onStart fills the header and asks for reviews once. Every server call goes through a single
 * DataConnection held in m_ConnectionTask, so only one request runs at a time. doAfterUpdate picks
 * what to do from the response's class and then clears that slot. The host activity must implement
 * IShowProgres, because it is cast to that type without a check.
 */
package com.quavatia.ui.fragments.user;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavatia.R;
import com.quavatia.common.ImageUitils;
import com.quavatia.common.Utility;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.user.DislikeBusinessRequestDA;
import com.quavatia.da.user.DislikeBusinessResponseDA;
import com.quavatia.da.user.DislikeDealRequestDA;
import com.quavatia.da.user.DislikeDealResponseDA;
import com.quavatia.da.user.GetBusinessReviewRequestDA;
import com.quavatia.da.user.GetBusinessReviewResponseDA;
import com.quavatia.da.user.GetDealReviewsRequestDA;
import com.quavatia.da.user.GetDealReviewsResponseDA;
import com.quavatia.da.user.LikeBusinessRequestDA;
import com.quavatia.da.user.LikeBusinessResponseDA;
import com.quavatia.da.user.LikeDealRequestDA;
import com.quavatia.da.user.LikeDealResponseDA;
import com.quavatia.dataelements.BusinessInfo;
import com.quavatia.dataelements.DealInfo;
import com.quavatia.dataelements.Review;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.adapters.UserReviewListAdapter;
import com.quavatia.ui.widgets.LikesWidget;

import java.util.List;

public class BusinessReviewFragment extends Fragment implements DataConnection.AfterUpdateFinishedCallBack, LikesWidget.OnLikeListener{
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
        View v = inflater.inflate(R.layout.business_review_fragment, container, false);
        return v;
    }
	
	@Override
	public void onStart() {
		// Loads only once per instance, and only after one of the setters has supplied data; if
		// neither is set, nothing happens and a later onStart tries again.
		if (isLoaded == false && (m_businessInfo != null || m_dealInfo != null)) {
			populateView();
			getReviews();
			isLoaded = true;
		}
		super.onStart();		
	}
	private void getReviews() {
	   
		// A pending request, such as a like in flight, makes this call a silent no-op rather than
		// a queued load.
		if (m_ConnectionTask == null) {
			((IShowProgres)getActivity()).showProgress("loading");
			if (m_businessInfo != null)
				m_ConnectionTask = new DataConnection(this, getActivity(), new GetBusinessReviewRequestDA(UserEnv.getToken(getActivity().getBaseContext()), m_businessInfo.BusinessId), new GetBusinessReviewResponseDA());
			else if (m_dealInfo != null)
				m_ConnectionTask = new DataConnection(this, getActivity(), new GetDealReviewsRequestDA(UserEnv.getToken(getActivity().getBaseContext()), m_dealInfo.DealId), new GetDealReviewsResponseDA());
			// The task is null when neither info object is set; a false from processRequest means
			// the request never started, so the slot is cleared to let a later call try again.
			if (m_ConnectionTask == null || m_ConnectionTask.processRequest() == false) {
				Utility.showErrorMessage(getActivity(), "Error", "Failed to retrieve reviews");
				m_ConnectionTask = null;
				Log.e("QUAVATIA", "Failed to get reviews");
			}
		}
	}
	private void populateView() {
		isLoaded = false;
		ImageView imageView = (ImageView)getView().findViewById(R.id.businessDetails_image);
		// The business branch is checked first, so it is used whenever both a business and a deal
		// have been set.
		if (m_businessInfo != null) {
			ImageUitils.loadBusinessPicture(imageView, UserEnv.getToken(getActivity().getBaseContext()), m_businessInfo.BusinessId);
			((TextView)getView().findViewById(R.id.businessDetailsTitle)).setText(m_businessInfo.Name);
			((TextView)getView().findViewById(R.id.businessDetailsDistance)).setText(m_businessInfo.Distance + " mi");
			((TextView)getView().findViewById(R.id.businessDetailsAddress)).setText(m_businessInfo.Address);
			m_likesWidget = (LikesWidget)getView().findViewById(R.id.wdgLikes);
			// Counts are narrowed to int for the widget.
			m_likesWidget.setLikesCount((int)m_businessInfo.Likes);
			m_likesWidget.setDislikesCount((int)m_businessInfo.Dislikes);
			// The widget accepts a tap only while the user has not yet given feedback on this
			// business; the deal branch below applies the same rule.
			m_likesWidget.setActive(!m_businessInfo.IsFeedbackLeft);
		}
		else if (m_dealInfo != null) {
			ImageUitils.loadPromotionPicture(imageView, UserEnv.getToken(getActivity().getBaseContext()), m_dealInfo.DealId);
			((TextView)getView().findViewById(R.id.businessDetailsTitle)).setText(m_dealInfo.DealName);
			((TextView)getView().findViewById(R.id.businessDetailsDistance)).setText(m_dealInfo.Distance + " mi");
			((TextView)getView().findViewById(R.id.businessDetailsAddress)).setText(m_dealInfo.Address);
			m_likesWidget = (LikesWidget)getView().findViewById(R.id.wdgLikes);
			m_likesWidget.setLikesCount((int)m_dealInfo.Likes);
			m_likesWidget.setDislikesCount((int)m_dealInfo.Dislikes);
			m_likesWidget.setActive(m_dealInfo.IsFeedbackLeft ? false : true);
		}
		// Registering here sends the widget's taps to onLikeChanged.
		m_likesWidget.setOnLikeListener(this);
	}
	
	/**
	 * Must be called before the fragment starts, because onStart uses it to decide whether to load
	 * anything.
	 */
	public void setBusinessInfo(BusinessInfo data) {
		m_businessInfo = data;
	}
	
	public void setDealInfo(DealInfo data) {
		m_dealInfo = data;
	}
	

	@Override
	public void doAfterUpdate(ResponseDA responseDA, boolean result) {
		// A null activity means the fragment is detached, and the response is then ignored.
		if (getActivity() != null) {
			// The slot is cleared before the result is inspected, so a new request can start
			// whether this one succeeded or failed.
			m_ConnectionTask = null;
			((IShowProgres)getActivity()).showProgress(null);
			if (result == true && responseDA != null && responseDA.Success == true) {
				// The response's class decides the branch, because this fragment keeps no record
				// of which request it sent.
				if (responseDA instanceof GetBusinessReviewResponseDA) {
					m_allReviews = ((GetBusinessReviewResponseDA)responseDA).reviewList;
					showReviews();
				}
				else if (responseDA instanceof GetDealReviewsResponseDA) {
					m_allReviews = ((GetDealReviewsResponseDA)responseDA).reviewList;
					showReviews();
				}
				else if (responseDA instanceof LikeBusinessResponseDA) {
					Toast.makeText(getActivity(), "You've liked " + m_businessInfo.Name, Toast.LENGTH_SHORT).show();
					// The local count is bumped instead of reloaded; for example, Likes 4 becomes
					// 5 on screen, and the widget is disabled so no second vote can be sent.
					m_businessInfo.Likes++;
					m_businessInfo.IsFeedbackLeft = true;
					m_likesWidget.setLikesCount((int)m_businessInfo.Likes);
					m_likesWidget.setActive(false);
				}
				else if (responseDA instanceof DislikeBusinessResponseDA) {
					Toast.makeText(getActivity(), "You've disliked " + m_businessInfo.Name, Toast.LENGTH_SHORT).show();
					m_businessInfo.Dislikes++;
					m_businessInfo.IsFeedbackLeft = true;
					m_likesWidget.setDislikesCount((int)m_businessInfo.Dislikes);
					m_likesWidget.setActive(false);
				}
				else if (responseDA instanceof LikeDealResponseDA) {
					Toast.makeText(getActivity(), "You've liked " + m_dealInfo.DealName, Toast.LENGTH_SHORT).show();
					m_dealInfo.Likes++;
					m_dealInfo.IsFeedbackLeft = true;
					m_likesWidget.setLikesCount((int)m_dealInfo.Likes);
					m_likesWidget.setActive(false);
				}
				else if (responseDA instanceof DislikeDealResponseDA) {
					Toast.makeText(getActivity(), "You've disliked " + m_dealInfo.DealName, Toast.LENGTH_SHORT).show();
					m_dealInfo.Dislikes++;
					m_dealInfo.IsFeedbackLeft = true;
					m_likesWidget.setDislikesCount((int)m_dealInfo.Dislikes);
					m_likesWidget.setActive(false);
				}
			}
			else {
				// The server's Message is shown when it is non-empty; otherwise the generic
				// network error string from resources is used.
				String details = "";
				if (responseDA != null && responseDA.Message != null && !responseDA.Message.isEmpty())
					details = " with error message: " + responseDA.Message;
				else
					details = getString(R.string.network_unexpected_error);
				Utility.showErrorMessage(getActivity(), "Failed to process request", details);
			}
		}
	}
	
	private void showReviews(){
		
		View view = getView();
		// The view may already be gone if the response arrives after it was destroyed.
		if (view == null)
			return;
		ListView listView = (ListView)view.findViewById(R.id.listReviews);
		
		// A fresh adapter on each call means the list is replaced, not appended to.
		final UserReviewListAdapter adapter = new UserReviewListAdapter(this);
		listView.setAdapter(adapter);
	    
		// The adapter is filled inside a Runnable posted to the UI thread; a null or empty review
		// list leaves the list blank.
		getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	adapter.clear();
            	if (m_allReviews != null && m_allReviews.size() > 0) {
			    	for (int i = 0; i < m_allReviews.size(); i++)
			    		adapter.add(m_allReviews.get(i));
            	}
			    adapter.notifyDataSetChanged();
            }
        });
	}
	
	private BusinessInfo m_businessInfo;
	private DealInfo m_dealInfo;
	private LikesWidget m_likesWidget;
	/**
	 * The one request in flight; null means idle. Both review loading and like/dislike check it
	 * before starting.
	 */
	private DataConnection m_ConnectionTask = null;
	private List<Review> m_allReviews = null;
	/**
	 * Guards onStart so the header and reviews are loaded only once.
	 */
	private boolean isLoaded = false;
	
	@Override
	public void onLikeChanged(boolean isLiked) {
		// Taps that arrive while another request is pending are dropped.
		if (m_ConnectionTask == null) {
			if (isLiked) {
				if (m_businessInfo != null) {
					m_ConnectionTask = new DataConnection(this, getActivity(), new LikeBusinessRequestDA(UserEnv.getToken(getActivity().getBaseContext()), m_businessInfo.BusinessId), new LikeBusinessResponseDA());
				}
				else if (m_dealInfo != null)
					m_ConnectionTask = new DataConnection(this, getActivity(), new LikeDealRequestDA(UserEnv.getToken(getActivity().getBaseContext()), m_dealInfo.DealId), new LikeDealResponseDA());
			}
			else {
				if (m_businessInfo != null) {
					m_ConnectionTask = new DataConnection(this, getActivity(), new DislikeBusinessRequestDA(UserEnv.getToken(getActivity().getBaseContext()), m_businessInfo.BusinessId), new DislikeBusinessResponseDA());
				}
				else if (m_dealInfo != null)
					m_ConnectionTask = new DataConnection(this, getActivity(), new DislikeDealRequestDA(UserEnv.getToken(getActivity().getBaseContext()), m_dealInfo.DealId), new DislikeDealResponseDA());
			}
			// The task stays null when neither info object is set, and the same error path then
			// reports the failure.
			if (m_ConnectionTask == null || m_ConnectionTask.processRequest() == false) {
				Utility.showErrorMessage(getActivity(), "Error", "Failed to save like");
				m_ConnectionTask = null;
				Log.e("QUAVATIA", "Failed to save like");
			}
		}
	}
	
}
