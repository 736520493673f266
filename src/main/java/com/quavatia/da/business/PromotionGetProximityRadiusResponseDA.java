/*
 * Collects proximity radius pricing from a SAX parse into one PromotionProximityRadiusInfo. Leaf
 * elements write into pending fields shared across elements. When a ProximityRadius element
 * closes, the pending values are stored as a radius entry; when a ProximityRadiusOutside element
 * closes, they are stored as the outside entry. In both cases the fields are then reset. Leaf
 * values must therefore close before their parent element closes.
 */
package com.quavatia.da.business;

import com.quavatia.da.ResponseDA;
import com.quavatia.dataelements.PromotionProximityRadiusInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PromotionGetProximityRadiusResponseDA extends ResponseDA 
{
	public PromotionProximityRadiusInfo PromotionProximityInfo = new PromotionProximityRadiusInfo(); 
	
	/**
	 * Pending values for the entry being read. An id of -1 and values of 0 are what an entry gets
	 * when its element is absent.
	 */
	private int m_id = -1;
	private float m_rate = 0.0f;
	private float m_base = 0.0f;
	private int m_from;
	private int m_to;
	
	/**
	 * Not reset after use, so it keeps its value until a later non-empty
	 * ProximityRadiusOutsideCode replaces it.
	 */
	private String m_outsideCode = "";
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		try
		{
			mXMLProperty.setLength(0);
			mCurrentLocalName = localName;
			mIsCDATA = false;
			
			// Pushed here and popped at the end of endElement, so getLast in endElement is the
			// element that is closing.
			mInheritanceArray.add(localName);
		}
		catch( Exception ex)
		{
			throw new SAXException ( ex );
		}
		
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		try
		{
			if ( !mIsCDATA )
			{
				mXMLProperty = new StringBuilder( this.replaceSpecialCharactersInString(mXMLProperty.toString()) );
			}
			
			if( mInheritanceArray.contains("ProximityRadiuses") && PromotionProximityInfo == null )
			{
				// The field is public, so it can have been set to null from outside; the check
				// throws only inside ProximityRadiuses.
				throw new Exception("Invalid XML state, data object not created");
			}	
			
			// The entry is stored with whatever the fields hold, and all of them are reset, so a
			// radius lacking FromRadius, ToRadius, RatePerPush or FixedCost gets the default.
			if( localName.equalsIgnoreCase("ProximityRadius") && mInheritanceArray.getLast().equalsIgnoreCase("ProximityRadius") )
			{
				PromotionProximityInfo.SetRadius(m_id, m_rate, m_base, m_from, m_to);
				m_id = -1;
				m_rate = 0.0f;
				m_base = 0.0f;
				m_from = 0;
				m_to = 0;
			}
			else if( localName.equalsIgnoreCase("ProximityRadiusId") && mInheritanceArray.getLast().equalsIgnoreCase("ProximityRadiusId") )
			{
				// Empty text leaves the pending id unchanged, while text that doesn't parse sets
				// it to -1, e.g. "x" gives -1. The other numeric leaves follow the same pattern
				// with 0 as their fallback.
				if (mXMLProperty != null && !mXMLProperty.toString().isEmpty())
				{
					try{
						m_id = Integer.parseInt(mXMLProperty.toString());
					}catch(Exception e){
						m_id = -1;
					}
				}				
			}			
			else if( localName.equalsIgnoreCase("FromRadius") && mInheritanceArray.getLast().equalsIgnoreCase("FromRadius"))
			{
				if (mXMLProperty != null && !mXMLProperty.toString().isEmpty())
				{
					try{
						m_from = Integer.parseInt(mXMLProperty.toString());
					}catch(Exception e){
						m_from = 0;
					}
				}				
			}
			else if( localName.equalsIgnoreCase("ToRadius") && mInheritanceArray.getLast().equalsIgnoreCase("ToRadius") )
			{
				if (mXMLProperty != null && !mXMLProperty.toString().isEmpty())
				{
					try{
						m_to = Integer.parseInt(mXMLProperty.toString());
					}catch(Exception e){
						m_to = 0;
					}
				}				
			}
			else if( localName.equalsIgnoreCase("RatePerPush") && mInheritanceArray.getLast().equalsIgnoreCase("RatePerPush") )
			{
				if (mXMLProperty != null && !mXMLProperty.toString().isEmpty())
				{
					try{
						m_rate = Float.parseFloat((mXMLProperty.toString()));
					}catch(Exception e){
						m_rate = 0f;
					}
				}				
			}
			else if( localName.equalsIgnoreCase("FixedCost") && mInheritanceArray.getLast().equalsIgnoreCase("FixedCost") )
			{
				if (mXMLProperty != null && !mXMLProperty.toString().isEmpty())
				{
					try{
						m_base = Float.parseFloat(mXMLProperty.toString());						
					}catch(Exception e){
						m_base = 0f;
					}
				}				
			}
			else if( localName.equalsIgnoreCase("ProximityRadiusOutsideCode") && mInheritanceArray.getLast().equalsIgnoreCase("ProximityRadiusOutsideCode") )
			{
				if (mXMLProperty != null && !mXMLProperty.toString().isEmpty())
				{
					// Only non-empty text replaces the stored code.
					m_outsideCode =  mXMLProperty.toString();								
				}				
			}
			else if( localName.equalsIgnoreCase("ProximityRadiusOutside") && mInheritanceArray.getLast().equalsIgnoreCase("ProximityRadiusOutside") )
			{
				// The outside entry uses the same rate and base fields as radius entries, and resets
				// them the same way.
				PromotionProximityInfo.SetOutsideRadius(m_outsideCode, m_rate, m_base);
				m_id = -1;
				m_rate = 0.0f;
				m_base = 0.0f;
			}
		}
		catch(Exception ex)
		{
			throw new SAXException( ex );
		}
		
		// Skipped when an exception is thrown above, since the SAXException ends the parse.
		mInheritanceArray.removeLast();
		super.endElement(uri, localName, qName);
	}
}
