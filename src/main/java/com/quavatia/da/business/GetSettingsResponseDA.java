/*
 * Reads the AlertMode setting from a settings reply into AlertType. Only startElement does real
 * work, taking the value from a Setting element's attributes. endElement just normalizes the text
 * buffer and pops the name that startElement pushed onto mInheritanceArray, so element text is
 * never used.
 */
package com.quavatia.da.business;

import com.quavatia.common.Config;
import com.quavatia.da.ResponseDA;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetSettingsResponseDA extends ResponseDA {
	public Config.UserAlertType  AlertType;
	
	public GetSettingsResponseDA()
	{
		super();
		// Stays kUserAlertTypeNone when the reply has no recognized AlertMode setting.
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
            // Name and Value must both be present and Name must equal AlertMode, ignoring case;
            // all other settings are skipped.
            if (localName.equalsIgnoreCase("Setting") && attributes.getLength()>0 
            		&& attributes.getValue("Name") != null 
                    && attributes.getValue("Value") != null
                    && attributes.getValue("Name").equalsIgnoreCase("AlertMode"))
            {
                // An unknown Value such as "AlertByLight" leaves AlertType unchanged; if AlertMode
                // appears more than once, the last recognized value wins.
                if (attributes.getValue("Value").equalsIgnoreCase("DoNotAlert"))
                	AlertType = Config.UserAlertType.kUserAlertTypeNone;
                else if (attributes.getValue("Value").equalsIgnoreCase("AlertByTone"))
                	AlertType = Config.UserAlertType.kUserAlertTypeByTone;
                else if (attributes.getValue("Value").equalsIgnoreCase("AlertByVibration"))
                	AlertType = Config.UserAlertType.kUserAlertTypeByVibration;
            }
            mInheritanceArray.add(localName);
		}
		catch (Exception e)
        {
			throw new SAXException(e);
        }

		super.startElement(uri, localName, qName, attributes);
	}
    
    @Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException 
	{
    	try
    	{
    		if (!mIsCDATA)
    		{
    			mXMLProperty = new StringBuilder(replaceSpecialCharactersInString(mXMLProperty.toString()));
    		}
    		
    	}
    	catch(Exception ex)
    	{
    		throw new SAXException(ex);
    	}
    	mInheritanceArray.removeLast();
		super.endElement(uri, localName, qName);
	}
}
