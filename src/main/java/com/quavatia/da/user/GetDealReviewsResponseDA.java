/*
 * Parses a promotion reviews XML response through SAX callbacks into a list of Review objects plus
 * overall like and dislike counts. startElement pushes every opening tag onto the inherited
 * element stack, resets the list and reads the counts at Reviews, and creates a Review when a
 * Review tag sits directly under Reviews. endElement copies buffered text into the current Review
 * and appends it at the Review end tag, so the current Review and the stack are shared by both
 * callbacks.
 */
package com.quavatia.da.user;

import com.quavatia.da.ResponseDA;
import com.quavatia.dataelements.Rating;
import com.quavatia.dataelements.Review;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetDealReviewsResponseDA extends ResponseDA {

	public List<Review> reviewList = new ArrayList<Review>();
	/**
	 * Counts read from the Reviews attributes; they stay 0 when those attributes are missing.
	 */
	public int Likes = 0;
	public int Dislikes = 0;

	private Review m_review = null;
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		try
		{
			mXMLProperty.setLength(0);
			mCurrentLocalName = localName;
			mIsCDATA = false;
			do {
				// A Reviews tag discards earlier reviews, and the counts are read only when both
				// attributes exist; if the second parse fails, Likes keeps its new value, Dislikes
				// keeps its old one, and parsing continues.
				if (localName.equalsIgnoreCase("Reviews")) {
					reviewList = new ArrayList<Review>();
					if (attributes.getLength() > 0)
					{
						if (attributes.getValue("AttributeLikes") != null && attributes.getValue("AttributeDislikes") != null)
						{
							try {
								Likes = Integer.parseInt(attributes.getValue("AttributeLikes"));
								Dislikes = Integer.parseInt(attributes.getValue("AttributeDislikes"));
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}
					}
					
					break;
				}
				if (localName.equalsIgnoreCase("Review") && mInheritanceArray.getLast().equalsIgnoreCase("Reviews"))
				{
					m_review = new Review();
					break;
				}
			}
			while (false);
			
			// Pushed after the do-while, so every tag, matched or not, adds one entry for
			// endElement to pop.
			mInheritanceArray.add(localName);
		}
		catch ( Exception ex )
		{
			throw new SAXException(ex);
		}
		
		super.startElement(uri, localName, qName, attributes);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		try
		{
			if ( !mIsCDATA )
				mXMLProperty = new StringBuilder(replaceSpecialCharactersInString(mXMLProperty.toString()));
			
			do
			{
				// UserName, UserId, Rating and Text assume they occur inside a Review; otherwise
				// m_review is null and the resulting exception ends the parse as a SAXException.
				if( ( localName.equalsIgnoreCase("UserName") ) &&
					mInheritanceArray.getLast().equalsIgnoreCase("UserName") )
				{
					if( mXMLProperty != null && mXMLProperty.toString().isEmpty() == false )
					{
						m_review.UserName = mXMLProperty.toString();
					}
					break;
				}
				else if( ( localName.equalsIgnoreCase("UserId") ) &&
					 mInheritanceArray.getLast().equalsIgnoreCase("UserId") )
				{
					if( mXMLProperty != null && mXMLProperty.toString().isEmpty() == false )
					{
						try {
							m_review.UserId = Long.parseLong(mXMLProperty.toString());
						}catch(Exception ex) {m_review.UserId = -1; }
					}
					break;
				}
				else if( ( localName.equalsIgnoreCase("Rating") ) &&
					 mInheritanceArray.getLast().equalsIgnoreCase("Rating") )
				{
					if( mXMLProperty != null && mXMLProperty.toString().isEmpty() == false )
					{
						m_review.Rating = new Rating(mXMLProperty.toString());
					}
					break;
				}
				else if( ( localName.equalsIgnoreCase("Text") ) &&
					 mInheritanceArray.getLast().equalsIgnoreCase("Text") )
				{
					if( mXMLProperty != null && mXMLProperty.toString().isEmpty() == false )
					{
						m_review.Text = mXMLProperty.toString();
					}
					break;
				}
				else if( ( localName.equalsIgnoreCase("Review") ) &&
					 mInheritanceArray.getLast().equalsIgnoreCase("Review") )
				{
					// The finished Review is appended in document order and the reference cleared
					// before the next Review start creates a new one.
					reviewList.add(m_review);
					m_review = null;
					break;
				}
			}
			while( false );
			
		}
		catch ( Exception ex )
		{
			throw new SAXException(ex);
		}
			
		mInheritanceArray.removeLast();
		super.endElement(uri, localName, qName);
	}
}
