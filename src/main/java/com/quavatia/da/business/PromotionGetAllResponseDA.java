/*
 * Parses the XML reply of the promotions listing into PromotionsList, one PromotionInfo per
 * Promotion element. startElement empties the text buffer and pushes each element name onto
 * mInheritanceArray, and it starts a new PromotionInfo whenever a Promotion element opens.
 * endElement copies the element's text into the matching field of that object while a Promotion
 * element is open. It appends the object when the Promotion element itself closes, then pops the
 * stack, so the handler depends on the SAX order of start and end events.
 */
package com.quavatia.da.business;

import com.quavatia.common.Utility;
import com.quavatia.da.ResponseDA;
import com.quavatia.dataelements.PromotionInfo;
import com.quavatia.dataelements.Rating;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PromotionGetAllResponseDA extends ResponseDA
{
    /**
     * Filled in document order; endElement recreates it if it has been set to null.
     */
    public List<PromotionInfo> PromotionsList = new ArrayList<PromotionInfo>();
    
	/**
	 * The promotion currently being filled; it is replaced at each Promotion start, so values from
	 * one entry never carry into the next.
	 */
	private PromotionInfo m_promotionInfo = null;
    
	@Override 
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
	    try 
	    {
			// Emptied at each start, so endElement does not see text left in the buffer from an
			// earlier element.
			mXMLProperty.setLength(0);
	        mCurrentLocalName = localName;
	        mIsCDATA = false;

	        // Matching is case-insensitive, so promotion or PROMOTION also starts a new object.
	        if(localName.equalsIgnoreCase("Promotion"))
	        	m_promotionInfo = new PromotionInfo();
			
			// The stack mirrors the path of open elements; endElement uses it both to test for an
			// enclosing Promotion and to see which element is closing.
			mInheritanceArray.add(localName);

		} 
	    catch (Exception e) 
		{
			throw new SAXException(e);
		}
		super.startElement(uri, localName, qName, attributes);
	}
    
	@Override 
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
	    try 
	    {
			// Text not marked as CDATA goes through replaceSpecialCharactersInString before use;
			// CDATA text is taken as received.
			if(!mIsCDATA)
				mXMLProperty = new StringBuilder(replaceSpecialCharactersInString(mXMLProperty.toString()));

			// For promotion details set the property to the Promotion Info object
			if(mInheritanceArray.contains("Promotion"))
			{
				// An empty value leaves the field at whatever PromotionInfo already holds; text
				// that fails to parse falls back to -1 for the two ids and 0 for the other numeric
				// fields.
				if(m_promotionInfo != null && mXMLProperty != null && !mXMLProperty.toString().isEmpty())
				{
					if(localName.equalsIgnoreCase("PromotionId"))
					{
	                    try { m_promotionInfo.PromotionId = Long.parseLong(mXMLProperty.toString()); } 
	                    catch (Exception e) { m_promotionInfo.PromotionId = -1; }
					}
					else if(localName.equalsIgnoreCase("BusinessId"))
					{
	                    try { m_promotionInfo.BusinessId = Long.parseLong(mXMLProperty.toString()); } 
	                    catch (Exception e) { m_promotionInfo.BusinessId = -1; }
					}
					else if(localName.equalsIgnoreCase("PromotionText"))
						m_promotionInfo.PromoText = mXMLProperty.toString();
					else if(localName.equalsIgnoreCase("BusinessName"))
						m_promotionInfo.BusinessName = mXMLProperty.toString();
					else if(localName.equalsIgnoreCase("Distance"))
					{
	                    try { m_promotionInfo.Distance = Double.parseDouble(mXMLProperty.toString()); } 
	                    catch (Exception e) { m_promotionInfo.Distance = 0; }
					}
					else if(localName.equalsIgnoreCase("Rating"))
					{
						m_promotionInfo.Rating = new Rating(mXMLProperty.toString());
					}
					else if(localName.equalsIgnoreCase("Reviews"))
					{
	                    try { m_promotionInfo.Reviews = Integer.parseInt(mXMLProperty.toString()); } 
	                    catch (Exception e) { m_promotionInfo.Reviews = 0; }
					}
					else if(localName.equalsIgnoreCase("PriceRange"))
					{
	                    try { m_promotionInfo.PriceRange = Integer.parseInt(mXMLProperty.toString()); } 
	                    catch (Exception e) { m_promotionInfo.PriceRange = 0; }
					}
					else if(localName.equalsIgnoreCase("Address"))
					{
						m_promotionInfo.Address = mXMLProperty.toString();
					}
					else if(localName.equalsIgnoreCase("Description"))
					{
						m_promotionInfo.Description = mXMLProperty.toString();
					}
					else if(localName.equalsIgnoreCase("BusinessPhone"))
					{
						m_promotionInfo.BusinessPhone = mXMLProperty.toString();
					}
					else if(localName.equalsIgnoreCase("CellPhone"))
					{
						m_promotionInfo.CellPhone = mXMLProperty.toString();
					}
					else if(localName.equalsIgnoreCase("TollFreePhone"))
					{
						m_promotionInfo.TollFreePhone = mXMLProperty.toString();
					}
					else if(localName.equalsIgnoreCase("Web"))
					{
						m_promotionInfo.WebAddress = mXMLProperty.toString();
					}
					else if(localName.equalsIgnoreCase("BaseCostTimingScheduledAt"))
					{
						if(mXMLProperty != null && Utility.isNotNulOrEmpty(mXMLProperty.toString()))
						{
							String recievedUtcDate = mXMLProperty.toString();
							m_promotionInfo.ScheduledAt = Utility.getPromotionsLocalTimeStringFromUtcString(recievedUtcDate);
						}
						else
						{
							m_promotionInfo.ScheduledAt = "";
						}
					}
					else if(localName.equalsIgnoreCase("CheckinCode"))
					{
						m_promotionInfo.PromotionCode = mXMLProperty.toString();
					}
					else if(localName.equalsIgnoreCase("PromotionStatus"))
					{
						// Only Active and Pending are told apart; Finished and any other text,
						// such as Cancelled, both yield kFinished.
						if(mXMLProperty.toString().equalsIgnoreCase("Active"))
							m_promotionInfo.Status = PromotionInfo.PromotionStatus.kActive;
						else
							if(mXMLProperty.toString().equalsIgnoreCase("Pending"))
								m_promotionInfo.Status = PromotionInfo.PromotionStatus.kPending;
							else
								if(mXMLProperty.toString().equalsIgnoreCase("Finished"))
									m_promotionInfo.Status = PromotionInfo.PromotionStatus.kFinished;
								else
									m_promotionInfo.Status = PromotionInfo.PromotionStatus.kFinished;
					}
                    else if (localName.equalsIgnoreCase("PushesCount"))
                    {
                        try { m_promotionInfo.PushesCount = Long.parseLong(mXMLProperty.toString()); } 
                        catch (Exception e) { m_promotionInfo.PushesCount = 0L; }
                    }
				}
			}
			
			// The stack top is the element now closing, because it was pushed at its start and is
			// popped only below, so the object is added once, when its Promotion element ends.
			if(mInheritanceArray.getLast().equalsIgnoreCase("Promotion") && m_promotionInfo != null)
			{
				if(localName.equalsIgnoreCase("Promotion"))
				{
					if(PromotionsList == null)
						PromotionsList = new ArrayList<PromotionInfo>();
					
					PromotionsList.add(m_promotionInfo);
				}
			}
			
		} 
	    catch (Exception e) 
		{
			throw new SAXException(e);
		}
		
		// Popping after the checks above keeps getLast pointing at the closing element while they
		// run.
		mInheritanceArray.removeLast();
		
		super.endElement(uri, localName, qName);
	}
}
