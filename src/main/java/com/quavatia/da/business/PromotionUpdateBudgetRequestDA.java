/*
 * Collects a promotion's budget, name, text and picture for the /Promotion/UpdateBudget service
 * and builds the request URL from them. It can be filled from a PromotionBudget object or from
 * separate arguments, and both constructors set the same fields. The picture is stored in the
 * inherited DrawableImage field and is not part of the URL.
 */
package com.quavatia.da.business;

import android.graphics.drawable.BitmapDrawable;

import com.quavatia.da.RequestDA;
import com.quavatia.dataelements.PromotionBudget;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PromotionUpdateBudgetRequestDA extends RequestDA {

	public String Token = "";
	public long PromotionId = 0;
	public float CampaignBudget = (float)0.0;
	public String Name = "";
	public String PromotionText = "";

	public PromotionUpdateBudgetRequestDA(PromotionBudget promotion) {

		super();
		
		this.serviceURL = "/Promotion/UpdateBudget";
		
		// With a null PromotionBudget the defaults remain, so the URL carries an empty token, id 0
		// and budget 0.0.
		if (promotion != null) {
			this.Token = promotion.Token;
			this.PromotionId = promotion.PromotionId;
			this.CampaignBudget = promotion.CampaignBudget;
			this.Name = promotion.Name;
			this.PromotionText = promotion.PromotionText;
			this.DrawableImage = promotion.Picture;
		}
	}

	public PromotionUpdateBudgetRequestDA(String token,
										  long promotionId,
										  float campaignBudget,
										  String name,
										  String promotionText,
										  BitmapDrawable picture) {
	
		super();
		
		this.serviceURL = "/Promotion/UpdateBudget";

		this.Token = token;
		this.PromotionId = promotionId;
		this.CampaignBudget = campaignBudget;
		this.Name = name;
		this.PromotionText = promotionText;
		this.DrawableImage = picture;

	}

	@Override
	public String getRequestUrl(String serverAddress) {
		String result = "";

		String _token = "";
		String _promotionId = "";
		String _campaignBudget = "";
		String _name = "";
		String _promotionText = "";
		
		try {
			_token = (URLEncoder.encode(Token.trim(),"UTF-8"));
			_promotionId = (URLEncoder.encode(Long.toString(PromotionId).trim(),"UTF-8"));
			// Float.toString turns 12.5f into "12.5". URLEncoder turns a space in the name into
			// '+' and '&' into %26, so free text cannot split the query.
			_campaignBudget = (URLEncoder.encode(Float.toString(CampaignBudget).trim(),"UTF-8"));
			_name = URLEncoder.encode(Name.trim(),"UTF-8");
			_promotionText = URLEncoder.encode(PromotionText.trim(),"UTF-8");
			result = serverAddress + serviceURL +
			        "?token=" + _token +
			        "&promotionid=" + _promotionId +
			        "&campaignBudget=" + _campaignBudget + 
			        "&name=" + _name + 
			        "&promotionText=" + _promotionText;
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = "";
		}

		return result;
	}

}
