/*
 * Shows the details of either a business or a deal: logo, title, distance, address, description
 * and a table of weekly hours. The caller passes data through setBusinessInfo or setDealInfo, and
 * onStart fills the views one time once data is there. Each field takes the business value when
 * one is set, and the deal value otherwise. The hours table walks the week-day names resource in
 * order and matches entries to each day by name.
 */
package com.quavatia.ui.fragments.user;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.quavatia.R;
import com.quavatia.common.ImageUitils;
import com.quavatia.dataelements.BusinessInfo;
import com.quavatia.dataelements.DealInfo;
import com.quavatia.dataelements.WorkingHours;
import com.quavatia.service.UserEnv;

import java.util.List;

public class BusinessDetailsInfoFragment extends Fragment {
	
	public enum DetailsInfoScreenType
	{
		BusinessInfo,
		DealsInfo
	}
	
	private BusinessInfo m_businessInfo;
	private DealInfo m_dealInfo;
	
	/**
	 * Records which setter ran last; populateView does not read it, since it checks whether
	 * m_businessInfo is non-null instead.
	 */
	public DetailsInfoScreenType m_detailsInfoScreenType = DetailsInfoScreenType.BusinessInfo;	

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.business_details_info_fragment, container, false);
    	return view;
    }
    
    @Override
    public void onStart() {
    	// Fills the views only if they have not been filled yet and at least one data object is
    	// set. It relies on getView(), so onCreateView must have run first.
    	if (!isLoaded && (m_businessInfo != null || m_dealInfo != null))
    	{
    		populateView();    	
    		isLoaded = true;
    	}
    	super.onStart(); 
    }
        
    private void populateView()
    {
    	isLoaded = false;
    	ImageView imageLogo = (ImageView)getView().findViewById(R.id.businessDetails_image);
    	// Each field uses the business value if m_businessInfo is set, and the deal value
    	// otherwise; a distance of 1.5 shows as "1.5 mi".
    	ImageUitils.loadBusinessPicture(imageLogo, UserEnv.getToken(getActivity().getBaseContext()), m_businessInfo != null ? m_businessInfo.BusinessId : m_dealInfo.BusinessId);
    	((TextView)getView().findViewById(R.id.businessDetailsTitle)).setText(m_businessInfo != null ? m_businessInfo.Name : m_dealInfo.DealName);
    	((TextView)getView().findViewById(R.id.businessDetailsDistance)).setText((m_businessInfo != null ? m_businessInfo.Distance : m_dealInfo.Distance) + " mi");
    	((TextView)getView().findViewById(R.id.businessDetailsAddress)).setText(m_businessInfo != null ? m_businessInfo.Address : m_dealInfo.Address);
    	((TextView)getView().findViewById(R.id.txtBusinessDescription)).setText(m_businessInfo != null ? m_businessInfo.Description : m_dealInfo.Description);
    	populateHours();
    }
    
    private void populateHours() {
        TableLayout tableHours = (TableLayout)getView().findViewById(R.id.tblHours);
        // Clears any rows left from an earlier fill, so the same days are not added twice.
        tableHours.removeAllViews();
    	
        List<WorkingHours> workingHours = m_businessInfo != null ? m_businessInfo.BusinessHours : m_dealInfo.BusinessHours;
        
        // Rows are added day by day until the first day without hours
        for (int i = 0; ; i++)
        {
            // i indexes arr_week_days. The loop ends at the first null, which comes from an empty
            // or null hours list, from passing the last day name, or from a day that has no entry.
            WorkingHours businessHours = getNextWeekDay(i,workingHours);
            
            if (businessHours == null)
            {
                return;
            }
            
            TableRow tableRow = new TableRow(getActivity());

            TextView txtDayName = new TextView(getActivity());
            txtDayName.setText(businessHours.DayName + ":");
            txtDayName.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
            tableRow.addView(txtDayName);
            
            
            TextView txtHours = new TextView(getActivity());
            txtHours.setText(getTimeItervalText(businessHours));
            txtHours.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
            // The left padding separates the hours column from the day name.
            txtHours.setPadding(10, 0, 0, 0);
            tableRow.addView(txtHours);
            
            tableHours.addView(tableRow);        	
        }
    }

    
    private String getTimeItervalText(WorkingHours businessHours){
    	// Closed takes priority. Equal start and end times of "12:00 AM" (case-insensitive) show
    	// the open-24-hours text; anything else shows as, for example, "9:00 AM - 5:00 PM".
    	if(businessHours.IsClosed)
    		return getText(R.string.txt_closed).toString();
    	if(businessHours.StartTime.equalsIgnoreCase(businessHours.EndTime) &&
    	   businessHours.StartTime.equalsIgnoreCase("12:00 AM") )
    		return getText(R.string.txt_open_24_24).toString();
    	return businessHours.StartTime + " - " + businessHours.EndTime;
    }
    
    private WorkingHours getNextWeekDay(int nextDayCounter, List<WorkingHours> workingHours)
    {
    	WorkingHours hours = null;

        String[] weekArr =  getResources().getStringArray(R.array.arr_week_days);	

        // Returns null for a null or empty list, or for a counter past the array's end; with seven
        // day names, counter 7 stops the table.
        if (workingHours == null || workingHours.size() == 0 || weekArr == null || weekArr.length <= nextDayCounter)
        {
            return hours;
        }

        final String weekDayName = weekArr[nextDayCounter];

        Predicate<WorkingHours> dayOfWeek = new Predicate<WorkingHours>() {
			
			@Override
			public boolean apply(WorkingHours hours) {
				return weekDayName.equalsIgnoreCase(hours.DayName);
			}
		};

        		 
        // Matches DayName case-insensitively. If several entries share a day, only the first one
        // found is used.
        Iterable<WorkingHours> workingHoursForCurrentWeekDay = Iterables.filter(workingHours, dayOfWeek);

        if (workingHoursForCurrentWeekDay.iterator().hasNext())
        {
            hours = workingHoursForCurrentWeekDay.iterator().next();
        }

        return hours;	
    }

    /**
     * Guards onStart so the views are filled only once.
     */
    private boolean isLoaded = false;
    
    public void setBusinessInfo(BusinessInfo businessInfo)
    {
    	m_detailsInfoScreenType = DetailsInfoScreenType.BusinessInfo;
    	// Leaves m_dealInfo as it was, but populateView still prefers business data whenever it is
    	// non-null.
    	m_businessInfo = businessInfo;
    }
    
    public void setDealInfo(DealInfo dealInfo)
    {
    	m_detailsInfoScreenType = DetailsInfoScreenType.DealsInfo;
    	// Has effect only while m_businessInfo is null, because business values take priority when
    	// the views are filled.
    	m_dealInfo = dealInfo;
    }            
}
