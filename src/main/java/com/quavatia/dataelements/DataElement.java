/*
 * Serializable base for the data element types; it declares no fields besides its serial version.
 */
package com.quavatia.dataelements;

import java.io.Serializable;

public class DataElement implements Serializable {

	private static final long serialVersionUID = -1657363681087044192L;

	public DataElement() { }

}
