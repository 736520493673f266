/*
 * Stores a numeric rating with an Android color and converts it to and from the text form
 * "value,letter", where the letter is R, G or Y.
 */
package com.quavatia.dataelements;

import java.io.Serializable;

public class Rating  implements Serializable  {

	private static final long serialVersionUID = 4837456064854587839L;
	
	public static String kColorRed = "R";
	public static String kColorGreen = "G";
	public static String kColorYellow = "Y";
	
	public int Value = 0;
	public int Color = android.graphics.Color.RED;
	
	public Rating()
	{}
	
	public Rating(int value, int color)
	{
		Value = value;
		Color = color;
	}
	
	/**
	 * Blank or comma-free input keeps the defaults of 0 and red. Otherwise a value that fails to
	 * parse becomes -1, and an unmatched letter leaves black. So "4,g" gives 4 and green, and
	 * "x,Q" gives -1 and black.
	 */
	public Rating(String sRating)
	{
		if (sRating == null || sRating.isEmpty())
			return;
		
		if (!sRating.contains(","))
			return;
		
		String[] ratingData = sRating.split(",", -1);
		Value = -1;
		Color = android.graphics.Color.BLACK;
		
		try
		{
			Value = Integer.parseInt(ratingData[0]);
		}
		catch(Exception ex)
		{}
		
		String ColorText = ratingData[1];
		
		if (ColorText.equalsIgnoreCase(Rating.kColorRed))
			Color = android.graphics.Color.RED;
		else if (ColorText.equalsIgnoreCase(Rating.kColorGreen))
			Color = android.graphics.Color.GREEN;
		else if (ColorText.equalsIgnoreCase(Rating.kColorYellow))
			Color = android.graphics.Color.YELLOW;
	}

	/**
	 * Writes the value and the color letter. Any color other than red, green or yellow, black
	 * included, is written as R, so it reads back as red.
	 */
	@Override
	public String toString()
	{
		
		String colorText = "R";
		
		if (Color == android.graphics.Color.RED)
			colorText = kColorRed;
		else
		if (Color == android.graphics.Color.GREEN)
			colorText = kColorGreen;
		else
		if (Color == android.graphics.Color.YELLOW)
			colorText = kColorYellow;
		
		return String.format("%d,%s", Value, colorText);
	}
	
}
