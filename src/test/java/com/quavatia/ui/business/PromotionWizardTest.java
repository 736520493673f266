/*
 * Drives the new-promotion wizard of a newly registered business through categories, radius,
 * timing and budget to the review and submit, against the test server started before each test.
 * Each test moves forward with next and then checks one of three things: the fragment now showing,
 * the message or field error that kept the wizard on its step, or the draft the server already
 * holds, read back through listed and held. Until the budget step types a promotion text, the
 * draft is looked up by an empty text. The submit test also replaces the server's billing to show
 * a declined charge and then a paid one.
 */
package com.quavatia.ui.business;

import static com.quavatia.ui.Screens.*;
import static com.quavatia.ui.business.PromotionScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;

import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;
import com.quavatia.dataelements.PromotionDetails;
import com.quavatia.dataelements.PromotionInfo;
import com.quavatia.stubserver.Billing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The new-promotion wizard: categories, radius, timing, budget with picture, review, submit. */
@RunWith(RobolectricTestRunner.class)
public class PromotionWizardTest {

	@Before
	public void startServer() {
		TestServer.start();
	}

	/**
	 * True when the fragment with this id is visible; the result of findFragmentById is used
	 * without a null check, so the id must name a fragment of this activity.
	 */
	private static boolean showing(AddPromotionActivity wizard, int fragmentId) {
		return wizard.getFragmentManager().findFragmentById(fragmentId).isVisible();
	}

	/** The wizard of a new business, past the categories step. */
	private static AddPromotionActivity atRadius(String business) {
		// Logs in, opens the wizard and passes the categories step with one subcategory, so every
		// caller starts on the radius step with the same category choice.
		AddPromotionActivity wizard = openWizard(logIn(business));
		chooseCategory(wizard, "Food & Drink", "Cafes & Coffee");
		next(wizard);
		assertTrue(showing(wizard, R.id.busPromRadiusFragment));
		return wizard;
	}

	/**
	 * Walks every step with the default radius and timing, then submits twice: the first submit is
	 * declined by billing and leaves the promotion pending, and the second, with billing answering
	 * paid, activates it and opens the list with its code.
	 */
	@Test
	public void newPromotionIsDeclinedWhileUnpaidAndActiveWithACodeOncePaid() {
		String business = Fixtures.newLogin("biz");
		String token = newBusiness(business);
		AddPromotionActivity wizard = atRadius(business);
		next(wizard);
		assertTrue(showing(wizard, R.id.busPromTimingFragment));
		next(wizard);
		// The budget step refuses to go on without a picture, so one is picked before the fields
		// are filled.
		wizard.findViewById(R.id.imgUploadPicture).performClick();
		pickPicture(wizard);
		type(wizard, R.id.txtCampBudget, "100");
		type(wizard, R.id.txtCampName, "Coffee hour");
		type(wizard, R.id.txtPromotionText, "Two for one");
		next(wizard);

		assertTrue(showing(wizard, R.id.busPromReviewFragment));
		assertEquals("$15.00/flat and $0.23/push", text(wizard, R.id.txtPromCost));
		assertEquals("Food & Drink/Cafes & Coffee\n", text(wizard, R.id.contPromotionCategories));
		assertEquals("25 Miles", text(wizard, R.id.contPromotionRadius));
		// ($100 - $15 flat) / $0.23 a push is 369.56, shown as 369, so max pushes round down.
		assertEquals("369", text(wizard, R.id.txtPromMaxPushes));

		// The wizard stays open after a declined payment, and the server keeps the promotion
		// pending so the same submit can be tried again.
		next(wizard);
		assertTrue(message(wizard), message(wizard).contains("Payment declined"));
		assertEquals(PromotionInfo.PromotionStatus.kPending, listed(token, "Two for one").Status);

		// start() gives back the server, whose billing is set to pay every charge; the finally
		// sets it back to null even if next throws.
		TestServer.start().setBilling((card, cents, what) -> Billing.Receipt.paid("X"));
		try {
			next(wizard);
		} finally {
			TestServer.start().setBilling(null);
		}
		assertEquals("Campaign created successfully", ShadowToast.getTextOfLatestToast());
		PromotionInfo held = listed(token, "Two for one");
		assertEquals(PromotionInfo.PromotionStatus.kActive, held.Status);
		// On success the wizard starts the promotions list; the started intent is opened as that
		// activity, and the test waits for its reply before reading the row.
		PromotionsListActivity list = open(shadowOf(wizard).getNextStartedActivity(), PromotionsListActivity.class);
		waitForReply(list);
		assertEquals(held.PromotionCode, text(rowWithText(list.findViewById(R.id.listView), "Two for one"), R.id.today_promotion_code));
	}

	/**
	 * Every refusal must leave the wizard on the same step until the input is right.
	 */
	@Test
	public void eachStepRefusesWhatIsMissingOrOutOfRange() {
		String business = Fixtures.newLogin("biz");
		String token = newBusiness(business);
		AddPromotionActivity wizard = openWizard(logIn(business));
		next(wizard);
		assertEquals("At least one category should be selected", message(wizard));
		chooseCategory(wizard, "Food & Drink", "Cafes & Coffee");
		next(wizard);

		wizard.findViewById(R.id.rdCustomRange).performClick();
		assertTrue(text(wizard, R.id.rdCustomRange), text(wizard, R.id.rdCustomRange).contains("(26-200 Miles)"));
		// 25 and 201 lie just outside the 26-200 range named on the button, and an empty field has
		// no value; each must put an error on the field.
		for (String outside : new String[] {"25", "201", ""}) {
			type(wizard, R.id.txtEditCustomRange, outside);
			next(wizard);
			assertTrue(outside, error(wizard, R.id.txtEditCustomRange) != null);
			assertTrue(showing(wizard, R.id.busPromRadiusFragment));
		}
		// 200, the top of the range, is accepted, and the server already holds the custom range
		// before the later steps run.
		type(wizard, R.id.txtEditCustomRange, "200");
		next(wizard);
		assertTrue(showing(wizard, R.id.busPromTimingFragment));
		PromotionDetails held = held(token, listed(token, "").PromotionId);
		assertEquals(12, held.ProximityRadiusId);
		assertEquals(200, held.CustomRange);
		next(wizard);

		// With no picture, the budget step shows the mandatory-image dialog before it checks any
		// field.
		next(wizard);
		assertEquals(wizard.getString(R.string.dialog_msg_mandatory_bussines_image), dialog());
		wizard.findViewById(R.id.imgUploadPicture).performClick();
		pickPicture(wizard);
		// A lone dot is not an amount and gets "Invalid amount" rather than the required-field
		// error.
		type(wizard, R.id.txtCampBudget, ".");
		next(wizard);
		assertEquals("Invalid amount", error(wizard, R.id.txtCampBudget));
		type(wizard, R.id.txtCampBudget, "");
		// The required fields are flagged in this order; each pass fills the one just flagged, so
		// the next press flags the following one, and after all three the review shows.
		int[] fields = {R.id.txtCampBudget, R.id.txtCampName, R.id.txtPromotionText};
		for (int field : fields) {
			next(wizard);
			assertEquals(wizard.getString(R.string.error_field_required), error(wizard, field));
			type(wizard, field, field == R.id.txtCampBudget ? "80" : "Coffee");
		}
		next(wizard);
		assertTrue(showing(wizard, R.id.busPromReviewFragment));
	}

	/**
	 * Picked dates are day offsets from today. A date range that ends before it starts, starts in
	 * the past or spans more than seven days is refused, and a range from today to three days
	 * ahead is saved.
	 */
	@Test
	public void timingRefusesPastAndOverlongRangesAndSavesADateRange() {
		String business = Fixtures.newLogin("biz");
		String token = newBusiness(business);
		AddPromotionActivity wizard = atRadius(business);
		next(wizard);

		// An instant schedule dated yesterday.
		wizard.findViewById(R.id.rdPromInstantSch).performClick();
		pickDate(wizard, R.id.btnDate, -1);
		next(wizard);
		assertEquals("The date you choose should be later then now", message(wizard));

		wizard.findViewById(R.id.rdPromDateRange).performClick();
		pickDate(wizard, R.id.btnStartDate, 2);
		pickDate(wizard, R.id.btnEndDate, 1);
		next(wizard);
		assertEquals("Campaign End date should be after Start date", message(wizard));
		pickDate(wizard, R.id.btnStartDate, -1);
		next(wizard);
		assertEquals("The date you choose should be later then now", message(wizard));
		// From 0 to 8 is eight days, one past the seven-day limit.
		pickDate(wizard, R.id.btnStartDate, 0);
		pickDate(wizard, R.id.btnEndDate, 8);
		next(wizard);
		assertEquals("The 7-days interval should not be exceeded", message(wizard));
		assertTrue(showing(wizard, R.id.busPromTimingFragment));

		// Three days is within the limit, so the wizard moves on to the budget step and the draft
		// holds the range.
		pickDate(wizard, R.id.btnEndDate, 3);
		next(wizard);
		assertTrue(showing(wizard, R.id.busPromBudgetFragment));
		PromotionDetails held = held(token, listed(token, "").PromotionId);
		assertEquals(5, held.BaseCostTimingId);
		// The saved times are compared only by their MM-dd-yyyy prefix, against today and today
		// plus three on the local clock.
		SimpleDateFormat day = new SimpleDateFormat("MM-dd-yyyy");
		Calendar end = Calendar.getInstance();
		assertTrue(held.BaseCostTimingStarts, held.BaseCostTimingStarts.startsWith(day.format(end.getTime())));
		end.add(Calendar.DATE, 3);
		assertTrue(held.BaseCostTimingEnds, held.BaseCostTimingEnds.startsWith(day.format(end.getTime())));
	}

	/**
	 * Each radius choice updates the cost line at once, the outside-of-city option adds to it and
	 * unchecking takes the addition off, and the review's max pushes follow from the budget and
	 * the total cost.
	 */
	@Test
	public void costLineFollowsEachChoiceAndTheReviewCountsMaxPushes() {
		String business = Fixtures.newLogin("biz");
		String token = newBusiness(business);
		AddPromotionActivity wizard = atRadius(business);
		assertEquals("$13.00/flat and $0.18/push", text(wizard, R.id.txtPromCost));

		// Feet with the third spinner entry brings the line down to $7.50 flat and $0.13 a push.
		wizard.findViewById(R.id.rdFeet).performClick();
		((Spinner) wizard.findViewById(R.id.spRadiusFeet)).setSelection(2);
		TestServer.waitFor(() -> true);
		assertEquals("$7.50/flat and $0.13/push", text(wizard, R.id.txtPromCost));
		// Outside-of-city with its second entry adds $1.50 flat and $0.02 a push; unchecking
		// restores $7.50 and $0.13 with no wait.
		wizard.findViewById(R.id.chbRegOutsideOf).performClick();
		((Spinner) wizard.findViewById(R.id.spPromRegOutside)).setSelection(1);
		TestServer.waitFor(() -> true);
		assertEquals("$9.00/flat and $0.15/push", text(wizard, R.id.txtPromCost));
		wizard.findViewById(R.id.chbRegOutsideOf).performClick();
		assertEquals("$7.50/flat and $0.13/push", text(wizard, R.id.txtPromCost));
		// Checked again before moving on, so the saved draft has RegisteredOutsideOfCity set.
		wizard.findViewById(R.id.chbRegOutsideOf).performClick();
		next(wizard);
		PromotionDetails held = held(token, listed(token, "").PromotionId);
		assertEquals(9, held.ProximityRadiusId);
		assertTrue(held.RegisteredOutsideOfCity);

		// On the timing step, the line includes the timing cost as well.
		assertEquals("$11.00/flat and $0.20/push", text(wizard, R.id.txtPromCost));
		next(wizard);
		wizard.findViewById(R.id.imgUploadPicture).performClick();
		pickPicture(wizard);
		type(wizard, R.id.txtCampBudget, "50.10");
		type(wizard, R.id.txtCampName, "Coffee hour");
		type(wizard, R.id.txtPromotionText, "Two for one");
		next(wizard);
		assertEquals("3000 Feet(Outside City)", text(wizard, R.id.contPromotionRadius));
		assertEquals("$4.00/flat and $0.05/push", text(wizard, R.id.txtProximityRadius));
		// ($50.10 - $11 flat) / $0.20 a push
		assertEquals("195", text(wizard, R.id.txtPromMaxPushes));
		// No dialog is left open once the review shows.
		assertNull(dialog());
	}
}
