/*
 * Parses an XML deals response with SAX callbacks into DealInfo objects collected in DealsList.
 * startElement pushes one name for each opened element onto mInheritanceArray. When the element
 * sits inside a Deal, it also creates the deal object, resets the category list or adds
 * business-hours entries. endElement copies the element's text into the matching DealInfo field
 * and then pops the stack, so the stack mirrors the current nesting. Field handling checks both
 * the tag name and the name on top of the stack. A Deal end tag appends the finished object to
 * DealsList and resets the per-deal state, so the next Deal starts fresh.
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

public class GetDealsForBusinessResponseDA extends ResponseDA {
	/**
	 * Filled in document order, with one entry for each closed Deal element that sits directly
	 * under Deals.
	 */
	public List<DealInfo> DealsList; // The list of deals for a business
	/**
	 * Non-null only between a Deal start tag and its end tag; every child field handler writes
	 * into this object.
	 */
	private DealInfo m_dealInfo;	// Temporary deal info object
	/**
	 * Per-deal flag that is true once a non-empty LastCheckinDate was read, so the Deal end tag
	 * knows whether to apply the default date.
	 */
	private boolean isLastCheckinDateSet;
	public GetDealsForBusinessResponseDA() {
		super();
		DealsList = new ArrayList<DealInfo>();
		m_dealInfo = null;
		isLastCheckinDateSet = false;
	}
	// XML parsing callbacks
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		try {
			// Emptied at every start tag, so an end tag only sees text gathered since the most
			// recent start tag.
			mXMLProperty.setLength(0);
			mCurrentLocalName = localName;
			mIsCDATA = false;
			if (localName.equalsIgnoreCase("Deals")) {
				mInheritanceArray.add("Deals");
			} else if (localName.equalsIgnoreCase("Deal") && mInheritanceArray.getLast().equalsIgnoreCase("Deals")) {
				m_dealInfo = new DealInfo();
				mInheritanceArray.add("Deal");
			} else if (localName.equalsIgnoreCase("BusinessId") && mInheritanceArray.contains("Deal")) {
				mInheritanceArray.add("BusinessId");
			} else if (localName.equalsIgnoreCase("DealId") && mInheritanceArray.contains("Deal")) {
				mInheritanceArray.add("DealId");
			} else if (localName.equalsIgnoreCase("BusinessName") && mInheritanceArray.contains("Deal")) {
				mInheritanceArray.add("BusinessName");
			} else if (localName.equalsIgnoreCase("DealName") && mInheritanceArray.contains("Deal")) {
				mInheritanceArray.add("DealName");
			} else if (localName.equalsIgnoreCase("Categories") && mInheritanceArray.contains("Deal")) {
				// Clearing here means a second Categories block in the same deal replaces the
				// first instead of extending it.
				m_dealInfo.Categories.clear();
				mInheritanceArray.add("Categories");
			} else if (localName.equalsIgnoreCase("Category") && mInheritanceArray.getLast().equalsIgnoreCase("Categories")) {
				mInheritanceArray.add("Category");
				// A Category without both Id and Name is skipped silently, while a missing
				// CategoryDescription passes through as null. A non-numeric Id makes parseLong
				// throw, and the catch below turns that into a SAXException that stops the parse.
				if (attributes.getLength() > 0) {
					if (attributes.getValue("Id") != null && attributes.getValue("Name") != null) {
						// Normal, correct category
						m_dealInfo.Categories.add(new Category(Long.parseLong(attributes.getValue("Id")), attributes.getValue("Name"), attributes.getValue("CategoryDescription")));
					}
				}
			} else if (localName.equalsIgnoreCase("Distance") && mInheritanceArray.contains("Deal")) {
				mInheritanceArray.add("Distance");
			} else if (localName.equalsIgnoreCase("gmt") && mInheritanceArray.contains("Deal")) {
				mInheritanceArray.add("gmt");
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
				// A new list is created for each BusinessHours element, so Day entries from a
				// later block replace earlier ones.
				m_dealInfo.BusinessHours = new ArrayList<WorkingHours>();
			} else if (localName.equalsIgnoreCase("Day") && mInheritanceArray.contains("BusinessHours")) {
				mInheritanceArray.add("Day");
				WorkingHours wh = new WorkingHours();
				if (attributes.getValue("Name") != null) {
					wh.DayName = attributes.getValue("Name");
				}
				// Start and End are applied only as a pair; if either attribute is missing, both
				// times keep the WorkingHours defaults.
				if (attributes.getValue("Start") != null && attributes.getValue("End") != null) {
					wh.StartTime = WorkingHours.SetDateTime(attributes.getValue("Start"));
					wh.EndTime = WorkingHours.SetDateTime(attributes.getValue("End"));
				}
				if (attributes.getValue("Closed") != null) {
					// Only the value "1" marks the day closed; "0", "true" or any other text gives
					// false.
					wh.IsClosed = attributes.getValue("Closed").compareToIgnoreCase("1") == 0;
				}
				m_dealInfo.BusinessHours.add(wh);
			}
			else {
				// Unrecognised tags are still pushed, because every branch pushes exactly one name
				// and endElement always pops one.
				mInheritanceArray.add(localName);
			}
		} catch (Exception ex) {
			// On failure the exception propagates as a SAXException and super.startElement is not
			// reached.
			throw new SAXException(ex);
		}
		super.startElement(uri, localName, qName, attributes);
	}
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		try {
			// Don't care about XML properties if they are CDATA
			if (!mIsCDATA) {
				// Replace special characters in the property
				mXMLProperty = new StringBuilder(replaceSpecialCharactersInString(mXMLProperty.toString()));
			}
			// Guards the setters below, which all dereference m_dealInfo while a Deal is on the
			// stack.
			if (mInheritanceArray.contains("Deal") && m_dealInfo == null) {
				throw new Exception("Invalid XML state, data object not created");
			}
			// Used by the Distance and gmt branches, which hand the raw text to Utility
			// conversions with fallbacks of -1 and 0.
			String xmlPropertyValue = mXMLProperty != null? mXMLProperty.toString() : "";
			// Each branch requires the top of the stack to equal the closing tag, so a value comes
			// only from the element just closed. Empty text leaves the field untouched, and an
			// unparsable number gets a fallback such as -1 or 0.
			if (localName.equalsIgnoreCase("BusinessId") && mInheritanceArray.getLast().equalsIgnoreCase("BusinessId")) {
				if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
					try {
						m_dealInfo.BusinessId = Long.parseLong(mXMLProperty.toString());
					} catch (Exception ex) {
						m_dealInfo.BusinessId = -1L;
					}
				}
			} else if (localName.equalsIgnoreCase("PromotionId") && mInheritanceArray.getLast().equalsIgnoreCase("PromotionId")) {
				if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
					try {
						m_dealInfo.DealId = Long.parseLong(mXMLProperty.toString());
					} catch (Exception ex) {
						m_dealInfo.DealId = -1L;
					}
				}
			} else if (localName.equalsIgnoreCase("Likes") && mInheritanceArray.getLast().equalsIgnoreCase("Likes")) {
				if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
					try {
						m_dealInfo.Likes = Integer.parseInt(mXMLProperty.toString());
					} catch (Exception ex) {
						m_dealInfo.Likes = 0;
					}
				}
			} else if (localName.equalsIgnoreCase("Dislikes") && mInheritanceArray.getLast().equalsIgnoreCase("Dislikes")) {
				if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
					try {
						m_dealInfo.Dislikes = Integer.parseInt(mXMLProperty.toString());
					} catch (Exception ex) {
						m_dealInfo.Dislikes = 0;
					}
				}
			} else if (localName.equalsIgnoreCase("BusinessName") && mInheritanceArray.getLast().equalsIgnoreCase("BusinessName")) {
				if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
					m_dealInfo.BusinessName = mXMLProperty.toString();
				}
			} else if (localName.equalsIgnoreCase("PromotionName") && mInheritanceArray.getLast().equalsIgnoreCase("PromotionName")) {
				if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
					m_dealInfo.DealName = mXMLProperty.toString();
				}
			} else if (localName.equalsIgnoreCase("Distance") && mInheritanceArray.getLast().equalsIgnoreCase("Distance")) {
				m_dealInfo.Distance = Utility.toDouble(xmlPropertyValue, -1);
			} else if (localName.equalsIgnoreCase("gmt") && mInheritanceArray.getLast().equalsIgnoreCase("gmt")) {
				m_dealInfo.Gmt = Utility.toInteger(xmlPropertyValue, 0);
			} else if (localName.equalsIgnoreCase("Rating") && mInheritanceArray.getLast().equalsIgnoreCase("Rating")) {
				if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
					m_dealInfo.Rating = new Rating(mXMLProperty.toString());
				}
			} else if (localName.equalsIgnoreCase("Reviews") && mInheritanceArray.getLast().equalsIgnoreCase("Reviews")) {
				if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
					try {
						m_dealInfo.Reviews = Integer.parseInt(mXMLProperty.toString());
					} catch (Exception ex) {
						m_dealInfo.Reviews = -1;
					}
				}
			} else if (localName.equalsIgnoreCase("PriceRange") && mInheritanceArray.getLast().equalsIgnoreCase("PriceRange")) {
				if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
					try {
						m_dealInfo.PriceRange = Integer.parseInt(mXMLProperty.toString());
					} catch (Exception ex) {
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
					} catch (Exception ex) {
						m_dealInfo.Latitude = -1;
					}
				}
			} else if (localName.equalsIgnoreCase("Longitude") && mInheritanceArray.getLast().equalsIgnoreCase("Longitude")) {
				if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) {
					try {
						m_dealInfo.Longitude = Double.parseDouble(mXMLProperty.toString());
					} catch (Exception ex) {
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
					// Only "1" gives true, so "true" and "0" both give false.
					m_dealInfo.IsFeedbackLeft = mXMLProperty.toString().equalsIgnoreCase("1")? true : false;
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
					// Set only for non-empty text, so an empty LastCheckinDate element still
					// triggers the two-day default.
					isLastCheckinDateSet = true;
					m_dealInfo.LastCheckInDate = Utility.getLocalTimeFromUtcString(mXMLProperty.toString());
				}
			} else if (localName.equalsIgnoreCase("Deal") && mInheritanceArray.getLast().equalsIgnoreCase("Deal")) {
				// Runs once for each closed Deal, after all of its children have been handled.
				if (isLastCheckinDateSet == false) {
					// If LastCheckinDate value is absent, set it to current date minus 2 days
					long cur = new Date().getTime();
					// Two days in milliseconds is 1000*60*60*24*2 = 172,800,000, which fits in int
					// arithmetic before it is subtracted from the long.
					long twoDaysBack = cur - 1000 * 60 * 60 * 24 * 2; 
					// Changes the existing LastCheckInDate object in place instead of assigning a
					// new Date.
					m_dealInfo.LastCheckInDate.setTime(twoDaysBack);
				}
				// Add the deal item
				DealsList.add(m_dealInfo);
				// Clear the temporary object
				m_dealInfo = null;
				// The next deal starts without a check-in date
				isLastCheckinDateSet = false;
			}
		} catch (Exception ex) {
			throw new SAXException(ex);
		}
		// Pops after each end tag to balance the single push in startElement; an exception thrown
		// above skips this pop.
		mInheritanceArray.removeLast();
		super.endElement(uri, localName, qName);
	}
}
