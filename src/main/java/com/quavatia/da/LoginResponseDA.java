/*
 * Reads a login reply. Inside a Result element it takes the SecurityToken text as Token and the
 * LoginType text as the user type, and raises parse problems as SAXException.
 */
package com.quavatia.da;

import com.quavatia.common.Config.UserType;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LoginResponseDA extends ResponseDA{
	public UserType UserTypeInfo = UserType.kUserTypeRegular;
	
	public String Token;
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException{
		try{
			// Empties the text buffer so that endElement sees only text gathered since this
			// element opened.
			mXMLProperty.setLength(0);
			mCurrentLocalName = localName;
			mIsCDATA = false;
			
			if (localName.equals(kResult)){
				mInheritanceArray.add(kResult);
			}
			else
				if (localName.equals(kSecurityToken) && mInheritanceArray.getLast() == kResult){
					mInheritanceArray.add(kSecurityToken);
				}
				else
					if (localName.equals(kLoginType) && mInheritanceArray.getLast() == kResult) {
						mInheritanceArray.add(kLoginType);
					}
		}
		catch(Exception ex){
			throw new SAXException(ex);
		}
		super.startElement(uri, localName, qName, attributes);
		
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException{
		try {			
			if (!mIsCDATA) {
				// Unless the text was CDATA, &lt; and &gt; are decoded before the value is read.
				mXMLProperty = new StringBuilder(replaceSpecialCharactersInString(mXMLProperty.toString()));
			}

			// Every closing tag, Result's own included, is rejected unless Result was opened
			// earlier.
			if (!mInheritanceArray.contains(kResult))
				throw new SAXException ("Malformed XML, Result not present before any other tags");
			
				if (localName.equals(kSecurityToken) && mInheritanceArray.getLast().equals(kSecurityToken)){
					if (mXMLProperty!=null && !mXMLProperty.toString().isEmpty())
						Token = mXMLProperty.toString();
				}
				else
					if (localName.equals(kLoginType) && mInheritanceArray.getLast().equals(kLoginType)){
						// Empty text keeps the default regular type; "u" or "U" gives regular, "b"
						// or "B" gives business, and any other value fails the parse.
						if (mXMLProperty!=null && !mXMLProperty.toString().isEmpty()){
							if (mXMLProperty.toString().equalsIgnoreCase("U")){
								UserTypeInfo = UserType.kUserTypeRegular;
							}
							else
								if (mXMLProperty.toString().equalsIgnoreCase("B")){
									UserTypeInfo = UserType.kUserTypeBusiness;
								}
								else
									throw new Exception("Unknown XML item value in LoginType. Expected U or B, but received " + mXMLProperty.toString());
						}
					}
				
		} catch (Exception e) {
			throw new SAXException(e);
		}
		mInheritanceArray.removeLast();
		super.endElement(uri, localName, qName);
	}
}
