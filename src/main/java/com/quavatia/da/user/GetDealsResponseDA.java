/*
 * Parses a deals XML response with SAX, turning each Deal element found directly inside Deals into
 * a DealInfo and appending it to DealsList when that Deal closes. startElement pushes one name per
 * opened element onto mInheritanceArray. It also creates the DealInfo and builds the Categories
 * and BusinessHours lists from attributes. endElement copies the element's collected text into the
 * matching DealInfo field and pops one name. m_dealInfo and isLastCheckinDateSet hold per-deal
 * state: a new Deal start resets them, and the Deal end clears the current deal once it is stored.
 * Any exception in either handler is rethrown as a SAXException, which stops the parse.
 */
package com.quavatia.da.user;

import com.quavatia.common.Utility;
import com.quavatia.da.ResponseDA;
import com.quavatia.dataelements.Category;
import com.quavatia.dataelements.DealInfo;
import com.quavatia.dataelements.Rating;
import com.quavatia.dataelements.WorkingHours;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetDealsResponseDA extends ResponseDA {
	
	/** The list of Deals */
	public List<DealInfo> DealsList = new ArrayList<DealInfo>();
	/** The current Deal object being processed */
	private DealInfo m_dealInfo = null;
	
	/**
	 * Records whether the current Deal had a non-empty LastCheckinDate; while it stays false, the
	 * Deal end tag substitutes a time two days before parsing.
	 */
	private boolean isLastCheckinDateSet = false;
	
	
	/**
	 * Every branch pushes exactly one name, and the final else pushes any unlisted element under
	 * its own name, so the pop in endElement stays balanced and getLast names the innermost open
	 * element.
	 */
	@Override
	public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException {       	
        try {
        	// The text buffer is cleared at every start tag so that endElement does not see text
        	// left over from an earlier element.
        	mXMLProperty.setLength(0);
        	mCurrentLocalName = localName;
        	mIsCDATA = false;
        	        		
    		if (localName.equalsIgnoreCase("Deals")) {
    			mInheritanceArray.add("Deals");
    		} else if (localName.equalsIgnoreCase("Deal") && mInheritanceArray.getLast().equalsIgnoreCase("Deals")) {
    			// A Deal is recognised only directly inside Deals; a Deal anywhere else falls to
    			// the final else and is pushed without a DealInfo, and endElement then throws the
    			// invalid-state exception.
    			m_dealInfo = new DealInfo();
    			// Reset for each deal so that one deal's check-in date does not suppress the
    			// default on the next deal.
    			isLastCheckinDateSet = false;
    			mInheritanceArray.add("Deal");
    		} else if (localName.equalsIgnoreCase("BusinessId") && mInheritanceArray.contains("Deal")) {
				mInheritanceArray.add("BusinessId");
			} else if (localName.equalsIgnoreCase("DealId") && mInheritanceArray.contains("Deal")) {
				mInheritanceArray.add("DealId");
			} else if (localName.equalsIgnoreCase("BusinessName") && mInheritanceArray.contains("Deal")) {
	        	mInheritanceArray.add("BusinessName");
			} else if (localName.equalsIgnoreCase("DealName") && mInheritanceArray.contains("Deal")) {
	        	mInheritanceArray.add("DealName");
			} else if (localName.equalsIgnoreCase("gmt") && mInheritanceArray.contains("Deal")) {
	        	mInheritanceArray.add("gmt");
			} else if (localName.equalsIgnoreCase("Categories") && mInheritanceArray.contains("Deal")) {
				// Clearing first means a second Categories block in the same Deal replaces the
				// list rather than extending it.
				m_dealInfo.Categories.clear();
				mInheritanceArray.add("Categories");
			} else if (localName.equalsIgnoreCase("Category") && mInheritanceArray.getLast().equalsIgnoreCase("Categories")) {
				mInheritanceArray.add("Category");
				// A Category is stored only when both the Id and Name attributes exist;
				// CategoryDescription may be null. A non-numeric Id makes Long.parseLong throw,
				// and that is rethrown as a SAXException, ending the parse.
				if ((attributes.getLength() > 0) && (attributes.getValue("Id") != null) && (attributes.getValue("Name") != null)) {
					m_dealInfo.Categories.add(new Category(Long.parseLong(attributes.getValue("Id")), attributes.getValue("Name"), attributes.getValue("CategoryDescription")));
				}
			} else if (localName.equalsIgnoreCase("Distance") && mInheritanceArray.contains("Deal")) {
	        	mInheritanceArray.add("Distance");
			} else if (localName.equalsIgnoreCase("Rating") && mInheritanceArray.contains("Deal")) {
	        	mInheritanceArray.add("Rating");
			} else if (localName.equalsIgnoreCase("Reviews") && mInheritanceArray.contains("Deal")) {
	        	mInheritanceArray.add("Reviews");
			} else if (localName.equalsIgnoreCase("PriceRange") && mInheritanceArray.contains("Deal")) {
	        	mInheritanceArray.add("PriceRange");
			} else if (localName.equalsIgnoreCase("Address") && mInheritanceArray.contains("Deal")) {
	        	mInheritanceArray.add("Address");
			} else if (localName.equalsIgnoreCase("Latitude") && mInheritanceArray.contains("Deal")) {
	        	mInheritanceArray.add("Latitude");
			} else if (localName.equalsIgnoreCase("Longitude") && mInheritanceArray.contains("Deal")) {
	        	mInheritanceArray.add("Longitude");
			} else if (localName.equalsIgnoreCase("Description") && mInheritanceArray.contains("Deal")) {
	        	mInheritanceArray.add("Description");
			} else if (localName.equalsIgnoreCase("BusinessPhone") && mInheritanceArray.contains("Deal")) {
	        	mInheritanceArray.add("BusinessPhone");
			} else if (localName.equalsIgnoreCase("CellPhone") && mInheritanceArray.contains("Deal")) {
	        	mInheritanceArray.add("CellPhone");
			} else if (localName.equalsIgnoreCase("TollFreePhone") && mInheritanceArray.contains("Deal")) {
	        	mInheritanceArray.add("TollFreePhone");
			} else if (localName.equalsIgnoreCase("PromotionText") && mInheritanceArray.contains("Deal")) {
	        	mInheritanceArray.add("PromotionText");
			} else if (localName.equalsIgnoreCase("LastCheckinDate") && mInheritanceArray.contains("Deal")) {
	        	mInheritanceArray.add("LastCheckinDate");
			} else if (localName.equalsIgnoreCase("BusinessHours") && mInheritanceArray.contains("Deal")) {
	        	mInheritanceArray.add("BusinessHours");
	        	// A fresh list is created per BusinessHours element, so Day entries from a
	        	// repeated block replace the earlier ones.
	        	m_dealInfo.BusinessHours = new ArrayList<WorkingHours>();
			} else if (localName.equalsIgnoreCase("Day") && mInheritanceArray.contains("BusinessHours")) {
				mInheritanceArray.add("Day");
				WorkingHours wh = new WorkingHours();
				if (attributes.getValue("Name") != null)
				{
					wh.DayName = attributes.getValue("Name");
				}
				// Start and End are converted only as a pair; if either is missing, both times
				// keep whatever WorkingHours holds by default.
				if (attributes.getValue("Start") != null &&
					attributes.getValue("End") != null)
				{
					wh.StartTime = WorkingHours.SetDateTime(attributes.getValue("Start"));
					wh.EndTime = WorkingHours.SetDateTime(attributes.getValue("End"));
				}
				if (attributes.getValue("Closed") != null) {
					// Only the value "1" gives true, so "0", "true" or any other text stores
					// false.
					wh.IsClosed = attributes.getValue("Closed").compareToIgnoreCase("1")==0;
				}
				// A Day carries its data only in attributes, so the entry is complete here and
				// endElement reads nothing for Day.
				m_dealInfo.BusinessHours.add(wh);
			} else {
				mInheritanceArray.add(localName);
			}
        } catch (Exception ex) {
    		throw new SAXException(ex);
    	}
        super.startElement(uri, localName, qName, attributes);
    }
	
	@Override
	public void endElement (String uri, String localName, String qName) throws SAXException {
        try {
    		if (!mIsCDATA) {
    			mXMLProperty = new StringBuilder(replaceSpecialCharactersInString(mXMLProperty.toString()));
    		}

    		// All field branches below write through m_dealInfo, so this stops the parse when a
    		// Deal is open without a DealInfo, for example one not nested directly in Deals.
    		if (mInheritanceArray.contains("Deal") && m_dealInfo == null) {
        		throw new Exception("Invalid XML state, data object not created");
        	}

        	// Empty-string fallback for the branches that assign without an emptiness check:
        	// PromotionName, gmt and Distance.
        	String xmlPropertyValue = mXMLProperty != null ? mXMLProperty.toString() : "";
        	
        	// Each branch requires the closing name to also be the top of the stack, so a field is
        	// read only when it is the innermost open element. Names with no startElement branch,
        	// such as PromotionId, Likes or Web, still match because the final else pushed them
        	// under their own name.
        	if (localName.equalsIgnoreCase("BusinessId") && mInheritanceArray.getLast().equalsIgnoreCase("BusinessId")) {
        		// Empty text leaves the field unchanged; unparsable text stores -1.
        		if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
        			try {
        				m_dealInfo.BusinessId = Long.parseLong(mXMLProperty.toString());
        			}
        			catch (Exception e) {
        				m_dealInfo.BusinessId = -1;
        			}
        		}
        	} else if (localName.equalsIgnoreCase("PromotionId") && mInheritanceArray.getLast().equalsIgnoreCase("PromotionId")) {
        		if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
        			try {
						m_dealInfo.DealId = Long.parseLong(mXMLProperty.toString());
        			}
        			catch (Exception e) {
        				m_dealInfo.DealId = -1;
        			}
        		}
        	} else if (localName.equalsIgnoreCase("Likes") && mInheritanceArray.getLast().equalsIgnoreCase("Likes")) {
        		if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
        			try {
        				// Unlike the ids, unparsable Likes and Dislikes counts fall back to 0.
        				m_dealInfo.Likes = Integer.parseInt(mXMLProperty.toString());
        			}
        			catch (Exception e) {
        				m_dealInfo.Likes = 0;
        			}
        		}
        	} else if (localName.equalsIgnoreCase("Dislikes") && mInheritanceArray.getLast().equalsIgnoreCase("Dislikes")) {
        		if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
        			try {
        				m_dealInfo.Dislikes = Integer.parseInt(mXMLProperty.toString());
        			}
        			catch (Exception e) {
        				m_dealInfo.Dislikes = 0;
        			}
        		}
        	} else if (localName.equalsIgnoreCase("BusinessName") && mInheritanceArray.getLast().equalsIgnoreCase("BusinessName")) {
        		if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
        			m_dealInfo.BusinessName = mXMLProperty.toString();
        		}
	    	} else if (localName.equalsIgnoreCase("PromotionName") && mInheritanceArray.getLast().equalsIgnoreCase("PromotionName")) {
		    	// Assigned even when the text is empty, so an empty PromotionName element sets
		    	// DealName to an empty string.
		    	m_dealInfo.DealName = xmlPropertyValue;
			} else if (localName.equalsIgnoreCase("gmt") && mInheritanceArray.getLast().equalsIgnoreCase("gmt")) {
		    	// Utility.toInteger is given 0 as its fallback value; Distance below is given -1.
		    	m_dealInfo.Gmt = Utility.toInteger(xmlPropertyValue, 0);
    		} else if (localName.equalsIgnoreCase("Distance") && mInheritanceArray.getLast().equalsIgnoreCase("Distance")) {
    			m_dealInfo.Distance = Utility.toDouble(xmlPropertyValue, -1);
        	} else if (localName.equalsIgnoreCase("Rating") && mInheritanceArray.getLast().equalsIgnoreCase("Rating")) {
        		if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
        			// The raw text is handed to the Rating constructor as is.
        			m_dealInfo.Rating = new Rating(mXMLProperty.toString());
        		}
        	} else if (localName.equalsIgnoreCase("Reviews") && mInheritanceArray.getLast().equalsIgnoreCase("Reviews")) {
        		if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
        			try {
        				// Reviews and PriceRange store -1 when the text is not an integer, for
        				// example "4.5" or "n/a".
        				m_dealInfo.Reviews = Integer.parseInt(mXMLProperty.toString());
        			}
        			catch (Exception e) {
        				m_dealInfo.Reviews = -1;
        			}
        		}
        	} else if (localName.equalsIgnoreCase("PriceRange") && mInheritanceArray.getLast().equalsIgnoreCase("PriceRange")) {
        		if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
        			try {
        				m_dealInfo.PriceRange = Integer.parseInt(mXMLProperty.toString());
        			}
        			catch (Exception e) {
        				m_dealInfo.PriceRange = -1;
        			}
        		}
        	} else if (localName.equalsIgnoreCase("Address") && mInheritanceArray.getLast().equalsIgnoreCase("Address")) {
        		if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
        			m_dealInfo.Address = mXMLProperty.toString();
        		}
        	} else if (localName.equalsIgnoreCase("Latitude") && mInheritanceArray.getLast().equalsIgnoreCase("Latitude")) {
        		if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
        			try {
        				m_dealInfo.Latitude = Double.parseDouble(mXMLProperty.toString());
        			}
        			catch (Exception e) {
        				m_dealInfo.Latitude = -1;
        			}
        		}
        	} else if (localName.equalsIgnoreCase("Longitude") && mInheritanceArray.getLast().equalsIgnoreCase("Longitude")) {
        		if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
        			try {
        				m_dealInfo.Longitude = Double.parseDouble(mXMLProperty.toString());
        			}
        			catch (Exception e) {
        				m_dealInfo.Longitude = -1;
        			}
        		}
        	} else if (localName.equalsIgnoreCase("BusinessPhone") && mInheritanceArray.getLast().equalsIgnoreCase("BusinessPhone")) {
        		if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
        			m_dealInfo.BusinessPhone = mXMLProperty.toString();
        		}
        	} else if (localName.equalsIgnoreCase("CellPhone") && mInheritanceArray.getLast().equalsIgnoreCase("CellPhone")) {
        		if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
        			m_dealInfo.CellPhone = mXMLProperty.toString();
        		}
        	} else if (localName.equalsIgnoreCase("TollFreePhone") && mInheritanceArray.getLast().equalsIgnoreCase("TollFreePhone")) {
        		if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
        			m_dealInfo.TollFreePhone = mXMLProperty.toString();
        		}
        	} else if (localName.equalsIgnoreCase("PromotionText") && mInheritanceArray.getLast().equalsIgnoreCase("PromotionText")) {
        		if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
        			m_dealInfo.PromoText = mXMLProperty.toString();
        		}
        	} else if (localName.equalsIgnoreCase("IsFeedbackLeft") && mInheritanceArray.getLast().equalsIgnoreCase("IsFeedbackLeft")) {
        		if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
        			// Only the text "1" yields true; any other non-empty text stores false.
        			m_dealInfo.IsFeedbackLeft = mXMLProperty.toString().equalsIgnoreCase("1");
        		}
        	} else if (localName.equalsIgnoreCase("Description") && mInheritanceArray.getLast().equalsIgnoreCase("Description")) {
        		if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
        			m_dealInfo.Description = mXMLProperty.toString();
        		}
        	} else if (localName.equalsIgnoreCase("Web") && mInheritanceArray.getLast().equalsIgnoreCase("Web")) {
        		if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
        			m_dealInfo.WebAddress = mXMLProperty.toString();
        		}
        	} else if (localName.equalsIgnoreCase("LastCheckinDate") && mInheritanceArray.getLast().equalsIgnoreCase("LastCheckinDate")) {
        		if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
        			// The flag is set only for non-empty text, so an empty LastCheckinDate element
        			// still triggers the two-day default at the Deal end.
        			isLastCheckinDateSet = true;
        			m_dealInfo.LastCheckInDate = Utility.getLocalTimeFromUtcString (mXMLProperty.toString());
        		}
        	} else if (localName.equalsIgnoreCase("Deal") && mInheritanceArray.getLast().equalsIgnoreCase("Deal")) {
        		
        		if (isLastCheckinDateSet == false) {
        			
        			// default to two days ago when the deal has no check-in date
        			long timeInMillis = new Date().getTime() - (1000*60*60*24*2);
        			
        			// Two days is 1000*60*60*24*2 = 172,800,000 ms, which fits in int arithmetic
        			// before it is subtracted from the long time. The existing LastCheckInDate
        			// object is moved to that instant rather than replaced.
        			m_dealInfo.LastCheckInDate.setTime(timeInMillis);
        		}
        		
        		DealsList.add(m_dealInfo);
        		// Clearing the reference means no later element writes into a deal that is already
        		// in DealsList.
        		m_dealInfo = null;
        	}
        } 
        catch (Exception ex) {
            throw new SAXException(ex);
        }
        // The pop sits outside the try, so it runs only when handling succeeded; it removes the
        // name that the matching startElement pushed.
        mInheritanceArray.removeLast();
        super.endElement(uri, localName, qName);
	}

}
