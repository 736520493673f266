/*
 * Checks the screens a user reaches from the deals and nearby lists: call, directions, the
 * more-info page with the week's hours, and the stars a review gives in the nearby list. Before
 * each test, one cafe with one deal is placed one step north of a new place. The call button
 * depends on the telephony feature, which each test sets on the package manager before clicking.
 * The more-info page fills in from the server, so the tests wait for its hours table before
 * reading it.
 */
package com.quavatia.ui.user;

import static com.quavatia.ui.Screens.*;
import static com.quavatia.ui.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;
import com.quavatia.controllers.RatingIndicator;
import com.quavatia.da.user.AddBusinessReviewRequestDA;
import com.quavatia.da.user.AddBusinessReviewResponseDA;
import com.quavatia.da.user.GetNearbyBusinessRequestDA;
import com.quavatia.da.user.GetNearbyBusinessResponseDA;
import com.quavatia.service.UserEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A deal's or business's details: more info with the week's hours, call, directions, rating. */
@RunWith(RobolectricTestRunner.class)
public class BusinessDetailsTest {
	private LatLng place;

	@Before
	public void aBusinessWithADeal() {
		TestServer.start();
		place = Fixtures.newPlace();
		String business = Fixtures.registerBusiness(Fixtures.newLogin("biz"), "Corner Cafe", north(place, 1));
		Fixtures.activePromotion(business, "Half price", "All coffee at half price");
	}

	/** The rows of the more-info page's hours table, as "Day: hours". */
	static List<String> hours(View screen) {
		// Joins the first two TextViews of each row with a space, so "Mon:" and "09:00 AM - 05:00
		// PM" give "Mon: 09:00 AM - 05:00 PM"; every child of the table must be a TableRow whose
		// first two cells are text views.
		TableLayout table = (TableLayout) screen.findViewById(R.id.tblHours);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			rows.add(((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText());
		}
		return rows;
	}

	@Test
	public void dealDetailsCallDirectionsAndMoreInfo() {
		DealsListActivity deals = logInAt(place);
		PromotionDetailsActivity details = openRow(deals, loaded(deals), 0, PromotionDetailsActivity.class);

		// With telephony available, the click starts an ACTION_CALL whose tel: URI holds the
		// business phone.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		details.findViewById(R.id.btnCall).performClick();
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550199", call.getDataString());

		details.findViewById(R.id.btnDirections).performClick();
		Uri directions = shadowOf(details).getNextStartedActivity().getData();
		// saddr and daddr each hold "latitude,longitude": the start is the user's place and the
		// end is the cafe, compared to within 1e-4 degrees.
		String[] from = directions.getQueryParameter("saddr").split(",");
		String[] to = directions.getQueryParameter("daddr").split(",");
		assertEquals(place.latitude, Double.parseDouble(from[0]), 1e-4);
		assertEquals(north(place, 1).latitude, Double.parseDouble(to[0]), 1e-4);
		assertEquals(north(place, 1).longitude, Double.parseDouble(to[1]), 1e-4);

		details.findViewById(R.id.btnMoreInfo).performClick();
		// Only Monday has opening hours; every other day reads Closed.
		TestServer.waitFor(() -> details.findViewById(R.id.tblHours) != null);
		assertEquals("Corner Cafe serves the neighbourhood", text(details, R.id.txtBusinessDescription));
		assertEquals(Arrays.asList("Mon: 09:00 AM - 05:00 PM", "Tue: Closed", "Wed: Closed", "Thu: Closed",
				"Fri: Closed", "Sat: Closed", "Sun: Closed"), hours(details.getWindow().getDecorView()));
	}

	@Test
	public void callWithoutTelephonySaysSo() {
		DealsListActivity deals = logInAt(place);
		PromotionDetailsActivity details = openRow(deals, loaded(deals), 0, PromotionDetailsActivity.class);
		// Without telephony, the click shows a toast naming the missing hardware.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		details.findViewById(R.id.btnCall).performClick();
		assertEquals("Failed to call, no hardware", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void businessListGivesHoursAndCategoriesToTheDetails() {
		NearbyListActivity nearby = tap(logInAt(place), R.id.btnToolNearby, NearbyListActivity.class);
		AbsListView list = loaded(nearby);
		// The nearby row shows the category name, and the details screen shows the category's
		// longer description.
		assertEquals("Restaurants", text(row(list, 0), R.id.nearbyFoodType));
		BusinessDetailsActivity details = openRow(nearby, list, 0, BusinessDetailsActivity.class);
		assertEquals("Sit-down and take-away restaurants", text(details, R.id.businessDetailsFoodType));

		details.findViewById(R.id.btnMoreInfo).performClick();
		TestServer.waitFor(() -> details.findViewById(R.id.tblHours) != null);
		assertEquals("Corner Cafe", text(details, R.id.businessDetailsTitle));
		assertEquals(Arrays.asList("Mon: 09:00 AM - 05:00 PM", "Tue: Closed", "Wed: Closed", "Thu: Closed",
				"Fri: Closed", "Sat: Closed", "Sun: Closed"), hours(details.getWindow().getDecorView()));
	}

	@Test
	public void ratingTextGivesTheStarsAndTheirColour() {
		DealsListActivity deals = logInAt(place);
		// The review is added directly on the server with the logged-in user's token, before the
		// nearby list opens, so the list loads with it.
		String token = UserEnv.getToken(RuntimeEnvironment.getApplication());
		GetNearbyBusinessResponseDA near = Fixtures.call(new GetNearbyBusinessRequestDA(token, place.latitude,
				place.longitude), new GetNearbyBusinessResponseDA());
		// The business id comes from the server's nearby list for the same place, where the cafe
		// is the first entry.
		long businessId = near.NearbyBusinessList.get(0).BusinessId;
		assertTrue(Fixtures.call(new AddBusinessReviewRequestDA(token, businessId, "Great coffee", 4),
				new AddBusinessReviewResponseDA()).Success);

		NearbyListActivity nearby = tap(deals, R.id.btnToolNearby, NearbyListActivity.class);
		RatingIndicator stars = (RatingIndicator) row(loaded(nearby), 0).findViewById(R.id.RateWrapper);
		// A rating of 4 shows four stars in Color.GREEN, read from the indicator's mColor field.
		assertEquals(4, stars.getRating());
		assertEquals(Color.GREEN, stars.mColor);
	}
}
