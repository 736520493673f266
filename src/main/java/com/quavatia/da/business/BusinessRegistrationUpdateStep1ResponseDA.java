/*
 * Adds nothing to ResponseDA, so the reply for the first update step is handled entirely by the
 * base parser.
 */
package com.quavatia.da.business;

import com.quavatia.da.ResponseDA;

public class BusinessRegistrationUpdateStep1ResponseDA extends ResponseDA {
	
	/** Constructor */
	public BusinessRegistrationUpdateStep1ResponseDA(){
		super();
	}
	
	
}
