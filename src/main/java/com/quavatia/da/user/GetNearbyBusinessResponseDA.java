package com.quavatia.da.user;

import com.quavatia.dataelements.BusinessInfo;

import java.util.ArrayList;
import java.util.List;

public class GetNearbyBusinessResponseDA extends GetBusinessResponseDA {

    /** List of nearby businesses */
	public List<BusinessInfo> NearbyBusinessList = new ArrayList<BusinessInfo>();
    	
	/** Copies the parsed businesses into the nearby list */
	@Override
	public void finishProcessing(){
		super.finishProcessing();
		// Cleared first so that a repeated finishProcessing does not duplicate entries from
		// businessList.
		NearbyBusinessList.clear();
		NearbyBusinessList.addAll(businessList);
	}

}
