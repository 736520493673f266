/*
 * Runs the individual registration form against the test server. The first test goes through the
 * picture picker, the typed fields and submit, then the categories screen. It then checks the
 * server's copy of the picture and the chosen category, and logs in with the new credentials. The
 * second test puts a table of bad inputs through the same form, one row at a time, and reads the
 * message each row produces.
 */
package com.quavatia.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;
import com.quavatia.da.user.GetSelectedCategoriesRequestDA;
import com.quavatia.da.user.GetSelectedCategoriesResponseDA;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.user.DealsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A new individual user signs up from the start screen with a picture, picks categories and logs in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	@Before
	public void startServer() {
		TestServer.start();
		TestServer.hostPingService();
	}

	@Test
	public void signsUpWithPictureChoosesCategoriesAndLogsIn() throws Exception {
		Activity form = Screens.registrationForm();
		// The 60 by 40 size of this picture is checked again on the server's copy below, so a
		// change here needs the same change there.
		UserJobs.pick(form, R.id.imgUploadPicture, Screens.galleryItem(Screens.pngFile(60, 40, Color.MAGENTA)));
		String user = Fixtures.newLogin("joiner");
		Screens.type(form, R.id.txtUserId, user);
		Screens.type(form, R.id.txtPassword, Fixtures.PASSWORD);
		Screens.type(form, R.id.txtPasswordConfirm, Fixtures.PASSWORD);
		Screens.type(form, R.id.txtEmail, user + "@mail.example");
		Screens.type(form, R.id.txtZip, "10001");
		Screens.action(form);
		// Because pick took the picker off the started screens, the next start awaited here is the
		// one the submit caused.
		Activity categories = Screens.open(Screens.awaitStart(form));
		assertEquals(ProfileCategoriesActivity.class, categories.getClass());

		// The token held for the new user is used for both direct server lookups that follow.
		String token = UserEnv.getToken(categories);
		Bitmap held = UserJobs.heldPicture(token);
		assertEquals(60, held.getWidth());
		assertEquals(40, held.getHeight());

		ListView list = (ListView) categories.findViewById(R.id.lvCategories);
		// The category rows come from a server reply, so clicking before the adapter has rows
		// would find nothing.
		TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Clicking a top-level row expands it, and its subcategories arrive later. The checkbox of
		// the subcategory is found through its row's parent view, not the text view itself.
		Screens.withText(list, "Food & Drink").performClick();
		TestServer.waitFor(() -> Screens.withText(list, "Cafes & Coffee") != null);
		((View) Screens.withText(list, "Cafes & Coffee").getParent()).findViewById(R.id.cbTitle).performClick();
		Screens.action(categories);
		// Saving the categories ends in a "Please Login" dialog rather than opening a new screen
		// directly.
		TestServer.waitFor(() -> Screens.dialog() != null && Screens.dialog().contains("Please Login"));
		// Id 8 is the same value the business registration test finds stored after choosing Cafes
		// & Coffee.
		GetSelectedCategoriesResponseDA chosen = Fixtures.call(new GetSelectedCategoriesRequestDA(token), new GetSelectedCategoriesResponseDA());
		assertEquals(1, chosen.Categories.size());
		assertEquals(8, chosen.Categories.get(0).Id);
		// The idle lets the dialog button's click handler run before the test looks for the start
		// screen it launches.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FlashScreenActivity.class.getName(), shadowOf(categories).getNextStartedActivity().getComponent().getClassName());

		assertEquals(DealsListActivity.class, Screens.logIn(user, Fixtures.PASSWORD).getClass());
	}

	/** Joining shows the first fault of the form in screen order and sends nothing. */
	@Test
	public void theFormRefusesBadInputBeforeSending() {
		// Every row retypes all five fields, so a value from an earlier row cannot hide or cause
		// the fault being tested. Each row breaks only the first field it means to test and keeps
		// the earlier ones valid. For example, the fourth row has a valid id, matching passwords
		// and an address but a one-character ZIP, giving "Enter at least 2 characters".
		Activity form = Screens.registrationForm();
		String[][] cases = {
			// user id, password, confirmation, e-mail, zip, the message shown
			{"short", "secret123", "secret123", "", "10001", form.getString(R.string.error_invalid_username)},
			{"longenough", "secret123", "secret124", "", "10001", "Password does not match"},
			{"longenough", "secret123", "secret123", "no-address", "10001", "Invalid e-mail address"},
			{"longenough", "secret123", "secret123", "a@mail.example", "1", "Enter at least 2 characters"},
			{"longenough", "secret123", "secret123", "a@mail.example", "", form.getString(R.string.error_field_required)},
		};
		for (String[] c : cases) {
			Screens.type(form, R.id.txtUserId, c[0]);
			Screens.type(form, R.id.txtPassword, c[1]);
			Screens.type(form, R.id.txtPasswordConfirm, c[2]);
			Screens.type(form, R.id.txtEmail, c[3]);
			Screens.type(form, R.id.txtZip, c[4]);
			Screens.action(form);
			// The message box is updated by posted work, so the main looper is idled before
			// reading it.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(c[5], Screens.text(form, R.id.tvMessageBoxText));
		}
		// The progress layout is still gone after all five refused submits, which is the sign that
		// no request started.
		assertEquals(View.GONE, form.findViewById(R.id.progress_view_layout).getVisibility());
	}
}
