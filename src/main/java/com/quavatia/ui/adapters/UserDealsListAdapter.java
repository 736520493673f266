/*
 * Fills a list row for each DealInfo: title, distance, review count, address, price symbol,
 * optional promo text, joined category names, rating and business picture. Recycled rows are
 * reused and every field is rewritten, so nothing carries over from the deal shown before.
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
import com.quavatia.dataelements.Category;
import com.quavatia.dataelements.DealInfo;
import com.quavatia.service.UserEnv;

public class UserDealsListAdapter  extends ArrayAdapter<DealInfo>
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
    public UserDealsListAdapter(Fragment fragment)
    {
        // The super call is given the item_base layout id, but getView inflates item_deals for new
        // rows.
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
            v = vi.inflate(R.layout.item_deals, null);
        }

        DealInfo item = this.getItem(position);

        // The title is numbered from one, so position 0 shows "1. " before the deal name. A
        // PriceRange of 1 gives "$", 2 gives "$$", and any other value, including 0, gives "$$$".
        if (item != null)
        {
            ((TextView) v.findViewById(R.id.nearbyTitle)).setText(String.format("%d. %s",
                    position + 1, item.DealName));           

            ((TextView) v.findViewById(R.id.nearbyDistance)).setText(String
                    .format("%.2f mi", item.Distance));

            ((TextView) v.findViewById(R.id.nearbyReview)).setText(String
                    .format("%d Reviews", item.Reviews));

            ((TextView) v.findViewById(R.id.nearbyAddress)).setText(String
                    .format("%s", item.Address));
            
            ((TextView) v.findViewById(R.id.nearbyPrice)).setText(String.format("%s", item.PriceRange == 1 ? "$" : (item.PriceRange ==2 ? "$$" : "$$$")));
            
            // Null and empty promo text are handled alike and both hide the view.
            if (item.PromoText == null || item.PromoText.isEmpty()) 
            {
                v.findViewById(R.id.dealsText).setVisibility(View.GONE);
            }
            else
            {
                // recycled rows may have hidden the promo text
                v.findViewById(R.id.dealsText).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.dealsText)).setText(String.format("%s", item.PromoText));
            }
            
            
            /* Category list*/        
            String lText = "";
            // Categories must not be null. Names are joined with ", " only between entries, so "A"
            // and "B" give "A, B" and an empty list gives an empty label.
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

            // The picture is looked up by BusinessId with the token UserEnv returns for the
            // fragment's activity, so the fragment must still be attached to an activity here.
            ImageUitils.loadBusinessPicture((ImageView) v.findViewById(R.id.nearby_image), 
                    UserEnv.getToken(m_fragment.getActivity().getBaseContext()), 
                    item.BusinessId);                        

        }
        
        // Runs even for a null item, so the row's tag always matches the current position.
        v.setTag(item);

        return v;
    }  
}
