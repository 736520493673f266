/*
 * Binds a list of BusinessInfo records to item_base rows with the same fields and formats as the
 * favorites list, for use inside a Fragment. Callers fill the public data list, and getView reads
 * it by position, reusing views passed back by the list.
 */
package com.quavatia.ui.adapters;

import android.app.Activity;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavatia.R;
import com.quavatia.controllers.RatingIndicator;
import com.quavatia.dataelements.BusinessInfo;
import com.quavatia.dataelements.Category;

import java.util.ArrayList;

public class UserNearbyListAdapterLazy extends BaseAdapter {
	public ArrayList<BusinessInfo> data;
	/**
	 * Held per instance; each adapter keeps its own.
	 */
	private LayoutInflater inflater = null;
	private Fragment mFragment;

	/**
	 * The fragment must already be attached, because the inflater comes from its activity and
	 * getActivity is dereferenced here.
	 */
	public UserNearbyListAdapterLazy(Fragment mFragment) {
		this.mFragment = mFragment;
		inflater = (LayoutInflater) mFragment.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		data = new ArrayList<BusinessInfo>();
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Gives back the index, not the record; the BusinessInfo is reachable through the tag of a
	 * bound row.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Read before inflating, so a position past the list's end throws before any view work.
		BusinessInfo lCurrentItem = data.get(position);
		View vi=convertView;
		if(convertView==null)
			vi = inflater.inflate(R.layout.item_base, null);
		// Only a non-null record is bound and tagged; for null, a reused view keeps the text,
		// image and tag of its last record.
		if (lCurrentItem != null) {
			((TextView) vi.findViewById(R.id.nearbyTitle)).setText(String.format("%d. %s", position + 1, lCurrentItem.Name));
			((TextView) vi.findViewById(R.id.nearbyDistance)).setText(String.format("%.2f mi", lCurrentItem.Distance));
			((TextView) vi.findViewById(R.id.nearbyReview)).setText(String.format("%d Reviews", lCurrentItem.Reviews));
			((TextView) vi.findViewById(R.id.nearbyAddress)).setText(String.format("%s", lCurrentItem.Address));
			((TextView) vi.findViewById(R.id.nearbyPrice)).setText(String.format("%s", lCurrentItem.PriceRange == 1 ? "$" : (lCurrentItem.PriceRange == 2 ? "$$" : "$$$")));
			((RatingIndicator) vi.findViewById(R.id.RateWrapper)).setRating(lCurrentItem.Rating);

			String lCategoryList = "";

			// Names are joined with ", " only between entries, so one category shows alone and
			// none shows nothing.
			for (Category lCategory : lCurrentItem.Categories) {
				if (!lCategoryList.isEmpty())
					lCategoryList += ", ";
				lCategoryList += lCategory.Name;
			}
			((TextView) vi.findViewById(R.id.nearbyFoodType)).setText(String.format("%s", lCategoryList));
			ImageLoader.getInstance().displayImage(data.get(position).ImgURL, (ImageView) vi.findViewById(R.id.nearby_image));
			vi.setTag(lCurrentItem);
			return vi;
		} else
			return vi;
	}
}
