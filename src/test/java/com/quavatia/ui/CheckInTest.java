/*
 * Before each test, sets up a business at a fresh place with one active promotion, then drives a
 * new user's deal details and check-in screens against it. todaysCode reads the valid code from
 * the business-side promotion list, and sendCode types a code, submits it and returns the next
 * screen, or null when none is started. The tests cover a good code that leads on to sharing,
 * refused codes, the distance limit and the once-a-day rule. They check the server's check-in
 * count and the files the share step writes.
 */
package com.quavatia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;
import com.quavatia.da.business.PromotionGetAllRequestDA;
import com.quavatia.da.business.PromotionGetAllResponseDA;
import com.quavatia.da.business.PromotionGetDetailsRequestDA;
import com.quavatia.da.business.PromotionGetDetailsResponseDA;
import com.quavatia.dataelements.DealInfo;
import com.quavatia.dataelements.PromotionInfo;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.user.BusinessCheckInShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Checking in at a deal's business with the code of the day, and sharing the check-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {
	/**
	 * Set anew before each test, so every test works on its own business and deal and no check-in
	 * from one test reaches another.
	 */
	private LatLng place;
	private String business;
	private long deal;

	@Before
	public void runningDeal() {
		TestServer.start();
		TestServer.hostPingService();
		place = Fixtures.newPlace();
		business = Fixtures.registerBusiness(Fixtures.newLogin("biz"), "Checkin Cafe", place);
		deal = Fixtures.activePromotion(business, "Morning Deal", "Free muffin");
	}

	/** The code the business gives out today, as the business side reads it. */
	private String todaysCode() {
		// Asks the server the way the business side would, so the test does not depend on how
		// codes are made.
		PromotionGetAllResponseDA all = Fixtures.call(new PromotionGetAllRequestDA(business), new PromotionGetAllResponseDA());
		for (PromotionInfo p : all.PromotionsList)
			if (p.PromotionId == deal)
				return p.PromotionCode;
		// Reached only when no listed promotion carries the deal's id.
		throw new AssertionError("the business does not list its deal");
	}

	/** The deal's details as a new user at the given point opens them from the deals list. */
	private Activity dealDetails(LatLng userAt) {
		// Each call creates a new user at userAt, so check-in state does not carry over between
		// calls; the row is picked by its DealInfo tag, not its position.
		return UserJobs.openRow(UserJobs.newUserAt(userAt), tag -> ((DealInfo) tag).DealId == deal);
	}

	/** Sends the code from the check-in screen; returns the screen the app opens next, or null. */
	private static Activity sendCode(Activity checkIn, String code) {
		Screens.type(checkIn, R.id.editCheckInCode, code);
		Screens.action(checkIn);
		// A null intent means no screen was started, as when the code is refused with a dialog.
		Intent next = Screens.awaitStartOrDialog(checkIn);
		return next == null ? null : Screens.open(next);
	}

	private static String posted(Activity activity, String provider) throws Exception {
		// Reads what the share step wrote to socialauth/<provider>.txt under the activity's files
		// directory, decoded as UTF-8.
		return new String(Files.readAllBytes(new File(activity.getFilesDir(), "socialauth/" + provider + ".txt").toPath()),
				StandardCharsets.UTF_8);
	}

	@Test
	public void checksInWithTodaysCodeThenSharesToTwitterAndFacebook() throws Exception {
		// The user stands exactly at the business, so the code entry controls are shown.
		Activity checkIn = Screens.click(dealDetails(place), R.id.btnCheckIn);
		assertEquals(View.VISIBLE, checkIn.findViewById(R.id.llCheckinControls).getVisibility());
		Activity share = sendCode(checkIn, todaysCode());
		assertEquals(BusinessCheckInShareActivity.class, share.getClass());
		// On success the check-in screen finishes itself, and the business side then counts one
		// check-in, returned as the string "1".
		assertTrue(checkIn.isFinishing());
		assertEquals("1", Fixtures.call(new PromotionGetDetailsRequestDA(business, deal), new PromotionGetDetailsResponseDA())
				.PromotionDetails.CheckIns);

		Screens.type(share, R.id.editFeedbackMessage, "Best muffin in town");
		share.findViewById(R.id.twitter_btn).performClick();
		// The post is answered asynchronously, so the test first waits for any toast and then
		// checks its text.
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Message posted on twitter", ShadowToast.getTextOfLatestToast());
		// The posted text starts with the promotion's title, then the typed feedback, each
		// followed by a newline.
		assertTrue(posted(share, "twitter").startsWith("Morning Deal\nBest muffin in town\n"));

		// Facebook sharing opens a screen that writes its post and finishes at once with
		// RESULT_OK.
		Activity facebook = Screens.click(share, R.id.facebook_btn);
		assertTrue(facebook.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(facebook).getResultCode());
		assertTrue(posted(facebook, "facebook").startsWith("Morning Deal\nBest muffin in town\n"));
	}

	@Test
	public void aWrongOrShortCodeIsRefusedWithItsMessage() {
		Activity checkIn = Screens.click(dealDetails(place), R.id.btnCheckIn);
		// Picks a four-character code sure to differ from today's: ZZZZ, or YYYY when ZZZZ happens
		// to be the code.
		String wrong = todaysCode().equals("ZZZZ") ? "YYYY" : "ZZZZ";
		assertNull(sendCode(checkIn, wrong));
		assertTrue(Screens.dialog().contains("Wrong check-in code"));
		// A two-character code is refused for its length, with the message text exactly as the app
		// shows it.
		assertNull(sendCode(checkIn, "12"));
		assertEquals("Expecting 4 ditigit code", Screens.dialog());
		// Neither refusal closes the check-in screen.
		assertFalse(checkIn.isFinishing());
	}

	/** Within 600 feet of the business the code can be entered; farther off the error panel shows instead. */
	@Test
	public void checkInNeedsTheUserNearTheBusiness() {
		// 0.0015 degrees of latitude is about 546 feet (0.0015 × about 364,000 feet per degree),
		// inside the 600-foot limit; 0.0018 below is about 655 feet, outside it.
		Activity details = dealDetails(new LatLng(place.latitude + 0.0015, place.longitude));
		Activity near = Screens.click(details, R.id.btnCheckIn);
		assertEquals(View.VISIBLE, near.findViewById(R.id.llCheckinControls).getVisibility());
		assertEquals(View.INVISIBLE, near.findViewById(R.id.llCheckinErrorMessage).getVisibility());

		// The location changes on the same details screen, so distance is the only difference
		// between the two check-in attempts.
		UserEnv.setUserLocation(details, new LatLng(place.latitude + 0.0018, place.longitude));
		Activity far = Screens.click(details, R.id.btnCheckIn);
		assertEquals(View.INVISIBLE, far.findViewById(R.id.llCheckinControls).getVisibility());
		assertEquals(View.VISIBLE, far.findViewById(R.id.llCheckinErrorMessage).getVisibility());
		// The location text ends with the business name.
		assertTrue(Screens.text(far, R.id.tvLocationInfo).endsWith(" Checkin Cafe"));
	}

	/** After a check-in the deal cannot be checked in again for 24 hours. */
	@Test
	public void checkInIsOfferedOncePerDay() {
		Activity details = dealDetails(place);
		// A fresh user sees check-in enabled; after one accepted code, the deal reopened from the
		// deals toolbar shows it disabled.
		assertTrue(details.findViewById(R.id.btnCheckIn).isEnabled());
		sendCode(Screens.click(details, R.id.btnCheckIn), todaysCode());
		Activity again = UserJobs.openRow(Screens.click(details, R.id.btnToolDeals), tag -> ((DealInfo) tag).DealId == deal);
		assertFalse(again.findViewById(R.id.btnCheckIn).isEnabled());
	}
}
