/*
 * Logs a fresh user or business in and checks the shared bottom toolbar. It checks which buttons
 * each kind of account hides and which activity each visible button starts. All clicks are made on
 * the one landing screen, and each check takes the next queued start intent, so every click must
 * queue exactly one start for the later checks to line up. The logout tests go from the toolbar's
 * profile button to the start screen, then check the stopped ping service and that no automatic
 * login follows.
 */
package com.quavatia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;
import com.quavatia.service.PingService;
import com.quavatia.ui.business.AddPromotionActivity;
import com.quavatia.ui.business.ProfileInfoActivity;
import com.quavatia.ui.business.PromotionsListActivity;
import com.quavatia.ui.business.TransactionsHistoryListActivity;
import com.quavatia.ui.user.DealsListActivity;
import com.quavatia.ui.user.FavoritesActivity;
import com.quavatia.ui.user.GeneralInformationActivity;
import com.quavatia.ui.user.NearbyListActivity;
import com.quavatia.ui.user.SearchListActivity;
import com.quavatia.ui.user.SetSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bottom toolbar of the user's and the business's screens, and logout from their profiles. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

	@Before
	public void startServer() {
		TestServer.start();
		TestServer.hostPingService();
	}

	/**
	 * The button must be visible as well as working. The check reads the shadow's queue of started
	 * intents in order, not whichever screen is current.
	 */
	static void assertOpens(Activity screen, int button, Class<?> target) {
		assertEquals(View.VISIBLE, screen.findViewById(button).getVisibility());
		screen.findViewById(button).performClick();
		assertEquals(target.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Hidden means GONE here, so an INVISIBLE button that still takes up space fails the check.
	 */
	static void assertHidden(Activity screen, int... buttons) {
		for (int button : buttons)
			assertEquals(View.GONE, screen.findViewById(button).getVisibility());
	}

	/** Logs out from the profile screen the toolbar opens; the start screen then asks to log in again. */
	static void logOutFromProfile(String login) {
		// Logs in afresh from the start screen, so this works for both account kinds; the profile
		// the button opens differs between them.
		Activity profile = Screens.click(Screens.logIn(login, Fixtures.PASSWORD), R.id.btnToolMyProfile);
		Activity flash = Screens.click(profile, R.id.btnLogout);
		assertTrue(flash instanceof FlashScreenActivity);
		assertTrue(profile.isFinishing());
		// The stopped service is recognised by its intent action, which holds the PingService
		// class name.
		Intent stopped = shadowOf(profile).getNextStoppedService();
		assertEquals(PingService.class.getName(), stopped.getAction());
		// A started activity here would mean the start screen still found the login and went on by
		// itself.
		assertNull("logged out, yet logged in again", shadowOf(flash).getNextStartedActivity());
		// The visible Log In button confirms the start screen is waiting for credentials.
		assertTrue(flash.findViewById(R.id.btnLogIn).isShown());
	}

	@Test
	public void userToolbarOpensEachOfItsScreens() {
		String user = Fixtures.newLogin("user");
		Fixtures.registerUser(user);
		Activity deals = Screens.logIn(user, Fixtures.PASSWORD);
		// Add and $ are the business-only buttons: the business test below shows them opening the
		// add-promotion and billing screens.
		assertHidden(deals, R.id.btnToolAdd, R.id.btnToolDollar);
		assertOpens(deals, R.id.btnToolMyProfile, GeneralInformationActivity.class);
		assertOpens(deals, R.id.btnToolDeals, DealsListActivity.class);
		assertOpens(deals, R.id.btnToolFavorites, FavoritesActivity.class);
		assertOpens(deals, R.id.btnToolSearch, SearchListActivity.class);
		assertOpens(deals, R.id.btnToolNearby, NearbyListActivity.class);
		assertOpens(deals, R.id.btnToolSettings, SetSettingsActivity.class);
		// Contact Us opens the same MessageReadListActivity for both account kinds.
		assertOpens(deals, R.id.btnToolContactUs, MessageReadListActivity.class);
	}

	@Test
	public void businessToolbarOpensEachOfItsScreens() {
		String business = Fixtures.newLogin("biz");
		Fixtures.registerBusiness(business, "Toolbar Tools", Fixtures.newPlace());
		Activity promotions = Screens.logIn(business, Fixtures.PASSWORD);
		// Favorites, Search and Nearby are the user-only buttons, so the business landing screen
		// must hide them.
		assertHidden(promotions, R.id.btnToolFavorites, R.id.btnToolSearch, R.id.btnToolNearby);
		assertOpens(promotions, R.id.btnToolMyProfile, ProfileInfoActivity.class);
		assertOpens(promotions, R.id.btnToolDeals, PromotionsListActivity.class);
		// The fully qualified name tells the business settings screen apart from the user
		// SetSettingsActivity imported above.
		assertOpens(promotions, R.id.btnToolSettings, com.quavatia.ui.business.SetSettingsActivity.class);
		assertOpens(promotions, R.id.btnToolContactUs, MessageReadListActivity.class);
		assertOpens(promotions, R.id.btnToolAdd, AddPromotionActivity.class);
		assertOpens(promotions, R.id.btnToolDollar, TransactionsHistoryListActivity.class);
	}

	@Test
	public void userLogsOutToTheStartScreen() {
		String user = Fixtures.newLogin("user");
		Fixtures.registerUser(user);
		logOutFromProfile(user);
	}

	@Test
	public void businessLogsOutToTheStartScreen() {
		String business = Fixtures.newLogin("biz");
		Fixtures.registerBusiness(business, "Logout Bakery", Fixtures.newPlace());
		logOutFromProfile(business);
	}
}
