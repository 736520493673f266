/*
 * Builds the result of a ping response from SAX events: each Promotion, Message or CheckIn start
 * tag begins a fresh DealInfo, Message or CheckinInfo, the text of child elements fills its fields
 * as they close, and the object is appended to PromotionsList, MessagesList or CheckinsList when
 * its own tag closes. Category and Day elements are read from their attributes at the start tag
 * instead. startElement pushes each local name onto the inherited mInheritanceArray and endElement
 * pops it, so that array is the path of open elements both methods use to decide which object a
 * tag belongs to.
 */
package com.quavatia.da.user;

import android.util.Log;

import com.quavatia.common.Utility;
import com.quavatia.da.ResponseDA;
import com.quavatia.dataelements.Category;
import com.quavatia.dataelements.CheckinInfo;
import com.quavatia.dataelements.DealInfo;
import com.quavatia.dataelements.Message;
import com.quavatia.dataelements.Rating;
import com.quavatia.dataelements.WorkingHours;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetPingResponseDA extends ResponseDA {
	/**
	 * Each list receives objects in the order their closing tags arrive.
	 */
	public List<DealInfo> PromotionsList;
	public List<Message> MessagesList;
	public List<CheckinInfo> CheckinsList;
	
	/**
	 * The object currently being built; a new start tag replaces it, and it is not cleared after
	 * being stored, so it stays non-null for the rest of the parse once any Promotion has begun.
	 */
	private DealInfo m_promotionInfo;
	private Message m_messageInfo;
	private CheckinInfo m_checkinInfo;
	/**
	 * Starts with empty lists and nothing in progress, so a response with no matching elements
	 * yields three empty lists.
	 */
	public GetPingResponseDA()
	{
		PromotionsList = new ArrayList<DealInfo>();
		MessagesList = new ArrayList<Message>();
		CheckinsList = new ArrayList<CheckinInfo>();
		
		m_promotionInfo = null;
		m_messageInfo = null;
		m_checkinInfo = null;
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		try
		{
			// Clears the text buffer so endElement sees only text gathered since this element
			// opened; the CDATA flag is reset for the same reason.
			mXMLProperty.setLength(0);
			mCurrentLocalName = localName;
			mIsCDATA = false;	
			
			if (localName.equalsIgnoreCase("Promotion"))
			{
				m_promotionInfo = new DealInfo();
			}
			else if (localName.equalsIgnoreCase("Message"))
			{
				m_messageInfo = new Message();
			}
			else if (localName.equalsIgnoreCase("CheckIn"))
			{
				m_checkinInfo = new CheckinInfo();
			}
			else if (localName.equalsIgnoreCase("Category") && mInheritanceArray.getLast().equalsIgnoreCase("Promotion") && m_promotionInfo != null && attributes != null && attributes.getLength() >= 2)
			{
				// Reached only for a Category whose parent, the top of mInheritanceArray before
				// this element is pushed below, is Promotion and which has at least two
				// attributes; the list is created on the first such Category.
				if (m_promotionInfo.Categories == null)
					m_promotionInfo.Categories = new ArrayList<Category>();

				if (attributes.getValue("Id") != null && attributes.getValue("Name") != null)
				{
					try
					{
						// Id must parse as a long, while a missing CategoryDescription is passed
						// as null. An Id such as "abc" is logged and that category skipped without
						// aborting the parse.
						m_promotionInfo.Categories.add(new Category(Long.parseLong(attributes.getValue("Id")), attributes.getValue("Name"), attributes.getValue("CategoryDescription"), -1L));
					}
					catch (Exception ex)
					{
						Log.e("QUAVATIA", "Failed to add category "+ex.toString());
					}
				}
			}
			else if (localName.equalsIgnoreCase("Day") && mInheritanceArray.getLast().equalsIgnoreCase("BusinessHours") && m_promotionInfo != null && attributes != null && attributes.getLength() >= 3)
			{
				// Each Day directly under a BusinessHours element is added to the current
				// promotion, whose BusinessHours list is created on first use.
				if (m_promotionInfo.BusinessHours == null)
					m_promotionInfo.BusinessHours = new ArrayList<WorkingHours>();

				// Closed counts as true only for "true" or "1", ignoring case: Closed="TRUE" marks
				// the day closed, while Closed="yes" or no Closed attribute leaves it open.
				boolean isClosed = false;

				if (attributes.getValue("Closed") != null && (attributes.getValue("Closed").equalsIgnoreCase("true") || attributes.getValue("Closed").compareToIgnoreCase("1") == 0))
					isClosed = true;

				// Name, Start and End are all required, and the element must also carry at least
				// three attributes.
				if (attributes.getValue("Name") != null && attributes.getValue("Start") != null && attributes.getValue("End") != null)
				{
					try
					{
						// A failure while building the WorkingHours is logged and only that day is
						// skipped.
						m_promotionInfo.BusinessHours.add(new WorkingHours(attributes.getValue("Name"), attributes.getValue("Start"), attributes.getValue("End"), isClosed));
					}
					catch (Exception ex)
					{
						Log.e("QUAVATIA", "Failed to add business working hour"+ex.toString());
					}
				}
			}
			// Pushed after the checks above so that getLast() there still returns the parent's
			// name; pushing first would make every Category and Day see itself as its own parent
			// and never match.
			mInheritanceArray.add(localName);
		}
		catch (Exception ex)
		{
			// Any failure above aborts the parse as a SAXException, and this element's name is
			// then not pushed.
			throw new SAXException (ex);
		}
		super.startElement(uri, localName, qName, attributes);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		try
		{
			// Text outside CDATA is passed through replaceSpecialCharactersInString before use;
			// CDATA text is taken as it is.
			if (!mIsCDATA)
				mXMLProperty = new StringBuilder(replaceSpecialCharactersInString(mXMLProperty.toString()));
			
			// Fields are matched by the closing tag's name at any depth below an open Promotion,
			// and elements with empty text are skipped, so a field keeps its earlier value instead
			// of being cleared.
			if (mInheritanceArray.contains("Promotion") && m_promotionInfo != null && mXMLProperty != null && !mXMLProperty.toString().isEmpty())
			{
				if (localName.equalsIgnoreCase("PromotionId"))
				{
					try
					{
						// Unparseable ids are stored as -1, for example PromotionId "12a"; the
						// numeric fields below fall back to 0 or 0.0 instead.
						m_promotionInfo.DealId = Long.parseLong(mXMLProperty.toString());
					}
					catch (Exception ex)
					{
						m_promotionInfo.DealId = -1;
					}
				}
				else if (localName.equalsIgnoreCase("BusinessId"))
				{
					try
					{
						m_promotionInfo.BusinessId = Long.parseLong(mXMLProperty.toString());
					}
					catch (Exception ex)
					{
						m_promotionInfo.BusinessId = -1;
					}
				}
				else if (localName.equalsIgnoreCase("PromotionText"))
				{
					m_promotionInfo.PromoText = mXMLProperty.toString();
				}
				else if (localName.equalsIgnoreCase("PromotionText"))
				{
					m_promotionInfo.PromoText = mXMLProperty.toString();
				}
				else if (localName.equalsIgnoreCase("BusinessName"))
					m_promotionInfo.BusinessName = mXMLProperty.toString();
				else if (localName.equalsIgnoreCase("PromotionName"))
				{
					if (mXMLProperty != null && !mXMLProperty.toString().isEmpty())
					{
						m_promotionInfo.DealName = mXMLProperty.toString();
					}
				}
				else if (localName.equalsIgnoreCase("gmt"))
				{
					m_promotionInfo.Gmt = Utility.toInteger((mXMLProperty != null ? mXMLProperty.toString() : ""), 0);
				}
				else if (localName.equalsIgnoreCase("Distance"))
				{
					try
					{
						m_promotionInfo.Distance = Double.parseDouble(mXMLProperty.toString());
					}
					catch (Exception ex)
					{
						m_promotionInfo.Distance = 0.0;
					}
				}
				else if (localName.equalsIgnoreCase("Rating"))
					m_promotionInfo.Rating = new Rating(mXMLProperty.toString());
				else if (localName.equalsIgnoreCase("Reviews"))
				{
					try
					{
						m_promotionInfo.Reviews = Integer.parseInt(mXMLProperty.toString());
					}
					catch (Exception ex)
					{
						m_promotionInfo.Reviews = 0;
					}
				}
				else if (localName.equalsIgnoreCase("PriceRange"))
				{
					try
					{
						m_promotionInfo.PriceRange = Integer.parseInt(mXMLProperty.toString());
					}
					catch (Exception ex)
					{
						m_promotionInfo.PriceRange = 0;
					}
				}
				else if (localName.equalsIgnoreCase("Address"))
					m_promotionInfo.Address = mXMLProperty.toString();
				else if (localName.equalsIgnoreCase("Description"))
					m_promotionInfo.Description = mXMLProperty.toString();
				else if (localName.equalsIgnoreCase("BusinessPhone"))
					m_promotionInfo.BusinessPhone = mXMLProperty.toString();
				else if (localName.equalsIgnoreCase("CellPhone"))
					m_promotionInfo.CellPhone = mXMLProperty.toString();
				else if (localName.equalsIgnoreCase("TollFreePhone"))
					m_promotionInfo.TollFreePhone = mXMLProperty.toString();
				else if (localName.equalsIgnoreCase("Web"))
					m_promotionInfo.WebAddress = mXMLProperty.toString();
				else if (localName.equalsIgnoreCase("Latitude"))
				{
					try
					{
						m_promotionInfo.Latitude = Double.parseDouble(mXMLProperty.toString());
					}
					catch (Exception ex)
					{
						m_promotionInfo.Latitude = 0.0;
					}
				}
				else if (localName.equalsIgnoreCase("Longitude"))
				{
					try
					{
						m_promotionInfo.Longitude = Double.parseDouble(mXMLProperty.toString());
					}
					catch (Exception ex)
					{
						m_promotionInfo.Longitude = 0.0;
					}
				}
			}
			// Message fields follow the promotion rules; an unparseable MessageId becomes -1, and
			// CreatedDate is converted with Utility.getLocalTimeStringFromUtcString rather than
			// stored raw.
			if (mInheritanceArray.contains("Message") && m_messageInfo != null && mXMLProperty != null && !mXMLProperty.toString().isEmpty())
			{
				if (localName.equalsIgnoreCase("MessageId"))
				{
					try
					{
						m_messageInfo.MessageId = Long.parseLong(mXMLProperty.toString());
					}
					catch (Exception ex)
					{
						m_messageInfo.MessageId = -1;
					}
				}
				else if (localName.equalsIgnoreCase("Subject"))
					m_messageInfo.Subject = mXMLProperty.toString();
				else if (localName.equalsIgnoreCase("Body"))
					m_messageInfo.Body = mXMLProperty.toString();
				else if (localName.equalsIgnoreCase("FromSystemLogin"))
					m_messageInfo.FromSystemLogin = mXMLProperty.toString();
				else if (localName.equalsIgnoreCase("CreatedDate"))
					m_messageInfo.CreatedDate = Utility.getLocalTimeStringFromUtcString(mXMLProperty.toString());
			}
			// Check-in fields follow the same rules: any depth under CheckIn counts, and empty text
			// is ignored.
			if (mInheritanceArray.contains("CheckIn") && m_checkinInfo != null && mXMLProperty != null && !mXMLProperty.toString().isEmpty())
			{
				// BusinessId is also matched in the promotion block; because the blocks are
				// separate if statements, a BusinessId nested under both an open Promotion and an
				// open CheckIn sets both objects.
				if (localName.equalsIgnoreCase("BusinessId"))
				{
					try
					{
						m_checkinInfo.BusinessId = Long.parseLong(mXMLProperty.toString());
					}
					catch (Exception ex)
					{
						m_checkinInfo.BusinessId = -1;
					}
				}
				else if (localName.equalsIgnoreCase("CheckinText"))
					m_checkinInfo.CheckinText = mXMLProperty.toString();
				else if (localName.equalsIgnoreCase("BusinessName"))
					m_checkinInfo.BusinessName = mXMLProperty.toString();
				else if (localName.equalsIgnoreCase("BusinessLatitude"))
				{
					try
					{
						m_checkinInfo.BusinessLatitude = Double.parseDouble(mXMLProperty.toString());
					}
					catch (Exception ex)
					{
						m_checkinInfo.BusinessLatitude = 0.0;
					}
				}
				else if (localName.equalsIgnoreCase("BusinessLongitude"))
				{
					try
					{
						m_checkinInfo.BusinessLongitude = Double.parseDouble(mXMLProperty.toString());
					}
					catch (Exception ex)
					{
						m_checkinInfo.BusinessLongitude = 0.0;
					}
				}
			}

			// The closing element is still on top of mInheritanceArray here, because the pop
			// happens at the end of this method; the finished object is appended only when its own
			// tag closes.
			if (mInheritanceArray.getLast().equalsIgnoreCase("Promotion") && m_promotionInfo != null && localName.equalsIgnoreCase("Promotion"))
			{
				// The list fields are public and assignable, so a null list is recreated before
				// the append.
				if (PromotionsList == null)
					PromotionsList = new ArrayList<DealInfo>();
				PromotionsList.add(m_promotionInfo);
			}
			else if (mInheritanceArray.getLast().equalsIgnoreCase("Message") && m_messageInfo != null && localName.equalsIgnoreCase("Message"))
			{
				if (MessagesList == null)
					MessagesList = new ArrayList<Message>();
				MessagesList.add(m_messageInfo);
			}
			else if (mInheritanceArray.getLast().equalsIgnoreCase("CheckIn") && m_checkinInfo != null && localName.equalsIgnoreCase("CheckIn"))
			{
				if (CheckinsList == null)
					CheckinsList = new ArrayList<CheckinInfo>();
				CheckinsList.add(m_checkinInfo);
			}
		}
		catch (Exception ex)
		{
			throw new SAXException (ex);
		}
		// Pops this element only after the checks above, which rely on it still being on top; if
		// an exception was thrown the parse is aborted and the pop does not run.
		mInheritanceArray.removeLast();
		super.endElement(uri, localName, qName);
	}
}
