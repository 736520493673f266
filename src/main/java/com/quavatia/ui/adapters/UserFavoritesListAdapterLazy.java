/*
 * Turns a list of BusinessInfo records into item_base rows showing name, distance, review count,
 * address, price tier, categories, rating and image. Callers fill the public data list, and the
 * list view pulls rows through getCount and getView, reusing views so every field is rewritten on
 * each bind.
 */
package com.quavatia.ui.adapters;

import android.app.Activity;
import android.content.Context;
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

public class UserFavoritesListAdapterLazy extends BaseAdapter {
	public ArrayList<BusinessInfo> data;
	/**
	 * Each instance holds its own inflater, obtained from its own context.
	 */
	private LayoutInflater inflater = null;
	private Context mContext;

	public UserFavoritesListAdapterLazy(Context context) {
		this.mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		data = new ArrayList<BusinessInfo>();
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, not the record; the record is read from the row's tag set in
	 * getView.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.item_base, null);
		}

		BusinessInfo lCurrentItem = data.get(position);
		// Title counts from one, so position 0 shows "1. Name"; distance keeps two decimals, so
		// 1.234 shows "1.23 mi"; price tier 1 gives $, 2 gives $$, any other value gives $$$.
		if (lCurrentItem != null) {
			((TextView) vi.findViewById(R.id.nearbyTitle)).setText(String.format("%d. %s", position + 1, lCurrentItem.Name));
			((TextView) vi.findViewById(R.id.nearbyDistance)).setText(String.format("%.2f mi", lCurrentItem.Distance));
			((TextView) vi.findViewById(R.id.nearbyReview)).setText(String.format("%d Reviews", lCurrentItem.Reviews));
			((TextView) vi.findViewById(R.id.nearbyAddress)).setText(String.format("%s", lCurrentItem.Address));
			((TextView) vi.findViewById(R.id.nearbyPrice)).setText(String.format("%s", lCurrentItem.PriceRange == 1 ? "$" : (lCurrentItem.PriceRange == 2 ? "$$" : "$$$")));

			// A comma goes only between names: Pizza and Bar give "Pizza, Bar", and no categories
			// give an empty label.
			String lCategoryList = "";

			for (Category lCategory : lCurrentItem.Categories) {
				if (!lCategoryList.isEmpty())
					lCategoryList += ", ";
				lCategoryList += lCategory.Name;
			}
			((TextView) vi.findViewById(R.id.nearbyFoodType)).setText(String.format("%s", lCategoryList));
			((RatingIndicator) vi.findViewById(R.id.RateWrapper)).setRating(lCurrentItem.Rating);
			ImageLoader.getInstance().displayImage(data.get(position).ImgURL, (ImageView) vi.findViewById(R.id.nearby_image));
		}

		// Set even when the record is null, so the tag always matches the current position.
		vi.setTag(lCurrentItem);
		return vi;
	}

}
