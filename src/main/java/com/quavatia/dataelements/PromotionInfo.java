/*
 * Holds one promotion with its schedule, status, push count and the details of the business behind
 * it. Its PromotionStatus enum is separate from the one in PromotionDetails. Unlike BusinessInfo,
 * most reference fields here, including Rating and BusinessHours, start null, and only Categories
 * starts as an empty list.
 */
package com.quavatia.dataelements;

import java.util.ArrayList;
import java.util.List;

public class PromotionInfo extends DataElement
{
	private static final long serialVersionUID = 4374733373106320098L;

	public long PromotionId;
	public String ScheduledAt;
	public PromotionStatus Status;
	public long BusinessId;
	
	public long PushesCount = 0;
	
	public String BusinessName;
	public Rating Rating;
	public int Reviews;
	public int PriceRange;
	public String Address;
	public double Distance;
	public List<Category> Categories = new ArrayList<Category>();
	public double Latitude;
	public double Longitude;
	public String WebAddress;
	public String BusinessPhone;
	public String CellPhone;
	public String TollFreePhone;
	public List<WorkingHours> BusinessHours;
	public String PromoText;
	public String Description;
	public String DealName;
	public String PromotionCode;

	public static enum PromotionStatus {
		kActive,
		kPending,
		kFinished
	}
	
	public PromotionInfo() {}
}
