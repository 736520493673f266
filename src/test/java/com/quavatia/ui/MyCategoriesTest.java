/*
 * Before each test, registers a user and stores categories 3 and 19 for them directly on the
 * server, then works the categories screen reached from the profile. shown waits until the list
 * holds an exact number of rows and joins their titles, and held reads the ids the server now
 * stores. Each step is therefore checked both on screen and on the server. One test removes a
 * marked category and adds one through the chooser; the other shows that removal is refused when
 * nothing is marked.
 */
package com.quavatia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;
import com.quavatia.da.user.GetSelectedCategoriesRequestDA;
import com.quavatia.da.user.GetSelectedCategoriesResponseDA;
import com.quavatia.da.user.SetCategoriesRequestDA;
import com.quavatia.da.user.SetCategoriesResponseDA;
import com.quavatia.dataelements.Category;
import com.quavatia.ui.user.CategoriesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** My categories: listed with their full paths, one removed, one added through the categories chooser. */
@RunWith(RobolectricTestRunner.class)
public class MyCategoriesTest {
	private String user;
	private String token;

	@Before
	public void userWithPizzaAndSpas() {
		TestServer.start();
		TestServer.hostPingService();
		user = Fixtures.newLogin("user");
		// The token from registration authorizes the direct category calls below.
		token = Fixtures.registerUser(user);
		List<Category> chosen = new ArrayList<>();
		// Ids 3 and 19 show on screen as the Pizza and Spas paths checked below.
		for (long id : new long[] {3, 19}) {
			Category c = new Category(id);
			c.IsSelected = true;
			chosen.add(c);
		}
		// Setting the categories directly keeps the setup apart from the screens under test.
		assertTrue(Fixtures.call(new SetCategoriesRequestDA(token, chosen), new SetCategoriesResponseDA()).Success);
	}

	private Activity myCategories() {
		Activity profile = Screens.click(Screens.logIn(user, Fixtures.PASSWORD), R.id.btnToolMyProfile);
		Activity categories = Screens.click(profile, R.id.btnCategories);
		assertEquals(CategoriesActivity.class, categories.getClass());
		return categories;
	}

	/** The rows' texts once the list shows the given number of rows. */
	private static String shown(Activity categories, int rows) {
		ListView list = (ListView) categories.findViewById(R.id.lvProfileCategories);
		// Waits on the rows actually laid out, so the count only matches once the list has redrawn
		// after a reply; two rows give "A|B|", with a trailing separator.
		TestServer.waitFor(() -> list.getAdapter() != null && list.getChildCount() == rows);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < rows; i++)
			text.append(Screens.text(list.getChildAt(i), R.id.tvTitle)).append('|');
		return text.toString();
	}

	private List<Long> held() {
		List<Long> ids = new ArrayList<>();
		// Ids are kept in the server's order, which the list comparisons below rely on.
		for (Category c : Fixtures.call(new GetSelectedCategoriesRequestDA(token), new GetSelectedCategoriesResponseDA()).Categories)
			ids.add(c.Id);
		return ids;
	}

	@Test
	public void listsRemovesAndAddsCategories() {
		Activity categories = myCategories();
		assertEquals("Food & Drink/Restaurants/Pizza|Health & Beauty/Spas|", shown(categories, 2));

		ListView list = (ListView) categories.findViewById(R.id.lvProfileCategories);
		((View) Screens.withText(list, "Health & Beauty/Spas").getParent()).findViewById(R.id.ibAction).performClick();
		categories.findViewById(R.id.btnRemoveCategory).performClick();
		// Waits on the server rather than the screen, since the list redraws only after the
		// removal is saved.
		TestServer.waitFor(() -> held().size() == 1);
		assertEquals("Food & Drink/Restaurants/Pizza|", shown(categories, 1));

		Activity chooser = Screens.click(categories, R.id.btnAddCategory);
		ListView all = (ListView) chooser.findViewById(R.id.lvCategories);
		TestServer.waitFor(() -> Screens.withText(all, "Shopping") != null);
		// Tapping a top-level category shows its children, then Books is ticked by its checkbox.
		Screens.withText(all, "Shopping").performClick();
		TestServer.waitFor(() -> Screens.withText(all, "Books") != null);
		((View) Screens.withText(all, "Books").getParent()).findViewById(R.id.cbTitle).performClick();
		Screens.action(chooser);
		// Saving in the chooser starts the categories screen anew, which is built here from the
		// recorded intent.
		Activity back = Screens.open(Screens.awaitStart(chooser));
		assertEquals("Food & Drink/Restaurants/Pizza|Shopping/Books|", shown(back, 2));
		// Books is stored as id 14, after the remaining id 3.
		assertEquals(List.of(3L, 14L), held());
	}

	@Test
	public void removingNeedsAMarkedCategory() {
		Activity categories = myCategories();
		shown(categories, 2);
		categories.findViewById(R.id.btnRemoveCategory).performClick();
		// Nothing was marked, so a dialog refuses and both stored ids stay as they were.
		assertTrue(Screens.dialog().contains("At least one category"));
		assertEquals(List.of(3L, 19L), held());
	}
}
