/*
 * One account transaction row, with date, amount and balance held as text and linked to a
 * promotion by id.
 */
package com.quavatia.dataelements;

public class Transaction extends DataElement {

	private static final long serialVersionUID = 8412803730943028229L;
	
	public long TransactionId = 0;
	public String Date = "";
	public String Type = "";
	public String Description = "";
	public String Amount = "";
	public String Balance = "";
	public long PromotionId = 0;
}
