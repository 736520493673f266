/*
 * Reply for /Business/Register; it only delegates construction to ResponseDA.
 */
package com.quavatia.da.business;

import com.quavatia.da.ResponseDA;

public class BusinessRegistrationResponseDA extends ResponseDA
{
	// MARK: -	- Initialization and cleanup
	
	public BusinessRegistrationResponseDA()
	{
		super();
	}
}
