package com.quavatia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;
import com.quavatia.ui.business.PromotionsListActivity;
import com.quavatia.ui.user.DealsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logging in from the start screen: Login, then the settings, then the user's first screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void startServer() {
		TestServer.start();
		TestServer.hostPingService();
	}

	/** The login screen as the start screen's Log In button opens it. */
	static LoginActivity openLogin() {
		FlashScreenActivity flash = Robolectric.buildActivity(FlashScreenActivity.class).setup().get();
		flash.findViewById(R.id.btnLogIn).performClick();
		Intent intent = shadowOf(flash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	static Intent logIn(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.txtUserId)).setText(user);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btnLogIn).performClick();
		TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/** Opens the screen an intent the app started names, as the system would. */
	static Activity open(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Logs in from the start screen and opens the first screen the login leads to. */
	static Activity logInFromStart(String user) {
		Intent next = logIn(openLogin(), user, Fixtures.PASSWORD);
		assertNotNull("login led nowhere", next);
		return open(next);
	}

	/** The screen a click on the view leads to. */
	static Activity click(Activity activity, int viewId) {
		activity.findViewById(viewId).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull("the click opened nothing", next);
		return open(next);
	}

	@Test
	public void userLogsInToDeals() {
		String user = Fixtures.newLogin("user");
		Fixtures.registerUser(user);
		Intent next = logIn(openLogin(), user, Fixtures.PASSWORD);
		assertEquals(DealsListActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void businessLogsInToPromotions() {
		String business = Fixtures.newLogin("biz");
		Fixtures.registerBusiness(business, "Corner Cafe", Fixtures.newPlace());
		Intent next = logIn(openLogin(), business, Fixtures.PASSWORD);
		assertEquals(PromotionsListActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheServersFailure() {
		String user = Fixtures.newLogin("user");
		Fixtures.registerUser(user);
		LoginActivity login = openLogin();
		assertNull(logIn(login, user, "wrong-password"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(shadowOf(dialog).getMessage().toString().toLowerCase().contains("password"));
	}

	@Test
	public void userNameAndPasswordNeed6To16CharactersBeforeAnythingIsSent() {
		LoginActivity login = openLogin();
		EditText user = (EditText) login.findViewById(R.id.txtUserId);
		EditText password = (EditText) login.findViewById(R.id.txtPassword);
		user.setText("short");
		password.setText(Fixtures.PASSWORD);
		login.findViewById(R.id.btnLogIn).performClick();
		assertEquals(login.getString(R.string.error_invalid_username), user.getError().toString());
		user.setText("longenough");
		password.setText("12345678901234567");
		login.findViewById(R.id.btnLogIn).performClick();
		assertEquals(login.getString(R.string.error_invalid_password), password.getError().toString());
		assertNull(user.getError());
		assertEquals(View.GONE, login.findViewById(R.id.progress_view_layout).getVisibility());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rememberedUserIsLoggedInAgainFromTheStartScreen() {
		String user = Fixtures.newLogin("user");
		Fixtures.registerUser(user);
		logIn(openLogin(), user, Fixtures.PASSWORD);

		FlashScreenActivity flash = Robolectric.buildActivity(FlashScreenActivity.class).setup().get();
		Intent auto = shadowOf(flash).getNextStartedActivity();
		assertTrue(auto.getBooleanExtra(LoginActivity.EXTRA_AUTOLOGIN, false));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, auto).setup().get();
		TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(DealsListActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
