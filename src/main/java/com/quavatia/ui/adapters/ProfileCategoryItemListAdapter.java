/*
 * An ArrayAdapter for a list of Category rows, each showing the category name and a toggle button
 * whose icon reflects IsSelected. It reuses row views through a ViewHolder kept in the view tag.
 * Each row's button gets a click listener that flips IsSelected for that row's item and refreshes
 * the list so the icon updates.
 */
package com.quavatia.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.dataelements.Category;

public class ProfileCategoryItemListAdapter extends ArrayAdapter<Category>{
	
	/**
	 * Caches the two child views of an inflated row, so recycled rows skip the findViewById
	 * lookups.
	 */
	private class ViewHolder{
		TextView tvCategoryName;
		ImageView ibCategoryStat;
	}
	
	/**
	 * Obtained once in the constructor from the adapter context and reused for every new row.
	 */
	private LayoutInflater layoutInflater;
	

	public ProfileCategoryItemListAdapter(Context context) {
		super(context, R.layout.user_profile_categories_list_view_item);
		layoutInflater = (LayoutInflater)(getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder = null;
		View v;
		// New rows are inflated and tagged with a holder; recycled rows must carry a holder tag,
		// since it is cast back without a check.
		if(convertView == null){
			v = layoutInflater.inflate(R.layout.user_profile_categories_list_view_item, null);
			holder = new ViewHolder();
			holder.tvCategoryName = (TextView)v.findViewById(R.id.tvTitle);
			// The action view is cast to ImageButton but stored as an ImageView, which is all
			// setImageResource needs.
			holder.ibCategoryStat = (ImageButton)v.findViewById(R.id.ibAction);
			v.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
			v = convertView;
		}
		
		Category category = getItem(position);

		
		if(category != null){

			// The path is prefixed to the name with no separator added; for example, FullPath
			// "Food/" and Name "Pizza" give "Food/Pizza". A null path shows the name alone.
			holder.tvCategoryName.setText(category.FullPath != null ? new StringBuilder(category.FullPath).append(category.Name).toString(): category.Name);
			holder.ibCategoryStat.setImageResource(category.IsSelected ? R.drawable.red_x_btn_iphone_hd : R.drawable.red_stop_btn_iphone_hd);
			// A new listener is created on every bind to capture the current position, because a
			// recycled row can now stand for a different item.
			holder.ibCategoryStat.setOnClickListener(new OnClickSavePos(position));
		}
		return v;
	}
	
	/**
	 * Holds the list position that was current when the row was bound, and acts on whatever item
	 * sits there when clicked.
	 */
	private class OnClickSavePos implements View.OnClickListener{		
		private int position;
		
		public OnClickSavePos(int pos){
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// Flips the flag in place on the list item; notifyDataSetChanged then redraws the
			// rows, which swaps the icon chosen in getView.
			getItem(position).IsSelected = ! getItem(position).IsSelected;
			notifyDataSetChanged();
		}		
	}

}
