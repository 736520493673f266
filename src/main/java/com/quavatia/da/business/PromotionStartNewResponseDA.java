/*
 * Parses a plain-text reply of semicolon-separated values into the new promotion id, the per-push
 * base cost and the fixed base cost. For example, "42;0.05;10" gives 42, 0.05f and 10f. A null or
 * empty reply leaves all three fields and the inherited status untouched.
 */
package com.quavatia.da.business;

import com.quavatia.da.ResponseDA;

public class PromotionStartNewResponseDA extends ResponseDA 
{
	public long PromotionId;
	public float PerPushBaseCost;
	public float FixedBaseCost;

	@Override
	public void processResponse(String responseString) 
	{			
		if ( responseString == null || responseString.isEmpty() )
		{			
			return;
		}
		
		String[] parts = responseString.split(";");
		// A wrong part count marks the reply as failed, but parsing still goes on. For example,
		// "42;0.05" gives PromotionId 42 and PerPushBaseCost 0.05f, and FixedBaseCost falls back
		// to 0f because reading parts[2] throws and the exception is caught.
		if ( parts.length != 3)
		{
			Success = false;
			Code = -1;
			Message = "Malformed response received, Expected 'new_promotion_id;campaign_cost'";
		}
		
		try
		{
			this.PromotionId = Long.parseLong(parts[0]);
		}
		catch(Exception ex)
		{
			this.PromotionId = -1;
		}
		
		try{
			this.PerPushBaseCost = Float.parseFloat(parts[1]);
		}catch(Exception e){
			this.PerPushBaseCost = 0f;
		}
		
		try{
			this.FixedBaseCost = Float.parseFloat(parts[2]);
		}catch(Exception e){
			this.FixedBaseCost = 0f;
		}
		
	}
	
}
