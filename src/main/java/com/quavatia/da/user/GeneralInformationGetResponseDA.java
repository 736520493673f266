/*
 * Parses a profile reply as a SAX handler, filling UserId, Email, Phone, UserPictureUrl and Zip
 * from element text. startElement clears the shared text buffer and pushes the element name onto
 * mInheritanceArray. endElement reads the buffered text into the matching field and pops the
 * stack, and both then defer to ResponseDA. The buffer and stack are inherited state, so the two
 * handlers must run in balanced start and end pairs.
 */
package com.quavatia.da.user;

import com.quavatia.da.ResponseDA;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GeneralInformationGetResponseDA extends ResponseDA
{
	public String UserId = "";
	public String Email = "";
	public String Phone = "";
	public String UserPictureUrl = "";
	public String Zip = "";
	
	/**
	 * The given userId is the fallback: it survives parsing unless a non-empty UserId element
	 * replaces it.
	 */
	public GeneralInformationGetResponseDA(String userId)
	{
		UserId = userId;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		try
		{
			// Resetting here means the buffer holds only text collected after the most recent
			// opening tag.
			mXMLProperty.setLength(0);
			mCurrentLocalName = localName;
			mIsCDATA = false;
			
			// Every branch pushes a name equal to localName, ZipCode included, so the stack
			// mirrors the open element path whether or not Profile is an ancestor.
			if (localName.equals("Profile"))
			{
				mInheritanceArray.add("Profile");
			}
			else if (localName.equals("UserId") && mInheritanceArray.contains("Profile"))
			{
				mInheritanceArray.add("UserId");
			}
			else if (localName.equals("Email") && mInheritanceArray.contains("Profile"))
			{
				mInheritanceArray.add("Email");
			}
			else if (localName.equals("Phone") && mInheritanceArray.contains("Profile"))
			{
				mInheritanceArray.add("Phone");
			}
			else if (localName.equals("UserPictureUrl") && mInheritanceArray.contains("Profile"))
			{
				mInheritanceArray.add("UserPictureUrl");
			}
			else if (localName.equals("ZipCode") && mInheritanceArray.contains("Profile"))
			{
				mInheritanceArray.add("ZipCode");
			}
			else
			{
				mInheritanceArray.add(localName);
			}
		} 
		catch (Exception ex)
		{
			throw new SAXException(ex);
		}

		super.startElement(uri, localName, qName, attributes);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		try
		{
			// Text marked as CDATA is kept as is; other text goes through
			// replaceSpecialCharactersInString first.
			if (!mIsCDATA)
			{
				mXMLProperty = new StringBuilder(
						replaceSpecialCharactersInString(mXMLProperty
								.toString()));
			}
			
			// Each field is set only for a non-empty value, so an empty tag keeps the earlier
			// value. The element ZipCode fills the field Zip.
			if (localName.equals("UserId") && mInheritanceArray.getLast().equals("UserId"))
			{
				if (mXMLProperty != null && !mXMLProperty.toString().isEmpty())
				{
					UserId = mXMLProperty.toString();
				}
			}
			else if (localName.equals("Email") && mInheritanceArray.getLast().equals("Email"))
			{
				if (mXMLProperty != null && !mXMLProperty.toString().isEmpty())
				{
					Email = mXMLProperty.toString();
				}
			}
			else if (localName.equals("ZipCode") && mInheritanceArray.getLast().equals("ZipCode"))
			{
				if (mXMLProperty != null && !mXMLProperty.toString().isEmpty())
				{
					Zip = mXMLProperty.toString();
				}
			}
			else if (localName.equals("Phone") && mInheritanceArray.getLast().equals("Phone"))
			{
				if (mXMLProperty != null && !mXMLProperty.toString().isEmpty())
				{
					Phone = mXMLProperty.toString();
				}
			}
			else if (localName.equals("UserPictureUrl") && mInheritanceArray.getLast().equals("UserPictureUrl"))
			{
				if (mXMLProperty != null && !mXMLProperty.toString().isEmpty())
				{
					UserPictureUrl = mXMLProperty.toString();
				}
			}
		} 
		catch (Exception ex)
		{
			throw new SAXException(ex);
		}

		// Popping after the field checks keeps the top of the stack equal to the closing element
		// while those checks run.
		mInheritanceArray.removeLast();

		super.endElement(uri, localName, qName);
	}
}
