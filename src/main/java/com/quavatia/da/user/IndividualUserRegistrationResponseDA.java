/*
 * Stores the raw response body unchanged as Token.
 */
package com.quavatia.da.user;

import com.quavatia.da.ResponseDA;

public class IndividualUserRegistrationResponseDA extends ResponseDA {
	public String Token;
	@Override
	public void processResponse(String response) {
		Token = response;
	}

}
