/*
 * Builds one PromotionDetails object from a SAX parse of a promotion-details XML reply. The
 * superclass's mInheritanceArray is used as a stack of open element names: startElement pushes
 * each name and endElement pops it. startElement creates the object and its category lists from
 * element attributes. endElement copies each leaf's text into a matching field, with a fallback
 * value when the text doesn't parse. Radius bounds and minutes left are held in fields until
 * finishProcessing, which runs after parsing and derives the remaining values.
 */
package com.quavatia.da.business;

import com.quavatia.common.Utility;
import com.quavatia.da.ResponseDA;
import com.quavatia.dataelements.PromotionDetails;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PromotionGetDetailsResponseDA extends ResponseDA
{
	public PromotionDetails PromotionDetails = null; 
	private float m_promixityRadiusRatePerPush = 0;
	private String m_proximityRadiusFrom = "";
	private String m_proximityRadiusTo = "";
	
	private long m_MinutesLeft = 0;
	
	private float m_PromixityRadiusFixedCost = 0f;
	private float m_PromixityRadiusRatePerPush = 0f;
	
	private float m_CostTimingFixedCost = 0f;
	private float m_CostTimingRatePerPush = 0f;
	
	private float m_BaseCostTimingRatePerPush = 0f;
	private float m_BaseCostTimingFixedCost = 0f;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		try
		{
			// Clears the text buffer so that endElement reads only the text of the element that is
			// closing.
			mXMLProperty.setLength(0);
			mCurrentLocalName = localName;
			mIsCDATA = false;
			
			if ( localName.equalsIgnoreCase("Promotion") )
			{
				// Each Promotion element starts a fresh object, so any later Promotion element
				// replaces values collected from an earlier one.
				PromotionDetails = new PromotionDetails();
			}
			else if ( localName.equalsIgnoreCase("Categories") && PromotionDetails != null)
			{
				// Both lists are created only here, and Category entries are added to them only
				// while Categories is on the open-element stack.
				PromotionDetails.Categories = new ArrayList<Long>();
				PromotionDetails.CategoriesNames = new ArrayList<String>();
			}
			else if ( localName.equalsIgnoreCase("Category") && mInheritanceArray.contains("Categories") && PromotionDetails != null &&  attributes != null)
			{
				if (attributes.getValue("Id") != null)
				{
					try
					{						
						// An Id that fails to parse, or that is zero or negative, is dropped, e.g.
						// "0" or "abc". FullPath is still added below, so the two lists are filled
						// independently and their lengths can differ.
						long id = Long.parseLong(attributes.getValue("Id"));
						if (id > 0){
							PromotionDetails.Categories.add(id);
						}
					}
					catch(Exception e){}
				}
				
				String path = attributes.getValue("FullPath");
				
				if (Utility.isNotNulOrEmpty(path)){
					PromotionDetails.CategoriesNames.add(path);
				}
			}
			
			// The name is pushed after the checks above, so the Category check finds Categories as
			// an ancestor rather than the current element.
			mInheritanceArray.add(localName);
		}
		catch(Exception e)
		{
			// Any failure is wrapped in a SAXException, which stops the parse.
			throw new SAXException( e );
		}
		super.startElement(uri, localName, qName, attributes);
	}
	
	/**
	 * Returns 0 for null, empty or unparsable text, e.g. "2.5" gives 2.5f and "abc" gives 0f. An
	 * empty string that is a different object from the literal passes the reference check but
	 * fails to parse, so it still yields 0.
	 */
	private float stringToFloat(String to_convert){
		float result = 0f;
		
		if (to_convert != null && to_convert != ""){
			try{
				result = Float.parseFloat(to_convert);
			}catch(Exception e){}
		}
		
		return result;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		try
		{
			if ( !mIsCDATA )
			{
				// Text inside CDATA is taken as it is; other text has special characters replaced
				// first.
				mXMLProperty = new StringBuilder(this.replaceSpecialCharactersInString(mXMLProperty.toString()));
			}
			
			// Elements outside a Promotion only pop the stack. The closing Promotion element
			// itself is still on the stack at this point, so it passes this check and then matches
			// no branch below.
			if( !mInheritanceArray.contains("Promotion") || PromotionDetails == null || mXMLProperty == null)
			{
				mInheritanceArray.removeLast();
				super.endElement(uri, localName, qName);
				return;
			}
			
			String value = mXMLProperty.toString();
			
			if ( localName.equalsIgnoreCase("PromotionId") )
			{
				try
				{
					// Unparsable ids become -1, while ProximityRadiusId and CustomRange below fall
					// back to 0.
					PromotionDetails.PromotionId = Long.parseLong(value);
				}
				catch(Exception ex)
				{
					PromotionDetails.PromotionId = -1;
				}
			}
			else if ( localName.equalsIgnoreCase("BusinessId") )
			{
				try
				{
					PromotionDetails.BusinessId = Long.parseLong(value);
				}
				catch(Exception ex)
				{
					PromotionDetails.BusinessId = -1;
				}
			}
			else if ( localName.equalsIgnoreCase("ProximityRadiusId") )
			{
				try
				{
					PromotionDetails.ProximityRadiusId = Integer.parseInt(value);
				}
				catch(Exception ex)
				{
					PromotionDetails.ProximityRadiusId = 0;
				}
			}
			else if ( localName.equalsIgnoreCase("CustomRange") )
			{
				try
				{
					PromotionDetails.CustomRange = Integer.parseInt(value);
				}
				catch(Exception ex)
				{
					PromotionDetails.CustomRange = (0);
				}
			}
			else if ( localName.equalsIgnoreCase("Over200MilesFlag") )
			{
				// "true" in any letter case or "1" gives true; any other text, including empty,
				// gives false. The three RegisteredOutsideOf flags below follow the same rule.
				PromotionDetails.Over200MilesFlag = (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1")) ? true : false;
			}
			else if ( localName.equalsIgnoreCase("RegisteredOutsideOfZip") )
			{
				PromotionDetails.RegisteredOutsideOfZip = ((value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1")) ? true : false);
			}
			else if ( localName.equalsIgnoreCase("RegisteredOutsideOfState") )
			{
				PromotionDetails.RegisteredOutsideOfState = ((value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1")) ? true : false);
			}
			else if ( localName.equalsIgnoreCase("RegisteredOutsideOfCity") )
			{
				PromotionDetails.RegisteredOutsideOfCity = ((value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1")) ? true : false);
			}
			
			else if ( localName.equalsIgnoreCase("BaseCostTimingId") )
			{
				try
				{
					PromotionDetails.BaseCostTimingId = Long.parseLong(value);
				}
				catch(Exception ex)
				{
					PromotionDetails.BaseCostTimingId = 0L;
				}
			}else if (localName.equalsIgnoreCase("BaseCostTimingScheduledAt")){
				// The three date-time values are converted from UTC text by Utility. The two
				// WithinDay values use a different Utility call that produces a time of day only.
				PromotionDetails.BaseCostTimingScheduledAt = Utility.getPromotionsLocalTimeStringFromUtcString(value);
			}else if ( localName.equalsIgnoreCase("BaseCostTimingStarts") ){
				PromotionDetails.BaseCostTimingStarts = Utility.getPromotionsLocalTimeStringFromUtcString(value); 
			}else if ( localName.equalsIgnoreCase("BaseCostTimingEnds") ){
				PromotionDetails.BaseCostTimingEnds = Utility.getPromotionsLocalTimeStringFromUtcString(value); 
			}else if (localName.equalsIgnoreCase("BaseCostTimingStartsWithinDay")){
				PromotionDetails.BaseCostAddTimingStarts = Utility.getLocalTimeStringTimeFromUtcString(value);				
			}else if (localName.equalsIgnoreCase("BaseCostTimingEndsWithinDay")){
				PromotionDetails.BaseCostAddTimingEnds = Utility.getLocalTimeStringTimeFromUtcString(value);				
			}else if (localName.equalsIgnoreCase("BaseCostTimingName")){
				// The timing name is stored in Timing; finishProcessing later calls
				// setTimingNameById on the object.
				PromotionDetails.Timing = value;
			}else if (localName.equalsIgnoreCase("StatusCode")){
				PromotionDetails.setPromotionStatus(value);
			}else if (localName.equalsIgnoreCase("CampaignBudget")){
				try
				{
					PromotionDetails.Budget = Float.parseFloat(value);
				}
				catch(Exception ex)
				{
					PromotionDetails.Budget = 0f;
				}					
			}else if (localName.equalsIgnoreCase("Name")){
				PromotionDetails.Name = value;					
			}else if (localName.equalsIgnoreCase("PromotionText")){
				PromotionDetails.PromotionText = value;
			}
			
						
			else if (localName.equalsIgnoreCase("BaseCostTimingFixedCost"))
			{
				// All eight cost elements go through stringToFloat, so a missing or bad number
				// leaves the field at 0.
				PromotionDetails.FixedBaseCost = stringToFloat(value);								
			}
			else if (localName.equalsIgnoreCase("BaseCostTimingRatePerPush"))
			{
				PromotionDetails.PerPushBaseCost = stringToFloat(value);								
			}
			else if (localName.equalsIgnoreCase("PromixityRadiusFixedCost"))
			{
				PromotionDetails.FixedProximityCost = stringToFloat(value);								
			}
			else if (localName.equalsIgnoreCase("PromixityRadiusRatePerPush"))
			{
				PromotionDetails.PerPushProximityCost = stringToFloat(value);								
			}
			else if (localName.equalsIgnoreCase("CostTimingFixedCost"))
			{
				PromotionDetails.FixedTimingCost = stringToFloat(value);								
			}
			else if (localName.equalsIgnoreCase("CostTimingRatePerPush"))
			{
				PromotionDetails.PerPushTimingCost = stringToFloat(value);								
			}
			else if (localName.equalsIgnoreCase("OutsideRadiusFixedCost"))
			{
				PromotionDetails.FixedOutsideCost = stringToFloat(value);								
			}
			else if (localName.equalsIgnoreCase("OutsideRadiusRatePerPush"))
			{
				PromotionDetails.PerPushOutsideCost = stringToFloat(value);								
			}
			else if (localName.equalsIgnoreCase("ProximityFromRadius"))
			{
				// The radius bounds are kept here, not on the object, and are applied together in
				// finishProcessing.
				m_proximityRadiusFrom = value;				
			}
			else if (localName.equalsIgnoreCase("ProximityToRadius"))
			{
				m_proximityRadiusTo = value;				
			}
			else if (localName.equalsIgnoreCase("MaxPushes"))
			{
				// MaxPushes and CheckIns are kept as raw text, with no parsing.
				PromotionDetails.MaxPushes = value;				
			}
			else if (localName.equalsIgnoreCase("SpentMoney"))
			{
				try
				{
					PromotionDetails.SpentMoney = Float.parseFloat(value);
				}catch(Exception e){
					PromotionDetails.SpentMoney = 0f;
				}
			}
			else if (localName.equalsIgnoreCase("SpentPushes"))
			{
				try
				{
					PromotionDetails.SpentPushes = Integer.parseInt(value);
				}catch(Exception e){
					PromotionDetails.SpentPushes = 0;
				}
			}
			else if (localName.equalsIgnoreCase("UnusedMoney"))
			{
				try
				{
					PromotionDetails.UnusedMoney = Float.parseFloat(value);
				}catch(Exception e){
					PromotionDetails.UnusedMoney = 0f;
				}
			}
			else if (localName.equalsIgnoreCase("UnusedPushes"))
			{
				try
				{
					PromotionDetails.UnusedPushes = Integer.parseInt(value);
				}catch(Exception e){
					PromotionDetails.UnusedPushes = 0;
				}
			}
			else if (localName.equalsIgnoreCase("LeftMoney"))
			{
				try
				{
					PromotionDetails.LeftMoney = Float.parseFloat(value);
				}catch(Exception e){
					PromotionDetails.LeftMoney = 0f;
				}
			}
			else if (localName.equalsIgnoreCase("LeftPushes"))
			{
				try
				{
					// LeftMoney and LeftPushes parsed here are overwritten in finishProcessing by
					// the Unused values.
					PromotionDetails.LeftPushes = Integer.parseInt(value);
				}catch(Exception e){
					PromotionDetails.LeftPushes = 0;
				}
			}
			else if (localName.equalsIgnoreCase("CheckIns"))
			{
				PromotionDetails.CheckIns = value;
			}
			else if (localName.equalsIgnoreCase("PromotionNumber"))
			{
				// -1 is passed to Utility as the fallback value for PromotionNumber.
				PromotionDetails.PromotionNumber = Utility.toLong(value, -1L);
			}
			else if (localName.equalsIgnoreCase("MinutesLeft"))
			{
				try{
					// Unparsable text leaves the previous value, which starts at 0, and the value
					// is only applied in finishProcessing.
					m_MinutesLeft = Long.parseLong(value); 
				}catch(Exception e){}
			}
		}
		catch(Exception ex)
		{
			throw new SAXException( ex );
		}
		
		// The pop matches the push in startElement. It is skipped when an exception is thrown
		// above.
		mInheritanceArray.removeLast();
		super.endElement(uri, localName, qName);
	}
	
	@Override
	public void finishProcessing(){
		// Expects PromotionDetails to have been created by a Promotion element during parsing.
		PromotionDetails.setProximityRadiusById(m_proximityRadiusFrom, m_proximityRadiusTo);
		// True if any of the three outside flags is set, e.g. city false, state true and zip false
		// gives true.
		PromotionDetails.IsOutsideSelected = (PromotionDetails.RegisteredOutsideOfCity | 
											  PromotionDetails.RegisteredOutsideOfState | 
											  PromotionDetails.RegisteredOutsideOfZip);
		// The left amounts are taken from the unused amounts, replacing any LeftMoney or
		// LeftPushes read from the XML.
		PromotionDetails.LeftMoney = PromotionDetails.UnusedMoney;
		PromotionDetails.LeftPushes = PromotionDetails.UnusedPushes;
		PromotionDetails.setTimeLeft(m_MinutesLeft);
		PromotionDetails.setTimingNameById();
	}
}
