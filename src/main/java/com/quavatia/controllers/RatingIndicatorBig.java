/*
 * Shows a rating as five star images. onFinishInflate inflates the star layout into this view.
 * When a view with the wrapper id is present, it disables that RatingBar and attaches a touch
 * listener that turns a touch position into a Rating. setRating stores mValue and mColor, resets
 * all five stars to orange and recolours the first mValue stars with a drawable chosen from
 * mColor. getRating returns the stored, clamped value.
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

public class RatingIndicatorBig extends RelativeLayout{
	public int mValue = 0;
	public int mColor = Color.RED;

	public RatingIndicatorBig(Context context, AttributeSet attrs) {
        super(context, attrs);
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// setRating finds the stars by id, so it can only run after this inflation.
		inflate(getContext(), R.layout.raiting_component_big, this);


		if (findViewById(R.id.ratingBarWrapper) != null){
			android.widget.RatingBar ratingBar;
			try{
				ratingBar = (android.widget.RatingBar) findViewById(R.id.ratingBarWrapper);
			}
			catch(Exception ex){
				// If the view with that id is not a RatingBar, setup stops here and no touch
				// listener is attached.
				return;
			}
			
			ratingBar.setFocusable(false);
			ratingBar.setEnabled(false);
			ratingBar.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					// Maps the touch x position to the star under it, 1..5, e.g. x=90 on a width of
					// 300 gives 2. setRating then turns anything above 4 into 5.
					Rating lRating = new Rating((int)(5*e.getX()/v.getWidth()) + 1,mColor);					
					// Passes the current mColor, so a touch changes only the star count and keeps
					// the last colour.
					setRating(lRating);
					// Returning false leaves the touch event unconsumed.
					return false;
				}
			});
		}
		
	}
	
	public int getRating(){
		return mValue;
	}
	
	public void setRating(Rating rating){
		if (rating==null) return;
		
		//Set  params
		mColor=rating.Color;
		mValue=rating.Value;
		
		// Red picks red stars, green picks green stars, and any other colour picks yellow.
		int lColorDrawable = 0;
		if (mColor == Color.RED)
			lColorDrawable = R.drawable.star_red;
		else
			if (mColor == Color.GREEN)
				lColorDrawable = R.drawable.star_green;
			else
				lColorDrawable = R.drawable.star_yellow;
	
		
		//Reset all stars to orange
		ImageView star = ((ImageView)findViewById(R.id.nearbyStarFive));
		star.setImageResource(R.drawable.star_orange);
		star = ((ImageView)findViewById(R.id.nearbyStarFour));
		star.setImageResource(R.drawable.star_orange);
		star = ((ImageView)findViewById(R.id.nearbyStarThree));
		star.setImageResource(R.drawable.star_orange);
		star = ((ImageView)findViewById(R.id.nearbyStarTwo));
		star.setImageResource(R.drawable.star_orange);
		star = ((ImageView)findViewById(R.id.nearbyStarOne));
		star.setImageResource(R.drawable.star_orange);
		
		// Clamps to 0..5 after the colour is chosen, e.g. 7 becomes 5 and -2 becomes 0. A value of
		// 0 matches no case, so all five stars stay orange.
		if (mValue>4) mValue = 5;
		if (mValue<0) mValue = 0;
		
		//Cases fall through so every star up to mValue gets coloured
		switch(mValue){		
		case 5: star = ((ImageView)findViewById(R.id.nearbyStarFive));
				star.setImageResource(lColorDrawable);
		case 4: star = ((ImageView)findViewById(R.id.nearbyStarFour));
				star.setImageResource(lColorDrawable);
		case 3: star = ((ImageView)findViewById(R.id.nearbyStarThree));
				star.setImageResource(lColorDrawable);
		case 2: star = ((ImageView)findViewById(R.id.nearbyStarTwo));
				star.setImageResource(lColorDrawable);
		case 1: star = ((ImageView)findViewById(R.id.nearbyStarOne));
				star.setImageResource(lColorDrawable);
		}
	}
	
}
