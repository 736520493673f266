/*
 * Shows the user's favorite businesses in an editable list where each row has a remove icon.
 * Tapping the icon flips the item's IsSelected flag and swaps the icon. Because the flag lives on
 * the BusinessInfo itself, getView draws the matching icon when the row is rebuilt or recycled,
 * and the adapter serves as its own icon click listener.
 */
package com.quavatia.ui.adapters;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.ImageUitils;
import com.quavatia.controllers.RatingIndicator;
import com.quavatia.dataelements.BusinessInfo;
import com.quavatia.dataelements.Category;
import com.quavatia.service.UserEnv;

public class UserFavoritesEditListAdapter extends ArrayAdapter<BusinessInfo> implements View.OnClickListener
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
    public UserFavoritesEditListAdapter(Fragment fragment)
    {
        // The layout id given here matches the one getView inflates.
        super(fragment.getActivity(), R.layout.item_favorites_edit);
        m_fragment = fragment;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        // A new row is inflated only when no recycled view is given.
        if (v == null)
        {
            LayoutInflater vi;
            vi = (LayoutInflater) this.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_favorites_edit, null);
        }

        BusinessInfo item = this.getItem(position);

        // The title is numbered from one, so position 0 shows "1. ". A PriceRange of 1 gives "$",
        // 2 gives "$$", and any other value gives "$$$".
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
            // Categories must not be null. Names are joined with ", " between entries only, so one
            // category gives its name alone.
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

            // The picture is fetched by BusinessId with the token from UserEnv, so the fragment
            // must still be attached to an activity. The icon shows red_x when IsSelected is set
            // and red_stop when it is not.
            ImageUitils.loadBusinessPicture((ImageView) v.findViewById(R.id.nearby_image), 
                    UserEnv.getToken(m_fragment.getActivity().getBaseContext()), 
                    item.BusinessId);                        
            ((ImageButton) v.findViewById(R.id.remove_icon)).setImageResource(item.IsSelected ? R.drawable.red_x_btn_iphone_hd : R.drawable.red_stop_btn_iphone_hd);
            
            

        }
        
        ((ImageButton) v.findViewById(R.id.remove_icon)).setOnClickListener(this);
        ((ImageButton) v.findViewById(R.id.remove_icon)).setTag(item);

        // The icon's listener and tag are set after the null check, so a null item leaves a null
        // tag, which onClick ignores.
        return v;
    }    

    @Override
    public void onClick(View v)
    {
        // The id and tag checks make the handler ignore other views and rows whose item was null.
        if (v.getId() == R.id.remove_icon && v.getTag() != null)
        {
            BusinessInfo item = (BusinessInfo)v.getTag();
            // The flag is changed on the shared BusinessInfo, not on the view, so it stays correct
            // when the row scrolls away and comes back.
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
