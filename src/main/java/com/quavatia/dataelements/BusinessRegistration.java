/*
 * Collects what a business submits at sign-up: contact data, address, login, weekly opening hours,
 * categories, billing address and card details. Each weekday has From, To and Closed fields, and
 * every day starts closed with empty times. setDayInfo fills one day from string input keyed by a
 * three-letter day name, so a form can be copied in one day at a time.
 */
package com.quavatia.dataelements;

import com.quavatia.common.Utility;

public class BusinessRegistration extends DataElement
{
	public long BusinessId = -1;
	public String Email = "";
	
	public String BusinessName = "";
	public String BusinessPhone = "";
	public String CellPhone = "";
	public String TollFreePhone = "";
	public String Fax = "";
	/**
	 * Unlike the other contact strings, Web has no initializer and stays null until it is set.
	 */
	public String Web;
	public String StreetAddress = "";
	public String StreetAddress2 = "";
	public String City = "";
	public String State = "";
	public String Zip = "";
	public String Description = "";
	public String ReferencedBy = "";
	
	/**
	 * UserName and UserPassword also start null rather than empty.
	 */
	public String UserName;

	public String UserPassword;
	
	public String SunFrom = "";
	public String SunTo = "";
	/**
	 * Boxed Boolean that starts true, so any day never passed to setDayInfo stays closed.
	 */
	public Boolean SunClosed = true;
	public String MonFrom = "";
	public String MonTo = "";
	public Boolean MonClosed = true;
	public String TueFrom = "";
	public String TueTo = "";
	public Boolean TueClosed = true;
	public String WedFrom = "";
	public String WedTo = "";
	public Boolean WedClosed = true;
	public String ThuFrom = "";
	public String ThuTo = "";
	public Boolean ThuClosed = true;
	public String FriFrom = "";
	public String FriTo = "";
	public Boolean FriClosed = true;
	public String SatFrom = "";
	public String SatTo = "";
	public Boolean SatClosed = true;

	public String Categories = "";
	public String NewCategory1 = "";
	public String NewCategory2 = "";
	public String NewCategory3 = "";
	
	public double Latitude = 0;
	public double Longitude = 0;
	public Boolean UseBusinessAddress = true;
	
	public String BillingStreetAddress = "";
	public String BillingStreetAddress2 = "";
	public String BillingCity = "";
	public String BillingState = "";
	public String BillingZip = "";
	
	public String CreditCardNo = "";
	public String CreditCardPin = "";
	public String CreditCardName = "";
	public String CreditCardExpDate = "";
	
	public boolean Open24_7 = false;

	public BusinessRegistration()
	{
	}
	
	/**
	 * Matches dayName case-insensitively against the names Sun to Sat and sets that day's times
	 * and closed flag; any other name, or a null or empty one, changes nothing. Closed becomes
	 * true only when dayClosed is "1", and false for null, empty or any other text. For example
	 * setDayInfo("mon", "09:00", "17:00", "0") sets MonFrom "09:00", MonTo "17:00" and MonClosed
	 * false.
	 */
	public void setDayInfo(String dayName, String dayStart, String dayEnd, String dayClosed) {
		
		if (Utility.isNulOrEmpty(dayName)) return;
		
		// Null or empty times are stored as empty strings, so this method never makes a day's time
		// fields null.
		if (Utility.isNulOrEmpty(dayStart)) dayStart = ""; 
		if (Utility.isNulOrEmpty(dayEnd)) dayEnd = ""; 

		if (dayName.equalsIgnoreCase("Fri")) {
			FriFrom = dayStart;
			FriTo = dayEnd;
			FriClosed = (Utility.isNotNulOrEmpty(dayClosed) && dayClosed.equalsIgnoreCase("1")) ? true:false;
		}
		else if (dayName.equalsIgnoreCase("Mon")) {
			MonFrom = dayStart;
			MonTo = dayEnd;
			MonClosed = (Utility.isNotNulOrEmpty(dayClosed) && dayClosed.equalsIgnoreCase("1")) ? true:false;
		}
		else if (dayName.equalsIgnoreCase("Sat")) {
			SatFrom = dayStart;
			SatTo = dayEnd;
			SatClosed = (Utility.isNotNulOrEmpty(dayClosed) && dayClosed.equalsIgnoreCase("1")) ? true:false;
		}
		else if (dayName.equalsIgnoreCase("Sun")) {
			SunFrom = dayStart;
			SunTo = dayEnd;
			SunClosed = (Utility.isNotNulOrEmpty(dayClosed) && dayClosed.equalsIgnoreCase("1")) ? true:false;
		}
		else if (dayName.equalsIgnoreCase("Thu")) {
			ThuFrom = dayStart;
			ThuTo = dayEnd;
			ThuClosed = (Utility.isNotNulOrEmpty(dayClosed) && dayClosed.equalsIgnoreCase("1")) ? true:false;
		}
		else if (dayName.equalsIgnoreCase("Tue")) {
			TueFrom = dayStart;
			TueTo = dayEnd;
			TueClosed = (Utility.isNotNulOrEmpty(dayClosed) && dayClosed.equalsIgnoreCase("1")) ? true:false;
		}
		else if (dayName.equalsIgnoreCase("Wed")) {
			WedFrom = dayStart;
			WedTo = dayEnd;
			WedClosed = (Utility.isNotNulOrEmpty(dayClosed) && dayClosed.equalsIgnoreCase("1")) ? true:false;
		}
	}
	
}
