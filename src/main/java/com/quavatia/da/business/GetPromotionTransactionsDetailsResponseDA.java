/*
 * Parses a promotion transaction-details reply into a single TransactionDetails. startElement
 * clears the text buffer, starts a new TransactionDetails at each Transaction element and pushes
 * the name onto mInheritanceArray. endElement copies non-empty text from elements at or below a
 * Transaction into the matching field, then pops the name. Because each Transaction start replaces
 * the object, a reply with several Transaction elements ends up holding the values of the last
 * one. Exceptions are rethrown as SAXException.
 */
package com.quavatia.da.business;

import com.quavatia.common.Utility;
import com.quavatia.da.ResponseDA;
import com.quavatia.dataelements.TransactionDetails;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetPromotionTransactionsDetailsResponseDA extends ResponseDA 
{
	/**
	 * Public result; it exists from construction on, so a reply without any Transaction element
	 * still yields an object with its default values.
	 */
	public TransactionDetails TransactionDetails;
	
	public GetPromotionTransactionsDetailsResponseDA()
	{
		super();
		TransactionDetails = new TransactionDetails();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		try
		{
			mXMLProperty.setLength(0);
			mCurrentLocalName = localName;
            mIsCDATA = false;

            if (localName.equalsIgnoreCase("Transaction"))
    		{
    			TransactionDetails = new TransactionDetails();
    		}
            mInheritanceArray.add(localName);
		}
		catch (Exception e)
        {
			throw new SAXException(e);
        }

		super.startElement(uri, localName, qName, attributes);
	}
    
    @Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException 
	{
    	try
    	{
    		if (!mIsCDATA)
    		{
    			mXMLProperty = new StringBuilder(replaceSpecialCharactersInString(mXMLProperty.toString()));
    		}
    		
    		// contains also matches the Transaction element itself, since its name is popped only
    		// after this block; elements outside any Transaction are ignored.
    		if (mInheritanceArray.contains("Transaction") && TransactionDetails!=null)
    		{
    			// Empty text sets nothing, so the field keeps its earlier value.
    			if (mXMLProperty!=null && !mXMLProperty.toString().isEmpty())
    	    	{
    	    	    if (localName.equalsIgnoreCase("Date"))
    	    	    {
    	    	    	// The Date text is converted by Utility from a UTC string to a local time
    	    	    	// string before it is stored.
    	    	    	TransactionDetails.Date = Utility.getLocalTimeStringFromUtcString(mXMLProperty.toString());
    	    	    }
    	    	    else if (localName.equalsIgnoreCase("Type"))
    	    	    {
    	    	    	TransactionDetails.Type = mXMLProperty.toString();
    	    	    }
    	    	    else if (localName.equalsIgnoreCase("Amount"))
    	    	    {
    	    	    	TransactionDetails.Amount = mXMLProperty.toString();
    	    	    }
    	    	    else if (localName.equalsIgnoreCase("Description"))
    	    	    {
    	    	    	TransactionDetails.Description = mXMLProperty.toString();
    	    	    }
    	    	    else if (localName.equalsIgnoreCase("Pushes"))
    	    	    {
    	    	    	TransactionDetails.Pushes = mXMLProperty.toString();
    	    	    }
    	    	    else if (localName.equalsIgnoreCase("RatePerPush"))
    	    	    {
    	    	    	TransactionDetails.RatePerPush = mXMLProperty.toString();
    	    	    }
    	    	    else if (localName.equalsIgnoreCase("FixedCost"))
    	    	    {
    	    	    	TransactionDetails.FlatFee = mXMLProperty.toString();
    	    	    }
    	    	    else if (localName.equalsIgnoreCase("PromotionName"))
    	    	    {
    	    	    	TransactionDetails.PromotionName = mXMLProperty.toString();
    	    	    }
    	    	}
    		}
    	}
    	catch(Exception ex)
    	{
    		throw new SAXException(ex);
    	}
    	mInheritanceArray.removeLast();
		super.endElement(uri, localName, qName);
	}
}
