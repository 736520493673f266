/*
 * Tests choosing profile categories from a tree, one level at a time. The path through the tree is
 * shown in a navigation bar, and an up control climbs back. Within a level, a leaf is ticked with
 * its checkbox, and Price Range takes one radio choice. The helpers find a row by category name,
 * click its title to descend or its button to choose, and read back the selection through a direct
 * server request as comma-joined ids. One test covers choosing after sign-up. The other covers
 * adding a category from the profile while the existing choices are kept.
 */
package com.quavatia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;
import com.quavatia.da.user.GetSelectedCategoriesRequestDA;
import com.quavatia.da.user.GetSelectedCategoriesResponseDA;
import com.quavatia.da.user.SetCategoriesRequestDA;
import com.quavatia.da.user.SetCategoriesResponseDA;
import com.quavatia.dataelements.Category;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.user.CategoriesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Choosing profile categories from the tree, level by level: after sign-up and from the profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileCategoriesTest {

	/**
	 * Runs before each test to start the test server and host the ping service.
	 */
	@Before
	public void startServer() {
		TestServer.start();
		TestServer.hostPingService();
	}

	/**
	 * The categories load after the screen opens, so this waits for an adapter with at least one
	 * row before returning the list.
	 */
	static ListView waitForCategories(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.lvCategories);
		TestServer.waitFor(() -> list.getAdapter() != null && list.getCount() > 0);
		return list;
	}

	/**
	 * Names are read from the adapter's Category items in list order, so the index of a name here
	 * is the row position that `row` draws.
	 */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(((Category) list.getItemAtPosition(i)).Name);
		return names;
	}

	/** The row of the shown level with that name, as the list would draw it. */
	static View row(ListView list, String name) {
		// If the name is missing, the failure message lists the names on the shown level.
		// `Screens.row` then builds a fresh view from the adapter with no recycled view, so clicks
		// on its children go through the adapter's listeners.
		int position = names(list).indexOf(name);
		assertTrue(name + " is not on this level: " + names(list), position >= 0);
		return Screens.row(list, position);
	}

	static void open(ListView list, String name) {
		row(list, name).findViewById(R.id.tvTitle).performClick();
	}

	static void choose(ListView list, String name, int buttonId) {
		row(list, name).findViewById(buttonId).performClick();
	}

	/**
	 * The navigation text joins the opened levels with " > ", as in "Food & Drink > Restaurants".
	 */
	static String path(Activity screen) {
		return Screens.text(screen, R.id.tvNavigationControl);
	}

	/**
	 * Asks the server for the user's selected categories and joins their ids with commas in reply
	 * order. If the request fails, the assertion reports the server's message.
	 */
	static String selected(String login) {
		GetSelectedCategoriesResponseDA held = Fixtures.call(new GetSelectedCategoriesRequestDA(Fixtures.login(login)),
				new GetSelectedCategoriesResponseDA());
		assertTrue(held.Message, held.Success);
		List<String> ids = new ArrayList<>();
		for (Category c : held.Categories)
			ids.add(String.valueOf(c.Id));
		return String.join(",", ids);
	}

	@Test
	public void newUserChoosesCategoriesAfterSigningUpThenLogsIn() {
		Activity form = Screens.registrationForm();
		String user = Fixtures.newLogin("newbie");
		Screens.type(form, R.id.txtUserId, user);
		Screens.type(form, R.id.txtPassword, Fixtures.PASSWORD);
		Screens.type(form, R.id.txtPasswordConfirm, Fixtures.PASSWORD);
		Screens.type(form, R.id.txtEmail, user + "@mail.example");
		Screens.type(form, R.id.txtZip, "10001");
		Screens.type(form, R.id.txtPhone, "5550123");
		// The context action here is Next. It starts the category setup screen, which `awaitStart`
		// then opens.
		Screens.action(form);
		Activity setup = Screens.open(Screens.awaitStart(form));
		assertTrue(setup instanceof ProfileCategoriesActivity);
		assertTrue(Screens.dialog().startsWith("Select your preferences"));

		ListView list = waitForCategories(setup);
		assertEquals(Arrays.asList("Food & Drink", "Shopping", "Health & Beauty", "Entertainment", "Services", "Price Range"), names(list));
		open(list, "Food & Drink");
		open(list, "Restaurants");
		assertEquals("Food & Drink > Restaurants", path(setup));
		assertEquals(Arrays.asList("Pizza", "Burgers", "Sushi", "Mexican", "Vegetarian"), names(list));
		choose(list, "Pizza", R.id.cbTitle);
		setup.findViewById(R.id.tv_go_to_up).performClick();
		assertEquals("Food & Drink", path(setup));
		setup.findViewById(R.id.tv_go_to_up).performClick();
		// From the top level, the navigation bar is hidden again.
		assertEquals(View.GONE, setup.findViewById(R.id.lt_navi_control).getVisibility());
		open(list, "Price Range");
		choose(list, "$$ Moderate", R.id.rbTitle);
		// Price Range takes one choice, so picking $ Inexpensive after $$ Moderate unchecks the
		// moderate one.
		choose(list, "$ Inexpensive", R.id.rbTitle);
		assertTrue(((CompoundButton) row(list, "$ Inexpensive").findViewById(R.id.rbTitle)).isChecked());
		assertFalse(((CompoundButton) row(list, "$$ Moderate").findViewById(R.id.rbTitle)).isChecked());

		Screens.action(setup);
		TestServer.waitFor(() -> Screens.dialog().startsWith("Registration Successful"));
		// Closing the success dialog with its neutral button sends the user back to the start
		// screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(setup).getNextStartedActivity();
		assertEquals(FlashScreenActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(UserEnv.getRememberUser(setup));
		// Two ids are expected: Pizza's 3 and the price range left checked. The unchecked moderate
		// one is not stored.
		assertEquals("3,32", selected(user));
	}

	@Test
	public void userAddsACategoryFromTheProfileKeepingTheChosenOnes() {
		String user = Fixtures.newLogin("chooser");
		String token = Fixtures.registerUser(user);
		// Category 3 is Pizza. It is selected on the server before the UI is opened, to check that
		// existing choices survive.
		Category pizza = new Category(3);
		pizza.IsSelected = true;
		assertTrue(Fixtures.call(new SetCategoriesRequestDA(token, Arrays.asList(pizza)), new SetCategoriesResponseDA()).Success);

		Activity profile = Screens.click(Screens.logIn(user, Fixtures.PASSWORD), R.id.btnToolMyProfile);
		Activity categories = Screens.click(profile, R.id.btnCategories);
		ListView chosen = (ListView) categories.findViewById(R.id.lvProfileCategories);
		// The profile's categories list must show exactly the one preselected category before any
		// is added.
		TestServer.waitFor(() -> chosen.getAdapter() != null && chosen.getCount() == 1);
		Activity choose = Screens.click(categories, R.id.btnAddCategory);
		ListView list = waitForCategories(choose);
		open(list, "Food & Drink");
		open(list, "Restaurants");
		// The tree shows the already chosen Pizza as checked, so submitting keeps it.
		assertTrue(((CompoundButton) row(list, "Pizza").findViewById(R.id.cbTitle)).isChecked());
		// Going up once returns to the Food & Drink level, where Cafes & Coffee is listed.
		choose.findViewById(R.id.tv_go_to_up).performClick();
		choose(list, "Cafes & Coffee", R.id.cbTitle);

		Screens.action(choose);
		assertEquals(CategoriesActivity.class.getName(), Screens.awaitStart(choose).getComponent().getClassName());
		assertTrue(choose.isFinishing());
		// Pizza's 3 is kept and Cafes & Coffee's id of 8 is added.
		assertEquals("3,8", selected(user));
	}
}
