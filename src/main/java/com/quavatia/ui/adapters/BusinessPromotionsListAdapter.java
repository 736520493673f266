/*
 * Renders a fragment's list of promotions, styling each row by its status. Callers fill the public
 * data list directly, and getCount reads its size. A row shows schedule and text, plus a push
 * count for active or finished items, a promotion code for active ones and a delete icon for
 * pending ones; the row background is green, red or yellow for active, finished or any other
 * status. Delete-icon clicks go to the fragment and row clicks to its activity, so both must
 * implement View.OnClickListener, and both views carry the PromotionInfo as tag.
 */
package com.quavatia.ui.adapters;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.dataelements.PromotionInfo;
import com.quavatia.dataelements.PromotionInfo.PromotionStatus;

import java.util.ArrayList;

public class BusinessPromotionsListAdapter extends BaseAdapter {
    public ArrayList<PromotionInfo> data;
    /**
     * Static, so it is shared by all instances and replaced by each constructor.
     */
    private static LayoutInflater inflater = null;
    private Fragment mFragment;

    public BusinessPromotionsListAdapter(Fragment fragment) {
        mFragment = fragment;
        inflater = (LayoutInflater) mFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = new ArrayList<PromotionInfo>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the PromotionInfo; handlers read the item from the view tag
        // instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Recycled rows are reused as they are, which is why every status-dependent view below is
        // set in both branches: otherwise a row would keep the previous item's visibility.
        if (convertView == null)
            vi = inflater.inflate(R.layout.business_promotion_item_base, null);

        PromotionInfo item = data.get(position);

        if (item != null) {
            ((TextView) vi.findViewById(R.id.promotion_field0)).setText(String.format("%s", item.ScheduledAt));
            ((TextView) vi.findViewById(R.id.promotion_field1)).setText(String.format("%s", item.PromoText));
            if ( item.Status == PromotionStatus.kActive || item.Status == PromotionStatus.kFinished ) {
                vi.findViewById(R.id.promotion_field4).setVisibility(View.VISIBLE);
                ((TextView) vi.findViewById(R.id.promotion_field4)).setText(String.format("%d", item.PushesCount));
            } else {
                vi.findViewById(R.id.promotion_field4).setVisibility(View.GONE);
            }
            
            // Hidden first and shown only for active items, for the same recycling reason.
            vi.findViewById(R.id.today_promotion_code_wrapper).setVisibility(View.GONE);
            if ( item.Status == PromotionStatus.kActive ) {
                vi.findViewById(R.id.today_promotion_code_wrapper).setVisibility(View.VISIBLE);
                // Only a code of exactly four characters is shown; "A7K2" appears as is, while
                // "A7K" or "" shows N/A.
                if ( item.PromotionCode.length() == 4 ) ((TextView) vi.findViewById(R.id.today_promotion_code)).setText(item.PromotionCode);
                else ((TextView) vi.findViewById(R.id.today_promotion_code)).setText("N/A");
            }
            
            if ( item.Status == PromotionStatus.kPending ) {
                vi.findViewById(R.id.icon_delete_promotion).setVisibility(View.VISIBLE);
                // The tag tells the fragment's click handler which promotion the delete icon
                // belongs to.
                vi.findViewById(R.id.icon_delete_promotion).setTag(item);
                vi.findViewById(R.id.icon_delete_promotion).setOnClickListener((View.OnClickListener)mFragment);                
            } else {
                vi.findViewById(R.id.icon_delete_promotion).setVisibility(View.GONE);
            }
        
            ((RelativeLayout) vi.findViewById(R.id.main_promotion_info)).setBackgroundResource( item.Status == PromotionStatus.kActive ? R.drawable.round_corners_background_green : ( item.Status == PromotionStatus.kFinished ? R.drawable.round_corners_background_red : R.drawable.round_corners_background_yellow ) ); 
        }
        // The row tag set next lets the activity's handler find the promotion that was tapped.
        vi.setOnClickListener((View.OnClickListener)mFragment.getActivity());
        vi.setTag(item);
        return vi;
    }
}
