/*
 * Adds nothing to ResponseDA, so the reply to a business update is parsed by the base handler
 * alone.
 */
package com.quavatia.da.business;

import com.quavatia.da.ResponseDA;

public class BusinessUpdateResponseDA extends ResponseDA {
	
	/** Constructor */
	public BusinessUpdateResponseDA(){
		super();
	}
	
	
}
