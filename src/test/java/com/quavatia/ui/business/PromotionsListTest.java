/*
 * Checks how a business's promotions look in its list and on the details screen, using a pending,
 * an active and a finished promotion set up directly on the test server. The rows of the list
 * differ by status in four ways: the drawable their background came from, the delete icon, the
 * pushes field and the code. The details screen is checked by its texts and by which of its six
 * action buttons show. Each test registers its own business and logs it in.
 */
package com.quavatia.ui.business;

import static com.quavatia.ui.Screens.*;
import static com.quavatia.ui.business.PromotionScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The promotions list a business lands on, and a promotion's details screen. */
@RunWith(RobolectricTestRunner.class)
public class PromotionsListTest {

	@Before
	public void startServer() {
		TestServer.start();
	}

	/**
	 * Reads, through the Robolectric shadow of the row's background drawable, the resource id it
	 * was created from, so the tests can tell yellow, green and red rows apart.
	 */
	private static int colour(View row) {
		return shadowOf(row.findViewById(R.id.main_promotion_info).getBackground()).getCreatedFromResId();
	}

	/**
	 * Pending is yellow, with a delete icon and neither pushes nor code. Active is green, with a
	 * four-character code matching the server's, 0 pushes and no delete icon. Finished is red,
	 * with pushes but no code.
	 */
	@Test
	public void listShowsEachStatusWithItsColourCodeAndPushes() {
		String business = Fixtures.newLogin("biz");
		String token = newBusiness(business);
		pendingPromotion(token, "Brunch", "Pending brunch", 50.1f);
		Fixtures.activePromotion(token, "Coffee hour", "Active coffee");
		finishedPromotion(token, "Tea time", "Finished tea");
		ListView list = logIn(business).findViewById(R.id.listView);

		View pending = rowWithText(list, "Pending brunch");
		assertEquals(R.drawable.round_corners_background_yellow, colour(pending));
		assertTrue(pending.findViewById(R.id.icon_delete_promotion).isShown());
		assertFalse(pending.findViewById(R.id.promotion_field4).isShown());
		assertFalse(pending.findViewById(R.id.today_promotion_code_wrapper).isShown());

		View active = rowWithText(list, "Active coffee");
		assertEquals(R.drawable.round_corners_background_green, colour(active));
		assertEquals(listed(token, "Active coffee").PromotionCode, text(active, R.id.today_promotion_code));
		assertEquals(4, text(active, R.id.today_promotion_code).length());
		assertEquals("0", text(active, R.id.promotion_field4));
		assertFalse(active.findViewById(R.id.icon_delete_promotion).isShown());

		View finished = rowWithText(list, "Finished tea");
		assertEquals(R.drawable.round_corners_background_red, colour(finished));
		assertTrue(finished.findViewById(R.id.promotion_field4).isShown());
		assertFalse(finished.findViewById(R.id.today_promotion_code_wrapper).isShown());
	}

	/**
	 * Checks all six buttons: each must show exactly when its id is among those given, and a
	 * failure names the button by its resource entry name.
	 */
	private static void assertButtons(PromotionDetailsActivity details, int... visible) {
		int[] all = {R.id.btnPromotionStop, R.id.btnPromotionAddTime, R.id.btnPromotionAddBudget, R.id.btnPromotionRenew,
				R.id.btnPromotionEdit, R.id.btnPromotionDelete};
		for (int id : all) {
			boolean expected = false;
			// The ids may come in any order, and duplicates change nothing.
			for (int v : visible)
				expected |= v == id;
			assertEquals(details.getResources().getResourceEntryName(id), expected, shown(details, id));
		}
	}

	@Test
	public void detailsShowCostsAmountsAndTheButtonsOfAnActivePromotion() {
		String business = Fixtures.newLogin("biz");
		String token = newBusiness(business);
		Fixtures.activePromotion(token, "Coffee hour", "Active coffee");
		PromotionDetailsActivity details = details(logIn(business), "Active coffee");

		assertEquals("Active", text(details, R.id.tvStatus));
		assertEquals("Coffee hour", text(details, R.id.txtPromName));
		assertEquals("Food & Drink > Restaurants", text(details, R.id.contPromotionCategories));
		assertEquals("$5.00/flat and $0.10/push", text(details, R.id.txtPromCategories));
		assertEquals("25 Miles", text(details, R.id.contPromotionRadius));
		assertEquals("$8.00/flat and $0.08/push", text(details, R.id.txtProximityRadius));
		assertEquals("Instant - Now", text(details, R.id.contPromotionTiming));
		assertEquals("$2.00/flat and $0.05/push", text(details, R.id.txtPromTiming));
		assertEquals("100.00", text(details, R.id.txtPromBudget));
		// ($100 - $15 flat) / $0.23 a push
		assertEquals("369", text(details, R.id.txtPromMaxPushes));
		// Spent is the $15 flat cost with no pushes yet; left is $100 - $15 = $85.00, which pays
		// the same 369 pushes as the maximum.
		assertEquals("$15.00 (0 pushes)", text(details, R.id.txtPromSpent));
		assertEquals("$85.00 (369 pushes)", text(details, R.id.txtPromLeft));
		assertEquals("0", text(details, R.id.txtPromCheckins));
		// The unused amount shows only for a finished promotion.
		assertFalse(shown(details, R.id.txtPromUnusedGroup));
		// An active promotion can be stopped or given more time or budget, but not renewed, edited
		// or deleted.
		assertButtons(details, R.id.btnPromotionStop, R.id.btnPromotionAddTime, R.id.btnPromotionAddBudget);
	}

	@Test
	public void pendingAndFinishedPromotionsShowTheirOwnAmountsAndButtons() {
		String business = Fixtures.newLogin("biz");
		String token = newBusiness(business);
		pendingPromotion(token, "Brunch", "Pending brunch", 50.1f);
		finishedPromotion(token, "Tea time", "Finished tea");
		PromotionsListActivity list = logIn(business);

		PromotionDetailsActivity pending = details(list, "Pending brunch");
		assertEquals("Pending", text(pending, R.id.tvStatus));
		assertEquals("10 Miles", text(pending, R.id.contPromotionRadius));
		// ($50.10 - $14 flat) / $0.20 a push
		assertEquals("180", text(pending, R.id.txtPromMaxPushes));
		assertFalse(shown(pending, R.id.txtPromSpentGroup));
		assertFalse(shown(pending, R.id.txtPromLeftGroup));
		assertButtons(pending, R.id.btnPromotionEdit, R.id.btnPromotionDelete);

		PromotionDetailsActivity finished = details(list, "Finished tea");
		assertEquals("Completed", text(finished, R.id.tvStatus));
		// A finished promotion reports the $85.00 left over as unused, with its 369 pushes, and
		// hides the left and check-ins groups; it can be renewed or given more time or budget.
		assertEquals("$85.00 (369 pushes)", text(finished, R.id.txtPromUnused));
		assertFalse(shown(finished, R.id.txtPromLeftGroup));
		assertFalse(shown(finished, R.id.txtPromCheckinsGroup));
		assertButtons(finished, R.id.btnPromotionRenew, R.id.btnPromotionAddTime, R.id.btnPromotionAddBudget);
	}
}
