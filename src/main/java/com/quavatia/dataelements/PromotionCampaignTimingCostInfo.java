/*
 * Holds the per-push and fixed costs of each promotion timing option, one pair of floats per
 * option, all starting at 0. SetTimingCost routes a cost pair to the fields of the option named by
 * a timing id.
 */
package com.quavatia.dataelements;

public class PromotionCampaignTimingCostInfo extends DataElement {

	public final static int TIMING_BASE_COST  = 1;
	public final static int TIMING_INSTANT_NOW = 2;
	public final static int TIMING_SCHEDULE_AT = 3;
	public final static int TIMING_ONGOING_WITH_DATE_RANGE = 5;
	
	public float PerPushBaseCost = 0.0f;
	public float FixedBaseCost = 0.0f;
	
	public float PerPushInstantNow = 0.0f;
	public float FixedInstantNow = 0.0f;
	
	public float PerPushScheduledAt = 0.0f;
	public float FixedScheduledAt = 0.0f;
	
	public float PerPushOngoingLimitByBudget = 0.0f;
	public float FixedOngoingLimitByBudget = 0.0f;
	
	public float PerPushOngoingWithDateRange = 0.0f;
	public float FixedOngoingWithDateRange = 0.0f;

	/**
	 * Compares timingID with the TIMING constants and copies perPush and fixed into the matching
	 * pair; an id matching none of them leaves every field unchanged. For example SetTimingCost(3,
	 * 0.1f, 5f) sets PerPushScheduledAt to 0.1 and FixedScheduledAt to 5.
	 */
	public void SetTimingCost(int timingID, float perPush, float fixed)
	{
		if (timingID == PromotionCampaignTimingCostInfo.TIMING_BASE_COST)
		{
			PerPushBaseCost = perPush;
			FixedBaseCost = fixed;
		}

		if (timingID == PromotionCampaignTimingCostInfo.TIMING_INSTANT_NOW)
		{
			PerPushInstantNow = perPush;
			FixedInstantNow = fixed;
		}

		if (timingID == PromotionCampaignTimingCostInfo.TIMING_SCHEDULE_AT)
		{
			PerPushScheduledAt = perPush;
			FixedScheduledAt = fixed;
		}

		if (timingID == PromotionCampaignTimingCostInfo.TIMING_ONGOING_WITH_DATE_RANGE)
		{
			PerPushOngoingWithDateRange = perPush;
			FixedOngoingWithDateRange = fixed;
		}

	}
}
