/*
 * Shows favorite businesses in a read-only list, one recycled row per BusinessInfo. Each row shows
 * name, distance, reviews, address, price symbol, joined category names, rating and the business
 * picture.
 */
package com.quavatia.ui.adapters;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.ImageUitils;
import com.quavatia.controllers.RatingIndicator;
import com.quavatia.dataelements.BusinessInfo;
import com.quavatia.dataelements.Category;
import com.quavatia.service.UserEnv;

public class UserFavoritesListAdapter  extends ArrayAdapter<BusinessInfo>
{
    /***
     * binding fragment
     */
    Fragment m_fragment;

    /**
     * ctor
     * 
     * @param fragment
     */
    public UserFavoritesListAdapter(Fragment fragment)
    {
        // The layout id given here matches the one getView inflates.
        super(fragment.getActivity(), R.layout.item_base);
        m_fragment = fragment;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        // A new row is inflated only when no recycled view is passed in.
        if (v == null)
        {
            LayoutInflater vi;
            vi = (LayoutInflater) this.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_base, null);
        }

        BusinessInfo item = this.getItem(position);

        // The title is numbered from one, so position 0 shows "1. ". A PriceRange of 1 gives "$",
        // 2 gives "$$", and any other value, including 0, gives "$$$".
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
            // Categories must not be null. Names are joined with ", " between entries, so "A" and
            // "B" give "A, B".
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
            
            // The picture is fetched by BusinessId with the token UserEnv gives for the fragment's
            // activity, so the fragment must still be attached when rows are drawn.
            ImageUitils.loadBusinessPicture((ImageView) v.findViewById(R.id.nearby_image), 
                    UserEnv.getToken(m_fragment.getActivity().getBaseContext()), 
                    item.BusinessId);                        
            
            

        }
        
        // Runs even for a null item, so a recycled row never keeps the previous item as its tag.
        v.setTag(item);

        return v;
    }  
}
