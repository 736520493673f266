/*
 * Holds one deal and the business offering it: promo text, location, contact data, ratings,
 * categories, hours and reviews. The list and string fields start non-null, while numeric ids,
 * coordinates and Gmt start at zero. getDescription builds the same address-plus-categories
 * summary as BusinessInfo.
 */
package com.quavatia.dataelements;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DealInfo extends DataElement implements Serializable{

	private static final long serialVersionUID = -6600553991886208389L;

	/**
	 * DealId and BusinessId have no initializer and default to 0.
	 */
	public long DealId;
	public String DealName = "";
	
	public long BusinessId;
	public String BusinessName = "";
	public Rating Rating = new Rating();
	public String Address = "";
	public double Distance;
	public Date LastCheckInDate = new Date();
	public long Likes = 0;
	public long Dislikes = 0;
	public boolean IsFeedbackLeft = false;
	public List<Category> Categories = new ArrayList<Category>();
	public double Latitude;
	public double Longitude;
	public String BusinessPhone = "";
	public String CellPhone = "";
	public String TollFreePhone = "";
	public String Description = "";
	public String WebAddress = "";
	public String ImgURL = "";
	public List<WorkingHours> BusinessHours = new ArrayList<WorkingHours>();
	public int Gmt;
	public String PromoText = "";
	public boolean IsFavorite = false;
	public int Reviews;
	public int PriceRange;
	public List<Review> ReviewsList = new ArrayList<Review>();
	
	public DealInfo() {
	}
	
	/**
	 * Returns Address, a newline, then the category names separated by commas, skipping null or
	 * empty names; with no named categories the second line is empty, so Address "A" gives "A\n".
	 */
	public String getDescription() {
		StringBuilder categoriesString = new StringBuilder();
		
		if (Categories != null) {
			for (Category cat : Categories) {
				if (cat.Name != null && !cat.Name.isEmpty()) {
					if (categoriesString.length() > 0) categoriesString.append(",");
					categoriesString.append(cat.Name);
				}
			}
		}
		
		return new StringBuilder(String.valueOf(Address)).append("\n").append(categoriesString.toString()).toString();
	}
	
	
	public WorkingHours getTodayWorkingHours() {
		return new WorkingHours();
	}
	
}
