/*
 * Robolectric tests that vote on a business's deals and check each vote twice: once in the text
 * the screen shows, and once in the counts the server returns to a direct request. Before each
 * test, TestServer is started and one business with two active promotions is registered at a new
 * place. Each test then logs a user in at that same place so the deals can be found there. Votes
 * are cast through the details buttons, through a LikeDealRequestDA sent before the screen opens,
 * and through the likes widget on the reviews screen.
 */
package com.quavatia.ui.user;

import static com.quavatia.ui.Screens.*;
import static com.quavatia.ui.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;
import com.quavatia.da.user.AddDealReviewRequestDA;
import com.quavatia.da.user.AddDealReviewResponseDA;
import com.quavatia.da.user.GetDealsRequestDA;
import com.quavatia.da.user.GetDealsResponseDA;
import com.quavatia.da.user.GetNearbyBusinessRequestDA;
import com.quavatia.da.user.GetNearbyBusinessResponseDA;
import com.quavatia.da.user.LikeDealRequestDA;
import com.quavatia.da.user.LikeDealResponseDA;
import com.quavatia.dataelements.DealInfo;
import com.quavatia.dataelements.Review;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.widgets.LikesWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Likes and dislikes of deals on their details, and of a business or deal on the reviews screen. */
@RunWith(RobolectricTestRunner.class)
public class LikesTest {
	/**
	 * The single location used for the business, for every login and for the direct server
	 * queries, so that all of them look at the same spot.
	 */
	private LatLng place;
	/**
	 * Id of the "Half price" promotion; held compares it with DealInfo.DealId.
	 */
	private long halfPrice;
	private long twoForOne;

	@Before
	public void aBusinessWithTwoDeals() {
		TestServer.start();
		place = Fixtures.newPlace();
		String business = Fixtures.registerBusiness(Fixtures.newLogin("biz"), "Corner Cafe", place);
		halfPrice = Fixtures.activePromotion(business, "Half price", "All coffee at half price");
		twoForOne = Fixtures.activePromotion(business, "Two for one", "Two coffees for one");
	}

	/** Opens the details of the listed deal with the given name. */
	static PromotionDetailsActivity openDeal(DealsListActivity deals, String name) {
		// loaded waits until the list has an adapter, so the row count below is the server's reply
		// rather than an empty list; names must match the row text exactly, and a missing one
		// fails the test.
		AbsListView list = loaded(deals);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (text(row(list, i), R.id.dealsText).equals(name))
				return openRow(deals, list, i, PromotionDetailsActivity.class);
		throw new AssertionError("no deal " + name);
	}

	/**
	 * Asks the server with the app's stored token rather than reading a screen, so the counts are
	 * the server's own; a deal the server does not list for this place fails the test instead of
	 * returning null.
	 */
	DealInfo held(long dealId) {
		GetDealsResponseDA held = Fixtures.call(new GetDealsRequestDA(UserEnv.getToken(RuntimeEnvironment.getApplication()),
				place.latitude, place.longitude), new GetDealsResponseDA());
		for (DealInfo deal : held.DealsList)
			if (deal.DealId == dealId)
				return deal;
		throw new AssertionError("the server lists no deal " + dealId);
	}

	/** The reviews screen takes a vote once its list of reviews has come. */
	static void waitForReviews(AddReviewActivity screen) {
		ListView reviews = (ListView) screen.findViewById(R.id.listReviews);
		// Polls on the adapter instead of sleeping, because a vote sent before the list arrives
		// would come too early.
		TestServer.waitFor(() -> reviews.getAdapter() != null);
	}

	@Test
	public void likeOneDealAndDislikeAnotherOnTheirDetails() {
		DealsListActivity deals = logInAt(place);
		PromotionDetailsActivity liked = openDeal(deals, "Half price");
		liked.findViewById(R.id.btnLikeUp).performClick();
		// A disabled up button is the sign that the reply has come back; both buttons stay
		// disabled after a single vote, as the next assertion checks.
		TestServer.waitFor(() -> !liked.findViewById(R.id.btnLikeUp).isEnabled());
		assertFalse(liked.findViewById(R.id.btnLikeDown).isEnabled());
		assertEquals("1 up 0 down", text(liked, R.id.tvUpDownInfo));
		// A second details screen opened from the same list must show the same count, not only the
		// screen that cast the vote.
		assertEquals("1 up 0 down", text(openDeal(deals, "Half price"), R.id.tvUpDownInfo));

		// The toolbar's deals button returns to a deals list, and the other deal is opened from
		// it.
		PromotionDetailsActivity disliked = openDeal(tap(liked, R.id.btnToolDeals, DealsListActivity.class), "Two for one");
		disliked.findViewById(R.id.btnLikeDown).performClick();
		TestServer.waitFor(() -> !disliked.findViewById(R.id.btnLikeDown).isEnabled());
		assertEquals("0 up 1 down", text(disliked, R.id.tvUpDownInfo));

		// On the server each deal carries just its own vote: the like on one deal does not appear
		// on the other, and neither does the dislike.
		assertEquals(1, held(halfPrice).Likes);
		assertEquals(0, held(halfPrice).Dislikes);
		assertEquals(0, held(twoForOne).Likes);
		assertEquals(1, held(twoForOne).Dislikes);
	}

	@Test
	public void aDealVotedOnStaysVotedWhenOpenedAgain() {
		DealsListActivity deals = logInAt(place);
		// Votes outside the UI, straight to the server, so that what follows tests only how the
		// details screen shows an earlier vote.
		assertTrue(Fixtures.call(new LikeDealRequestDA(UserEnv.getToken(RuntimeEnvironment.getApplication()), halfPrice),
				new LikeDealResponseDA()).Success);
		// The list is reopened through the toolbar so it loads after the vote was made.
		PromotionDetailsActivity details = openDeal(tap(deals, R.id.btnToolDeals, DealsListActivity.class), "Half price");
		assertEquals("1 up 0 down", text(details, R.id.tvUpDownInfo));
		assertFalse(details.findViewById(R.id.btnLikeUp).isEnabled());
		assertFalse(details.findViewById(R.id.btnLikeDown).isEnabled());
	}

	@Test
	public void reviewsScreenLikesABusinessAndDislikesADeal() {
		String other = Fixtures.newLogin("user");
		// A review by a second, newly registered user, so the reviews handed to the screen are not
		// empty.
		assertTrue(Fixtures.call(new AddDealReviewRequestDA(Fixtures.registerUser(other), twoForOne, "Worth it", 5),
				new AddDealReviewResponseDA()).Success);
		DealsListActivity deals = logInAt(place);

		AddReviewActivity dealReviews = tapAndWait(openDeal(deals, "Two for one"), R.id.businessDetailsReview,
				AddReviewActivity.class);
		// The reviews arrive in the intent's "DEAL_INFO" extra from the details screen; this is
		// checked before the screen's own load.
		List<Review> handedOver = ((DealInfo) dealReviews.getIntent().getSerializableExtra("DEAL_INFO")).ReviewsList;
		assertEquals("Worth it", handedOver.get(0).Text);
		waitForReviews(dealReviews);
		((LikesWidget) dealReviews.findViewById(R.id.wdgLikes)).findViewById(R.id.rbDislike).performClick();
		// Any toast is taken as the reply to the dislike.
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(1, held(twoForOne).Dislikes);

		NearbyListActivity nearby = tap(dealReviews, R.id.btnToolNearby, NearbyListActivity.class);
		// Row 0 is the nearest business; the toast check below shows it is the one registered in
		// the set-up.
		BusinessDetailsActivity business = openRow(nearby, loaded(nearby), 0, BusinessDetailsActivity.class);
		AddReviewActivity businessReviews = tapAndWait(business, R.id.businessDetailsReview, AddReviewActivity.class);
		waitForReviews(businessReviews);
		((LikesWidget) businessReviews.findViewById(R.id.wdgLikes)).findViewById(R.id.rbLike).performClick();
		// The dislike's toast may still be the latest one, so the wait is for a toast that names
		// the business.
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast().contains("Corner Cafe"));
		GetNearbyBusinessResponseDA near = Fixtures.call(new GetNearbyBusinessRequestDA(
				UserEnv.getToken(RuntimeEnvironment.getApplication()), place.latitude, place.longitude),
				new GetNearbyBusinessResponseDA());
		// The like is counted on the business, read through the same nearby query the list screen
		// uses.
		assertEquals(1, near.NearbyBusinessList.get(0).Likes);
	}
}
