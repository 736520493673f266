/*
 * Parses a SAX stream of Businesses/Business elements into BusinessInfo objects collected in
 * businessList, then orders that list by distance. startElement keeps mInheritanceArray as a stack
 * of open element names. It creates a fresh BusinessInfo when a Business opens directly under
 * Businesses, and reads Category and Day data straight from attributes. endElement copies the text
 * gathered in mXMLProperty into the matching field, then pops the stack. When a Business closes,
 * the object is appended and the per-business state is reset, and finishProcessing sorts the
 * collected list.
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
 * Abstract, so it is used through a subclass, which can reach the protected businessList.
 */
public abstract class GetBusinessResponseDA extends ResponseDA
{
	/**
	 * Holds one BusinessInfo per closed Business element, in document order, until
	 * finishProcessing sorts it by Distance.
	 */
	protected List<BusinessInfo> businessList;
	/**
	 * The Business being filled. It is non-null only between a Business start under Businesses and
	 * its matching end, and every field and child handler writes into it.
	 */
	private BusinessInfo m_businessInfo = null;
	/**
	 * Records whether the current Business got a non-empty LastCheckinDate; it is checked and
	 * reset when that Business closes.
	 */
	private boolean isLastCheckinDateSet = false;

	public GetBusinessResponseDA()
	{
		this.businessList = new ArrayList<BusinessInfo>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		try
		{
			// Clears the text buffer at every start so the value read in endElement belongs to the
			// element now closing, not to a previous sibling.
			mXMLProperty.setLength(0);
			mCurrentLocalName = localName;
			mIsCDATA = false;

			// Each branch pushes exactly one name onto mInheritanceArray, matching the single
			// removeLast in endElement, so while no exception is thrown the stack depth equals the
			// open-element depth.
			if (localName.equalsIgnoreCase("Businesses"))
			{
				mInheritanceArray.add("Businesses");

			} else
				if (localName.equalsIgnoreCase("Business") && mInheritanceArray.getLast().equalsIgnoreCase("Businesses"))
				{
					m_businessInfo = new BusinessInfo();
					mInheritanceArray.add("Business");

				} else
					if (localName.equalsIgnoreCase("BusinessId") && mInheritanceArray.contains("Business"))
					{
						mInheritanceArray.add("BusinessId");

					} else
						if (localName.equalsIgnoreCase("BusinessName") && mInheritanceArray.contains("Business"))
						{
							mInheritanceArray.add("BusinessName");

						} else
							if (localName.equalsIgnoreCase("PictureUrl") && mInheritanceArray.contains("Business"))
							{
								mInheritanceArray.add("PictureUrl");

							} else
								if (localName.equalsIgnoreCase("Likes") && mInheritanceArray.contains("Business"))
								{
									mInheritanceArray.add("Likes");
								} else
									if (localName.equalsIgnoreCase("Dislikes") && mInheritanceArray.contains("Business"))
									{
										mInheritanceArray.add("Dislikes");

									} else
										if (localName.equalsIgnoreCase("IsFeedbackLeft") && mInheritanceArray.contains("Business"))
										{
											mInheritanceArray.add("IsFeedbackLeft");

										} else
											if (localName.equalsIgnoreCase("IsFavorite") && mInheritanceArray.contains("IsFavorite"))
											{
												mInheritanceArray.add("IsFavorite");

											} else
												if (localName.equalsIgnoreCase("Categories") && mInheritanceArray.contains("Business"))
												{
													// Clearing makes a repeated Categories block
													// replace, not extend, the categories gathered so
													// far for this Business.
													m_businessInfo.Categories.clear();
													mInheritanceArray.add("Categories");

												}
												else
													if (localName.equalsIgnoreCase("LastCheckinDate") && mInheritanceArray.contains("Business"))
													{
														mInheritanceArray.add("LastCheckinDate");
													}
												else
													if (localName.equalsIgnoreCase("Category") && mInheritanceArray.getLast().equalsIgnoreCase("Categories"))
													{
														mInheritanceArray.add("Category");
														if (attributes.getLength() > 0)
														{
															if (attributes.getValue("Id") != null && attributes.getValue("Name") != null)
															{
																m_businessInfo.Categories.add(new Category(Long.parseLong(attributes.getValue("Id")), attributes.getValue("Name"), attributes.getValue("CategoryDescription")));

															}

														}

													} else
														if (localName.equalsIgnoreCase("Distance") && mInheritanceArray.contains("Business"))
														{
															mInheritanceArray.add("Distance");

														} else
															if (localName.equalsIgnoreCase("Rating") && mInheritanceArray.contains("Business"))
															{
																mInheritanceArray.add("Rating");

															} else
																if (localName.equalsIgnoreCase("Reviews") && mInheritanceArray.contains("Business"))
																{
																	mInheritanceArray.add("Reviews");

																} else
																	if (localName.equalsIgnoreCase("PriceRange") && mInheritanceArray.contains("Business"))
																	{
																		mInheritanceArray.add("PriceRange");

																	} else
																		if (localName.equalsIgnoreCase("Address") && mInheritanceArray.contains("Business"))
																		{
																			mInheritanceArray.add("Address");

																		} else
																			if (localName.equalsIgnoreCase("Latitude") && mInheritanceArray.contains("Business"))
																			{
																				mInheritanceArray.add("Latitude");

																			} else
																				if (localName.equalsIgnoreCase("Longitude") && mInheritanceArray.contains("Business"))
																				{
																					mInheritanceArray.add("Longitude");

																				} else
																					if (localName.equalsIgnoreCase("Description") && mInheritanceArray.contains("Business"))
																					{
																						mInheritanceArray.add("Description");

																					} else
																						if (localName.equalsIgnoreCase("gmt") && mInheritanceArray.contains("Business"))
																						{
																							mInheritanceArray.add("gmt");

																						} else
																							if (localName.equalsIgnoreCase("BusinessPhone") && mInheritanceArray.contains("Business"))
																							{
																								mInheritanceArray.add("BusinessPhone");

																							} else
																								if (localName.equalsIgnoreCase("CellPhone") && mInheritanceArray.contains("Business"))
																								{
																									mInheritanceArray.add("CellPhone");

																								} else
																									if (localName.equalsIgnoreCase("TollFreePhone") && mInheritanceArray.contains("Business"))
																									{
																										mInheritanceArray.add("TollFreePhone");

																									} else
																										if (localName.equalsIgnoreCase("BusinessHours") && mInheritanceArray.contains("Business"))
																										{
																											mInheritanceArray.add("BusinessHours");
																											// Each BusinessHours element starts a new list, so
																											// only the last such block for a Business is kept.
																											m_businessInfo.BusinessHours = new ArrayList<WorkingHours>();

																										} else
																											if (localName.equalsIgnoreCase("Day") && mInheritanceArray.contains("BusinessHours"))

																											{
																												mInheritanceArray.add("Day");

																												// One WorkingHours is built per Day from its
																												// attributes; Start and End are set only as a pair,
																												// so a Day with only Start keeps the defaults for
																												// both.
																												WorkingHours wh = new WorkingHours();
																												if (attributes.getValue("Name") != null)
																												{
																													wh.DayName = attributes.getValue("Name");
																												}
																												if ((attributes.getValue("Start") != null) && (attributes.getValue("End") != null))
																												{
																													wh.StartTime = WorkingHours.SetDateTime(attributes.getValue("Start"));
																													wh.EndTime = WorkingHours.SetDateTime(attributes.getValue("End"));
																												}
																												if (attributes.getValue("Closed") != null)
																												{
																													// Only "1" marks the day closed; "0", "true" or any
																													// other text gives false.
																													wh.IsClosed = (attributes.getValue("Closed").compareToIgnoreCase("1") == 0) ? true : false;
																												}
																												m_businessInfo.BusinessHours.add(wh);

																											}

																											else
																											{
																												// Unknown elements, and known ones outside their
																												// required parent, are still pushed so every start
																												// has a matching pop in endElement.
																												mInheritanceArray.add(localName);
																											}

		} catch (Exception e)
		{
			// Any failure, such as a bad Category Id, is rethrown as a SAXException, which also
			// skips the superclass call below.
			throw new SAXException(e);
		}
		// The superclass handler runs only after this class has pushed the element name.
		super.startElement(uri, localName, qName, attributes);

	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{

		try
		{
			// Outside CDATA, the collected text goes through replaceSpecialCharactersInString
			// before any field reads it; CDATA text is used as is.
			if (!mIsCDATA) mXMLProperty = new StringBuilder(replaceSpecialCharactersInString(mXMLProperty.toString()));

			// Stops parsing when the stack says a Business is open but no object exists. An
			// example is a Business not directly under Businesses, which is pushed by the fallback
			// branch without creating an object.
			if (mInheritanceArray.contains("Business") && m_businessInfo == null)
			{
				throw new Exception("Invalid XML state, data object not created");
			}
			String xmlPropertyValue = "";
			if (mXMLProperty != null)
			{
				xmlPropertyValue = mXMLProperty.toString();
			}
			// Each field is matched on both the closing name and the stack top. At this point the
			// top is the name pushed by the matching start, since any children have already been
			// popped.
			if (localName.equalsIgnoreCase("BusinessId") && mInheritanceArray.getLast().equalsIgnoreCase("BusinessId"))
			{
				// Numeric fields pass a fallback argument to the Utility converters: -1 for id,
				// distance, coordinates, reviews, price range and dislikes, and 0 for likes, the
				// two flags and gmt.
				m_businessInfo.BusinessId = Utility.toLong(xmlPropertyValue, -1);
			} else
				if (localName.equalsIgnoreCase("BusinessName") && mInheritanceArray.getLast().equalsIgnoreCase("BusinessName"))
				{
					m_businessInfo.Name = xmlPropertyValue;

				} else
					if (localName.equalsIgnoreCase("Distance") && mInheritanceArray.getLast().equalsIgnoreCase("Distance"))
					{
						m_businessInfo.Distance = Utility.toDouble(xmlPropertyValue, -1);

					} else
						if (localName.equalsIgnoreCase("Rating") && mInheritanceArray.getLast().equalsIgnoreCase("Rating"))
						{
							m_businessInfo.Rating = new Rating(xmlPropertyValue);

						} else
							if (localName.equalsIgnoreCase("Reviews") && mInheritanceArray.getLast().equalsIgnoreCase("Reviews"))
							{
								m_businessInfo.Reviews = Utility.toInteger(xmlPropertyValue, -1);

							} else
								if (localName.equalsIgnoreCase("PriceRange") && mInheritanceArray.getLast().equalsIgnoreCase("PriceRange"))
								{
									m_businessInfo.PriceRange = Utility.toInteger(xmlPropertyValue, -1);

								} else
									if (localName.equalsIgnoreCase("Likes") && mInheritanceArray.getLast().equalsIgnoreCase("Likes"))
									{
										m_businessInfo.Likes = Utility.toInteger(xmlPropertyValue, 0);

									} else
										if (localName.equalsIgnoreCase("Dislikes") && mInheritanceArray.getLast().equalsIgnoreCase("Dislikes"))
										{
											m_businessInfo.Dislikes = Utility.toInteger(xmlPropertyValue, -1);

										} else
											if (localName.equalsIgnoreCase("IsFeedbackLeft") && mInheritanceArray.getLast().equalsIgnoreCase("IsFeedbackLeft"))
											{
												// Any parsed value other than 0 makes the flag true;
												// for example, "2" gives true and "0" gives false.
												m_businessInfo.IsFeedbackLeft = (Utility.toInteger(xmlPropertyValue, 0) == 0) ? false : true;

											} else
												if (localName.equalsIgnoreCase("IsFavorite") && mInheritanceArray.getLast().equalsIgnoreCase("IsFavorite"))
												{
													m_businessInfo.IsFavorite = (Utility.toInteger(xmlPropertyValue, 0) == 0) ? false : true;

												} else
													if (localName.equalsIgnoreCase("Address") && mInheritanceArray.getLast().equalsIgnoreCase("Address"))
													{
														m_businessInfo.Address = xmlPropertyValue;

													} else
														if (localName.equalsIgnoreCase("Latitude") && mInheritanceArray.getLast().equalsIgnoreCase("Latitude"))
														{
															m_businessInfo.Latitude = Utility.toDouble(xmlPropertyValue, -1);

														} else
															if (localName.equalsIgnoreCase("Longitude") && mInheritanceArray.getLast().equalsIgnoreCase("Longitude"))
															{
																m_businessInfo.Longitude = Utility.toDouble(xmlPropertyValue, -1);

															} else
																if (localName.equalsIgnoreCase("BusinessPhone") && mInheritanceArray.getLast().equalsIgnoreCase("BusinessPhone"))
																{
																	m_businessInfo.BusinessPhone = xmlPropertyValue;

																} else
																	if (localName.equalsIgnoreCase("CellPhone") && mInheritanceArray.getLast().equalsIgnoreCase("CellPhone"))
																	{
																		m_businessInfo.CellPhone = xmlPropertyValue;

																	} else
																		if (localName.equalsIgnoreCase("TollFreePhone") && mInheritanceArray.getLast().equalsIgnoreCase("TollFreePhone"))
																		{
																			// Unlike the plain text fields, TollFreePhone, Web
																			// and LastCheckinDate are assigned only when the
																			// text is non-empty, so an empty element leaves the
																			// previous value.
																			if ((mXMLProperty != null) && (!mXMLProperty.toString().isEmpty())) m_businessInfo.TollFreePhone = mXMLProperty.toString();

																		} else
																			if (localName.equalsIgnoreCase("Description") && mInheritanceArray.getLast().equalsIgnoreCase("Description"))
																			{
																				m_businessInfo.Description = xmlPropertyValue;
																			} else
																				if (localName.equalsIgnoreCase("gmt") && mInheritanceArray.getLast().equalsIgnoreCase("gmt"))
																				{
																					m_businessInfo.Gmt = Utility.toInteger(xmlPropertyValue, 0);

																				} else
																					if (localName.equalsIgnoreCase("gmt") && mInheritanceArray.getLast().equalsIgnoreCase("gmt"))
																					{
																						if (mXMLProperty != null) m_businessInfo.Gmt = Utility.toInteger(mXMLProperty.toString(), 0);
																					} else
																						if (localName.equalsIgnoreCase("Web") && mInheritanceArray.getLast().equalsIgnoreCase("Web"))
																						{
																							if ((mXMLProperty != null) && (!mXMLProperty.toString().isEmpty())) m_businessInfo.WebAddress = mXMLProperty.toString();

																						}
																						else
																							if (localName.equalsIgnoreCase("LastCheckinDate") && mInheritanceArray.getLast().equalsIgnoreCase("LastCheckinDate"))
																							{
																								// Only a non-empty date sets the flag, so an empty
																								// LastCheckinDate is treated like a missing one and
																								// gets the default when the Business closes.
																								if ((mXMLProperty != null) && (!mXMLProperty.toString().isEmpty()))
																								{
																									isLastCheckinDateSet = true;
																									m_businessInfo.LastCheckInDate = Utility.getLocalTimeFromUtcString(mXMLProperty.toString());
																								}
																							} else
																								if (localName.equalsIgnoreCase("Business") && mInheritanceArray.getLast().equalsIgnoreCase("Business"))
																								{

																									// 172800000 ms is 2 × 24 × 3600 × 1000, so a
																									// Business without a date gets the current time
																									// minus two days, written into its existing
																									// LastCheckInDate object.
																									if (!isLastCheckinDateSet)
																									{
																										//По умолчанию. = 2 дням
																										long m_difference = 172800000;
																										long tm = (new Date()).getTime() - m_difference;
																										m_businessInfo.LastCheckInDate.setTime(tm);
																									}
																									// The object is appended before the reset. Clearing
																									// both the flag and m_businessInfo keeps values from
																									// carrying into the next Business.
																									businessList.add(m_businessInfo);
																									isLastCheckinDateSet = false;
																									m_businessInfo = null;

																								}

		} catch (Exception e)
		{
			throw new SAXException(e);
		}
		// The pop comes after the field is read, because the checks above rely on the closing
		// element still being on top.
		mInheritanceArray.removeLast();
		super.endElement(uri, localName, qName);
	}

	@Override
	public void finishProcessing()
	{
		// Sorts ascending by Distance, so a Distance of -1 (the fallback passed when reading it)
		// comes first. For example, 3.2, -1, 0.5 becomes -1, 0.5, 3.2.
		Collections.sort(businessList, new Comparator<BusinessInfo>()
		{
			@Override
			public int compare(BusinessInfo bi1, BusinessInfo bi2)
			{
				return Double.compare(bi1.Distance, bi2.Distance);
			}
		});
	}

}
