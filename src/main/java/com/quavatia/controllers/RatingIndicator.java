/*
 * Star rating view like RatingBar, but it inflates through View.inflate, so any Context works, and
 * it ignores a null rating. If the layout holds a platform RatingBar with id ratingBarWrapper,
 * that widget is made unfocusable and disabled and gets a touch listener that maps the touch x
 * position to a 1..5 rating in the current color and paints it with setRating.
 */
package com.quavatia.controllers;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavatia.R;
import com.quavatia.dataelements.Rating;

// custom view which implements a rating star indicator
public class RatingIndicator extends RelativeLayout 
{	
	// Members
	public int mValue = 0;
	public int mColor = Color.RED;
	
	// Methods
	public RatingIndicator(Context aContext, AttributeSet aAttribs) 
	{		
		super(aContext, aAttribs);
	}
	
	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();

		inflate(getContext(), R.layout.raiting_component, this);
		
		if(findViewById(R.id.ratingBarWrapper) != null)
		{
			android.widget.RatingBar lSB = null;
			
			try 
			{
				// If the view is not a platform RatingBar the cast throws and no listener is
				// attached.
				lSB = (android.widget.RatingBar) findViewById(R.id.ratingBarWrapper);
			}
			catch(Exception e)
			{
				return;
			}
			
			lSB.setFocusable(false);
			lSB.setEnabled(false);
			lSB.setOnTouchListener(new View.OnTouchListener()
			{
				
				@Override
				public boolean onTouch(View aView, MotionEvent aEvent) 
				{
					// Splits the width into fifths and adds one: width 200 and x 90 give 2.25,
					// truncated to 2, so rating 3; x 200 gives 6, clamped to 5 later, and x -10
					// truncates toward zero to rating 1.
					int lRatingX = (int) ((aEvent.getX()*5) / (float)  aView.getWidth()) + 1;					
					Rating lRating = new Rating(lRatingX, mColor);
					setRating(lRating);
					// Returning false leaves the event unconsumed.
					return false;
				}
			});
			
		}
	}
	
	public int getRating()
	{
		return mValue;
	}
	
	public void setRating(Rating pRating)
	{
		// A null rating leaves the stored value, color and stars unchanged.
		if(pRating != null)
		{
			
			mColor = pRating.Color;
			mValue = pRating.Value;
		}
		else
		{
			return;
		}
		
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
		
			// Clamps to 0..5 before the fall-through switch, which colors stars One up to the
			// value; 0 leaves all five orange.
			if(mValue > 4)
				mValue = 5;
			if(mValue < 0)
				mValue = 0;
		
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
