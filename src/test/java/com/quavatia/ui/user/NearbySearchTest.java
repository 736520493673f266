/*
 * Robolectric tests of the nearby list and the search list, using businesses placed at set
 * distances north of a new place. One test checks the order and the row fields; the other narrows
 * the search list by text, first with the Enter key and then with the filter button. Each wait
 * polls the list until the server's new reply has replaced the old one.
 */
package com.quavatia.ui.user;

import static com.quavatia.ui.Screens.*;
import static com.quavatia.ui.user.UserScreens.*;
import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Businesses near the user, nearest first, and the search of them by text. */
@RunWith(RobolectricTestRunner.class)
public class NearbySearchTest {

	@Before
	public void startServer() {
		TestServer.start();
	}

	@Test
	public void nearbyListsBusinessesNearestFirst() {
		LatLng place = Fixtures.newPlace();
		// Registered out of distance order, so the expected order below can only come from sorting
		// by distance.
		Fixtures.registerBusiness(Fixtures.newLogin("biz"), "Far Garage", north(place, 20));
		Fixtures.registerBusiness(Fixtures.newLogin("biz"), "Near Bakery", north(place, 3));
		// At 80 miles this business is left out of the expected list, so it lies beyond the nearby
		// range.
		Fixtures.registerBusiness(Fixtures.newLogin("biz"), "Out Of Town Inn", north(place, 80));

		NearbyListActivity nearby = tap(logInAt(place), R.id.btnToolNearby, NearbyListActivity.class);
		AbsListView list = loaded(nearby);
		assertEquals(Arrays.asList("1. Near Bakery", "2. Far Garage"), titles(list));
		// north adds 3/69 of a degree of latitude, so the distance shown rounds to 3.00 miles.
		assertEquals("3.00 mi", text(row(list, 0), R.id.nearbyDistance));
		assertEquals("Restaurants", text(row(list, 0), R.id.nearbyFoodType));
	}

	@Test
	public void searchNarrowsTheNearbyBusinessesByTextOnEnterOrTheButton() {
		LatLng place = Fixtures.newPlace();
		Fixtures.registerBusiness(Fixtures.newLogin("biz"), "Rye Bakery", north(place, 1));
		Fixtures.registerBusiness(Fixtures.newLogin("biz"), "Tyre Garage", north(place, 2));
		Fixtures.registerBusiness(Fixtures.newLogin("biz"), "Old Bakery", north(place, 80));

		SearchListActivity search = tap(logInAt(place), R.id.btnToolSearch, SearchListActivity.class);
		// Old Bakery, 80 miles away, is missing before any text is entered, so the filter can only
		// narrow this list of two.
		assertEquals(Arrays.asList("1. Rye Bakery", "2. Tyre Garage"), titles(loaded(search)));

		EditText filter = (EditText) search.findViewById(R.id.txtFilter);
		// Lower case against "Tyre Garage": the match is expected to ignore case.
		filter.setText("garage");
		// Only a key-down event is sent; the Enter key alone starts the search.
		filter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Waits until the count drops from 2 to 1, the sign that the filtered reply has arrived.
		TestServer.waitFor(() -> loaded(search).getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("1. Tyre Garage"), titles(loaded(search)));

		filter.setText("bakery");
		search.findViewById(R.id.btnFilter).performClick();
		// Both filters leave one row, so waiting on the count would pass at once; the wait is on
		// the new title instead.
		TestServer.waitFor(() -> titles(loaded(search)).contains("1. Rye Bakery"));
		assertEquals(Arrays.asList("1. Rye Bakery"), titles(loaded(search)));
	}
}
