/*
 * SAX handler that fills one TransactionDetails from the XML reply to a transaction-details
 * request. startElement clears the text buffer and pushes the element name onto mInheritanceArray,
 * and starts a fresh TransactionDetails at each Transaction element. endElement copies the
 * element's text into the matching field only while inside Transaction, then pops the name. If the
 * reply holds several Transaction elements, each one replaces the previous object, so the last one
 * wins.
 */
package com.quavatia.da.business;

import com.quavatia.common.Utility;
import com.quavatia.da.ResponseDA;
import com.quavatia.dataelements.TransactionDetails;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetCreditCardTransactionsDetailsResponseDA extends ResponseDA {
	
	/**
	 * Starts non-null so callers get an object even when the reply has no Transaction element; the
	 * fields then keep their defaults.
	 */
	public TransactionDetails TransactionDetails = new TransactionDetails();
	
	/** Constructor */
	public GetCreditCardTransactionsDetailsResponseDA(){
		super();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		try {
			// Clearing here means the buffer read in endElement holds only text gathered after the
			// most recent start tag.
			this.mXMLProperty.setLength(0); // reset this.mXMLProperty
			this.mCurrentLocalName = localName;
			this.mIsCDATA = false;

			if (localName.equalsIgnoreCase("Transaction")) {
					this.TransactionDetails = new TransactionDetails();
			} 
			
			// The push comes after the Transaction check, and endElement pops only after its work,
			// so contains("Transaction") stays true for the Transaction element itself and its
			// children.
			this.mInheritanceArray.add(localName); // Push current node name at the last location
			
		} catch (Exception e) {
			throw new SAXException(e);
		}
		// Runs outside the try, so base-class failures propagate as they are, without being
		// wrapped again.
		super.startElement(uri, localName, qName, attributes);
	}
	
	
	@Override
	public void endElement(String uri, String localName, String qName)
			 throws SAXException {
		
		try {
			
			// Non-CDATA text goes through replaceSpecialCharactersInString. CDATA text is kept as
			// received.
			if(!this.mIsCDATA){
				this.mXMLProperty = new StringBuilder(this.replaceSpecialCharactersInString(this.mXMLProperty.toString())); 
			} 
			
			// Empty text skips every assignment, so an empty element leaves the field at its
			// current value rather than blanking it.
			if (this.mInheritanceArray.contains("Transaction") 
					&& this.TransactionDetails != null && this.mXMLProperty != null && !this.mXMLProperty.toString().isEmpty()){
				
				if (localName.equalsIgnoreCase("TransactionId")){
					try {
						this.TransactionDetails.TransactionId = Long.parseLong(this.mXMLProperty.toString());
					} 
					catch(Exception ex){
						// Non-numeric or out-of-range text sets -1, so a failed parse can be told
						// apart from a parsed id.
						this.TransactionDetails.TransactionId = -1;
					}
				} else if (localName.equalsIgnoreCase("Date")){
					// The UTC string from the server is stored already converted to local time.
					this.TransactionDetails.Date = Utility.getLocalTimeStringFromUtcString(this.mXMLProperty.toString());
				} else if (localName.equalsIgnoreCase("Type")){
					this.TransactionDetails.Type = this.mXMLProperty.toString();
				} else if (localName.equalsIgnoreCase("Amount")){
					this.TransactionDetails.Amount = this.mXMLProperty.toString();
				} else if (localName.equalsIgnoreCase("Description")){
					this.TransactionDetails.Description = this.mXMLProperty.toString();
				} else if (localName.equalsIgnoreCase("RatePerPush")){
					this.TransactionDetails.RatePerPush = this.mXMLProperty.toString();
				} else if (localName.equalsIgnoreCase("FixedCost")){
					// The XML name FixedCost fills the FlatFee field; the names differ on purpose
					// of mapping, so renaming either side breaks this match.
					this.TransactionDetails.FlatFee = this.mXMLProperty.toString();
				} else if (localName.equalsIgnoreCase("ConfirmationNo")){
					this.TransactionDetails.ConfirmationNo = this.mXMLProperty.toString();
				} else if (localName.equalsIgnoreCase("PromotionName")){
					this.TransactionDetails.PromotionName = this.mXMLProperty.toString();
				} 
				
			}
		} catch (Exception e) {
		     throw new SAXException(e);
		}
		
		// Popping last keeps the stack in step with the start tags; any exception above skips this
		// pop because it is rethrown first.
		this.mInheritanceArray.removeLast(); // Pop xml node done with its parsing
		super.endElement(uri, localName, qName);
	}
	
}
