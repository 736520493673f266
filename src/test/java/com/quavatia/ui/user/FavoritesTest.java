/*
 * Checks favourites from start to finish: a business added from its details shows in the
 * favourites list, cannot be added twice, and is removed on the edit screen, after which the
 * server holds none and the list empties. The favourites activity is built from the intent the
 * details screen started, and its controller is kept so the test can stop it while the edit screen
 * is in front and restart it after Back. A second test checks the message shown when removal is
 * asked for with nothing marked.
 */
package com.quavatia.ui.user;

import static com.quavatia.ui.Screens.*;
import static com.quavatia.ui.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;

import com.google.android.gms.maps.model.LatLng;
import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;
import com.quavatia.da.user.GetFavoritesBusinessRequestDA;
import com.quavatia.da.user.GetFavoritesBusinessResponseDA;
import com.quavatia.service.UserEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Favourites: added from a business's details, listed, and removed on the edit screen. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	@Before
	public void startServer() {
		TestServer.start();
	}

	@Test
	public void addFromDetailsListAndRemoveInEdit() {
		LatLng place = Fixtures.newPlace();
		Fixtures.registerBusiness(Fixtures.newLogin("biz"), "Rye Bakery", north(place, 1));
		Fixtures.registerBusiness(Fixtures.newLogin("biz"), "Grill House", north(place, 2));

		NearbyListActivity nearby = tap(logInAt(place), R.id.btnToolNearby, NearbyListActivity.class);
		// Row 1 is the grill, two steps north of the place.
		BusinessDetailsActivity details = openRow(nearby, loaded(nearby), 1, BusinessDetailsActivity.class);
		details.findViewById(R.id.btnAddFav).performClick();
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());

		details.findViewById(R.id.btnToolFavorites).performClick();
		// Built through a kept ActivityController rather than tap, so its lifecycle can be driven
		// later in the test.
		ActivityController<FavoritesActivity> shown = Robolectric.buildActivity(FavoritesActivity.class,
				shadowOf(details).getNextStartedActivity()).setup();
		FavoritesActivity favorites = shown.get();
		AbsListView list = loaded(favorites);
		assertEquals(Arrays.asList("1. Grill House"), titles(list));
		BusinessDetailsActivity favorite = openRow(favorites, list, 0, BusinessDetailsActivity.class);
		assertEquals("Grill House", text(favorite, R.id.tvName));
		// The add button is disabled for a business that is already a favourite.
		assertFalse("a favourite can't be added again", favorite.findViewById(R.id.btnAddFav).isEnabled());
		favorite.findViewById(R.id.btnBack).performClick();
		assertTrue(favorite.isFinishing());

		FavoritesEditActivity edit = tap(favorites, R.id.btnContextAction, FavoritesEditActivity.class);
		// The favourites screen is paused and stopped while the edit screen is in front.
		shown.pause().stop();
		AbsListView editList = loaded(edit);
		assertEquals(Arrays.asList("1. Grill House"), titles(editList));
		row(editList, 0).findViewById(R.id.remove_icon).performClick();
		// Marking the row and confirming removes it; the edit list empties once the server's reply
		// is handled.
		action(edit);
		TestServer.waitFor(() -> loaded(edit).getAdapter().getCount() == 0);

		// Asks the server directly, with the user's token and place, whether any favourite is
		// left.
		GetFavoritesBusinessResponseDA held = Fixtures.call(new GetFavoritesBusinessRequestDA(
				UserEnv.getToken(RuntimeEnvironment.getApplication()), place.latitude, place.longitude),
				new GetFavoritesBusinessResponseDA());
		assertTrue(held.Success);
		assertTrue(held.FavoritesBusinessList.isEmpty());

		// Back: the list shows what the server holds
		edit.findViewById(R.id.btnBack).performClick();
		assertTrue(edit.isFinishing());
		// Back on the favourites screen, the list read before the edit must empty, so it has to
		// reload from the server on restart.
		shown.restart().resume();
		TestServer.waitFor(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void removingWithNothingMarkedSaysSo() {
		FavoritesActivity favorites = tap(logInAt(Fixtures.newPlace()), R.id.btnToolFavorites, FavoritesActivity.class);
		loaded(favorites);
		FavoritesEditActivity edit = tap(favorites, R.id.btnContextAction, FavoritesEditActivity.class);
		// Confirming on the edit screen with no row marked brings up a dialog saying so.
		action(edit);
		assertEquals("No items selected for removal", dialog());
	}
}
