/*
 * Builds a nearby-business request by pointing the inherited business request at /Business/Nearby,
 * with or without a search string.
 */
package com.quavatia.da.user;

public class GetNearbyBusinessRequestDA extends GetBusinessRequestDA {
	
    /** Constructor and initialize url for Nearby requests */
	public GetNearbyBusinessRequestDA(String token, double currentLat, double currentLon) {
		super(token, currentLat, currentLon);
    	serviceURL = "/Business/Nearby";
	}
	public GetNearbyBusinessRequestDA(String token, double currentLat, double currentLon, String searchString) {
		super(token, currentLat, currentLon, searchString);
		serviceURL = "/Business/Nearby";
	}
	

}
