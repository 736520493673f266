/*
 * Builds test data on the server by sending the app's own request and response classes through
 * DataConnection and waiting for each reply. Each request goes through call. registerUser and
 * registerBusiness start the test server first, while login and activePromotion take an account or
 * business token made earlier. newLogin and newPlace share one counter, so names and places keep
 * changing across calls, and each step asserts success so the test fails at the first step that
 * reports none.
 */
package com.quavatia;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.google.android.gms.maps.model.LatLng;
import com.quavatia.common.Utility;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.LoginRequestDA;
import com.quavatia.da.LoginResponseDA;
import com.quavatia.da.RequestDA;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.business.BusinessRegistrationStep1RequestDA;
import com.quavatia.da.business.BusinessRegistrationStep1ResponseDA;
import com.quavatia.da.business.BusinessRegistrationStep2RequestDA;
import com.quavatia.da.business.BusinessRegistrationStep2ResponseDA;
import com.quavatia.da.business.PromotionCategoriesAddRequestDA;
import com.quavatia.da.business.PromotionCategoriesAddResponseDA;
import com.quavatia.da.business.PromotionStartNewRequestDA;
import com.quavatia.da.business.PromotionStartNewResponseDA;
import com.quavatia.da.business.PromotionSubmitRequestDA;
import com.quavatia.da.business.PromotionSubmitResponseDA;
import com.quavatia.da.business.PromotionUpdateBaseCostTimingRequestDA;
import com.quavatia.da.business.PromotionUpdateBaseCostTimingResponseDA;
import com.quavatia.da.business.PromotionUpdateBudgetRequestDA;
import com.quavatia.da.business.PromotionUpdateBudgetResponseDA;
import com.quavatia.da.business.PromotionUpdateProximityRadiusRequestDA;
import com.quavatia.da.business.PromotionUpdateProximityRadiusResponseDA;
import com.quavatia.da.user.IndividualUserRegistrationRequestDA;
import com.quavatia.da.user.IndividualUserRegistrationResponseDA;
import com.quavatia.dataelements.BusinessRegistration;
import com.quavatia.stubserver.Billing;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Data made through the app's own request classes, as its screens send them: accounts, a placed
 * business with a card, and a running promotion. Each call makes new names, and each business a place
 * of its own far from the others, so tests sharing the server don't see each other's data.
 */
public final class Fixtures {
	public static final String PASSWORD = "secret123";
	/**
	 * Shared by newLogin and newPlace and guarded by their synchronized methods.
	 */
	private static int counter = 0;

	private Fixtures() {
	}

	public static synchronized String newLogin(String prefix) {
		// The nanoTime part varies between runs and the counter between calls in one run; prefix
		// shop gives shop followed by both numbers, such as shop427150.
		return prefix + (System.nanoTime() % 100000) + (counter++);
	}

	/** A point of its own, hundreds of miles from every other one handed out. */
	public static synchronized LatLng newPlace() {
		int n = counter++;
		// Latitude steps by 4 degrees over 25 rows, from -50 to 46, and then longitude moves on by
		// 6 degrees; n = 0 gives (-50, -170) and n = 26 gives (-46, -164).
		return new LatLng(-50 + (n % 25) * 4.0, -170 + (n / 25) * 6.0);
	}

	/** Sends one request through DataConnection and waits for its reply. */
	public static <T extends ResponseDA> T call(RequestDA request, T response) {
		// An array so that the anonymous callback can set the flag the waiting code reads.
		final boolean[] done = new boolean[1];
		DataConnection connection = new DataConnection(new DataConnection.AfterUpdateFinishedCallBack() {
			@Override
			public void doAfterUpdate(ResponseDA aResponse, boolean aResult) {
				done[0] = true;
			}
		}, RuntimeEnvironment.getApplication(), request, response);
		// processRequest has to accept the request, or the test fails before any waiting.
		assertTrue(connection.processRequest());
		TestServer.waitFor(() -> done[0]);
		// The same response object that was passed in, returned so callers can read what the reply
		// put in it.
		return response;
	}

	public static BitmapDrawable picture(int color) {
		// An 8 by 8 picture of one colour, for the requests that send an image.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
	}

	public static String registerUser(String login) {
		TestServer.start();
		IndividualUserRegistrationResponseDA response = call(new IndividualUserRegistrationRequestDA(picture(Color.BLUE),
				login, PASSWORD, login + "@mail.example", "10001", "5550100", ""), new IndividualUserRegistrationResponseDA());
		assertTrue(response.Message, response.Success);
		// The registration's token, used for requests made as this user.
		return response.Token;
	}

	public static String login(String login) {
		LoginResponseDA response = call(new LoginRequestDA(login, PASSWORD), new LoginResponseDA());
		assertTrue(response.Message, response.Success);
		return response.Token;
	}

	/** A business registered in both steps, placed at the given point, with a card on file. */
	public static String registerBusiness(String login, String name, LatLng place) {
		TestServer.start();
		BusinessRegistration registration = new BusinessRegistration();
		registration.UserName = login;
		registration.UserPassword = PASSWORD;
		registration.Email = login + "@mail.example";
		registration.BusinessName = name;
		registration.BusinessPhone = "5550199";
		registration.Web = "";
		registration.StreetAddress = "1 Main St";
		registration.City = "Springfield";
		registration.State = "NY";
		registration.Zip = "00000";
		BusinessRegistrationStep1ResponseDA step1 = call(new BusinessRegistrationStep1RequestDA(registration),
				new BusinessRegistrationStep1ResponseDA());
		// Step 1 counts as done when it returns a token, and step 2 is sent with that token.
		assertTrue(step1.Message, step1.Token != null && !step1.Token.isEmpty());

		registration.Description = name + " serves the neighbourhood";
		registration.MonClosed = false;
		registration.MonFrom = "09:00 AM";
		registration.MonTo = "05:00 PM";
		// Category 2 is also the category that activePromotion adds to the promotion.
		registration.Categories = "2";
		registration.Latitude = place.latitude;
		registration.Longitude = place.longitude;
		registration.CreditCardNo = "4111111111111111";
		registration.CreditCardName = name;
		Calendar expiry = Calendar.getInstance();
		expiry.add(Calendar.YEAR, 2);
		// The card expiry, two years ahead, is sent as the server's UTC text.
		registration.CreditCardExpDate = Utility.GetUTCdatetimeAsString(expiry.getTime());
		registration.CreditCardPin = "123";
		BusinessRegistrationStep2ResponseDA step2 = call(new BusinessRegistrationStep2RequestDA(step1.Token, registration,
				picture(Color.GREEN)), new BusinessRegistrationStep2ResponseDA());
		assertTrue(step2.Message, step2.Success);
		// Step 1's token serves as the business's token for later calls such as activePromotion.
		return step1.Token;
	}

	/**
	 * A promotion built step by step as the new-promotion wizard sends it (category 2, 25 miles, now,
	 * $100), submitted while the billing stand-in is set to pay; returns its id.
	 */
	public static long activePromotion(String businessToken, String name, String text) {
		PromotionStartNewResponseDA added = call(new PromotionStartNewRequestDA(businessToken), new PromotionStartNewResponseDA());
		assertTrue(added.Message, added.Success);
		long id = added.PromotionId;
		assertTrue(call(new PromotionCategoriesAddRequestDA(businessToken, id, Arrays.asList(2L)),
				new PromotionCategoriesAddResponseDA()).Success);
		assertTrue(call(new PromotionUpdateProximityRadiusRequestDA(businessToken, id, 1, 0, false, false, false, false),
				new PromotionUpdateProximityRadiusResponseDA()).Success);
		// The dates use the same MM/dd/yyyy hh:mm aaa pattern that
		// Utility.StringAMPNDateToUtcStringDate parses.
		String now = new java.text.SimpleDateFormat("MM/dd/yyyy hh:mm aaa").format(new Date());
		assertTrue(call(new PromotionUpdateBaseCostTimingRequestDA(businessToken, id, 2, now, now, now, now, now),
				new PromotionUpdateBaseCostTimingResponseDA()).Success);
		assertTrue(call(new PromotionUpdateBudgetRequestDA(businessToken, id, 100f, name, text, picture(Color.RED)),
				new PromotionUpdateBudgetResponseDA()).Success);
		// For the submit, billing answers every charge with a paid receipt named TEST- followed by
		// the amount in cents.
		TestServer.start().setBilling((card, cents, what) -> Billing.Receipt.paid("TEST-" + cents));
		try {
			PromotionSubmitResponseDA submitted = call(new PromotionSubmitRequestDA(businessToken, id), new PromotionSubmitResponseDA());
			assertTrue(submitted.Message, submitted.Success);
		} finally {
			// The finally clears the billing setting even when the submit assertion fails, so
			// later tests on the shared server don't get it.
			TestServer.start().setBilling(null);
		}
		return id;
	}
}
