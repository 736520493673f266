/*
 * Shows reviews as item_review rows with author name, text, rating and author picture. The items
 * live in ArrayAdapter's own storage, so callers add reviews through that class and getView reads
 * them back by position.
 */
package com.quavatia.ui.adapters;

import android.app.Activity;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.ImageUitils;
import com.quavatia.controllers.RatingIndicator;
import com.quavatia.dataelements.Review;

public class UserReviewListAdapter extends ArrayAdapter<Review> {
	Fragment m_fragment;

	public UserReviewListAdapter(Fragment fragment) {
		// The layout id lets ArrayAdapter know the row resource; getView still inflates
		// item_review itself.
		super(fragment.getActivity(), R.layout.item_review);
		m_fragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			// The inflater is fetched only when no reused view arrives.
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.item_review, null);
		}
		Review lCurrentItem = getItem(position);
		if (lCurrentItem != null) {
			((TextView) vi.findViewById(R.id.txtAuthorName)).setText(lCurrentItem.UserName);
			((TextView) vi.findViewById(R.id.txtReviewMessage)).setText(lCurrentItem.Text);
			((RatingIndicator) vi.findViewById(R.id.RateWrapper)).setRating(lCurrentItem.Rating);
			// The picture is looked up from the review's user id, not from a stored image address.
			ImageUitils.loadUserPictureByUserId((ImageView) vi.findViewById(R.id.imgAuthor), lCurrentItem.UserId);
		}
		// A null review still overwrites the tag, clearing any earlier one.
		vi.setTag(lCurrentItem);
		return vi;
	}
}
