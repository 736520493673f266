package com.quavatia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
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
}
