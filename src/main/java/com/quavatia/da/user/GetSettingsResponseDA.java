/*
 * Reads the user's alert mode from a settings response by watching SAX start tags: a Setting
 * element whose Name is AlertMode maps its Value to a Config.UserAlertType. endElement normalizes
 * text but nothing reads it; the element stack is pushed and popped the same way GetPingResponseDA
 * does it.
 */
package com.quavatia.da.user;

import com.quavatia.common.Config;
import com.quavatia.da.ResponseDA;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetSettingsResponseDA extends ResponseDA {
	public Config.UserAlertType AlertType;
	/**
	 * Stays at no alert when the response carries no AlertMode setting.
	 */
	public GetSettingsResponseDA()
	{
		AlertType = Config.UserAlertType.kUserAlertTypeNone;
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		try
		{
			mXMLProperty.setLength(0);
			mCurrentLocalName = localName;
			mIsCDATA = false;			

			if (localName.equalsIgnoreCase("Setting") && attributes.getLength() > 0 && attributes.getValue("Name") != null && attributes.getValue("Value") != null && attributes.getValue("Name").equalsIgnoreCase("AlertMode"))
			{
				// Values match ignoring case; an unknown Value such as "Loud" leaves the earlier
				// or default type unchanged, and a later AlertMode Setting overrides an earlier
				// one.
				if (attributes.getValue("Value").equalsIgnoreCase("DoNotAlert"))
					AlertType = Config.UserAlertType.kUserAlertTypeNone;
				else if (attributes.getValue("Value").equalsIgnoreCase("AlertByTone"))
					AlertType = Config.UserAlertType.kUserAlertTypeByTone;
				else if (attributes.getValue("Value").equalsIgnoreCase("AlertByVibration"))
					AlertType = Config.UserAlertType.kUserAlertTypeByVibration;
			}
			mInheritanceArray.add(localName);
		}
		catch (Exception ex)
		{
			throw new SAXException (ex);
		}
		super.startElement(uri, localName, qName, attributes);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		try
		{
			if (!mIsCDATA)
				mXMLProperty = new StringBuilder(replaceSpecialCharactersInString(mXMLProperty.toString()));
		}
		catch (Exception ex)
		{
			throw new SAXException (ex);
		}
		mInheritanceArray.removeLast();
		super.endElement(uri, localName, qName);
	}
}
