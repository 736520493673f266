package com.quavatia.da.user;

public class GetFavoritesBusinessRequestDA extends GetBusinessRequestDA {
	
    /** Constructor and initialize url for Favorite requests */
	public GetFavoritesBusinessRequestDA(String token, double currentLat, double currentLon) {
		super(token, currentLat, currentLon);
		// Assigned after super, so it replaces any URL the parent constructor set.
		serviceURL = "/User/GetFavorites";
	}

}
