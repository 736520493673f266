/*
 * Holds one business as shown in lists and on maps, with contact details, coordinates, ratings,
 * categories, hours and reviews. Every instance field is public and starts at a non-null default,
 * so readers can use the lists and strings without null checks unless a caller replaces them.
 * getDescription joins the address and the category names into a two-line summary.
 */
package com.quavatia.dataelements;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BusinessInfo extends DataElement implements Serializable {
	
	private static final long serialVersionUID = -5694152055084830288L;

	public Date LastCheckInDate = new Date();
	public long BusinessId = -1;
	public String Name = "";
	public double Distance = 0;
	public Rating Rating = new Rating();
	public int Reviews = 0;
	public int PriceRange = 0;
	public String Address = "";
	public long Likes = 0;
	public long Dislikes = 0;
	public boolean IsFeedbackLeft = false;
	public List<Category> Categories = new ArrayList<Category>();
	public double Latitude = 0;
	public double Longitude = 0;
	public String BusinessPhone = "";
	public String CellPhone = "";
	public String TollFreePhone = "";
	public String Description = "";
	public String WebAddress = "";
	public String ImgURL = "";
	public List<WorkingHours> BusinessHours = new ArrayList<WorkingHours>();
	public boolean IsSelected = false;
	public boolean IsFavorite = false;
	public List<Review> ReviewsList = new ArrayList<Review>();
	public int Gmt = 0;

	public BusinessInfo() {
	}
	
	/**
	 * Builds Address, a newline, then the non-empty category names joined by commas; for example
	 * Address "A" with names "Cafe", "" and "Bakery" gives "A\nCafe,Bakery". A null Address prints
	 * as "null", a null list gives an empty second line, and a null element in the list throws
	 * NullPointerException.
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
