/*
 * Holds a promotion's pricing per proximity radius, with a per-push cost and a fixed cost for each
 * radius, all starting at zero. SetRadius routes a numeric radius id to its pair of fields, and
 * the custom range also keeps its bounds. SetOutsideRadius routes a zip, city or state keyword to
 * the outside-area pairs. Callers pick the setter by the kind of radius, because SetRadius does
 * not handle the outside-area ids.
 */
package com.quavatia.dataelements;

public class PromotionProximityRadiusInfo extends DataElement {

	/**
	 * These are the radius ids that SetRadius compares against. No constant takes 3 or 6, so
	 * compare against the constants rather than counting.
	 */
	public final static int RADIUS_25_MILES = 1;
	public final static int RADIUS_10_MILES = 2;
	public final static int RADIUS_5_MILES = 4;
	public final static int RADIUS_1_MILES = 5;
	public final static int RADIUS_1000_FEETS = 7;
	public final static int RADIUS_2000_FEETS = 8;
	public final static int RADIUS_3000_FEETS = 9;
	public final static int RADIUS_4000_FEETS = 10;
	public final static int RADIUS_5000_FEETS = 11;
	public final static int RADIUS_CUSTOM_RANGE = 12;
	public final static int RADIUS_OVER_200_MILES = 13;
	public final static int RADIUS_OUTSIDE_ZIP = 14;
	public final static int RADIUS_OUTSIDE_CITY = 15;
	public final static int RADIUS_OUTSIDE_STATE = 16;
	
	public final static int RADIUS_FEETS = 100;
	
	/**
	 * Per-push cost for each radius. An unset radius reads as zero.
	 */
	public float PerPushCostRadius25Miles = 0.0f;
	public float PerPushCostRadius10Miles = 0.0f;
	public float PerPushCostRadius5Miles = 0.0f;
	public float PerPushCostRadius1Miles = 0.0f;
	public float PerPushCostRadius1000Feets = 0.0f;
	public float PerPushCostRadius2000Feets = 0.0f;
	public float PerPushCostRadius3000Feets = 0.0f;
	public float PerPushCostRadius4000Feets = 0.0f;
	public float PerPushCostRadius5000Feets = 0.0f;
	public float PerPushCostRadiusCustomRange = 0.0f;
	public float PerPushCostRadiusOver200Miles = 0.0f;
	public float PerPushCostRadiusOutsideZip = 0.0f;
	public float PerPushCostRadiusOutsideCity = 0.0f;
	public float PerPushCostRadiusOutsideState = 0.0f;
	
	/**
	 * Fixed cost for each radius, paired by name with the per-push field above. The setters always
	 * write the two together.
	 */
	public float FixedCostRadius25Miles = 0.0f;
	public float FixedCostRadius10Miles = 0.0f;
	public float FixedCostRadius5Miles = 0.0f;
	public float FixedCostRadius1Miles = 0.0f;
	public float FixedCostRadius1000Feets = 0.0f;
	public float FixedCostRadius2000Feets = 0.0f;
	public float FixedCostRadius3000Feets = 0.0f;
	public float FixedCostRadius4000Feets = 0.0f;
	public float FixedCostRadius5000Feets = 0.0f;
	public float FixedCostRadiusCustomRange = 0.0f;
	public float FixedCostRadiusOver200Miles = 0.0f;
	public float FixedCostRadiusOutsideZip = 0.0f;
	public float FixedCostRadiusOutsideCity = 0.0f;
	public float FixedCostRadiusOutsideState = 0.0f;
	
	
	
	/**
	 * Bounds of the custom range, written only when SetRadius receives RADIUS_CUSTOM_RANGE.
	 */
	public int CustomRadiusFrom = 0;
	public int CustomRadiusTo = 0;

	/**
	 * Compares the id with each constant in turn and writes the matching pair. The ids are
	 * distinct, so at most one branch runs. An id that matches none, including the three
	 * outside-area ids, changes nothing. radiusFrom and radiusTo are used only for the custom
	 * range. Example: SetRadius(RADIUS_CUSTOM_RANGE, 0.25f, 5f, 100, 400) sets the custom per-push
	 * cost to 0.25, the fixed cost to 5 and the bounds to 100..400.
	 */
	public void SetRadius(int radiusId, float costPerPush , float FixedCostRadius,  int radiusFrom , int radiusTo)
	{
		if (radiusId == RADIUS_25_MILES)
		{
			this.PerPushCostRadius25Miles = costPerPush;
			this.FixedCostRadius25Miles = FixedCostRadius;
		}
		if (radiusId == RADIUS_10_MILES)
		{
			this.PerPushCostRadius10Miles = costPerPush;
			this.FixedCostRadius10Miles = FixedCostRadius;
		}
		if (radiusId == RADIUS_5_MILES)
		{
			this.PerPushCostRadius5Miles = costPerPush;
			this.FixedCostRadius5Miles = FixedCostRadius;
		}
		if (radiusId == RADIUS_1_MILES)
		{
			this.PerPushCostRadius1Miles = costPerPush;
			this.FixedCostRadius1Miles = FixedCostRadius;
		}
		if (radiusId == RADIUS_1000_FEETS)
		{
			this.PerPushCostRadius1000Feets = costPerPush;
			this.FixedCostRadius1000Feets = FixedCostRadius;
		}
		if (radiusId == RADIUS_2000_FEETS)
		{
			this.PerPushCostRadius2000Feets = costPerPush;
			this.FixedCostRadius2000Feets = FixedCostRadius;
		}
		if (radiusId == RADIUS_3000_FEETS)
		{
			this.PerPushCostRadius3000Feets = costPerPush;
			this.FixedCostRadius3000Feets = FixedCostRadius;
		}
		if (radiusId == RADIUS_4000_FEETS)
		{
			this.PerPushCostRadius4000Feets = costPerPush;
			this.FixedCostRadius4000Feets = FixedCostRadius;
		}
		if (radiusId == RADIUS_5000_FEETS)
		{
			this.PerPushCostRadius5000Feets = costPerPush;
			this.FixedCostRadius5000Feets = FixedCostRadius;
		}
		if (radiusId == RADIUS_CUSTOM_RANGE)
		{
			this.PerPushCostRadiusCustomRange = costPerPush;
			this.FixedCostRadiusCustomRange = FixedCostRadius;
			this.CustomRadiusFrom = radiusFrom;
			this.CustomRadiusTo = radiusTo;
		}
		if (radiusId == RADIUS_OVER_200_MILES)
		{
			this.PerPushCostRadiusOver200Miles = costPerPush;
			this.FixedCostRadiusOver200Miles = FixedCostRadius;
		}
		
	}
	/**
	 * Matches radiusArea case-insensitively against CITY, ZIP and STATE, so "zip" sets the
	 * outside-zip pair. Any other text is ignored, and a null radiusArea throws
	 * NullPointerException at the first equalsIgnoreCase.
	 */
	public void SetOutsideRadius(String radiusArea, float costPerPush , float FixedCostRadius)
	{
		if (radiusArea.equalsIgnoreCase("CITY"))
		{
			this.PerPushCostRadiusOutsideCity = costPerPush;
			this.FixedCostRadiusOutsideCity = FixedCostRadius;
		}
		else if (radiusArea.equalsIgnoreCase("ZIP"))
		{
			this.PerPushCostRadiusOutsideZip = costPerPush;
			this.FixedCostRadiusOutsideZip = FixedCostRadius;
		}
		else if (radiusArea.equalsIgnoreCase("STATE"))
		{
			this.PerPushCostRadiusOutsideState = costPerPush;
			this.FixedCostRadiusOutsideState = FixedCostRadius;
		}
	}
	
}
