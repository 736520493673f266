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
import android.widget.TextView;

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
import org.robolectric.Robolectric;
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

	/** The individual registration form as the start screen's sign-up choice opens it. */
	static Activity registrationForm() {
		Activity flash = Robolectric.buildActivity(FlashScreenActivity.class).setup().get();
		return UserJobs.click(UserJobs.click(flash, R.id.btnSignUp), R.id.btnIndividualUserRegistration);
	}

	@Test
	public void signsUpWithPictureChoosesCategoriesAndLogsIn() throws Exception {
		Activity form = registrationForm();
		UserJobs.pick(form, R.id.imgUploadPicture, UserJobs.picture(60, 40, Color.MAGENTA));
		String user = Fixtures.newLogin("joiner");
		UserJobs.type(form, R.id.txtUserId, user);
		UserJobs.type(form, R.id.txtPassword, Fixtures.PASSWORD);
		UserJobs.type(form, R.id.txtPasswordConfirm, Fixtures.PASSWORD);
		UserJobs.type(form, R.id.txtEmail, user + "@mail.example");
		UserJobs.type(form, R.id.txtZip, "10001");
		UserJobs.action(form);
		TestServer.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		Activity categories = UserJobs.open(shadowOf(form).getNextStartedActivity());
		assertEquals(ProfileCategoriesActivity.class, categories.getClass());

		String token = UserEnv.getToken(categories);
		Bitmap held = UserJobs.heldPicture(token);
		assertEquals(60, held.getWidth());
		assertEquals(40, held.getHeight());

		ListView list = (ListView) categories.findViewById(R.id.lvCategories);
		TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		UserJobs.withText(list, "Food & Drink").performClick();
		TestServer.waitFor(() -> UserJobs.withText(list, "Cafes & Coffee") != null);
		((View) UserJobs.withText(list, "Cafes & Coffee").getParent()).findViewById(R.id.cbTitle).performClick();
		UserJobs.action(categories);
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Please Login"));
		GetSelectedCategoriesResponseDA chosen = Fixtures.call(new GetSelectedCategoriesRequestDA(token), new GetSelectedCategoriesResponseDA());
		assertEquals(1, chosen.Categories.size());
		assertEquals(8, chosen.Categories.get(0).Id);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FlashScreenActivity.class.getName(), shadowOf(categories).getNextStartedActivity().getComponent().getClassName());

		assertEquals(DealsListActivity.class, UserJobs.logIn(user, Fixtures.PASSWORD).getClass());
	}

	/** Joining shows the first fault of the form in screen order and sends nothing. */
	@Test
	public void theFormRefusesBadInputBeforeSending() {
		Activity form = registrationForm();
		String[][] cases = {
			// user id, password, confirmation, e-mail, zip, the message shown
			{"short", "secret123", "secret123", "", "10001", form.getString(R.string.error_invalid_username)},
			{"longenough", "secret123", "secret124", "", "10001", "Password does not match"},
			{"longenough", "secret123", "secret123", "no-address", "10001", "Invalid e-mail address"},
			{"longenough", "secret123", "secret123", "a@mail.example", "1", "Enter at least 2 characters"},
			{"longenough", "secret123", "secret123", "a@mail.example", "", form.getString(R.string.error_field_required)},
		};
		for (String[] c : cases) {
			UserJobs.type(form, R.id.txtUserId, c[0]);
			UserJobs.type(form, R.id.txtPassword, c[1]);
			UserJobs.type(form, R.id.txtPasswordConfirm, c[2]);
			UserJobs.type(form, R.id.txtEmail, c[3]);
			UserJobs.type(form, R.id.txtZip, c[4]);
			UserJobs.action(form);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(c[5], ((TextView) form.findViewById(R.id.tvMessageBoxText)).getText().toString());
		}
		assertEquals(View.GONE, form.findViewById(R.id.progress_view_layout).getVisibility());
	}
}
