package com.quavatia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;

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
		token = Fixtures.registerUser(user);
		List<Category> chosen = new ArrayList<>();
		for (long id : new long[] {3, 19}) {
			Category c = new Category(id);
			c.IsSelected = true;
			chosen.add(c);
		}
		assertTrue(Fixtures.call(new SetCategoriesRequestDA(token, chosen), new SetCategoriesResponseDA()).Success);
	}

	private Activity myCategories() {
		Activity profile = UserJobs.click(UserJobs.logIn(user, Fixtures.PASSWORD), R.id.btnToolMyProfile);
		Activity categories = UserJobs.click(profile, R.id.btnCategories);
		assertEquals(CategoriesActivity.class, categories.getClass());
		return categories;
	}

	/** The rows' texts once the list shows the given number of rows. */
	private static String shown(Activity categories, int rows) {
		ListView list = (ListView) categories.findViewById(R.id.lvProfileCategories);
		TestServer.waitFor(() -> list.getAdapter() != null && list.getChildCount() == rows);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < rows; i++)
			text.append(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText()).append('|');
		return text.toString();
	}

	private List<Long> held() {
		List<Long> ids = new ArrayList<>();
		for (Category c : Fixtures.call(new GetSelectedCategoriesRequestDA(token), new GetSelectedCategoriesResponseDA()).Categories)
			ids.add(c.Id);
		return ids;
	}

	@Test
	public void listsRemovesAndAddsCategories() {
		Activity categories = myCategories();
		assertEquals("Food & Drink/Restaurants/Pizza|Health & Beauty/Spas|", shown(categories, 2));

		ListView list = (ListView) categories.findViewById(R.id.lvProfileCategories);
		((View) UserJobs.withText(list, "Health & Beauty/Spas").getParent()).findViewById(R.id.ibAction).performClick();
		categories.findViewById(R.id.btnRemoveCategory).performClick();
		TestServer.waitFor(() -> held().size() == 1);
		assertEquals("Food & Drink/Restaurants/Pizza|", shown(categories, 1));

		categories.findViewById(R.id.btnAddCategory).performClick();
		Activity chooser = UserJobs.open(shadowOf(categories).getNextStartedActivity());
		ListView all = (ListView) chooser.findViewById(R.id.lvCategories);
		TestServer.waitFor(() -> UserJobs.withText(all, "Shopping") != null);
		UserJobs.withText(all, "Shopping").performClick();
		TestServer.waitFor(() -> UserJobs.withText(all, "Books") != null);
		((View) UserJobs.withText(all, "Books").getParent()).findViewById(R.id.cbTitle).performClick();
		UserJobs.action(chooser);
		TestServer.waitFor(() -> shadowOf(chooser).peekNextStartedActivity() != null);
		Activity back = UserJobs.open(shadowOf(chooser).getNextStartedActivity());
		assertEquals("Food & Drink/Restaurants/Pizza|Shopping/Books|", shown(back, 2));
		assertEquals(List.of(3L, 14L), held());
	}

	@Test
	public void removingNeedsAMarkedCategory() {
		Activity categories = myCategories();
		shown(categories, 2);
		categories.findViewById(R.id.btnRemoveCategory).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("At least one category"));
		assertEquals(List.of(3L, 19L), held());
	}
}
