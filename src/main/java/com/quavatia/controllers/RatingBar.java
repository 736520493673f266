/*
 * Compound view that, once inflated from XML, inflates a five-star layout into itself and paints a
 * rating: setRating resets all stars to orange and then recolors the first N with a drawable
 * picked by the rating's color. The host context must be an Activity.
 */
package com.quavatia.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavatia.R;
import com.quavatia.dataelements.Rating;

// implements a custom rate bar
public class RatingBar extends RelativeLayout 
{	
	// Members
	public int mValue = 0;
	public int mColor = Color.RED;
	
	// Methods
	public RatingBar(Context aContext, AttributeSet aAttribs) 
	{
		super(aContext, aAttribs);
	}

	@Override
	protected void onFinishInflate() 
	{
		// The cast to Activity throws ClassCastException when the view lives in any other kind of
		// Context.
		super.onFinishInflate();
		
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.raiting_component, this);
	}
	
	public int getRating()
	{
		return mValue;
	}
	
	/**
	 * pRating must not be null, and the star views exist only after onFinishInflate.
	 */
	public void setRating(Rating pRating)
	{
		mColor = pRating.Color;
		mValue = pRating.Value;
		
		// Red picks star_red, green picks star_green, and any other color picks star_yellow.
		int lStarResource = R.drawable.star_red;
		
		if(mColor == Color.RED)
			lStarResource = R.drawable.star_red;
		else
		{
			if(mColor == Color.GREEN)
				lStarResource = R.drawable.star_green;
			else
				lStarResource = R.drawable.star_yellow;
		}
		
		((ImageView) findViewById(R.id.nearbyStarFive)).setImageResource(R.drawable.star_orange);
		((ImageView) findViewById(R.id.nearbyStarFour)).setImageResource(R.drawable.star_orange);
		((ImageView) findViewById(R.id.nearbyStarThree)).setImageResource(R.drawable.star_orange);
		((ImageView) findViewById(R.id.nearbyStarTwo)).setImageResource(R.drawable.star_orange);
		((ImageView) findViewById(R.id.nearbyStarOne)).setImageResource(R.drawable.star_orange);
		
		// Clamps to 0..5: 7 becomes 5 and -2 becomes 0; getRating returns the clamped value.
		if(mValue > 4)
			mValue = 5;
		if(mValue < 0)
			mValue = 0;
		
		// Cases fall through: 3 colors stars Three, Two and One; 0 matches no case and leaves all
		// five orange.
		switch(mValue)
		{
			case 5:
				((ImageView) findViewById(R.id.nearbyStarFive)).setImageResource(lStarResource);
			case 4:
				((ImageView) findViewById(R.id.nearbyStarFour)).setImageResource(lStarResource);
			case 3:
				((ImageView) findViewById(R.id.nearbyStarThree)).setImageResource(lStarResource);
			case 2:
				((ImageView) findViewById(R.id.nearbyStarTwo)).setImageResource(lStarResource);
			case 1:
				((ImageView) findViewById(R.id.nearbyStarOne)).setImageResource(lStarResource);
			break;
		}
		
	}
}
