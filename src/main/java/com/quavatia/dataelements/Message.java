/*
 * Holds one message: its id, creation date text, subject, body and sender login.
 */
package com.quavatia.dataelements;

public class Message extends DataElement {

	public long MessageId;
	public String CreatedDate = "";
	public String Subject = "";
	public String Body = "";
	
	public String FromSystemLogin = "";
	
	public Message() {
	}

}
