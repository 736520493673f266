/*
 * SAX handler that collects every Message element of the reply into MessagesList. startElement
 * clears the text buffer, pushes the element name, and creates a new Message at each Message tag.
 * endElement copies child text into that message while inside Message. When the Message element
 * itself closes, it appends the message to the list, then pops the name.
 */
package com.quavatia.da.business;

import com.quavatia.common.Utility;
import com.quavatia.da.ResponseDA;
import com.quavatia.dataelements.Message;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetMessageResponseDA extends ResponseDA {
	
	/**
	 * Filled in document order, with one entry per closed Message element.
	 */
	public List<Message> MessagesList = new ArrayList<Message>();
	/**
	 * The message being filled; it is replaced at each Message start tag, so every list entry is a
	 * distinct object.
	 */
	private Message m_messageInfo = null;
	
	/** Constructor */
	public GetMessageResponseDA(){
		super();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		try {
			this.mXMLProperty.setLength(0); // reset this.mXMLProperty
			this.mCurrentLocalName = localName;
			this.mIsCDATA = false;

			
			// Created before the name is pushed, so children that follow write into this new
			// object.
			if (localName.equalsIgnoreCase("Message")) {
				 m_messageInfo = new Message();
			} 
			
			this.mInheritanceArray.add(localName); // Push current node name at the last location
			
		} catch (Exception e) {
			throw new SAXException(e);
		}
		super.startElement(uri, localName, qName, attributes);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			 throws SAXException {
		
		try {
			
			if(!this.mIsCDATA){
				this.mXMLProperty = new StringBuilder(this.replaceSpecialCharactersInString(this.mXMLProperty.toString())); 
			} 
			
			
			// Empty text is skipped, leaving that property at its initial value.
			if (this.mInheritanceArray.contains("Message") 
					&& m_messageInfo != null && this.mXMLProperty != null && !this.mXMLProperty.toString().isEmpty()){
				 if (localName.equalsIgnoreCase("MessageId")){
					try {
						m_messageInfo.MessageId= Long.parseLong(this.mXMLProperty.toString());
					} 
					catch(Exception ex){
						// Text that Long.parseLong rejects stores -1 as the id.
						m_messageInfo.MessageId = -1;
					}
				} else if (localName.equalsIgnoreCase("Subject")){
					this.m_messageInfo.Subject = this.mXMLProperty.toString();
				} else if (localName.equalsIgnoreCase("Body")){
					this.m_messageInfo.Body= this.mXMLProperty.toString();
				} else if (localName.equalsIgnoreCase("FromSystemLogin")){
					this.m_messageInfo.FromSystemLogin= this.mXMLProperty.toString();
				} else if (localName.equalsIgnoreCase("CreatedDate")){
					this.m_messageInfo.CreatedDate = Utility.getLocalTimeStringFromUtcString(this.mXMLProperty.toString());
				}
			}
			
			// The pop happens after this block, so when Message closes, getLast still returns
			// "Message". That is what lets the append fire once, at the end of each message, and
			// not at its children.
			if (this.mInheritanceArray.getLast().equalsIgnoreCase("Message") 
				&& this.m_messageInfo != null && localName.equalsIgnoreCase("Message")){
							
				// Guards against MessagesList having been set to null by outside code, since the
				// field is public.
				if(this.MessagesList == null){
					this.MessagesList = new ArrayList<Message>();
				}
				this.MessagesList.add(m_messageInfo);
			}	
			
		} catch (Exception e) {
		     throw new SAXException(e);
		}
		
		// Must stay after the append check, or getLast would already show the parent element and
		// no message would be added.
		this.mInheritanceArray.removeLast(); // Pop xml node done with its parsing
		super.endElement(uri, localName, qName);
	}

	
}
