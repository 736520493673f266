/*
 * Carries a check-in's text together with the business id, name and coordinates.
 */
package com.quavatia.dataelements;

public class CheckinInfo extends DataElement {
	public long BusinessId;
	public double BusinessLatitude;
	public double BusinessLongitude;
	public String CheckinText = "";
	public String BusinessName = "";
	
	public CheckinInfo() { }
	
}
