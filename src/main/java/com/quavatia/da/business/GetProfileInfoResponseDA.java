/*
 * Fills one BusinessRegistration from a SAX parse of a business profile reply. startElement clears
 * the text buffer, handles the data carried in attributes (opening hours for each Day under
 * BusinessHours, category ids under Categories), then pushes the element name onto
 * mInheritanceArray. endElement normalizes the collected text, copies it into the field that
 * matches the element name, then pops the name. Because the push comes after the checks in
 * startElement, the stack there holds only the ancestors, while in endElement the element itself
 * is still on top. Any exception in either handler is rethrown as a SAXException, which ends the
 * parse.
 */
package com.quavatia.da.business;

import com.quavatia.da.ResponseDA;
import com.quavatia.dataelements.BusinessRegistration;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetProfileInfoResponseDA extends ResponseDA 
{
	/**
	 * Result object for callers; a fresh one is created at each BusinessUserInfo start, so values
	 * set before that element are dropped.
	 */
	public BusinessRegistration BusinessProfileInfo;

	public GetProfileInfoResponseDA()
	{
		super();
		BusinessProfileInfo = new BusinessRegistration();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		try
		{
			// Clears text gathered for an earlier element so it does not carry over into this one.
			mXMLProperty.setLength(0);
			mCurrentLocalName = localName;
            mIsCDATA = false;
			
			if (localName.equalsIgnoreCase("BusinessUserInfo"))
    		{
    			BusinessProfileInfo = new BusinessRegistration();
    		}
            // The current name is not yet on the stack here, so BusinessHours must be an ancestor
            // of Day. Each Day's Name, Start, End and Closed attributes go straight to setDayInfo,
            // and any of them is null when absent.
            if (mInheritanceArray.contains("BusinessHours") && localName.equalsIgnoreCase("Day") && attributes!=null)
            {
    			String day = attributes.getValue("Name");
    			String start = attributes.getValue("Start");
    			String end = attributes.getValue("End");
    			String closed = attributes.getValue("Closed");
    			BusinessProfileInfo.setDayInfo(day, start, end, closed);
            }
            else if (localName.equalsIgnoreCase("Category") 
            		&& mInheritanceArray.getLast().equalsIgnoreCase("Categories")
            		&& BusinessProfileInfo != null
            		&& attributes != null
            		&& attributes.getLength() >= 2)
            {
			// getLast() is the parent at this point, so only a direct child of Categories counts,
			// and it must carry at least two attributes; the list starts as "" the first time.
			if (BusinessProfileInfo.Categories == null)
			{
			BusinessProfileInfo.Categories = "";
			}
			// Both Id and Name must be present, though only Id is stored; for example, Ids 4 then
			// 9 give "4,9".
			if (attributes.getValue("Id") != null
			&& attributes.getValue("Name") != null)
			{
			// Category ids are collected as a comma-separated list
			if (BusinessProfileInfo.Categories.length() > 0)
			{
			BusinessProfileInfo.Categories += ",";
			}
			BusinessProfileInfo.Categories += attributes.getValue("Id");
			}
            }
            // Pushed last so the checks above see only ancestors; endElement pops it.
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
    		// Non-CDATA text goes through the base class's replaceSpecialCharactersInString before
    		// use; CDATA text is kept as read.
    		if (!mIsCDATA)
    		{
    			mXMLProperty = new StringBuilder(replaceSpecialCharactersInString(mXMLProperty.toString()));
    		}
    		
    	    // Empty text matches no branch, so an empty element leaves its field as it was instead
    	    // of writing "".
    	    if (mXMLProperty==null || mXMLProperty.toString().isEmpty())
    	    {
    	    }
    	    else if (localName.equalsIgnoreCase("Email"))
    	    {
    	    	BusinessProfileInfo.Email = mXMLProperty.toString();
    	    }
            else if (localName.equalsIgnoreCase("Password"))
    	    {
    	    	BusinessProfileInfo.UserPassword = mXMLProperty.toString();
    	    }
            else if (localName.equalsIgnoreCase("Login"))
    	    {
    	    	BusinessProfileInfo.UserName = mXMLProperty.toString();
    	    }
    	    else if (localName.equalsIgnoreCase("BusinessId"))
    	    {
    	    	// Text that is not a valid long, such as "12a", sets BusinessId to 0 instead of
    	    	// failing the parse.
    	    	try
    	    	{
    	    		BusinessProfileInfo.BusinessId = Long.parseLong(mXMLProperty.toString());
    	    	}
    	    	catch(Exception ex)
    	    	{
    	    		BusinessProfileInfo.BusinessId = 0;
    	    	}
    	    }
    	    else if (localName.equalsIgnoreCase("BusinessName"))
    	    {
    	    	BusinessProfileInfo.BusinessName = mXMLProperty.toString();
    	    }
    	    else if (localName.equalsIgnoreCase("Web"))
    	    {
    	    	BusinessProfileInfo.Web = mXMLProperty.toString();
    	    }
    	    else if (localName.equalsIgnoreCase("BusinessPhone"))
    	    {
    	    	BusinessProfileInfo.BusinessPhone = mXMLProperty.toString();
    	    }
    	    else if (localName.equalsIgnoreCase("CellPhone"))
    	    {
    	    	BusinessProfileInfo.CellPhone = mXMLProperty.toString();
    	    }
    	    else if (localName.equalsIgnoreCase("TollFreePhone"))
    	    {
    	    	BusinessProfileInfo.TollFreePhone = mXMLProperty.toString();
    	    }
    	    else if (localName.equalsIgnoreCase("Fax"))
    	    {
    	    	BusinessProfileInfo.Fax = mXMLProperty.toString();
    	    }
    	    else if (localName.equalsIgnoreCase("StreetAddress1"))
    	    {
    	    	BusinessProfileInfo.StreetAddress = mXMLProperty.toString();
    	    }
    	    else if (localName.equalsIgnoreCase("StreetAddress2"))
    	    {
    	    	BusinessProfileInfo.StreetAddress2 = mXMLProperty.toString();
    	    }
    	    else if (localName.equalsIgnoreCase("City"))
    	    {
    	    	BusinessProfileInfo.City = mXMLProperty.toString();
    	    }
    	    else if (localName.equalsIgnoreCase("StateCode"))
    	    {
    	    	BusinessProfileInfo.State = mXMLProperty.toString();
    	    }
    	    else if (localName.equalsIgnoreCase("ZipCode"))
    	    {
    	    	BusinessProfileInfo.Zip = mXMLProperty.toString();
    	    }
    	    else if (localName.equalsIgnoreCase("Description"))
    	    {
    	    	BusinessProfileInfo.Description = mXMLProperty.toString();
    	    }
    	    else if (localName.equalsIgnoreCase("ReferencedBy"))
    	    {
    	    	BusinessProfileInfo.ReferencedBy = mXMLProperty.toString();
    	    }
    	    else if (localName.equalsIgnoreCase("Open24_7"))
    	    {
    	    	// Only the text "1" gives true; "true" or "yes" give false.
    	    	BusinessProfileInfo.Open24_7 = mXMLProperty.toString().equalsIgnoreCase("1");
    	    }
    	    else if (localName.equalsIgnoreCase("Categories"))
    	    {
    	    	// If Categories ends with non-empty text of its own, that text replaces the id
    	    	// list built from its Category children in startElement.
    	    	BusinessProfileInfo.Categories = mXMLProperty.toString();
    	    }
    	    else if (localName.equalsIgnoreCase("Latitude"))
    	    {
    	    	try
    	    	{
    	    		// As with BusinessId, unparsable text such as "n/a" falls back to 0.
    	    		BusinessProfileInfo.Latitude = Double.parseDouble(mXMLProperty.toString());
    	    	}
    	    	catch(Exception ex)
    	    	{
    	    		BusinessProfileInfo.Latitude = 0;
    	    	}
    	    }
    	    else if (localName.equalsIgnoreCase("Longitude"))
    	    {
    	    	try
    	    	{
    	    		BusinessProfileInfo.Longitude = Double.parseDouble(mXMLProperty.toString());
    	    	}
    	    	catch(Exception ex)
    	    	{
    	    		BusinessProfileInfo.Longitude = 0;
    	    	}
    	    }
    	    else if (localName.equalsIgnoreCase("CreditCardNo"))
    	    {
    	    	BusinessProfileInfo.CreditCardNo = mXMLProperty.toString();
    	    }
    	    else if (localName.equalsIgnoreCase("CreditCardPin"))
    	    {
    	    	BusinessProfileInfo.CreditCardPin = mXMLProperty.toString();
    	    }
    	    else if (localName.equalsIgnoreCase("CreditCardName"))
    	    {
    	    	BusinessProfileInfo.CreditCardName = mXMLProperty.toString();
    	    }
    	    else if (localName.equalsIgnoreCase("CreditCardExpDate"))
    	    {
    	    	BusinessProfileInfo.CreditCardExpDate = mXMLProperty.toString();
    	    }
    	    else if (localName.equalsIgnoreCase("BillingAddress1"))
    	    {
    	    	BusinessProfileInfo.BillingStreetAddress = mXMLProperty.toString();
    	    }
    	    else if (localName.equalsIgnoreCase("BillingAddress2"))
    	    {
    	    	BusinessProfileInfo.BillingStreetAddress2 = mXMLProperty.toString();
    	    }
    	    else if (localName.equalsIgnoreCase("BillingCity"))
    	    {
    	    	BusinessProfileInfo.BillingCity = mXMLProperty.toString();
    	    }
    	    else if (localName.equalsIgnoreCase("BillingStateCode"))
    	    {
    	    	BusinessProfileInfo.BillingState = mXMLProperty.toString();
    	    }
    	    else if (localName.equalsIgnoreCase("BillingZipCode"))
    	    {
    	    	BusinessProfileInfo.BillingZip = mXMLProperty.toString();
    	    }
    	    else if (localName.equalsIgnoreCase("BillingUse"))
    	    {
    	    	// "1" sets UseBusinessAddress to true; any other non-empty text sets it to false.
    	    	BusinessProfileInfo.UseBusinessAddress = mXMLProperty.toString().equalsIgnoreCase("1");
    	    }
    	}
    	catch(Exception ex)
    	{
    		throw new SAXException(ex);
    	}
    	// Pops this element's name to match the push in startElement; it is skipped when an
    	// exception was rethrown above.
    	mInheritanceArray.removeLast();
		super.endElement(uri, localName, qName);
	}
}
