package com.quavatia.da.user;

import com.quavatia.dataelements.BusinessInfo;

import java.util.ArrayList;
import java.util.List;

public class GetFavoritesBusinessResponseDA extends GetBusinessResponseDA {

    /** List of favorite businesses */
	public List<BusinessInfo> FavoritesBusinessList = new ArrayList<BusinessInfo>();
    	
	/** Copies the parsed businesses into the favorites list */
	@Override
	public void finishProcessing(){
		super.finishProcessing();
		// Cleared first so that a repeated finishProcessing does not duplicate entries. The list
		// holds the same BusinessInfo objects as businessList.
		FavoritesBusinessList.clear();
		FavoritesBusinessList.addAll(businessList);
	}

}
