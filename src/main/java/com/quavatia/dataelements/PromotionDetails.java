/*
 * Holds one promotion campaign as the business sees it: target categories, proximity and
 * outside-area choices, timing, cost components, budget and spending counts. setPromotionStatus,
 * setTimingNameById and setProximityRadiusById turn raw codes into display text, each writing a
 * public field that callers read afterwards. setTimeLeft formats a minute count, and getMaxPushes
 * derives from the fixed and per-push cost fields how many pushes the budget covers, so those
 * fields must be filled before it is called.
 */
package com.quavatia.dataelements;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PromotionDetails extends DataElement
{

	public long PromotionId = 0;
	public long PromotionNumber;
	public long BusinessId;
	public List<Long> Categories = new ArrayList<Long>();
	public int ProximityRadiusId = 0;
	public int CustomRange = 0;
	public boolean Over200MilesFlag = false;
	public boolean RegisteredOutsideOfZip = false;
	public boolean RegisteredOutsideOfState = false;
	public boolean RegisteredOutsideOfCity = false;
	public long BaseCostTimingId = 0;
	public String BaseCostTimingScheduledAt = "";
	public String BaseCostTimingStarts = "";
	public String BaseCostTimingEnds = "";
	public String BaseCostAddTimingStarts = "";
	public String BaseCostAddTimingEnds = "";
	public String Name = "";
	public String PromotionText = "";

	public float FixedBaseCost = 0;
	public float PerPushBaseCost = 0;

	public float FixedProximityCost = 0;
	public float PerPushProximityCost = 0;

	public float FixedOutsideCost = 0;
	public float PerPushOutsideCost = 0;

	public boolean IsOutsideSelected = false;

	public float FixedTimingCost = 0;
	public float PerPushTimingCost = 0;

	public static enum PromotionStatuses {
		kActive,
		kPending,
		kFinished
	}

	/**
	 * Defaults to kFinished, so a new object reports "Completed" until setPromotionStatus matches
	 * a code.
	 */
	public PromotionStatuses PromotionStatus = PromotionStatuses.kFinished;
	
	public List<String> CategoriesNames = new ArrayList<String>();
	
	public String ProximityRadius = "";
	
	public String Timing = "";
	
	public float Budget = 0.00f;
	
	public String MaxPushes = "";
	
	public float SpentMoney = 0;
	public int SpentPushes = 0;
	
	public float UnusedMoney = 0;
	public int UnusedPushes = 0;
	
	public float LeftMoney = 0;
	public int LeftPushes = 0;

	public String RemainingTime = "";
	public String CheckIns = "";
	
	public PromotionDetails() 
	{
	}
	
	/**
	 * Maps "ACT", "COM" and "PEN" case-insensitively to kActive, kFinished and kPending; any other
	 * text leaves the status unchanged, and null data throws NullPointerException.
	 */
	public void setPromotionStatus(String data) {
		if (data.equalsIgnoreCase("ACT")) 
			PromotionStatus =  PromotionStatuses.kActive;
		else
			if (data.equalsIgnoreCase("COM")) 
				PromotionStatus =  PromotionStatuses.kFinished;
			else
				if (data.equalsIgnoreCase("PEN")) PromotionStatus =  PromotionStatuses.kPending;
	}
	
	public String getStatusText() {
		return PromotionStatus == PromotionStatuses.kFinished ?
				"Completed" :
				(PromotionStatus == PromotionStatuses.kActive ? "Active" : 
					(PromotionStatus == PromotionStatuses.kPending ? "Pending" : ""));
	}

	/**
	 * Writes Timing only when BaseCostTimingId is 2, 3, 4, 5 or 6; zero, negative and other ids
	 * leave it unchanged. Ids 3 and 6 append the stored schedule strings as they are.
	 */
	public void setTimingNameById() {
		if (BaseCostTimingId > 0) {
			if (BaseCostTimingId == PromotionCampaignTimingCostInfo.TIMING_INSTANT_NOW) {
				Timing = "Instant - Now";
			} 
			else if (BaseCostTimingId == PromotionCampaignTimingCostInfo.TIMING_SCHEDULE_AT) {
				Timing = "Scheduled at " + BaseCostTimingScheduledAt;
			} 
			else if (BaseCostTimingId == 4) {
				Timing = "Ongoing - limit by budget";
			} 
			else if (BaseCostTimingId == PromotionCampaignTimingCostInfo.TIMING_ONGOING_WITH_DATE_RANGE) {
				// Both dates are parsed and reformatted as MM-dd-yyyy, so a single-digit month or
				// day gains a leading zero; a date that fails to parse is dropped along with its
				// separator, while the time pair on the last line is still appended.
				SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");
				
				Timing = "Date range with time interval\n"; 
				
				try {
					Timing += df.format(df.parse(BaseCostTimingStarts)) + " -  ";
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {
					Timing += df.format(df.parse(BaseCostTimingEnds));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Timing += "\n";
				Timing += BaseCostAddTimingStarts + " - " + BaseCostAddTimingEnds;
			} 
			else if (BaseCostTimingId == 6) {
				Timing = "Ongoing - with date range from " + BaseCostAddTimingStarts + " to " + BaseCostAddTimingEnds;
			} 
		}
	}

	/**
	 * Maps ProximityRadiusId to display text only when it is positive; an id matching no case
	 * leaves ProximityRadius unchanged. The custom-range case formats CustomRange, so 30 gives "30
	 * Miles".
	 */
	public void setProximityRadiusById(String m_proximityRadiusFrom, String m_proximityRadiusTo) {
        if (ProximityRadiusId > 0) {
    		switch(ProximityRadiusId) {
    			case PromotionProximityRadiusInfo.RADIUS_25_MILES:
    				ProximityRadius = "25 Miles";
    				break;
    			case PromotionProximityRadiusInfo.RADIUS_10_MILES:
    				ProximityRadius = "10 Miles";
    				break;
    			case PromotionProximityRadiusInfo.RADIUS_5_MILES:
    				ProximityRadius = "5 Miles";
    				break;
    			case PromotionProximityRadiusInfo.RADIUS_1_MILES:
    				ProximityRadius = "1 Mile";
    				break;
    			case PromotionProximityRadiusInfo.RADIUS_1000_FEETS:
    				ProximityRadius = "1000 Feets";
    				break;
    			case PromotionProximityRadiusInfo.RADIUS_2000_FEETS:
    				ProximityRadius = "2000 Feets";
    				break;
    			case PromotionProximityRadiusInfo.RADIUS_3000_FEETS:
    				ProximityRadius = "3000 Feets";
    				break;
    			case PromotionProximityRadiusInfo.RADIUS_4000_FEETS:
    				ProximityRadius = "4000 Feets";
    				break;
    			case PromotionProximityRadiusInfo.RADIUS_5000_FEETS:
    				ProximityRadius = "5000 Feets";
    				break;
    			case PromotionProximityRadiusInfo.RADIUS_CUSTOM_RANGE:
    				ProximityRadius = String.format("%d Miles", CustomRange);
    				break;
    			case PromotionProximityRadiusInfo.RADIUS_OVER_200_MILES:
    				ProximityRadius = "Over 200 Miles";
    				break;
    			case 14:
    				ProximityRadius = "Outside ZIP/City/State";
    				break;
    		}
        }
	}
	
	/**
	 * Splits minutesLeft into days, hours and minutes, adding each part only when it is positive
	 * and leaving a trailing space; 1505 gives "1 days 1 hours 5 minutes " and 120 gives "2 hours
	 * ". Zero gives "0 minutes", a negative count gives an empty string, and null throws
	 * NullPointerException when unboxed.
	 */
	public void setTimeLeft(Long minutesLeft) {
		RemainingTime = "0 minutes";;
		
		if (minutesLeft != 0) {
			RemainingTime = "";
			
			if ((minutesLeft / 24 / 60) > 0) {
				RemainingTime += String.format("%d days ", (int)(minutesLeft / 24 / 60));
			}
			
			if (((minutesLeft / 60) % 24) > 0) {
				RemainingTime += String.format("%d hours ", (int)((minutesLeft / 60) % 24));
			}
			if ((minutesLeft % 60) > 0){
				RemainingTime += String.format("%d minutes ", (int)(minutesLeft % 60));
			}
		}
	}	
	
	/**
	 * Sums the fixed costs and, separately, the per-push costs of base, proximity, timing and,
	 * only when IsOutsideSelected, outside; the Budget left after fixed costs is divided by the
	 * per-push total and truncated. For example Budget 100, fixed total 20 and per-push total 0.5
	 * give 160, while no money left or a non-positive per-push total gives 0.
	 */
	public int getMaxPushes() {
		float totalCost = FixedBaseCost;
		float totalPushCost = PerPushBaseCost;
		totalCost += FixedProximityCost;
		totalCost += IsOutsideSelected ? FixedOutsideCost: 0;  
		totalCost += FixedTimingCost;
		totalPushCost += PerPushProximityCost;
		totalPushCost += IsOutsideSelected ? PerPushOutsideCost: 0;  
		totalPushCost += PerPushTimingCost;

		float budgetLeft = Budget - totalCost;
		int maxPushes = (budgetLeft <= 0 || totalPushCost <= 0) ? 0 : (int)(budgetLeft / totalPushCost);
		
		return maxPushes;
	}

}
