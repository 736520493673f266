/*
 * Parses a Reviews response into Review objects in reviewList, plus the Likes and Dislikes totals
 * carried as attributes on Reviews. startElement pushes every element name onto mInheritanceArray
 * and creates m_review when a Review opens directly under Reviews. endElement copies non-empty
 * UserName, UserId, Rating and Text into that review, appends it when Review closes, then pops the
 * stack.
 */
package com.quavatia.da.user;

import com.quavatia.da.ResponseDA;
import com.quavatia.dataelements.Rating;
import com.quavatia.dataelements.Review;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetBusinessReviewResponseDA extends ResponseDA
{
	public List<Review> reviewList;
	public int Likes = 0;
	public int Dislikes = 0;
	private Review m_review = null;

	public GetBusinessReviewResponseDA()
	{
		this.reviewList = new ArrayList<Review>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		try
		{
			mXMLProperty.setLength(0);
			mCurrentLocalName = localName;
			mIsCDATA = false;

			if (localName.equalsIgnoreCase("Reviews"))
			{
				// A new Reviews element replaces the list, so reviews from an earlier Reviews
				// block are dropped.
				reviewList = new ArrayList<Review>();
				if (attributes.getLength() > 0)
				{
					// Totals are read only when both attributes exist, and they are parsed in
					// order. If AttributeDislikes is not a number, Likes is already updated while
					// Dislikes keeps its earlier value, and the error is only printed.
					if ((attributes.getValue("AttributeLikes") != null) && (attributes.getValue("AttributeDislikes") != null))
					{
						try
						{
							Likes = Integer.parseInt(attributes.getValue("AttributeLikes"));
							Dislikes = Integer.parseInt(attributes.getValue("AttributeDislikes"));
						} catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}

				}

			} else
				if (localName.equalsIgnoreCase("Review") && mInheritanceArray.getLast().equalsIgnoreCase("Reviews"))
				{
					m_review = new Review();
				}
			// Every start pushes its name, matching the removeLast in endElement.
			mInheritanceArray.add(localName);

		} catch (Exception e)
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
			if (!mIsCDATA) mXMLProperty = new StringBuilder(replaceSpecialCharactersInString(mXMLProperty.toString()));

			// Field elements need only be on top of the stack, so m_review must already exist from
			// an enclosing Review start; a null m_review fails here and is rethrown as a
			// SAXException.
			if (localName.equalsIgnoreCase("UserName") && mInheritanceArray.getLast().equalsIgnoreCase("UserName"))
			{
				if ((mXMLProperty != null) && (!mXMLProperty.toString().isEmpty())) m_review.UserName = mXMLProperty.toString();

			} else
				if (localName.equalsIgnoreCase("UserId") && mInheritanceArray.getLast().equalsIgnoreCase("UserId"))
				{
					if ((mXMLProperty != null) && (!mXMLProperty.toString().isEmpty()))
					{

						try
						{
							// A non-numeric UserId becomes -1, while an empty one leaves the field
							// unchanged.
							m_review.UserId = Long.parseLong((mXMLProperty.toString()));
						} catch (Exception e)
						{
							m_review.UserId = -1;
						}
					}
				} else
					if (localName.equalsIgnoreCase("Rating") && mInheritanceArray.getLast().equalsIgnoreCase("Rating"))
					{

						if ((mXMLProperty != null) && (!mXMLProperty.toString().isEmpty())) m_review.Rating = new Rating(mXMLProperty.toString());

					} else
						if (localName.equalsIgnoreCase("Text") && mInheritanceArray.getLast().equalsIgnoreCase("Text"))
						{
							if ((mXMLProperty != null) && (!mXMLProperty.toString().isEmpty())) m_review.Text = mXMLProperty.toString();

						} else
							if (localName.equalsIgnoreCase("Review") && mInheritanceArray.getLast().equalsIgnoreCase("Review"))
							{
								reviewList.add(m_review);
								m_review = null;
							}

		} catch (Exception e)
		{
			throw new SAXException(e);
		}
		mInheritanceArray.removeLast();
		super.endElement(uri, localName, qName);
	}
}
