/*
 * Builds the category list address: serverUrl followed by /Category/GetAll, with no query.
 */
package com.quavatia.da;

public class ProfileCategoriesGetAllRequestDA extends RequestDA {
	
	public ProfileCategoriesGetAllRequestDA(){
		serviceURL = "/Category/GetAll";
	}

	@Override
	public String getRequestUrl(String serverUrl) {
		return serverUrl + serviceURL;
		
	}
}
