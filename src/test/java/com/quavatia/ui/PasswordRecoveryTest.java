/*
 * Drives password recovery from the login screen's forgot link and checks the outcome on screen
 * and in the server's sent mail. Each attempt goes through `send`, which opens a new start screen
 * and login for every call and submits without waiting. `confirmRecovered` then handles the
 * success dialog, and `mailTo` builds the exact text the sent-mail log must contain. Empty input
 * and an unknown address are checked in the screen's message box instead of a dialog.
 */
package com.quavatia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;
import com.quavatia.da.user.IndividualUserRegistrationRequestDA;
import com.quavatia.da.user.IndividualUserRegistrationResponseDA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Password recovery from the login screen's link: by e-mail, by phone, and its errors. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {

	/**
	 * Runs before each test to start the test server and host the ping service, so recovery
	 * requests have a server to reach.
	 */
	@Before
	public void startServer() {
		TestServer.start();
		TestServer.hostPingService();
	}

	/**
	 * Either field may be the empty string, which leaves that field blank. The recovery screen is
	 * returned as soon as Send is tapped, and callers wait for the outcome themselves.
	 */
	static Activity send(String email, String phone) {
		Activity recovery = Screens.click(Screens.openLogin(), R.id.txtForgotYourUserIdOrPassword);
		Screens.type(recovery, R.id.txtEnterYourEmail, email);
		Screens.type(recovery, R.id.txtEnterYourPhone, phone);
		recovery.findViewById(R.id.btnSendPassword).performClick();
		return recovery;
	}

	/** Waits for the "recovered" dialog, closes it with its button and checks the screen closes. */
	static void confirmRecovered(Activity recovery) {
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Password has been recovered, please login", Screens.dialog());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the work posted by the button click happen before checking
		// that the screen is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(recovery.isFinishing());
	}

	/**
	 * This is the whole expected mail. The tests only require the sent-mail log to contain it, so
	 * other mails in the log do not matter.
	 */
	static String mailTo(String to, String login) {
		return "To: " + to + "\nSubject: Your login details\n\nYour user name is " + login + " and your password is "
				+ Fixtures.PASSWORD + ".";
	}

	@Test
	public void recoversByEmail() {
		String user = Fixtures.newLogin("forgot");
		Fixtures.registerUser(user);
		confirmRecovered(send(user + "@mail.example", ""));
		assertTrue(TestServer.start().sentMail().contains(mailTo(user + "@mail.example", user)));
	}

	@Test
	public void recoversByPhone() {
		String user = Fixtures.newLogin("forgot");
		// The phone is "7" followed by the login's digits, so a login such as forgot12 gives 712.
		String phone = "7" + user.replaceAll("\\D", "");
		// The registration request is sent directly so the account carries this phone, which the
		// recovery then uses.
		assertTrue(Fixtures.call(new IndividualUserRegistrationRequestDA(Fixtures.picture(Color.BLUE), user, Fixtures.PASSWORD,
				user + "@mail.example", "10001", phone, ""), new IndividualUserRegistrationResponseDA()).Success);
		confirmRecovered(send("", phone));
		assertTrue(TestServer.start().sentMail().contains(mailTo(user + "@mail.example", user)));
	}

	@Test
	public void emptyFieldsAndUnknownAddressAreShownInTheMessageBox() {
		Activity recovery = send("", "");
		TextView box = (TextView) recovery.findViewById(R.id.tvMessageBoxText);
		TestServer.waitFor(() -> box.isShown());
		assertEquals("Email address or Phone number must be specified", box.getText().toString());

		// This second attempt goes through a new login and recovery screen, so the first screen's
		// message box does not affect the check.
		Activity unknown = send("nobody@nowhere.example", "");
		TextView unknownBox = (TextView) unknown.findViewById(R.id.tvMessageBoxText);
		TestServer.waitFor(() -> unknownBox.isShown());
		assertEquals("Failed to recover password with error message : No account has that e-mail address or phone number",
				unknownBox.getText().toString());
	}
}
