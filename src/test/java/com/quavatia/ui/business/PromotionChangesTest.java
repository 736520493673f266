/*
 * Exercises the actions offered on a promotion's details screen against the test server. Each test
 * registers a new business and builds the promotion it needs (pending, active or finished)
 * directly through server requests. It then logs in, opens that promotion from the list and taps
 * one button. Checks cover both what the screens show and what the server holds afterwards, read
 * back through held or the promotion list request.
 */
package com.quavatia.ui.business;

import static com.quavatia.ui.Screens.*;
import static com.quavatia.ui.business.PromotionScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;
import com.quavatia.da.business.PromotionGetAllRequestDA;
import com.quavatia.da.business.PromotionGetAllResponseDA;
import com.quavatia.da.business.PromotionUpdateProximityRadiusRequestDA;
import com.quavatia.da.business.PromotionUpdateProximityRadiusResponseDA;
import com.quavatia.dataelements.PromotionDetails;
import com.quavatia.dataelements.PromotionInfo;
import com.quavatia.stubserver.Billing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** What the details screen leads to: edit, renew, stop, delete, add budget and add time. */
@RunWith(RobolectricTestRunner.class)
public class PromotionChangesTest {

	@Before
	public void startServer() {
		TestServer.start();
	}

	/**
	 * Works only for ids whose view is a RadioButton, because any other view makes the cast throw.
	 */
	private static boolean checked(AddPromotionActivity wizard, int id) {
		return ((RadioButton) wizard.findViewById(id)).isChecked();
	}

	/**
	 * Adds 86,400,000 ms, one day, to now and formats it as MM/dd/yy with a two-digit year, the
	 * form the wizard's date button is expected to show. pendingPromotion schedules with the same
	 * offset but a longer format.
	 */
	private static String tomorrow() {
		return new SimpleDateFormat("MM/dd/yy").format(new Date(System.currentTimeMillis() + 86400000L));
	}

	@Test
	public void editingAPendingPromotionBringsItsStepsBackFilledAndSavesTheChange() {
		String business = Fixtures.newLogin("biz");
		String token = newBusiness(business);
		long id = pendingPromotion(token, "Brunch", "Pending brunch", 50.1f);
		// Repeats the radius update that pendingPromotion sends, but with the last flag true. The
		// later checks expect this as the outside-of-city box ticked and as
		// RegisteredOutsideOfCity held on the server.
		assertTrue(Fixtures.call(new PromotionUpdateProximityRadiusRequestDA(token, id, 2, 0, false, false, false, true),
				new PromotionUpdateProximityRadiusResponseDA()).Success);
		AddPromotionActivity wizard = tap(details(logIn(business), "Pending brunch"), R.id.btnPromotionEdit, AddPromotionActivity.class);
		loaded(wizard);
		assertEquals("Edit Promotion", text(wizard, R.id.Title));
		assertEquals("$15.50/flat and $0.22/push", text(wizard, R.id.txtPromCost));

		// Each next sends the current step and waits twice, for its reply and for the next step's
		// loading, before the following assertions read that step.
		next(wizard);
		assertTrue(checked(wizard, R.id.rd10miles));
		assertTrue(((CheckBox) wizard.findViewById(R.id.chbRegOutsideOf)).isChecked());
		assertEquals(1, ((Spinner) wizard.findViewById(R.id.spPromRegOutside)).getSelectedItemPosition());
		next(wizard);
		assertTrue(checked(wizard, R.id.rdPromInstantSch));
		assertEquals(tomorrow(), text(wizard, R.id.btnDate));
		next(wizard);
		// The 50.1f budget from pendingPromotion is expected back with two decimals, as 50.10.
		assertEquals("50.10", text(wizard, R.id.txtCampBudget));
		assertEquals("Pending brunch", text(wizard, R.id.txtPromotionText));
		// Only the name changes, so the remaining steps and the submit must keep what the server
		// already held.
		type(wizard, R.id.txtCampName, "Brunch deluxe");
		next(wizard);
		assertEquals("Brunch deluxe", text(wizard, R.id.txtPromName));
		assertEquals("10 Miles(Outside City)", text(wizard, R.id.contPromotionRadius));

		// The last next submitted the wizard. The server copy should carry the new name, stay
		// pending and keep the radius, outside-city flag and timing id set up earlier.
		PromotionDetails held = held(token, id);
		assertEquals("Brunch deluxe", held.Name);
		assertEquals(PromotionDetails.PromotionStatuses.kPending, held.PromotionStatus);
		assertEquals(2, held.ProximityRadiusId);
		assertTrue(held.RegisteredOutsideOfCity);
		assertEquals(3, held.BaseCostTimingId);
	}

	@Test
	public void renewingAFinishedPromotionStartsANewOneFromItsSteps() {
		String business = Fixtures.newLogin("biz");
		String token = newBusiness(business);
		long old = finishedPromotion(token, "Tea time", "Finished tea");
		// Renew prefills the wizard from the finished promotion, and submitting it must create a
		// second promotion rather than reopen the old one.
		AddPromotionActivity wizard = tap(details(logIn(business), "Finished tea"), R.id.btnPromotionRenew, AddPromotionActivity.class);
		loaded(wizard);
		assertEquals("Renew Promotion", text(wizard, R.id.Title));
		next(wizard);
		assertTrue(checked(wizard, R.id.rd25miles));
		next(wizard);
		assertTrue(checked(wizard, R.id.rdPromInstantNow));
		next(wizard);
		assertEquals("100.00", text(wizard, R.id.txtCampBudget));
		assertEquals("Tea time", text(wizard, R.id.txtCampName));
		next(wizard);
		assertEquals("369", text(wizard, R.id.txtPromMaxPushes));

		// The renewed promotion is the one with the same text but a different id. If none matches,
		// renewed stays null and the next line throws.
		PromotionInfo renewed = null;
		for (PromotionInfo p : Fixtures.call(new PromotionGetAllRequestDA(token), new PromotionGetAllResponseDA()).PromotionsList)
			if (p.PromotionId != old && "Finished tea".equals(p.PromoText))
				renewed = p;
		assertEquals(PromotionInfo.PromotionStatus.kPending, renewed.Status);
		// The original stays finished, so renewing leaves it untouched.
		assertEquals(PromotionDetails.PromotionStatuses.kFinished, held(token, old).PromotionStatus);
	}

	@Test
	public void stoppingAnActivePromotionGoesThroughItsConfirmScreen() {
		String business = Fixtures.newLogin("biz");
		String token = newBusiness(business);
		long id = Fixtures.activePromotion(token, "Coffee hour", "Active coffee");
		// Stop opens another PromotionDetailsActivity in confirm mode, and its texts are filled
		// only after the reply wait.
		PromotionDetailsActivity confirm = tap(details(logIn(business), "Active coffee"), R.id.btnPromotionStop,
				PromotionDetailsActivity.class);
		waitForReply(confirm);
		assertEquals("Stop Promotion", text(confirm, R.id.Title));
		assertEquals("Coffee hour", text(confirm, R.id.txtPromName));
		// In confirm mode the stop button itself is hidden, and the server still holds the
		// promotion as active.
		assertFalse(shown(confirm, R.id.btnPromotionStop));
		assertEquals(PromotionDetails.PromotionStatuses.kActive, held(token, id).PromotionStatus);

		// The screen's action confirms the stop, and only then does the server mark it finished.
		action(confirm);
		waitForReply(confirm);
		assertEquals("Promotion stopped", dialog());
		assertEquals(PromotionDetails.PromotionStatuses.kFinished, held(token, id).PromotionStatus);
	}

	@Test
	public void deletingAPendingPromotionGoesThroughItsConfirmScreen() {
		String business = Fixtures.newLogin("biz");
		String token = newBusiness(business);
		long id = pendingPromotion(token, "Brunch", "Pending brunch", 50.1f);
		PromotionsListActivity list = logIn(business);
		// Tapping a row's delete icon starts the details screen with the delete-confirm type
		// extra. Taking that intent off the queue here matters, because details reads the next
		// started activity and would otherwise open this one.
		rowWithText(list.findViewById(R.id.listView), "Pending brunch").findViewById(R.id.icon_delete_promotion).performClick();
		Intent fromList = shadowOf(list).getNextStartedActivity();
		assertEquals("PROMOTION_DETAILS_DELETE_CONFIRM", fromList.getStringExtra("PROMOTION_DETAILS_TYPE"));
		PromotionDetailsActivity confirm = tap(details(list, "Pending brunch"), R.id.btnPromotionDelete,
				PromotionDetailsActivity.class);
		waitForReply(confirm);
		assertEquals("Delete Promotion", text(confirm, R.id.Title));
		assertFalse(shown(confirm, R.id.btnPromotionDelete));
		// held returns null once the server no longer reports the id as found, so non-null here
		// means the promotion still exists.
		assertTrue(held(token, id) != null);

		action(confirm);
		waitForReply(confirm);
		assertEquals("Promotion Deleted", dialog());
		assertNull(held(token, id));
	}

	@Test
	public void addingBudgetToAnActivePromotionChargesTheCard() {
		String business = Fixtures.newLogin("biz");
		String token = newBusiness(business);
		long id = Fixtures.activePromotion(token, "Coffee hour", "Active coffee");
		PromotionModifyBudgetActivity add = tap(details(logIn(business), "Active coffee"), R.id.btnPromotionAddBudget,
				PromotionModifyBudgetActivity.class);
		assertEquals("$5.00/flat and $0.10/push", text(add, R.id.txtPromCost));
		assertTrue(text(add, R.id.txtPromRemainingBudget).endsWith("$85.00 (369 pushes)"));
		action(add);
		// An empty submit shows the required-field error, and a lone dot is then rejected as
		// Invalid amount.
		assertEquals(add.getString(R.string.error_field_required), error(add, R.id.txtEditAdditionalBudget));
		type(add, R.id.txtEditAdditionalBudget, ".");
		action(add);
		assertEquals("Invalid amount", error(add, R.id.txtEditAdditionalBudget));

		type(add, R.id.txtEditAdditionalBudget, "25");
		action(add);
		// The first real submit meets a declined payment, and the held budget stays at 100.
		waitForReply(add);
		assertTrue(dialog(), dialog().contains("Payment declined"));
		assertEquals(100f, held(token, id).Budget, 0.001);

		// Billing is swapped for one that always pays, and it is reset to null in finally even if
		// the submit or the wait throws.
		TestServer.start().setBilling((card, cents, what) -> Billing.Receipt.paid("X"));
		try {
			action(add);
			waitForReply(add);
		} finally {
			TestServer.start().setBilling(null);
		}
		// A paid charge leads to the details screen, where the 100 held plus the 25 added shows as
		// 125.00.
		PromotionDetailsActivity details = open(shadowOf(add).getNextStartedActivity(), PromotionDetailsActivity.class);
		waitForReply(details);
		assertEquals("125.00", text(details, R.id.txtPromBudget));
	}

	@Test
	public void addingTimeToAFinishedPromotionRunsItAgain() {
		String business = Fixtures.newLogin("biz");
		String token = newBusiness(business);
		long id = finishedPromotion(token, "Tea time", "Finished tea");
		PromotionModifyTimingActivity add = tap(details(logIn(business), "Finished tea"), R.id.btnPromotionAddTime,
				PromotionModifyTimingActivity.class);
		waitForReply(add);
		assertTrue(text(add, R.id.txtPromBudget).endsWith("$85.00 (369 pushes)"));
		assertEquals("$7.00/flat and $0.15/push", text(add, R.id.txtPromCost));
		// Switching to scheduled and picking a date one day ahead changes the quoted cost from the
		// instant quote checked above.
		add.findViewById(R.id.rdPromInstantSch).performClick();
		pickDate(add, R.id.btnDate, 1);
		assertEquals("$8.00/flat and $0.14/push", text(add, R.id.txtPromCost));

		action(add);
		waitForReply(add);
		// The submit and the details screen it starts come before the server copy is read, which
		// should now be active with timing id 3 and a scheduled time set.
		open(shadowOf(add).getNextStartedActivity(), PromotionDetailsActivity.class);
		PromotionDetails held = held(token, id);
		assertEquals(3, held.BaseCostTimingId);
		assertEquals(PromotionDetails.PromotionStatuses.kActive, held.PromotionStatus);
		assertNotEquals("", held.BaseCostTimingScheduledAt);
	}
}
