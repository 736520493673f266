/*
 * Drives the message screens against the stub server: the list opened from the toolbar after
 * login, reading a message, replying with its text quoted, and writing to support with or without
 * a copy by e-mail. openMessages waits until the list holds at least one row. submit clears
 * earlier toasts and dialogs before sending, so the outcome it waits for belongs to this send.
 * Results are checked on screen and in the support messages and mail the stub server recorded;
 * those records are shared across tests, so lookups match on each test's own login.
 */
package com.quavatia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowToast;

/** The messages screens: the list, reading one, replying, and writing to support. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Before
	public void startServer() {
		TestServer.start();
		TestServer.hostPingService();
	}

	/** The message list as the toolbar's contact button opens it from the first screen after login. */
	static ListView openMessages(String login) {
		// The contact button on the first screen after login opens the message list.
		Activity list = Screens.click(Screens.logIn(login, Fixtures.PASSWORD), R.id.btnToolContactUs);
		assertTrue(list instanceof MessageReadListActivity);
		ListView listView = (ListView) list.findViewById(R.id.listView);
		// The list is filled from a server reply, so its adapter may be unset until the reply
		// arrives; waiting for a row means the messages are in.
		TestServer.waitFor(() -> listView.getAdapter() != null && listView.getCount() > 0);
		return listView;
	}

	/** Submits the compose screen and waits for the outcome: a toast or an error dialog. */
	static void submit(Activity compose) {
		// Reset first, or a toast or dialog left over from an earlier step would end the wait at
		// once.
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		Screens.action(compose);
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	@Test
	public void userReadsTheWelcomeMessageAndRepliesQuotingIt() {
		String user = Fixtures.newLogin("reader");
		Fixtures.registerUser(user);
		ListView list = openMessages(user);
		View first = Screens.row(list, 0);
		// A new account's first message is titled Welcome.
		assertEquals("Welcome", Screens.text(first, R.id.tvTitle));

		list.performItemClick(first, 0, 0);
		// The click only records the started intent; Screens.open builds the reading screen from
		// it.
		Activity read = Screens.open(shadowOf((Activity) list.getContext()).getNextStartedActivity());
		assertTrue(Screens.text(read, R.id.tvMessage).startsWith("Welcome, " + user + "!"));

		Activity compose = Screens.click(read, R.id.btnContextAction);
		EditText message = (EditText) compose.findViewById(R.id.txtMessage);
		// The reply starts with the message quoted behind >> markers; text inserted at position 0
		// goes above the quote.
		assertTrue(message.getText().toString().contains(">>Welcome, " + user + "!"));
		message.getText().insert(0, "Thank you\n");
		submit(compose);

		assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
		assertTrue(compose.isFinishing());
		// The stub server keeps messages from every test, so this user's message is found by its
		// login prefix.
		String sent = TestServer.start().supportMessages().stream().filter(m -> m.startsWith(user + ": ")).findFirst().get();
		assertTrue(sent.startsWith(user + ": Thank you\n") && sent.contains(">>Welcome, " + user + "!"));
	}

	@Test
	public void businessSeesItsOwnMessages() {
		String business = Fixtures.newLogin("biz");
		Fixtures.registerBusiness(business, "Message Deli", Fixtures.newPlace());
		View first = Screens.row(openMessages(business), 0);
		assertEquals("Welcome", Screens.text(first, R.id.tvTitle));
		// A business account's welcome text mentions the business account.
		assertTrue(Screens.text(first, R.id.tvText).contains("business account"));
	}

	@Test
	public void userWritesToSupportWithACopyByEmail() {
		String user = Fixtures.newLogin("writer");
		Fixtures.registerUser(user);
		ListView list = openMessages(user);
		Activity compose = Screens.click((Activity) list.getContext(), R.id.btnContextAction);
		Screens.type(compose, R.id.txtMessage, "Where is my deal?");
		((CheckBox) compose.findViewById(R.id.cbSendCopy)).setChecked(true);
		submit(compose);

		assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
		assertTrue(TestServer.start().supportMessages().contains(user + ": Where is my deal?"));
		// The mail is matched as one exact text: recipient, subject, a blank line, then the body.
		assertTrue(TestServer.start().sentMail().contains("To: " + user + "@mail.example\nSubject: Copy of your message to support\n\nWhere is my deal?"));
	}

	/** Without an e-mail on file the server refuses a copy; the screen asks for one, and keeps the text. */
	@Test
	public void copyWithoutAnEmailAsksForOneAndPlainMessageGoesOut() {
		String user = Fixtures.newLogin("noemail");
		TestServer.start();
		// Registers through the request itself, with two of its fields empty, so that the account
		// has no e-mail on file.
		assertTrue(Fixtures.call(new IndividualUserRegistrationRequestDA(Fixtures.picture(Color.BLUE), user, Fixtures.PASSWORD,
				"", "10001", "5550100", ""), new IndividualUserRegistrationResponseDA()).Success);
		ListView list = openMessages(user);
		Activity compose = Screens.click((Activity) list.getContext(), R.id.btnContextAction);
		Screens.type(compose, R.id.txtMessage, "Hello support");
		CheckBox copy = (CheckBox) compose.findViewById(R.id.cbSendCopy);
		copy.setChecked(true);
		submit(compose);
		// The refusal comes as a dialog, and the compose screen stays open with its text.
		assertEquals("You did not enter your e-mail. Please edit your profile.", Screens.dialog());
		assertFalse(compose.isFinishing());

		// With the copy unchecked, the same text goes out as a plain message.
		copy.setChecked(false);
		submit(compose);
		assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
		assertTrue(TestServer.start().supportMessages().contains(user + ": Hello support"));
	}
}
