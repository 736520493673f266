/*
 * Checks the business billing screen that the toolbar's $ button opens, against the test server. A
 * promotion's $100 card payment and daily $15 charge must show as rows with a running balance, and
 * a tapped amount opens that transaction's details. A tapped description or date filters the list,
 * and Back or the back key restores it. rows turns the list into comparable strings and tap clicks
 * one cell in the row holding some text. The filter test then compares filtered lists with slices
 * of the full list.
 */
package com.quavatia.ui.business;

import static com.quavatia.ui.Screens.open;
import static com.quavatia.ui.Screens.rowContaining;
import static com.quavatia.ui.Screens.text;
import static com.quavatia.ui.Screens.waitForReply;
import static com.quavatia.ui.business.BusinessScreens.fromToolbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The $ screen: billing history with the balance, its filters, and a transaction's details. */
@RunWith(RobolectricTestRunner.class)
public class BillingHistoryTest {

	@Before
	public void startServer() {
		TestServer.start();
	}

	/** The rows the list shows once its reply is in, as "date | description | amount | balance". */
	static List<String> rows(TransactionsHistoryListActivity billing) {
		// The rows come from a server reply. populateItems makes Robolectric build the list's
		// child views, without which the count of children read below would not reflect the
		// adapter.
		waitForReply(billing);
		ListView list = (ListView) billing.findViewById(R.id.listView);
		shadowOf(list).populateItems();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// The date comes first, so the tests' endsWith checks match a row without depending on
			// today's date.
			rows.add(text(row, R.id.tvDate) + " | " + text(row, R.id.tvDescription) + " | " + text(row, R.id.tvAmount)
					+ " | " + text(row, R.id.tvBalance));
		}
		return rows;
	}

	/** Taps a cell of the row that shows the amount. */
	static void tap(TransactionsHistoryListActivity billing, String amount, int cell) {
		ListView list = (ListView) billing.findViewById(R.id.listView);
		// The cell matters: the amount opens the details screen, the description filters by
		// promotion and the date filters by day. rowContaining matches any cell's text, so a
		// promotion name or an amount both work.
		rowContaining(list, amount).findViewById(cell).performClick();
	}

	static String shown(TransactionsHistoryDetailsActivity details, int id) {
		// A hidden field gives null, so an assertion fails plainly instead of passing on text left
		// in a view that is not shown.
		return details.findViewById(id).getVisibility() == View.VISIBLE ? text(details.getWindow().getDecorView(), id) : null;
	}

	@Test
	public void businessSeesItsBillingAndATransactionsDetails() {
		String login = Fixtures.newLogin("bizbill");
		String token = Fixtures.registerBusiness(login, "Corner Cafe", Fixtures.newPlace());
		Fixtures.activePromotion(token, "Spring Sale", "10% off");
		TransactionsHistoryListActivity billing = fromToolbar(login, R.id.btnToolDollar, TransactionsHistoryListActivity.class);

		// the $100 budget paid by card, then the day's $15 flat charge of the promotion
		List<String> rows = rows(billing);
		// Newest first: the $15 charge row reads balance 100 - 15 = 85, above the $100 card
		// payment whose balance is $100.
		assertEquals(2, rows.size());
		assertTrue(rows.get(0), rows.get(0).endsWith("Spring Sale | $15.00 | $85.00"));
		assertTrue(rows.get(1), rows.get(1).endsWith("Spring Sale | $100.00 | $100.00"));
		assertEquals("Current Account Balance $85.00", text(billing.getWindow().getDecorView(), R.id.tvInfo));

		BusinessScreens.forgetStarted();
		tap(billing, "$100.00", R.id.tvAmount);
		TransactionsHistoryDetailsActivity card = open(shadowOf(billing).getNextStartedActivity(), TransactionsHistoryDetailsActivity.class);
		waitForReply(card);
		// The card row's details fill fields tv02 to tv04; the charge row below uses other fields,
		// up to tv08, so each assertion names the field that type shows.
		assertEquals("Type: Credit Card Charge (Credit)", shown(card, R.id.tv02));
		assertEquals("Amount: $100.00", shown(card, R.id.tv03));
		assertEquals("Confirmation No: TEST-10000", shown(card, R.id.tv04));

		tap(billing, "$15.00", R.id.tvAmount);
		TransactionsHistoryDetailsActivity charge = open(shadowOf(billing).getNextStartedActivity(), TransactionsHistoryDetailsActivity.class);
		waitForReply(charge);
		assertEquals("Type: Account Daily Charge (Debit)", shown(charge, R.id.tv02));
		assertEquals("Pushes: 0", shown(charge, R.id.tv04));
		assertEquals("Flat Fee: $15.00 flat", shown(charge, R.id.tv06));
		assertEquals("Promotion #1: Spring Sale", shown(charge, R.id.tv08));
	}

	/**
	 * Back in the unfiltered list, the title reads Billing again and the back button is not
	 * visible.
	 */
	static void assertFullList(TransactionsHistoryListActivity billing) {
		assertEquals("Billing", text(billing.getWindow().getDecorView(), R.id.Title));
		assertTrue(billing.findViewById(R.id.btnBack).getVisibility() != View.VISIBLE);
	}

	@Test
	public void rowsFilterByTheirPromotionAndByTheirDay() {
		String login = Fixtures.newLogin("bizbill");
		String token = Fixtures.registerBusiness(login, "Corner Cafe", Fixtures.newPlace());
		// an earlier promotion, run three days ago
		TestServer.start().setClock(Clock.offset(Clock.systemUTC(), Duration.ofDays(-3)));
		try {
			Fixtures.activePromotion(token, "Winter Sale", "20% off");
		} finally {
			TestServer.start().setClock(Clock.systemUTC());
		}
		Fixtures.activePromotion(token, "Spring Sale", "10% off");
		TransactionsHistoryListActivity billing = fromToolbar(login, R.id.btnToolDollar, TransactionsHistoryListActivity.class);
		List<String> all = rows(billing);
		// Two rows per promotion, newest first: Spring Sale's pair is at index 0 and 1, and Winter
		// Sale's is at 2 and 3.
		assertEquals(4, all.size());

		// a row's description: that promotion's rows only; back: all of them again
		tap(billing, "Winter Sale", R.id.tvDescription);
		List<String> winter = rows(billing);
		// Filtering by description keeps exactly Winter Sale's pair and puts the promotion's name
		// in the title.
		assertEquals(all.subList(2, 4), winter);
		assertEquals("Winter Sale", text(billing.getWindow().getDecorView(), R.id.Title));
		billing.findViewById(R.id.btnBack).performClick();
		assertEquals(all, rows(billing));
		assertFullList(billing);

		// a row's date: that day's rows only; the back key: all of them again
		tap(billing, "Spring Sale", R.id.tvDate);
		// The date filter keeps today's rows, which are Spring Sale's pair; Winter Sale's rows are
		// three days older and drop out.
		assertEquals(all.subList(0, 2), rows(billing));
		// The back key is sent straight to the activity. It must clear the filter rather than
		// close the screen, and the null check below shows neither filter nor back started another
		// activity.
		billing.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(all, rows(billing));
		assertFullList(billing);
		assertNull(shadowOf(billing).getNextStartedActivity());
	}
}
