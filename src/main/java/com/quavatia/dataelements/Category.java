/*
 * Describes one category node with its id, name, description, full path and parent id, plus
 * display state: selection, a free Tag object, a subitem flag and whether its children render as
 * checkboxes or radio buttons.
 */
package com.quavatia.dataelements;

import java.io.Serializable;

public class Category extends DataElement implements Serializable {

	private static final long serialVersionUID = 5270842190547969251L;

	public static enum NodeTypes {
		checkboxes,
		radiobuttons;
	};
	
	public long Id = -1;
	public String Name = "";
	public String Description = "";
	public String FullPath = "";
	public long ParentId = -1;

	public boolean IsSelected = false;
	public Object Tag = null;
	public boolean hasSubitems = false;
	
	public Category.NodeTypes NodeType = Category.NodeTypes.checkboxes; 

	/**
	 * Only Id is set here; Name, Description and FullPath stay empty and ParentId stays -1.
	 */
	public Category(long id) {
		this.Id = id;
	}

	public Category(long id, String name, String description) {
		this.Id = id;
		this.Name = name;
		this.ParentId = -1;	
		this.Description = description;
	}

	public Category(long id, String name, String description, long parentId) {
		this.Id = id;
		this.Name = name;
		this.ParentId = parentId;	
		this.Description = description;
	}
	
}
