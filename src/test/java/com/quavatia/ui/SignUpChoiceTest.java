/*
 * Opens Sign Up from a fresh start screen and checks which registration activity each account-type
 * button starts, once for individuals and once for businesses.
 */
package com.quavatia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quavatia.R;
import com.quavatia.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start screen's Sign Up: the choice between an individual and a business account. */
@RunWith(RobolectricTestRunner.class)
public class SignUpChoiceTest {

	/**
	 * Starts from a fresh start screen on every call, so the second choice does not see the first
	 * choice's started intent. The choice screen must finish itself on the click, and the class
	 * name of the activity it queued is returned.
	 */
	static String choose(int buttonId) {
		TestServer.start();
		Activity choice = Screens.click(Screens.startScreen(), R.id.btnSignUp);
		assertTrue(choice instanceof UserRegistrationActivity);
		choice.findViewById(buttonId).performClick();
		assertTrue(choice.isFinishing());
		return shadowOf(choice).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void choiceOpensTheIndividualOrTheBusinessRegistration() {
		assertEquals(com.quavatia.ui.user.RegistrationActivity.class.getName(), choose(R.id.btnIndividualUserRegistration));
		assertEquals(com.quavatia.ui.business.RegistrationActivity.class.getName(), choose(R.id.btnBusinessUserRegistration));
	}
}
