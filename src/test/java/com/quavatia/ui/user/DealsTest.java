/*
 * Checks the deals list a user sees near a place, a deal's details, and the deals of one business
 * reached from its details, against the test server started before each test. Businesses are
 * registered at or north of a new place, and the user logs in at that place. A tablet
 * configuration checks that the same list is laid out as a grid whose items still open the
 * details.
 */
package com.quavatia.ui.user;

import static com.quavatia.ui.Screens.*;
import static com.quavatia.ui.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;
import android.widget.GridView;

import com.google.android.gms.maps.model.LatLng;
import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Deals near the user, one deal's details, and the deals of one business from its details. */
@RunWith(RobolectricTestRunner.class)
public class DealsTest {

	@Before
	public void startServer() {
		TestServer.start();
	}

	@Test
	public void dealsNearTheUserOpenTheirDetails() {
		LatLng place = Fixtures.newPlace();
		String business = Fixtures.registerBusiness(Fixtures.newLogin("biz"), "Corner Cafe", place);
		Fixtures.activePromotion(business, "Half price", "All coffee at half price");

		// The single deal is listed under its business, numbered first, and its details show the
		// promotion's name and text and the business's name and phone.
		DealsListActivity deals = logInAt(place);
		AbsListView list = loaded(deals);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("1. Corner Cafe", text(row(list, 0), R.id.nearbyTitle));
		assertEquals("Half price", text(row(list, 0), R.id.dealsText));

		PromotionDetailsActivity details = openRow(deals, list, 0, PromotionDetailsActivity.class);
		assertEquals("Half price", text(details, R.id.tvPromoName));
		assertEquals("All coffee at half price", text(details, R.id.tvDescription));
		assertEquals("Corner Cafe", text(details, R.id.tvPromotionBusinessName));
		assertEquals("5550199", text(details, R.id.txtPhoneNumber));
	}

	@Test
	public void currentPromotionsOfABusinessListOnlyItsDeals() {
		LatLng place = Fixtures.newPlace();
		String bakery = Fixtures.registerBusiness(Fixtures.newLogin("biz"), "Rye Bakery", place);
		Fixtures.activePromotion(bakery, "Fresh rolls", "Rolls baked at six");
		String grill = Fixtures.registerBusiness(Fixtures.newLogin("biz"), "Grill House", north(place, 2));
		Fixtures.activePromotion(grill, "Steak night", "Steaks on Fridays");

		DealsListActivity deals = logInAt(place);
		// The deals of both businesses are listed near the place.
		assertEquals(2, loaded(deals).getAdapter().getCount());

		NearbyListActivity nearby = tap(deals, R.id.btnToolNearby, NearbyListActivity.class);
		AbsListView businesses = loaded(nearby);
		// The grill, two steps north, comes second in the nearby list.
		assertEquals("2. Grill House", text(row(businesses, 1), R.id.nearbyTitle));
		BusinessDetailsActivity details = openRow(nearby, businesses, 1, BusinessDetailsActivity.class);

		// Current promotions, opened from the grill's details, lists only the grill's deal and not
		// the bakery's.
		DealsListActivity grillDeals = tap(details, R.id.btnViewCurrentPromotions, DealsListActivity.class);
		AbsListView list = loaded(grillDeals);
		assertEquals(Arrays.asList("1. Grill House"), titles(list));
		assertEquals("Steak night", text(row(list, 0), R.id.dealsText));
	}

	/**
	 * These qualifiers give a large landscape screen, on which loaded returns a GridView whose
	 * items open the same details.
	 */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
	public void aTabletShowsTheDealsInAGrid() {
		LatLng place = Fixtures.newPlace();
		String business = Fixtures.registerBusiness(Fixtures.newLogin("biz"), "Corner Cafe", place);
		Fixtures.activePromotion(business, "Half price", "All coffee at half price");

		DealsListActivity deals = logInAt(place);
		AbsListView grid = loaded(deals);
		assertTrue(grid instanceof GridView);
		PromotionDetailsActivity details = openRow(deals, grid, 0, PromotionDetailsActivity.class);
		assertEquals("Half price", text(details, R.id.tvPromoName));
	}
}
