/*
 * Blocks a deal, or its business, from the deal's details and checks what the deals and nearby
 * lists show afterwards. Before each test, a cafe with two deals and a grill with one are placed
 * one and two steps north of a new place. block opens the cafe's "Half price" deal, ticks one
 * radio button in the block dialog and confirms, and the tests then move through the toolbar to
 * the deals and nearby lists.
 */
package com.quavatia.ui.user;

import static com.quavatia.ui.Screens.*;
import static com.quavatia.ui.user.UserScreens.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.RadioButton;

import com.google.android.gms.maps.model.LatLng;
import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Blocking a deal or its business from the deal's details; the server then leaves it out of the lists. */
@RunWith(RobolectricTestRunner.class)
public class BlockTest {
	/**
	 * The user's location for the test; both businesses lie north of it.
	 */
	private LatLng place;

	@Before
	public void aCafeWithTwoDealsAndAGrillWithOne() {
		TestServer.start();
		place = Fixtures.newPlace();
		String cafe = Fixtures.registerBusiness(Fixtures.newLogin("biz"), "Corner Cafe", north(place, 1));
		Fixtures.activePromotion(cafe, "Half price", "All coffee at half price");
		Fixtures.activePromotion(cafe, "Two for one", "Two coffees for one");
		String grill = Fixtures.registerBusiness(Fixtures.newLogin("biz"), "Grill House", north(place, 2));
		Fixtures.activePromotion(grill, "Steak night", "Steaks on Fridays");
	}

	/** Blocks, in the details of the listed "Half price" deal, what the radio button names. */
	static PromotionDetailsActivity block(DealsListActivity deals, int what, String toast) {
		PromotionDetailsActivity details = LikesTest.openDeal(deals, "Half price");
		details.findViewById(R.id.btnBlockBusiness).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RadioButton) dialog.findViewById(what)).setChecked(true);
		dialog.findViewById(R.id.btnBlock).performClick();
		// Waits until any toast appears, then checks that it is the one expected for the chosen
		// block; the details screen is returned so the test can go on from its toolbar.
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		return details;
	}

	static List<String> dealNames(DealsListActivity deals) {
		List<String> names = new ArrayList<String>();
		// Reads the deal text of every row, in list order, up to the adapter's count.
		for (int i = 0; i < loaded(deals).getAdapter().getCount(); i++)
			names.add(text(row(loaded(deals), i), R.id.dealsText));
		return names;
	}

	@Test
	public void aBlockedDealIsLeftOutOfTheDeals() {
		PromotionDetailsActivity details = block(logInAt(place), R.id.rdPromotion, "Promotion blocked");

		DealsListActivity deals = tap(details, R.id.btnToolDeals, DealsListActivity.class);
		// Only "Half price" is gone: the cafe's other deal stays, and the cafe itself is still
		// listed nearby.
		assertEquals(Arrays.asList("Two for one", "Steak night"), dealNames(deals));
		NearbyListActivity nearby = tap(deals, R.id.btnToolNearby, NearbyListActivity.class);
		assertEquals(Arrays.asList("1. Corner Cafe", "2. Grill House"), titles(loaded(nearby)));
	}

	@Test
	public void aBlockedBusinessIsLeftOutOfNearbyAndItsDealsOutOfTheDeals() {
		PromotionDetailsActivity details = block(logInAt(place), R.id.rdBusiness, "Business blocked");

		DealsListActivity deals = tap(details, R.id.btnToolDeals, DealsListActivity.class);
		// Blocking the business removes both of the cafe's deals and the cafe itself, leaving the
		// grill first.
		assertEquals(Arrays.asList("Steak night"), dealNames(deals));
		NearbyListActivity nearby = tap(deals, R.id.btnToolNearby, NearbyListActivity.class);
		assertEquals(Arrays.asList("1. Grill House"), titles(loaded(nearby)));
	}
}
