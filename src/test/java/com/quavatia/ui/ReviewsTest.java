/*
 * Tests the review screen reached from a business or deal's details, and the star-rating form on
 * it. Earlier reviews are seeded through direct server requests, and a new user placed at the same
 * spot opens the matching row. The test writes a review by rating with a synthetic touch, typing
 * text and submitting. It then reads the list again from the screen that opens after the success
 * dialog. `business` also checks the server's average rating text, and a plain unit test pins how
 * that text is parsed.
 */
package com.quavatia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;
import com.quavatia.controllers.RatingIndicator;
import com.quavatia.da.user.AddBusinessReviewRequestDA;
import com.quavatia.da.user.AddBusinessReviewResponseDA;
import com.quavatia.da.user.AddDealReviewRequestDA;
import com.quavatia.da.user.AddDealReviewResponseDA;
import com.quavatia.da.user.GetNearbyBusinessRequestDA;
import com.quavatia.da.user.GetNearbyBusinessResponseDA;
import com.quavatia.dataelements.BusinessInfo;
import com.quavatia.dataelements.DealInfo;
import com.quavatia.dataelements.Rating;
import com.quavatia.dataelements.Review;
import com.quavatia.ui.user.AddReviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Reading a business's or deal's reviews and writing one with a star rating. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {

	/**
	 * Runs before each test to start the test server and host the ping service.
	 */
	@Before
	public void startServer() {
		TestServer.start();
		TestServer.hostPingService();
	}

	/**
	 * Finds the business by exact name in the server's nearby list at the place. The test fails if
	 * no business has that name.
	 */
	static BusinessInfo business(String token, LatLng place, String name) {
		GetNearbyBusinessResponseDA found = Fixtures.call(new GetNearbyBusinessRequestDA(token, place.latitude, place.longitude),
				new GetNearbyBusinessResponseDA());
		for (BusinessInfo b : found.NearbyBusinessList)
			if (b.Name.equals(name))
				return b;
		throw new AssertionError(name + " is not near");
	}

	/** Taps the given star of the add-review form, on the rating bar that lies over the stars. */
	static void rate(Activity screen, int star) {
		View bar = screen.findViewById(R.id.ratingBarWrapper);
		View tapped = screen.findViewById(star);
		int[] barAt = new int[2], starAt = new int[2];
		bar.getLocationInWindow(barAt);
		tapped.getLocationInWindow(starAt);
		MotionEvent touch = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
				starAt[0] - barAt[0] + tapped.getWidth() / 2f, bar.getHeight() / 2f, 0);
		bar.dispatchTouchEvent(touch);
	}

	/** The reviews screen the details' review link opens. */
	static Activity reviewsOf(Activity details) {
		// `tapAndWait` fails if an error dialog comes instead of the reviews screen.
		return Screens.tapAndWait(details, R.id.businessDetailsReview, AddReviewActivity.class);
	}

	static Review review(ListView list, int position) {
		return (Review) list.getAdapter().getItem(position);
	}

	@Test
	public void readsAndWritesABusinessReview() {
		LatLng place = Fixtures.newPlace();
		Fixtures.registerBusiness(Fixtures.newLogin("biz"), "Review Diner", place);
		String earlier = Fixtures.registerUser(Fixtures.newLogin("user"));
		long businessId = business(earlier, place, "Review Diner").BusinessId;
		// Seeds one earlier 2-star review, so the list starts with one entry and the average has a
		// known part.
		Fixtures.call(new AddBusinessReviewRequestDA(earlier, businessId, "Slow service", 2), new AddBusinessReviewResponseDA());

		Activity nearby = Screens.click(UserJobs.newUserAt(place), R.id.btnToolNearby);
		// The nearby row is chosen by its tag's business id, which avoids other businesses
		// registered at the same place.
		Activity reviews = reviewsOf(UserJobs.openRow(nearby, tag -> ((BusinessInfo) tag).BusinessId == businessId));
		ListView list = (ListView) reviews.findViewById(R.id.listReviews);
		TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("Slow service", review(list, 0).Text);

		// The first context action comes before rating and typing. The looper runs so its effect
		// is in place when the stars are touched.
		Screens.action(reviews);
		shadowOf(Looper.getMainLooper()).idle();
		rate(reviews, R.id.nearbyStarFour);
		Screens.type(reviews, R.id.txtReviewMessage, "Great pancakes");
		Screens.action(reviews);
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Confirming the success dialog makes the reviews screen start again. That new screen is
		// opened next and has the fresh list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Activity again = Screens.open(shadowOf(reviews).getNextStartedActivity());
		ListView listed = (ListView) again.findViewById(R.id.listReviews);
		TestServer.waitFor(() -> listed.getAdapter() != null && listed.getAdapter().getCount() == 2);
		// The new review is at position 0, so the newest review is listed first.
		assertEquals("Great pancakes", review(listed, 0).Text);
		// The drawn first row's indicator holds 4, the star tapped above.
		assertEquals(4, ((RatingIndicator) listed.getChildAt(0).findViewById(R.id.RateWrapper)).getRating());
		// Ratings 2 and 4 average to 3, and the server reports this as "3,Y".
		assertEquals("3,Y", business(earlier, place, "Review Diner").Rating.toString());
	}

	@Test
	public void aDealShowsItsOwnReviews() {
		LatLng place = Fixtures.newPlace();
		String business = Fixtures.registerBusiness(Fixtures.newLogin("biz"), "Deal Diner", place);
		long deal = Fixtures.activePromotion(business, "Pancake Tuesday", "Two for one");
		String earlier = Fixtures.registerUser(Fixtures.newLogin("user"));
		Fixtures.call(new AddBusinessReviewRequestDA(earlier, business(earlier, place, "Deal Diner").BusinessId, "Nice place", 4),
				new AddBusinessReviewResponseDA());
		Fixtures.call(new AddDealReviewRequestDA(earlier, deal, "Worth it", 5), new AddDealReviewResponseDA());

		Activity reviews = reviewsOf(UserJobs.openRow(UserJobs.newUserAt(place), tag -> ((DealInfo) tag).DealId == deal));
		ListView list = (ListView) reviews.findViewById(R.id.listReviews);
		TestServer.waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Worth it", review(list, 0).Text);
	}

	/**
	 * Submitting with a rating but no text must set the required-field error and show no dialog.
	 */
	@Test
	public void aReviewNeedsItsText() {
		LatLng place = Fixtures.newPlace();
		Fixtures.registerBusiness(Fixtures.newLogin("biz"), "Quiet Diner", place);
		Activity nearby = Screens.click(UserJobs.newUserAt(place), R.id.btnToolNearby);
		Activity reviews = reviewsOf(UserJobs.openRow(nearby, tag -> ((BusinessInfo) tag).Name.equals("Quiet Diner")));
		TestServer.waitFor(() -> ((ListView) reviews.findViewById(R.id.listReviews)).getAdapter() != null);
		Screens.action(reviews);
		shadowOf(Looper.getMainLooper()).idle();
		rate(reviews, R.id.nearbyStarTwo);
		Screens.action(reviews);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(reviews.getString(R.string.error_field_required), ((EditText) reviews.findViewById(R.id.txtReviewMessage)).getError());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The server's "value,colour" rating text. */
	@Test
	public void ratingTextIsParsed() {
		// "4,g" gives value 4 in green, and "x,Y" gives -1 in yellow because the value is not a
		// number. "4," gives 4 in black because the colour is empty. "3" has no comma and gives 0
		// in red.
		Rating good = new Rating("4,g");
		assertEquals(4, good.Value);
		assertEquals(Color.GREEN, good.Color);
		Rating unreadable = new Rating("x,Y");
		assertEquals(-1, unreadable.Value);
		assertEquals(Color.YELLOW, unreadable.Color);
		Rating colourless = new Rating("4,");
		assertEquals(4, colourless.Value);
		assertEquals(Color.BLACK, colourless.Color);
		Rating bare = new Rating("3");
		assertEquals(0, bare.Value);
		assertEquals(Color.RED, bare.Color);
	}
}
