/*
 * Opening hours for one named day, with start and end times as text and a closed flag.
 */
package com.quavatia.dataelements;

import java.io.Serializable;

public class WorkingHours  extends DataElement implements Serializable  {

	private static final long serialVersionUID = -5501500599395987271L;
	
	public String DayName = "";
	public String StartTime = "";
	public String EndTime = "";
	public boolean IsClosed = false;
	
	public WorkingHours()
	{
	}
	
	/**
	 * This shorter form marks the day closed. Pass isClosed explicitly to get an open day.
	 */
	public WorkingHours(String dayName, String startTime, String endTime)
	{
		StartTime = startTime;
		EndTime = endTime;
		IsClosed = true;
		DayName = dayName;
	}
	
	public WorkingHours(String dayName, String startTime, String endTime, boolean isClosed)
	{
		StartTime = startTime;
		EndTime = endTime;
		IsClosed = isClosed;
		DayName = dayName;
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String SetDateTime(String cuurentValue)
	{
		return cuurentValue;
	}
}
