/*
 * Builds the category list from a Categories element whose Category children carry all their data
 * in attributes. Each Categories start clears the list. finishProcessing then sets hasSubitems on
 * every category whose Id some entry names as its ParentId.
 */
package com.quavatia.da;

import com.quavatia.dataelements.Category;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ProfileCategoriesGetAllResponseDA extends ResponseDA{
	public List<Category> Categories = new ArrayList<Category>();
	
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException{
		
		// A Category outside any Categories element is rejected before any state changes.
		if (localName.equals(kCategory) && ! mInheritanceArray.contains(kCategories))
			throw new SAXException("Malformed XML, No parrent categories tag for category"); 
		
		try{
			mCurrentLocalName = localName;
			mIsCDATA = false;
			
			if (localName.equals(kCategories)){
				mInheritanceArray.add(kCategories);
				Categories.clear();
			}
			else if (localName.equals(kCategory))
			{	
				long ParentId = -1;
				// An empty ParentId gives -1. A missing attribute makes getValue return null, and
				// that fails the parse as SAXException.
				if (!attributes.getValue(kAttributeParentId).isEmpty())
					ParentId = Long.parseLong(attributes.getValue(kAttributeParentId));
					
				Category cat = new Category(
							Long.parseLong(attributes.getValue(kAttributeId)),
							attributes.getValue(kAttributeName),
							attributes.getValue(kAttributeCategoryDescription),
							ParentId
							);
				
				// "1" means single selection (radio buttons); any other value gives checkboxes.
				if (attributes.getValue(kAttributeIsSingularSelection).equalsIgnoreCase("1"))
					cat.NodeType = Category.NodeTypes.radiobuttons;
				else
					cat.NodeType = Category.NodeTypes.checkboxes;
				
				Categories.add(cat);
			}
		
		}
		catch(Exception ex){
			throw new SAXException(ex);
		}
		
		try{
			super.startElement(uri, localName, qName, attributes);
		}
		catch(Exception ex){
			throw new SAXException(ex);
		}
		
	}
	@Override
	public void finishProcessing(){
		
		// Compares every pair of entries, n² checks. For example, if one entry has Id 1 and
		// another has ParentId 1, the entry with Id 1 gets hasSubitems. A ParentId of -1 matches
		// only an Id of -1.
		if (Categories != null)
			for (int i=0 ; i< Categories.size();i++){
				for (int k=0 ; k< Categories.size();k++){
					if (Categories.get(i).Id == Categories.get(k).ParentId){
						//mark as having child categories
						Categories.get(i).hasSubitems = true;
					}
				}
		}
	}
}
