/*
 * Parses a messages XML response with SAX. A Message is created at each Message start tag, its
 * fields are filled from the text of child elements as they close, and it is appended to
 * MessagesList when Message closes. startElement pushes every element name onto mInheritanceArray
 * and endElement pops one per element. m_messageInfo holds the message currently being filled.
 */
package com.quavatia.da.user;

import com.quavatia.common.Utility;
import com.quavatia.da.ResponseDA;
import com.quavatia.dataelements.Message;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

//When we get the data from the server we convert it to the object

public class GetMessageResponseDA extends ResponseDA {

	/** List of Message */
	public List<Message> MessagesList = new ArrayList<Message>();
	/** Message object */
	private Message m_messageInfo = null;
	
	/** startElement creates a new Message object when a Message element starts */
	@Override
	public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException {       			
        try {
        	mXMLProperty.setLength(0);
        	mCurrentLocalName = localName;
        	mIsCDATA = false;
        	        		
    		if (localName.equalsIgnoreCase("Message")) {
    			m_messageInfo = new Message();
    			}
    		// Every element, including Message itself, is pushed so that the pop in endElement
    		// stays balanced.
    		mInheritanceArray.add(localName);
        } 
        catch (Exception ex) {
    		throw new SAXException(ex);
    	}
        super.startElement(uri, localName, qName, attributes);
    }
	
    /** endElement fills the current Message and adds it to the list when it ends */
	@Override
	public void endElement (String uri, String localName, String qName) throws SAXException {
        try {
    		if (!mIsCDATA) {
    			mXMLProperty = new StringBuilder(replaceSpecialCharactersInString(mXMLProperty.toString()));
    		}
      		
    		// Fields are matched on the closing name alone, without checking the stack top, and
    		// only while a Message is open and the text is non-empty; empty elements leave the
    		// field unchanged.
    		if ((mInheritanceArray.contains("Message")) && (m_messageInfo != null)) {
    			if ((mXMLProperty != null) && (!mXMLProperty.toString().isEmpty())) {
    	        	if (localName.equalsIgnoreCase("MessageId")) {
    	        		try {
							m_messageInfo.MessageId = Long.parseLong(mXMLProperty.toString());
    	        		}
    	        		catch (Exception e) {
    	        			// A MessageId that is not a valid long is stored as -1.
    	        			m_messageInfo.MessageId = -1;
    	        		}
    	        	} else if (localName.equalsIgnoreCase("Subject")) {
    	        		m_messageInfo.Subject = mXMLProperty.toString();
    	        	} else if (localName.equalsIgnoreCase("Body")) {
    	        		m_messageInfo.Body = mXMLProperty.toString();
        	    	} else if (localName.equalsIgnoreCase("FromSystemLogin")) {
        	    		m_messageInfo.FromSystemLogin = mXMLProperty.toString();
        	    	} else if (localName.equalsIgnoreCase("CreatedDate")) {
        	    		m_messageInfo.CreatedDate = Utility.getLocalTimeStringFromUtcString(mXMLProperty.toString());
        	    	}
    			}
    		}

    		// True when the closing element is Message itself, because its name stays on top until
    		// the pop below.
    		if (mInheritanceArray.getLast().equalsIgnoreCase("Message")) { 	        	
        	    if ((m_messageInfo != null) && localName.equalsIgnoreCase("Message")) {
        	    	if (MessagesList == null) MessagesList = new ArrayList<Message>();
        	   		MessagesList.add(m_messageInfo);
    		    }
			}
        } 
        catch (Exception ex) {
            throw new SAXException(ex);
        }
        mInheritanceArray.removeLast();
        super.endElement(uri, localName, qName);
	}
}
