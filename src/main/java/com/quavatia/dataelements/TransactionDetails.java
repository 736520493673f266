/*
 * Details of one transaction, held as text fields for charges, pushes and fees, with a way to turn
 * the type code into a readable label.
 */
package com.quavatia.dataelements;

import com.quavatia.common.Utility;

public class TransactionDetails extends DataElement {

	public enum TransactionType
	{
		None,
		CreditCard,
		Promotion
	}

	public long TransactionId = 0;
	public String Date = "";
	public String Type = "";
	public String Debit = "";
	public String Amount = "";
	public String Description = "";
	public String Pushes = "";
	/**
	 * Left null until assigned, whereas the other string fields start empty.
	 */
	public String RatePerPush;
	public String FlatFee = "";
	public String ConfirmationNo = "";
	public String PromotionName = "";
	
	/**
	 * Null or empty type returns "N/A". So does any code other than CCard or Charge, which are
	 * matched in any letter case.
	 */
	public String getTypeDescription() {
		String desc = "N/A";
		
		if (Utility.isNulOrEmpty(Type))
			desc = "N/A";
		else if (Type.equalsIgnoreCase("CCard"))
			desc = "Credit Card Charge (Credit)";
		else if (Type.equalsIgnoreCase("Charge"))
			desc = "Account Daily Charge (Debit)";
		
		return desc;
	}	
}
