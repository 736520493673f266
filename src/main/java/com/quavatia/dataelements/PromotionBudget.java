/*
 * Carries a promotion's budget, id, name, text, picture and a token string.
 */
package com.quavatia.dataelements;

import android.graphics.drawable.BitmapDrawable;

public class PromotionBudget extends DataElement {
	public float CampaignBudget;
	public long PromotionId;

	public String Name;
	public String PromotionText;
	public BitmapDrawable Picture;

	public String Token;

	public PromotionBudget() {
	}
}
