/*
 * Shows deals in a list through a BaseAdapter whose public data list the caller fills. The adapter
 * shows whatever that list holds at the time each row is drawn. Each row shows the same fields as
 * the other deal rows, with the picture loaded from the deal's ImgURL by ImageLoader.
 */
package com.quavatia.ui.adapters;

import android.app.Fragment;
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
import com.quavatia.dataelements.Category;
import com.quavatia.dataelements.DealInfo;

import java.util.ArrayList;

public class UserDealsListAdapterLazy  extends BaseAdapter
{
    private Fragment mFragment;

    private static LayoutInflater inflater = null;
    /**
     * Callers change this list directly, so getCount and getView always reflect its current
     * contents.
     */
    public ArrayList<DealInfo> data;
    
    /**
     * The fragment must already be attached to an activity, because the inflater is taken from it
     * here.
     */
    public UserDealsListAdapterLazy(Fragment fragment)
    {
        mFragment = fragment;
        inflater = (LayoutInflater) mFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = new ArrayList<DealInfo>();
    }

    @Override
    public int getCount()
    {
        return data.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return position;
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View vi, ViewGroup parent)
    {
        View v = vi;
        
        // A new row is inflated only when the list gives no recycled view.
        if (v == null)
        {
            v = inflater.inflate(R.layout.item_deals, null);
        }
        
        
        // A position outside data throws IndexOutOfBoundsException, so data must not shrink
        // between getCount and drawing.
        DealInfo item = data.get(position);
        
        // The title uses BusinessName and is numbered from one. A PriceRange of 1 gives "$", 2
        // gives "$$", and any other value gives "$$$".
        if (item != null)
        {          
            ((TextView) v.findViewById(R.id.nearbyTitle)).setText(String.format("%d. %s",
                    position + 1, item.BusinessName));           

            ((TextView) v.findViewById(R.id.nearbyDistance)).setText(String
                    .format("%.2f mi", item.Distance));

            ((TextView) v.findViewById(R.id.nearbyReview)).setText(String
                    .format("%d Reviews", item.Reviews));

            ((TextView) v.findViewById(R.id.nearbyAddress)).setText(String
                    .format("%s", item.Address));
            
            ((TextView) v.findViewById(R.id.nearbyPrice)).setText(String.format("%s", item.PriceRange == 1 ? "$" : (item.PriceRange ==2 ? "$$" : "$$$")));
            
            // PromoText decides only whether the deal text is shown. The view is hidden when
            // PromoText is null or empty.
            if (item.PromoText == null || item.PromoText.isEmpty()) 
            {
                v.findViewById(R.id.dealsText).setVisibility(View.GONE);
            }
            else
            {
                // recycled rows may have hidden the deal text
                v.findViewById(R.id.dealsText).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.dealsText)).setText(String.format("%s", item.DealName));
            }
            
            
            /* Category list*/        
            String lText = "";
            // Categories must not be null. This adapter joins each category's Description, not its
            // Name, with ", " between entries.
            for (Category lCategory : item.Categories)
            {
                if (!lText.isEmpty())
                {
                    lText +=", ";
                }
                lText +=lCategory.Description;
            }
            ((TextView) v.findViewById(R.id.nearbyFoodType)).setText(String.format("%s", lText));
            
            
            ((RatingIndicator) v.findViewById(R.id.RateWrapper)).setRating(item.Rating);
            
            // The image view's previous picture remains until ImageLoader sets the new one for
            // this URL.
            ImageLoader.getInstance().displayImage(data.get(position).ImgURL, 
                    ((ImageView) v.findViewById(R.id.nearby_image)));
        }
        
        v.setTag(item);
        
        return v;
    }
}
