/*
 * A user review with name, text and rating. UserId stays -1 until assigned, because neither
 * constructor sets it, and the no-arg form keeps a default Rating of 0 and red.
 */
package com.quavatia.dataelements;

import java.io.Serializable;

public class Review  extends DataElement implements Serializable {

	private static final long serialVersionUID = 7794895362351561661L;
	
	public String UserName = "";
	public Rating Rating = new Rating();
	public String Text = "";
	public long UserId = -1;
	
	public Review()
	{
	}
	
	public Review(String userName, String text, Rating rating)
	{
		UserName = userName;
		Text = text;
		Rating = rating;
	}
}
