/*
 * Walks one registered user through the profile screen and checks both what the app shows and what
 * the server then holds. The test logs in and opens the profile, then opens the edit form and
 * replaces the picture through a gallery item and the crop screen. It types new contact data and a
 * new password, and saves. The token read after saving feeds direct server requests that check
 * each change, and logout must lead to a start screen that does not log in on its own.
 */
package com.quavatia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;
import com.quavatia.da.LoginRequestDA;
import com.quavatia.da.LoginResponseDA;
import com.quavatia.da.user.GeneralInformationGetRequestDA;
import com.quavatia.da.user.GeneralInformationGetResponseDA;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.user.GeneralInformationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** My profile: view it, edit the contact data, password and picture, and log out. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

	/**
	 * Runs before each test, so every test gets a running test server and a hosted ping service
	 * before any screen opens.
	 */
	@Before
	public void startServer() {
		TestServer.start();
		TestServer.hostPingService();
	}

	@Test
	public void viewsEditsPictureAndDataThenLogsOut() throws Exception {
		String user = Fixtures.newLogin("user");
		Fixtures.registerUser(user);
		Activity profile = Screens.click(Screens.logIn(user, Fixtures.PASSWORD), R.id.btnToolMyProfile);
		assertEquals(GeneralInformationActivity.class, profile.getClass());
		ImageView shown = (ImageView) profile.findViewById(R.id.imgUploadPicture);
		// The profile picture arrives after the screen opens, so the wait holds until an
		// 8-pixel-wide bitmap is shown.
		TestServer.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 8);

		Activity edit = Screens.click(profile, R.id.btnEdit);
		// Waiting for the zip of 10001 ensures the form's loaded data is on screen before any
		// field is typed over it.
		TestServer.waitFor(() -> Screens.text(edit, R.id.txtZip).equals("10001"));
		UserJobs.pick(edit, R.id.imgUploadPicture, Screens.galleryItem(Screens.pngFile(120, 60, Color.CYAN)));
		// The picked picture makes the edit screen start a crop screen, whose intent is taken here
		// so it can be opened directly.
		Intent cropIntent = shadowOf(edit).getNextStartedActivity();
		Activity crop = Screens.open(cropIntent);
		Screens.action(crop);
		assertTrue(crop.isFinishing());
		// Robolectric does not pass a finished screen's result back to its caller, so the crop
		// result is handed to the edit screen here, before saving.
		shadowOf(edit).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		Screens.type(edit, R.id.txtEmail, "new." + user + "@mail.example");
		Screens.type(edit, R.id.txtPhone, "5550123");
		Screens.type(edit, R.id.txtZip, "94105");
		Screens.type(edit, R.id.txtPassword, "changed77");
		Screens.type(edit, R.id.txtPasswordConfirm, "changed77");
		edit.findViewById(R.id.btnSave).performClick();
		String token = UserEnv.getToken(edit);
		// Save ends either by storing the new password locally or by showing a dialog, and either
		// one ends the wait.
		TestServer.waitFor(() -> "changed77".equals(UserEnv.getAppUserPassword(edit)) || ShadowAlertDialog.getLatestAlertDialog() != null);

		GeneralInformationGetResponseDA saved = Fixtures.call(new GeneralInformationGetRequestDA(token), new GeneralInformationGetResponseDA(""));
		assertEquals("new." + user + "@mail.example", saved.Email);
		assertEquals("5550123", saved.Phone);
		assertEquals("94105", saved.Zip);
		// Logging in with the new password proves the password change reached the server.
		assertTrue(Fixtures.call(new LoginRequestDA(user, "changed77"), new LoginResponseDA()).Success);
		Bitmap picture = UserJobs.heldPicture(token);
		// The 120×60 picture comes back as 60×60, a square the size of its shorter side.
		assertEquals(60, picture.getWidth());
		assertEquals(60, picture.getHeight());

		profile.findViewById(R.id.btnLogout).performClick();
		assertEquals(FlashScreenActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		assertTrue(profile.isFinishing());
		Activity start = Screens.startScreen();
		// The assertion fails if the fresh start screen starts any screen, which would mean logout
		// left the login remembered.
		assertNull("the start screen logged in again", shadowOf(start).getNextStartedActivity());
	}
}
