/*
 * Carries a token, a promotion id and a proximity choice: radius id, custom range, and flags for
 * over 200 miles and for outside ZIP, state or city registration.
 */
package com.quavatia.dataelements;

public class PromotionProximityRadius extends DataElement {
	
	public String Token = "";

	public long PromotionId = 0;
	
	public int ProximityRadiusId = 0;
	public int CustomRange = 0;
	public boolean Over200MilesFlag = false;
	public boolean RegisteredOutsideOfZip = false;
	public boolean RegisteredOutsideOfState = false;
	public boolean RegisteredOutsideOfCity = false;
	
	public PromotionProximityRadius()
	{
	}

}
