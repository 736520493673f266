/*
 * Describes one map marker: an id, title, description and coordinates, the business or deal behind
 * it, and a handler that OnMarkerClick notifies with the GoogleMap, this location and a marker
 * string when the marker or its info window is clicked.
 */
package com.quavatia.dataelements;

import com.google.android.gms.maps.GoogleMap;

public class MapLocation
{
	public String Id;
	public long DealId;
	public long BusinessId;
	public String Title;
	public String Description;
	public double Lat;
	public double Lon;
	public Object Tag;
	public String MarkerId;
	public BusinessInfo BusinessInfo;
	public DealInfo DealInfo;
	public MapLocation.OnMarkerClick MarkerClickHandler;

	public MapLocation() {
	}

	public MapLocation(String id, String title, String description, double lat, double lon, long businessId)
	{
		this.Title = title;
		this.Lat = lat;
		this.Lon = lon;
		this.Id = id;
		this.Description = description;
		this.BusinessId = businessId;
	}

	public interface OnMarkerClick {
		public void onMarkerClick(GoogleMap map, MapLocation location, String marker);
		
		public void onMarkerInfoWindowClick(GoogleMap map, MapLocation location, String marker);		
	}
	
}
