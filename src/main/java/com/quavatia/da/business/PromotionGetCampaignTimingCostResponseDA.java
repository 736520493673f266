/*
 * Parses the cost-timing list reply into PromotionCampaignTimingCost. The child elements
 * BaseCostTimingId, RatePerPush and FixedCost each store their parsed text in a pending field. The
 * closing BaseCostTiming element passes the three values to SetTimingCost and resets them.
 * startElement pushes every element name onto mInheritanceArray, and endElement pops it after its
 * checks.
 */
package com.quavatia.da.business;

import com.quavatia.da.ResponseDA;
import com.quavatia.dataelements.PromotionCampaignTimingCostInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PromotionGetCampaignTimingCostResponseDA extends ResponseDA 
{
	public PromotionCampaignTimingCostInfo PromotionCampaignTimingCost = new PromotionCampaignTimingCostInfo();
	
	/**
	 * Pending values for the entry being read; -1, 0 and 0 are what an absent, empty or unparsable
	 * child leaves in place.
	 */
	private int m_id = -1;
	private float m_push = 0;
	private float m_base = 0;
	
	@Override 
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
	    try 
	    {
			mXMLProperty.setLength(0);
	        mCurrentLocalName = localName;
	        mIsCDATA = false;
			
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
			if(!mIsCDATA)
				mXMLProperty = new StringBuilder(replaceSpecialCharactersInString(mXMLProperty.toString()));

			// For
			// <BaseCostTiming><BaseCostTimingId>3</BaseCostTimingId><RatePerPush>0.5</RatePerPush><FixedCost>10</FixedCost></BaseCostTiming>
			// this calls SetTimingCost(3, 0.5f, 10.0f); getLast is the closing element because the
			// pop happens only after these checks.
			if(localName.equalsIgnoreCase("BaseCostTiming") && mInheritanceArray.getLast().equalsIgnoreCase("BaseCostTiming"))
			{
				PromotionCampaignTimingCost.SetTimingCost(m_id, m_push, m_base);
				
				// All values are reset so an entry that omits a tag gets the default.
				m_id = -1;
				m_push = 0;
				m_base = 0;
			}
			else
				if(localName.equalsIgnoreCase("BaseCostTimingId") && mInheritanceArray.getLast().equalsIgnoreCase("BaseCostTimingId"))
				{
					// An empty value keeps the pending value, while text that Integer.parseInt
					// rejects, such as 3.5, resets it to -1.
					if(mXMLProperty != null && !mXMLProperty.toString().isEmpty())
                        try { m_id = Integer.parseInt(mXMLProperty.toString()); } 
                        catch (Exception e) { m_id = -1; }
				}
				else
					if(localName.equalsIgnoreCase("RatePerPush") && mInheritanceArray.getLast().equalsIgnoreCase("RatePerPush"))
					{
						if(mXMLProperty != null && !mXMLProperty.toString().isEmpty())
	                        try { m_push = Float.parseFloat(mXMLProperty.toString()); } 
	                        catch (Exception e) { m_push = 0; }
					}
					else
						if(localName.equalsIgnoreCase("FixedCost") && mInheritanceArray.getLast().equalsIgnoreCase("FixedCost"))
						{
							if(mXMLProperty != null && !mXMLProperty.toString().isEmpty())
		                        try { m_base = Float.parseFloat(mXMLProperty.toString()); } 
		                        catch (Exception e) { m_base = 0; }
						}
			
		} 
	    catch (Exception e) 
		{
			throw new SAXException(e);
		}
		
		mInheritanceArray.removeLast();
		
		super.endElement(uri, localName, qName);
	}
}
