/*
 * Shows favorite businesses in an editable list backed by a public data list the caller fills, and
 * loads each picture from its ImgURL through ImageLoader. Each row's remove icon flips the item's
 * IsSelected flag when tapped. The icon shown follows that flag, and the adapter handles the icon
 * clicks itself.
 */
package com.quavatia.ui.adapters;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavatia.R;
import com.quavatia.controllers.RatingIndicator;
import com.quavatia.dataelements.BusinessInfo;
import com.quavatia.dataelements.Category;

import java.util.ArrayList;

public class UserFavoritesEditListAdapterLazy  extends BaseAdapter implements View.OnClickListener
{
    private Fragment mFragment;

    private static LayoutInflater inflater = null;
    /**
     * Callers change this list directly, so getCount and getView always reflect its current
     * contents.
     */
    public ArrayList<BusinessInfo> data;
    
    /**
     * The fragment must already be attached to an activity, because the inflater is taken from it
     * here.
     */
    public UserFavoritesEditListAdapterLazy(Fragment fragment)
    {
        mFragment = fragment;
        inflater = (LayoutInflater) mFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = new ArrayList<BusinessInfo>();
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
            v = inflater.inflate(R.layout.item_favorites_edit, null);
        }
        
        
        // A position outside data throws IndexOutOfBoundsException, so the list must not shrink
        // between getCount and drawing.
        BusinessInfo item = data.get(position);
        
        // The title is numbered from one. A PriceRange of 1 gives "$", 2 gives "$$", and any other
        // value gives "$$$".
        if (item != null)
        {          
            
            ((TextView) v.findViewById(R.id.nearbyTitle)).setText(String.format("%d. %s",
                    position + 1, item.Name));           

            ((TextView) v.findViewById(R.id.nearbyDistance)).setText(String
                    .format("%.2f mi", item.Distance));

            ((TextView) v.findViewById(R.id.nearbyReview)).setText(String
                    .format("%d Reviews", item.Reviews));

            ((TextView) v.findViewById(R.id.nearbyAddress)).setText(String
                    .format("%s", item.Address));
            
            ((TextView) v.findViewById(R.id.nearbyPrice)).setText(String.format("%s", item.PriceRange == 1 ? "$" : (item.PriceRange ==2 ? "$$" : "$$$")));
            
            
            /* Category list*/        
            String lText = "";
            // Categories must not be null. Names are joined with ", " only between entries, and an
            // empty list gives an empty label.
            for (Category lCategory : item.Categories)
            {
                if (!lText.isEmpty())
                {
                    lText +=", ";
                }
                lText +=lCategory.Name;
            }
            ((TextView) v.findViewById(R.id.nearbyFoodType)).setText(String.format("%s", lText));
            
            
            ((RatingIndicator) v.findViewById(R.id.RateWrapper)).setRating(item.Rating);
            
            // Unlike the other favorites rows, the picture goes into R.id.image, so
            // item_favorites_edit must contain that id.
            ImageLoader.getInstance().displayImage(data.get(position).ImgURL, 
                    ((ImageView) v.findViewById(R.id.image)) );
        }
        
        ((ImageButton) v.findViewById(R.id.remove_icon)).setOnClickListener(this);
        ((ImageButton) v.findViewById(R.id.remove_icon)).setTag(item);
        ((ImageButton) v.findViewById(R.id.remove_icon)).setImageResource(item != null && item.IsSelected
                ? R.drawable.red_x_btn_iphone_hd : R.drawable.red_stop_btn_iphone_hd);
        
        // The remove icon is wired after the null check. A null item leaves a null tag and the
        // stop icon, and onClick ignores it.
        return v;
    }

    @Override
    public void onClick(View v)
    {
        // The id and tag checks make the handler ignore other views and rows whose item was null.
        if (v.getId() == R.id.remove_icon && v.getTag() != null)
        {
            BusinessInfo item = (BusinessInfo)v.getTag();
            // The flag is flipped on the shared BusinessInfo, so getView redraws the same icon
            // when this row is recycled.
            item.IsSelected = !item.IsSelected;
            if (item.IsSelected) 
            {
                ((ImageButton)v).setImageResource(R.drawable.red_x_btn_iphone_hd);
            }
            else
            {
                ((ImageButton)v).setImageResource(R.drawable.red_stop_btn_iphone_hd);
            }
            
        }

    }
}
