/*
 * Builds the GET URL that adds budget to a promotion, sending token, promotion id, amount, name
 * and promotion text as query parameters. It can be built from separate values or from a
 * PromotionBudget. The picture is stored in the inherited DrawableImage field, not in the URL.
 */
package com.quavatia.da.business;

import android.graphics.drawable.BitmapDrawable;

import com.quavatia.da.RequestDA;
import com.quavatia.dataelements.PromotionBudget;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PromotionAddBudgetRequestDA extends RequestDA 
{
	public String Token;
	public long PromotionId;
	public float CampaignBudget;
	public String Name;
	public String PromotionText;

	public PromotionAddBudgetRequestDA(String token, long promotionId, float campaignBudget, String name, String promotionText, BitmapDrawable picture)
	{
		super();
		Token = "";
		PromotionId = 0;
		CampaignBudget = 0;
		Name = "";
		PromotionText = "";
		serviceURL = "/Business/AddPromotionBudget";
		Token = token;
		PromotionId = promotionId;
		CampaignBudget = campaignBudget;
		Name = name;
		PromotionText = promotionText;
		DrawableImage = picture;
	}
	
	/**
	 * With a null promotionBudget, every field keeps its default of "" or 0 and no picture is set,
	 * so getRequestUrl can still trim the strings.
	 */
	public PromotionAddBudgetRequestDA(PromotionBudget promotionBudget)
	{
		super();
		Token = "";
		PromotionId = 0;
		CampaignBudget = 0;
		Name = "";
		PromotionText = "";
		serviceURL = "/Business/AddPromotionBudget";
		if (promotionBudget != null)
		{
			Token = promotionBudget.Token;
			PromotionId = promotionBudget.PromotionId;
			CampaignBudget = promotionBudget.CampaignBudget;
			Name = promotionBudget.Name;
			PromotionText = promotionBudget.PromotionText; 
			DrawableImage = promotionBudget.Picture;
		}
	}
	
	@Override
	public String getRequestUrl(String serverAddress) 
	{
		String token, promotionId, amount, name, promotionText;
		try {
			token = URLEncoder.encode(Token.trim(), "UTF-8");
			promotionId = URLEncoder.encode(Long.toString(PromotionId).trim(), "UTF-8");
			// Float.toString gives "100.0" for 100f and "12.5" for 12.5f, and that form is sent as
			// amount; string fields are trimmed and URL-encoded, so the name "Spring Sale" becomes
			// "Spring+Sale".
			amount = URLEncoder.encode(Float.toString(CampaignBudget).trim(), "UTF-8");
			name = URLEncoder.encode(Name.trim(), "UTF-8");
			promotionText = URLEncoder.encode(PromotionText.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
		
		return serverAddress +	serviceURL +
				"?token="+token+
				"&promotionId="+promotionId+
				"&amount="+amount+
				"&name="+name+
				"&promotionText="+promotionText;
	}
	
}
