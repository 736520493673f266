/*
 * Checks where a login lands by looking at the intent the login screen starts: users go to the
 * deals list and businesses to their promotions list. Each account is freshly registered through
 * Fixtures, and the ping service is hosted before each test because login binds to it. Also covers
 * the server's wrong-password reply, the local length checks that stop a request from being sent,
 * and automatic login from the start screen after an earlier login.
 */
package com.quavatia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** Logging in from the start screen: Login, then the settings, then the user's first screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void startServer() {
		TestServer.start();
		TestServer.hostPingService();
	}

	@Test
	public void userLogsInToDeals() {
		String user = Fixtures.newLogin("user");
		Fixtures.registerUser(user);
		Intent next = Screens.tryLogIn(Screens.openLogin(), user, Fixtures.PASSWORD);
		// Compares class names because the intent only names its component; the next screen itself
		// is never created.
		assertEquals(DealsListActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void businessLogsInToPromotions() {
		String business = Fixtures.newLogin("biz");
		Fixtures.registerBusiness(business, "Corner Cafe", Fixtures.newPlace());
		Intent next = Screens.tryLogIn(Screens.openLogin(), business, Fixtures.PASSWORD);
		assertEquals(PromotionsListActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheServersFailure() {
		String user = Fixtures.newLogin("user");
		Fixtures.registerUser(user);
		LoginActivity login = Screens.openLogin();
		// A null intent means login stayed on its screen; the dialog then carries the server's
		// message, which must mention the password.
		assertNull(Screens.tryLogIn(login, user, "wrong-password"));
		assertNotNull(Screens.dialog());
		assertTrue(Screens.dialog().toLowerCase().contains("password"));
	}

	@Test
	public void userNameAndPasswordNeed6To16CharactersBeforeAnythingIsSent() {
		LoginActivity login = Screens.openLogin();
		EditText user = (EditText) login.findViewById(R.id.txtUserId);
		EditText password = (EditText) login.findViewById(R.id.txtPassword);
		// Five characters, one below the minimum of six.
		Screens.submitLogin(login, "short", Fixtures.PASSWORD);
		assertEquals(login.getString(R.string.error_invalid_username), user.getError().toString());
		// Seventeen characters, one above the limit of 16; the valid name clears the earlier name
		// error.
		Screens.submitLogin(login, "longenough", "12345678901234567");
		assertEquals(login.getString(R.string.error_invalid_password), password.getError().toString());
		assertNull(user.getError());
		// With the form refused locally, no progress is shown and no screen is started.
		assertEquals(View.GONE, login.findViewById(R.id.progress_view_layout).getVisibility());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rememberedUserIsLoggedInAgainFromTheStartScreen() {
		String user = Fixtures.newLogin("user");
		Fixtures.registerUser(user);
		// A successful login is what lets the start screen remember this user on its next launch.
		Screens.tryLogIn(Screens.openLogin(), user, Fixtures.PASSWORD);

		Intent auto = shadowOf(Screens.startScreen()).getNextStartedActivity();
		assertTrue(auto.getBooleanExtra(LoginActivity.EXTRA_AUTOLOGIN, false));
		// The start screen's intent is only recorded, so the test builds LoginActivity from it to
		// carry out the automatic login.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, auto).setup().get();
		assertEquals(DealsListActivity.class.getName(), Screens.awaitStart(login).getComponent().getClassName());
	}
}
