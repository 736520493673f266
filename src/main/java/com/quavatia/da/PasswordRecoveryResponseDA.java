/*
 * Stores the whole raw reply string as Token, with no XML parsing.
 */
package com.quavatia.da;

public class PasswordRecoveryResponseDA extends ResponseDA {
	public String Token;

	@Override
	public void processResponse(String result) {
		Token = result;
	}
}
