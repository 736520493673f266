/*
 * Robolectric tests of the map screen behind each list (nearby, deals and search). The set-up
 * places two businesses 1 and 2 miles north of a new place, and only the farther one has an active
 * promotion. Each test lists the map's marker titles in order and then taps one marker's info
 * window to check which details screen it opens.
 */
package com.quavatia.ui.user;

import static com.quavatia.ui.Screens.*;
import static com.quavatia.ui.user.UserScreens.*;
import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Each list's map: one marker per item, and a marker's info window opening its details. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
	private LatLng place;

	@Before
	public void twoBusinessesOneWithADeal() {
		TestServer.start();
		place = Fixtures.newPlace();
		// Registered one mile out, so it is the nearest business and comes first in the lists and
		// on the maps.
		Fixtures.registerBusiness(Fixtures.newLogin("biz"), "Rye Bakery", north(place, 1));
		String grill = Fixtures.registerBusiness(Fixtures.newLogin("biz"), "Grill House", north(place, 2));
		// The only promotion, so the deals map shows a single marker.
		Fixtures.activePromotion(grill, "Steak night", "Steaks on Fridays");
	}

	@Test
	public void nearbyMapOpensTheBusinessOfAMarker() {
		NearbyListActivity nearby = tap(logInAt(place), R.id.btnToolNearby, NearbyListActivity.class);
		// The map is opened only after the list has its data, so the map is built from a full
		// list.
		loaded(nearby);
		NearbyMapActivity map = tap(nearby, R.id.btnContextAction, NearbyMapActivity.class);
		// Marker order follows the list order, nearest first: Rye Bakery at 1 mile, then Grill
		// House at 2.
		assertEquals(Arrays.asList("Rye Bakery", "Grill House"), markers(map));

		// Index 1 is Grill House's marker, counted from 0.
		BusinessDetailsActivity details = openInfoWindow(map, 1, BusinessDetailsActivity.class);
		assertEquals("Grill House", text(details, R.id.tvName));
	}

	@Test
	public void dealsMapOpensTheDealOfAMarker() {
		DealsListActivity deals = logInAt(place);
		loaded(deals);
		DealsMapActivity map = tap(deals, R.id.btnContextAction, DealsMapActivity.class);
		// Only the business with a running deal gets a marker.
		assertEquals(Arrays.asList("Grill House"), markers(map));

		// A deal's info window opens the details screen with the deal's name in tvName and its
		// text in tvDescription, not the business's.
		BusinessDetailsActivity details = openInfoWindow(map, 0, BusinessDetailsActivity.class);
		assertEquals("Steak night", text(details, R.id.tvName));
		assertEquals("Steaks on Fridays", text(details, R.id.tvDescription));
	}

	@Test
	public void searchMapOpensTheBusinessOfAMarker() {
		SearchListActivity search = tap(logInAt(place), R.id.btnToolSearch, SearchListActivity.class);
		loaded(search);
		// The search screen opens its map through btnMap, while the nearby and deals screens use
		// btnContextAction.
		SearchMapActivity map = tap(search, R.id.btnMap, SearchMapActivity.class);
		assertEquals(Arrays.asList("Rye Bakery", "Grill House"), markers(map));
		assertEquals("Search Map", text(map, R.id.Title));

		BusinessDetailsActivity details = openInfoWindow(map, 0, BusinessDetailsActivity.class);
		assertEquals("Rye Bakery", text(details, R.id.tvName));
	}
}
