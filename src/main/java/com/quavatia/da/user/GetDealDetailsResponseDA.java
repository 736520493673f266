/*
 * Parses a business-list XML response through SAX callbacks into BusinessInfo objects, then orders
 * them by distance. startElement pushes one name onto the inherited element stack for every
 * opening tag, creates a BusinessInfo at each Business directly under Businesses, and reads
 * Category and Day data from attributes. endElement turns the buffered text of each closing leaf
 * element into a field of that object, then pops the stack. The object under construction, the
 * stack and the text buffer are shared by both callbacks, so they rely on the parser's strict
 * start/end nesting, and finishProcessing reorders businessList once it is complete.
 */
package com.quavatia.da.user;

import com.quavatia.common.Utility;
import com.quavatia.da.ResponseDA;
import com.quavatia.dataelements.BusinessInfo;
import com.quavatia.dataelements.Category;
import com.quavatia.dataelements.Rating;
import com.quavatia.dataelements.WorkingHours;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Abstract, so it is used only through a subclass, which can read the protected businessList.
 */
public abstract class GetDealDetailsResponseDA extends ResponseDA {

	/**
	 * Completed businesses in document order until finishProcessing re-sorts them; only the
	 * endElement branch for Business appends here.
	 */
	protected List<BusinessInfo> businessList = new ArrayList<BusinessInfo>();
	/**
	 * The business being filled; non-null only between a Business start tag and its end tag, and
	 * every field assignment in both callbacks dereferences it.
	 */
	private BusinessInfo m_businessInfo = null;
	/**
	 * Whether the current Business had a non-empty LastCheckinDate; reset at each Business start
	 * and read at its end to decide on the default date.
	 */
	private boolean isLastCheckinDateSet = false;
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		try
		{
			// Each opening tag clears the shared text buffer, so endElement sees only the text
			// gathered since the most recent start tag.
			mXMLProperty.setLength(0);
			mCurrentLocalName = localName;
			mIsCDATA = false;
			// do-while(false) acts as a breakable block: the first matching branch pushes its own
			// name and breaks, so exactly one entry is pushed per opening tag, which keeps the
			// single removeLast in endElement balanced.
			do
			{
				if ( localName.equalsIgnoreCase("Businesses") )
				{
					mInheritanceArray.add("Businesses");
					break;
				}
				// A Business counts only when its immediate parent is Businesses; a Business
				// nested anywhere else falls through to the generic push and creates no object.
				if ( localName.equalsIgnoreCase("Business") && mInheritanceArray.getLast().equalsIgnoreCase("Businesses") )
				{
					m_businessInfo = new BusinessInfo(); 
					isLastCheckinDateSet = false;
					mInheritanceArray.add("Business");
					break;
				}
				// Leaf fields test with contains rather than getLast, so they match at any depth
				// below a Business, not only as direct children.
				if ( localName.equalsIgnoreCase("BusinessId") && mInheritanceArray.contains("Business"))
				{
					mInheritanceArray.add("BusinessId");
					break;
				}
				
				if ( localName.equalsIgnoreCase("BusinessName") && mInheritanceArray.contains("Business"))
				{
					mInheritanceArray.add("BusinessName");
					break;
				}
				if ( localName.equalsIgnoreCase("PictureUrl") && mInheritanceArray.contains("Business"))
				{
					mInheritanceArray.add("PictureUrl");
					break;
				}
				if ( localName.equalsIgnoreCase("Likes") && mInheritanceArray.contains("Business"))
				{
					mInheritanceArray.add("Likes");
					break;
				}
				if ( localName.equalsIgnoreCase("Dislikes") && mInheritanceArray.contains("Business"))
				{
					mInheritanceArray.add("Dislikes");
					break;
				}
				if ( localName.equalsIgnoreCase("IsFeedbackLeft") && mInheritanceArray.contains("Business"))
				{
					mInheritanceArray.add("IsFeedbackLeft");
					break;
				}
				if ( localName.equalsIgnoreCase("IsFavorite") && mInheritanceArray.contains("IsFavorite"))
				{
					mInheritanceArray.add("IsFavorite");
					break;
				}
				if ( localName.equalsIgnoreCase("Categories") && mInheritanceArray.contains("Business"))
				{
					// Opening a Categories block empties the categories already on the current
					// object, so a repeated block replaces the list rather than extending it.
					m_businessInfo.Categories.clear();
					mInheritanceArray.add("Categories");
					break;
				}
				if ( localName.equalsIgnoreCase("LastCheckinDate") && mInheritanceArray.contains("Business"))
				{
					mInheritanceArray.add("LastCheckinDate");
					break;
				}
				// Category data comes only from attributes and is kept only when both Id and Name
				// exist; a non-numeric Id makes Long.parseLong throw, which the catch below turns
				// into a SAXException that aborts the parse.
				if ( localName.equalsIgnoreCase("Category") && mInheritanceArray.getLast().equalsIgnoreCase("Categories"))
				{
					mInheritanceArray.add("Category");
					if (attributes.getLength() > 0)
					{
						if (attributes.getValue("Id") != null && attributes.getValue("Name") != null)
							m_businessInfo.Categories.add(new Category(Long.parseLong(attributes.getValue("Id")), attributes.getValue("Name"), attributes.getValue("CategoryDescription"), -1L));
					}
					break;
				}
				if ( localName.equalsIgnoreCase("Distance") && mInheritanceArray.contains("Business"))
				{
					mInheritanceArray.add("Distance");
					break;
				}
				if ( localName.equalsIgnoreCase("Rating") && mInheritanceArray.contains("Business"))
				{
					mInheritanceArray.add("Rating");
					break;
				}
				if ( localName.equalsIgnoreCase("Reviews") && mInheritanceArray.contains("Business"))
				{
					mInheritanceArray.add("Reviews");
					break;
				}
				if ( localName.equalsIgnoreCase("PriceRange") && mInheritanceArray.contains("Business"))
				{
					mInheritanceArray.add("PriceRange");
					break;
				}
				if ( localName.equalsIgnoreCase("Address") && mInheritanceArray.contains("Business"))
				{
					mInheritanceArray.add("Address");
					break;
				}
				if ( localName.equalsIgnoreCase("Latitude") && mInheritanceArray.contains("Business"))
				{
					mInheritanceArray.add("Latitude");
					break;
				}
				if ( localName.equalsIgnoreCase("Longitude") && mInheritanceArray.contains("Business"))
				{
					mInheritanceArray.add("Longitude");
					break;
				}
				if ( localName.equalsIgnoreCase("Description") && mInheritanceArray.contains("Business"))
				{
					mInheritanceArray.add("Description");
					break;
				}
				if ( localName.equalsIgnoreCase("BusinessPhone") && mInheritanceArray.contains("Business"))
				{
					mInheritanceArray.add("BusinessPhone");
					break;
				}
				if ( localName.equalsIgnoreCase("CellPhone") && mInheritanceArray.contains("Business"))
				{
					mInheritanceArray.add("CellPhone");
					break;
				}
				if ( localName.equalsIgnoreCase("TollFreePhone") && mInheritanceArray.contains("Business"))
				{
					mInheritanceArray.add("TollFreePhone");
					break;
				}
				if ( localName.equalsIgnoreCase("BusinessHours") && mInheritanceArray.contains("Business"))
				{
					mInheritanceArray.add("BusinessHours");
					// Each BusinessHours start installs a fresh list, so Day entries always land
					// in the list of the latest block.
					m_businessInfo.BusinessHours = new ArrayList<WorkingHours>();
					break;
				}
				// Each Day becomes one WorkingHours; Start and End are set only as a pair, and
				// Closed is true only for "1" in any case, so "0", "yes" or "true" all give false.
				if ( localName.equalsIgnoreCase("Day") && mInheritanceArray.contains("BusinessHours"))
				{
					mInheritanceArray.add("Day");
					WorkingHours wh = new WorkingHours();
					if (attributes.getValue("Name") != null)
					{
						wh.DayName = attributes.getValue("Name");
					}
					if (attributes.getValue("Start") != null && attributes.getValue("End") != null)
					{
						wh.StartTime = WorkingHours.SetDateTime(attributes.getValue("Start"));
						wh.EndTime = WorkingHours.SetDateTime(attributes.getValue("End"));
					}
					if (attributes.getValue("Closed") != null)
					{
						wh.IsClosed = attributes.getValue("Closed").compareToIgnoreCase("1") == 0;
					}
					m_businessInfo.BusinessHours.add(wh);
					break;
				}
				
				// Any other element, such as Web, is pushed under its own name so endElement can
				// still match it through getLast.
				mInheritanceArray.add(localName);
			}
			while (false);
		}
		catch ( Exception ex )
		{
			// Wraps any failure, including a null current business, so the parser receives a
			// SAXException and stops.
			throw new SAXException(ex);
		}
		
		super.startElement(uri, localName, qName, attributes);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		try
		{
			// CDATA text is kept as is; other text passes through replaceSpecialCharactersInString
			// before any field reads it.
			if ( !mIsCDATA )
				mXMLProperty = new StringBuilder(replaceSpecialCharactersInString(mXMLProperty.toString()));
			
			do
			{
				// Inside a Business the object must already exist; otherwise the parse is aborted
				// with this message rather than a bare null dereference.
				if (mInheritanceArray.contains("Business") && m_businessInfo == null)
				{
					throw new Exception("Invalid XML state, data object not created");
				}
				
				// Each branch fires only when the closing tag is the top of the stack, and an
				// empty text body leaves the field at the value it already had.
				if( ( localName.equalsIgnoreCase("BusinessId") ) &&
					mInheritanceArray.getLast().equalsIgnoreCase("BusinessId") )
				{
					if( mXMLProperty != null && mXMLProperty.toString().isEmpty() == false )
					{
						try{
							// Unparsable ids become -1, e.g. "12a" gives -1, instead of failing
							// the whole parse.
							m_businessInfo.BusinessId = Long.parseLong(mXMLProperty.toString());
						}catch(Exception ex){m_businessInfo.BusinessId = -1;}
					}
					break;
				}
				if( ( localName.equalsIgnoreCase("BusinessName") ) &&
					mInheritanceArray.getLast().equalsIgnoreCase("BusinessName") )
				{
					if( mXMLProperty != null && mXMLProperty.toString().isEmpty() == false )
					{
						m_businessInfo.Name = mXMLProperty.toString();
					}
					break;
				}
				if( ( localName.equalsIgnoreCase("Distance") ) &&
					mInheritanceArray.getLast().equalsIgnoreCase("Distance") )
				{
					if( mXMLProperty != null && mXMLProperty.toString().isEmpty() == false )
					{
						try{
							// Bad distance text falls back to -1, which sorts such businesses
							// ahead of every non-negative distance in finishProcessing.
							m_businessInfo.Distance = Double.parseDouble(mXMLProperty.toString());
						}catch(Exception ex){m_businessInfo.Distance = -1;}
					}
					break;
				}
				if( ( localName.equalsIgnoreCase("Rating") ) &&
					mInheritanceArray.getLast().equalsIgnoreCase("Rating") )
				{
					if( mXMLProperty != null && mXMLProperty.toString().isEmpty() == false )
					{
						// The raw text goes to the Rating constructor, which does its own
						// interpretation.
						m_businessInfo.Rating = new Rating(mXMLProperty.toString());
					}
					break;
				}
				if( ( localName.equalsIgnoreCase("Reviews") ) &&
					mInheritanceArray.getLast().equalsIgnoreCase("Reviews") )
				{
					if( mXMLProperty != null && mXMLProperty.toString().isEmpty() == false )
					{
						try{
							m_businessInfo.Reviews = Integer.parseInt(mXMLProperty.toString());
						}catch(Exception ex){m_businessInfo.Reviews = -1;}	
					}
					break;
				}
				if( ( localName.equalsIgnoreCase("PriceRange") ) &&
					mInheritanceArray.getLast().equalsIgnoreCase("PriceRange") )
				{
					if( mXMLProperty != null && mXMLProperty.toString().isEmpty() == false )
					{
						try{
							m_businessInfo.PriceRange = Integer.parseInt(mXMLProperty.toString());
						}catch(Exception ex){m_businessInfo.PriceRange = -1;}	
					}
					break;
				}
				if( ( localName.equalsIgnoreCase("Likes") ) &&
					mInheritanceArray.getLast().equalsIgnoreCase("Likes") )
				{
					if( mXMLProperty != null && mXMLProperty.toString().isEmpty() == false )
					{
						try{
							// Unparsable likes fall back to 0.
							m_businessInfo.Likes = Integer.parseInt(mXMLProperty.toString());
						}catch(Exception ex){m_businessInfo.Likes = 0;}	
					}
					break;
				}
				if( ( localName.equalsIgnoreCase("Dislikes") ) &&
					mInheritanceArray.getLast().equalsIgnoreCase("Dislikes") )
				{
					if( mXMLProperty != null && mXMLProperty.toString().isEmpty() == false )
					{
						try{
							m_businessInfo.Dislikes = Integer.parseInt(mXMLProperty.toString());
						}catch(Exception ex){m_businessInfo.Dislikes = -1;}	
					}
					break;
				}
				if( ( localName.equalsIgnoreCase("IsFeedbackLeft") ) &&
					mInheritanceArray.getLast().equalsIgnoreCase("IsFeedbackLeft") )
				{
					if( mXMLProperty != null && mXMLProperty.toString().isEmpty() == false )
					{
						try{
							// Any integer other than 0 counts as true, e.g. "2" gives true;
							// non-numeric text such as "yes" falls back to false.
							m_businessInfo.IsFeedbackLeft = Integer.parseInt(mXMLProperty.toString()) == 0 ? false : true;
						}catch(Exception ex){m_businessInfo.IsFeedbackLeft = false;}	
					}
					break;
				}
				if( ( localName.equalsIgnoreCase("IsFavorite") ) &&
					mInheritanceArray.getLast().equalsIgnoreCase("IsFavorite") )
				{
					if( mXMLProperty != null && mXMLProperty.toString().isEmpty() == false )
					{
							// Only text equal to "0" gives false; any other non-empty text,
							// including "false", gives true.
							m_businessInfo.IsFavorite = !(mXMLProperty.toString().compareToIgnoreCase("0") == 0) ;	
					}
					break;
				}
				if( ( localName.equalsIgnoreCase("Address") ) &&
					mInheritanceArray.getLast().equalsIgnoreCase("Address") )
				{
					if( mXMLProperty != null && mXMLProperty.toString().isEmpty() == false )
					{
						m_businessInfo.Address = mXMLProperty.toString();
					}
					break;
				}
				if( ( localName.equalsIgnoreCase("Latitude") ) &&
					mInheritanceArray.getLast().equalsIgnoreCase("Latitude") )
				{
					if( mXMLProperty != null && mXMLProperty.toString().isEmpty() == false )
					{
						try{
							m_businessInfo.Latitude = Double.parseDouble(mXMLProperty.toString());
						}catch(Exception ex){m_businessInfo.Latitude = -1;}
					}
					break;
				}
				if( ( localName.equalsIgnoreCase("Longitude") ) &&
					mInheritanceArray.getLast().equalsIgnoreCase("Longitude") )
				{
					if( mXMLProperty != null && mXMLProperty.toString().isEmpty() == false )
					{
						try{
							m_businessInfo.Longitude = Double.parseDouble(mXMLProperty.toString());
						}catch(Exception ex){m_businessInfo.Longitude = -1;}
					}
					break;
				}
				if( ( localName.equalsIgnoreCase("BusinessPhone") ) &&
					mInheritanceArray.getLast().equalsIgnoreCase("BusinessPhone") )
				{
					if( mXMLProperty != null && mXMLProperty.toString().isEmpty() == false )
					{
						m_businessInfo.BusinessPhone = mXMLProperty.toString();
					}
					break;
				}
				if( ( localName.equalsIgnoreCase("CellPhone") ) &&
					mInheritanceArray.getLast().equalsIgnoreCase("CellPhone") )
				{
					if( mXMLProperty != null && mXMLProperty.toString().isEmpty() == false )
					{
						m_businessInfo.CellPhone = mXMLProperty.toString();
					}
					break;
				}
				if( ( localName.equalsIgnoreCase("TollFreePhone") ) &&
					mInheritanceArray.getLast().equalsIgnoreCase("TollFreePhone") )
				{
					if( mXMLProperty != null && mXMLProperty.toString().isEmpty() == false )
					{
						m_businessInfo.TollFreePhone = mXMLProperty.toString();
					}
					break;
				}
				if( ( localName.equalsIgnoreCase("Description") ) &&
					mInheritanceArray.getLast().equalsIgnoreCase("Description") )
				{
					if( mXMLProperty != null && mXMLProperty.toString().isEmpty() == false )
					{
						m_businessInfo.Description = mXMLProperty.toString();
					}
					break;
				}
				// Web has no dedicated start branch but still matches here, because the generic
				// push at the end of startElement puts its name on the stack.
				if( ( localName.equalsIgnoreCase("Web") ) &&
					mInheritanceArray.getLast().equalsIgnoreCase("Web") )
				{
					if( mXMLProperty != null && mXMLProperty.toString().isEmpty() == false )
					{
						m_businessInfo.WebAddress = mXMLProperty.toString();
					}
					break;
				}
				if( ( localName.equalsIgnoreCase("LastCheckinDate") ) &&
					mInheritanceArray.getLast().equalsIgnoreCase("LastCheckinDate") )
				{
					if( mXMLProperty != null && mXMLProperty.toString().isEmpty() == false )
					{
						// Marks the date as supplied so the Business end tag keeps this converted
						// UTC time instead of overwriting it with the default.
						isLastCheckinDateSet = true;
						m_businessInfo.LastCheckInDate = Utility.getLocalTimeFromUtcString(mXMLProperty.toString());
					}
					break;
				}
				// Closing a Business finalises it: the default date is applied if needed, the
				// object is appended and the reference cleared for the next Business.
				if( ( localName.equalsIgnoreCase("Business") ) &&
					mInheritanceArray.getLast().equalsIgnoreCase("Business") )
				{
					if(!isLastCheckinDateSet) {
						long currentMillis = new Date().getTime();
						// Two days are 2 × 86,400,000 = 172,800,000 ms, which still fits in int
						// arithmetic before being subtracted from the long time.
						currentMillis = currentMillis - (24 * 60 * 60 * 1000) * 2; // Set Check in date 2 days before by default
						m_businessInfo.LastCheckInDate.setTime(currentMillis);
					}
					businessList.add(m_businessInfo);
					m_businessInfo = null;
					break;
				}
					
			}
			while ( false );
		}
		catch ( Exception ex )
		{
			throw new SAXException(ex);
		}
			
		// Pops the entry pushed by the matching startElement; it runs only when nothing above
		// threw.
		mInheritanceArray.removeLast();
		super.endElement(uri, localName, qName);
	}
	
	@Override
	public void finishProcessing() {
		// Ascending by Distance, e.g. 2.5, -1, 0.8 becomes -1, 0.8, 2.5; Collections.sort is
		// stable, so equal distances keep document order.
		Collections.sort(businessList, new Comparator<BusinessInfo>() {
	        @Override
	        public int compare(BusinessInfo bi1, BusinessInfo bi2)
	        {
	        	return Double.compare(bi1.Distance, bi2.Distance);	        
	        }
	    });
	}
}
