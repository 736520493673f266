package com.quavatia.ui.business;

import static com.quavatia.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;
import com.quavatia.da.business.PromotionCategoriesAddRequestDA;
import com.quavatia.da.business.PromotionGetAllRequestDA;
import com.quavatia.da.business.PromotionGetAllResponseDA;
import com.quavatia.da.business.PromotionCategoriesAddResponseDA;
import com.quavatia.da.business.PromotionGetDetailsRequestDA;
import com.quavatia.da.business.PromotionGetDetailsResponseDA;
import com.quavatia.da.business.PromotionStartNewRequestDA;
import com.quavatia.da.business.PromotionStartNewResponseDA;
import com.quavatia.da.business.PromotionStopRequestDA;
import com.quavatia.da.business.PromotionStopResponseDA;
import com.quavatia.da.business.PromotionUpdateBaseCostTimingRequestDA;
import com.quavatia.da.business.PromotionUpdateBaseCostTimingResponseDA;
import com.quavatia.da.business.PromotionUpdateBudgetRequestDA;
import com.quavatia.da.business.PromotionUpdateBudgetResponseDA;
import com.quavatia.da.business.PromotionUpdateProximityRadiusRequestDA;
import com.quavatia.da.business.PromotionUpdateProximityRadiusResponseDA;
import com.quavatia.dataelements.PromotionDetails;
import com.quavatia.dataelements.PromotionInfo;
import com.quavatia.ui.Screens;

import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/** A business on its promotion screens: log in, open a promotion, step through the wizard, pick; its promotions as made and held. */
final class PromotionScreens {
	private PromotionScreens() {
	}

	/** A new business, placed and with a card on file; returns its token. */
	static String newBusiness(String login) {
		return Fixtures.registerBusiness(login, "Corner Cafe", Fixtures.newPlace());
	}

	/** Logs in from the start screen and opens the promotions list it lands on, loaded. */
	static PromotionsListActivity logIn(String login) {
		TestServer.hostPingService();
		PromotionsListActivity list = Screens.logIn(login, Fixtures.PASSWORD, PromotionsListActivity.class);
		waitForReply(list);
		return list;
	}

	/** The details screen of a promotion, opened by tapping its row in the list. */
	static PromotionDetailsActivity details(PromotionsListActivity list, String text) {
		rowWithText(list.findViewById(R.id.listView), text).performClick();
		PromotionDetailsActivity details = open(shadowOf(list).getNextStartedActivity(), PromotionDetailsActivity.class);
		waitForReply(details);
		return details;
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * The text the screen's message box last showed. (The box hides itself a few seconds after an
	 * error, on a timer that an earlier error may also have started.)
	 */
	static String message(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return text(activity.findViewById(R.id.messageBoxFragment), R.id.tvMessageBoxText);
	}

	/** The new-promotion wizard, opened with the list's Add and loaded. */
	static AddPromotionActivity openWizard(PromotionsListActivity list) {
		return loaded(tap(list, R.id.btnContextAction, AddPromotionActivity.class));
	}

	/** Waits until the wizard shows its first step with the categories listed. */
	static AddPromotionActivity loaded(AddPromotionActivity wizard) {
		ListView categories = wizard.findViewById(R.id.lvCategories);
		TestServer.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0
				&& wizard.findViewById(R.id.progress_view_layout).getVisibility() == View.GONE);
		return wizard;
	}

	/** Next (or Submit): waits for the step's reply and for what the next step loads. */
	static void next(Activity wizard) {
		action(wizard);
		waitForReply(wizard);
		waitForReply(wizard);
	}

	/** Opens a category level by its title and ticks a leaf in it. */
	static void chooseCategory(Activity wizard, String level, String leaf) {
		ListView categories = wizard.findViewById(R.id.lvCategories);
		rowWithText(categories, level).findViewById(R.id.tvTitle).performClick();
		TestServer.waitFor(() -> true);
		rowWithText(categories, leaf).findViewById(R.id.cbTitle).performClick();
	}

	/** Taps a date button and sets the picker's date, days from today. */
	static void pickDate(Activity activity, int buttonId, int days) {
		activity.findViewById(buttonId).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The field error a text view shows, or null. */
	static String error(Activity activity, int id) {
		CharSequence error = ((TextView) activity.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	/** Answers the picture picker the screen started with a real PNG file. */
	static void pickPicture(Activity activity) {
		Intent chooser = answerPicker(activity, Uri.fromFile(pngFile(8, 8, Color.YELLOW)));
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
	}

	/**
	 * A promotion saved step by step as the wizard sends it (category 2, 10 miles, scheduled for
	 * tomorrow), not submitted.
	 */
	static long pendingPromotion(String token, String name, String text, float budget) {
		PromotionStartNewResponseDA added = Fixtures.call(new PromotionStartNewRequestDA(token), new PromotionStartNewResponseDA());
		assertTrue(added.Message, added.Success);
		long id = added.PromotionId;
		assertTrue(Fixtures.call(new PromotionCategoriesAddRequestDA(token, id, Arrays.asList(2L)),
				new PromotionCategoriesAddResponseDA()).Success);
		assertTrue(Fixtures.call(new PromotionUpdateProximityRadiusRequestDA(token, id, 2, 0, false, false, false, false),
				new PromotionUpdateProximityRadiusResponseDA()).Success);
		String tomorrow = new SimpleDateFormat("MM/dd/yyyy hh:mm aaa").format(new Date(System.currentTimeMillis() + 86400000L));
		assertTrue(Fixtures.call(new PromotionUpdateBaseCostTimingRequestDA(token, id, 3, tomorrow, tomorrow, tomorrow, tomorrow, tomorrow),
				new PromotionUpdateBaseCostTimingResponseDA()).Success);
		assertTrue(Fixtures.call(new PromotionUpdateBudgetRequestDA(token, id, budget, name, text, Fixtures.picture(Color.RED)),
				new PromotionUpdateBudgetResponseDA()).Success);
		return id;
	}

	/** A promotion that ran and was stopped. */
	static long finishedPromotion(String token, String name, String text) {
		long id = Fixtures.activePromotion(token, name, text);
		assertTrue(Fixtures.call(new PromotionStopRequestDA(token, id), new PromotionStopResponseDA()).Success);
		return id;
	}

	/** The business's promotion with the text, as the server lists it, or null. */
	static PromotionInfo listed(String token, String text) {
		PromotionGetAllResponseDA response = Fixtures.call(new PromotionGetAllRequestDA(token), new PromotionGetAllResponseDA());
		assertTrue(response.Message, response.Success);
		for (PromotionInfo p : response.PromotionsList)
			if (text.equals(p.PromoText == null ? "" : p.PromoText))
				return p;
		return null;
	}

	/** What the server holds for the promotion, read through the app's own request. */
	static PromotionDetails held(String token, long id) {
		PromotionGetDetailsResponseDA response = Fixtures.call(new PromotionGetDetailsRequestDA(token, id), new PromotionGetDetailsResponseDA());
		return response.Success ? response.PromotionDetails : null;
	}
}
