/*
 * Exercises a registered business's My Profile screen and its tabbed editor against the test
 * server. The profile shows the picture registered for the business, and logout stops the ping
 * service and leaves the start screen idle. Each editor tab is edited and saved on its own, then
 * read back in a newly opened editor, with the saved picture also checked on the server. Editor
 * tabs are fragments found by tag: 0 address, 1 hours, 2 categories, 3 description, 4 payment, and
 * 5 the category picker.
 */
package com.quavatia.ui.business;

import static com.quavatia.ui.Screens.action;
import static com.quavatia.ui.Screens.dialog;
import static com.quavatia.ui.Screens.rowContaining;
import static com.quavatia.ui.Screens.text;
import static com.quavatia.ui.Screens.type;
import static com.quavatia.ui.Screens.waitForReply;
import static com.quavatia.ui.business.BusinessScreens.fromToolbar;
import static com.quavatia.ui.business.BusinessScreens.heldPicturePixel;
import static com.quavatia.ui.business.BusinessScreens.loadedPixel;
import static com.quavatia.ui.business.BusinessScreens.pickGalleryPicture;
import static com.quavatia.ui.business.BusinessScreens.tapAfresh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;
import com.quavatia.da.business.GetProfileInfoRequestDA;
import com.quavatia.da.business.GetProfileInfoResponseDA;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.FlashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A business's own profile: the view with its picture, the edit screen's tabs, logging out. */
@RunWith(RobolectricTestRunner.class)
public class BusinessProfileTest {

	@Before
	public void startServer() {
		TestServer.start();
	}

	/** Edit profile from My Profile, once its GetProfile reply has filled the forms. */
	static EditProfileActivity openEditor(ProfileInfoActivity profile) {
		EditProfileActivity editor = tapAfresh(profile, R.id.btnEdit, EditProfileActivity.class);
		// Reading a field before the GetProfile reply arrives would see the form still empty.
		waitForReply(editor);
		return editor;
	}

	/** Taps a top tab and returns the form it shows. */
	static View tab(EditProfileActivity editor, int toolId, int tag) {
		// The tab switch is a fragment transaction, so the looper is idled before lookup. Tags are
		// decimal strings of the tab number.
		editor.findViewById(toolId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The fragment may exist while hidden, so visibility shows the tap really switched to this
		// tab.
		assertTrue(editor.getFragmentManager().findFragmentByTag("" + tag).isVisible());
		return editor.getFragmentManager().findFragmentByTag("" + tag).getView();
	}

	static void save(EditProfileActivity editor) {
		// No dialog once the reply is in counts as success; any error dialog from the save fails
		// the test.
		action(editor);
		waitForReply(editor);
		assertNull(dialog());
	}

	@Test
	public void businessSeesItsProfileWithPictureAndLogsOut() {
		String login = Fixtures.newLogin("bizprof");
		Fixtures.registerBusiness(login, "Corner Cafe", Fixtures.newPlace());
		ProfileInfoActivity profile = fromToolbar(login, R.id.btnToolMyProfile, ProfileInfoActivity.class);
		// Fixtures registers the business with a green picture
		assertEquals(Color.GREEN, loadedPixel((ImageView) profile.findViewById(R.id.imgUploadPicture)));

		FlashScreenActivity start = tapAfresh(profile, R.id.btnLogout, FlashScreenActivity.class);
		assertTrue(profile.isFinishing());
		// The stop is read from the application's shadow and matched to the ping intent held in
		// UserEnv with filterEquals.
		assertTrue(UserEnv.PingServiceIntent.filterEquals(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()));
		// logged out: the start screen no longer logs in by itself
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void businessEditsEachTabAndSeesItAgain() {
		String login = Fixtures.newLogin("bizprof");
		Fixtures.registerBusiness(login, "Corner Cafe", Fixtures.newPlace());
		ProfileInfoActivity profile = fromToolbar(login, R.id.btnToolMyProfile, ProfileInfoActivity.class);
		EditProfileActivity editor = openEditor(profile);

		View address = tab(editor, R.id.btnToolAddress, 0);
		assertEquals("Corner Cafe", text(address, R.id.txtBusinessName));
		// The new name and phone number go to the server in one save.
		type(address, R.id.txtBusinessName, "Corner Cafe & Bakery");
		type(address, R.id.txtTollFreePhone, "8885550111");
		save(editor);

		// Fixtures' business opens on Mondays only
		View hours = tab(editor, R.id.btnToolHour, 1);
		// The Closed box of Monday is read back as checked after the editor is reopened.
		hours.findViewById(R.id.timeMonday).findViewById(R.id.chClosed).performClick();
		save(editor);

		View description = tab(editor, R.id.btnToolDescription, 3);
		type(description, R.id.txtDescription, "Fresh bread daily");
		// The picture tap starts a picker, which pickGalleryPicture answers with a blue picture;
		// the server copy is checked for blue at the end.
		description.findViewById(R.id.imgUploadPicture).performClick();
		pickGalleryPicture(editor, Color.BLUE);
		save(editor);

		// add a category through the picker and save, then remove the first one and save again
		View categories = tab(editor, R.id.btnToolCategories, 2);
		categories.findViewById(R.id.btnAddCategory).performClick();
		// The category picker, fragment tag 5, fills from a server reply before its rows can be
		// found.
		waitForReply(editor);
		ListView picker = (ListView) editor.getFragmentManager().findFragmentByTag("5").getView().findViewById(R.id.lvCategories);
		// The image of the top-level row expands it so that the Bakeries row exists to be checked.
		rowContaining(picker, "Food & Drink").findViewById(R.id.ivTitleImage).performClick();
		rowContaining(picker, "Bakeries").findViewById(R.id.cbTitle).performClick();
		save(editor);
		ListView mine = (ListView) categories.findViewById(R.id.lvProfileCategories);
		// The action button marks the Restaurants row for removal, and the remove button then
		// drops it.
		rowContaining(mine, "Restaurants").findViewById(R.id.ibAction).performClick();
		categories.findViewById(R.id.btnRemoveCategory).performClick();
		save(editor);

		View payment = tab(editor, R.id.btnToolPayment, 4);
		type(payment, R.id.txtCardHolder, "C. Cafe");
		save(editor);

		// reopened, the editor shows what was saved
		EditProfileActivity again = openEditor(profile);
		View shownAddress = tab(again, R.id.btnToolAddress, 0);
		assertEquals("Corner Cafe & Bakery", text(shownAddress, R.id.txtBusinessName));
		assertEquals("8885550111", text(shownAddress, R.id.txtTollFreePhone));
		assertTrue(((CheckBox) tab(again, R.id.btnToolHour, 1).findViewById(R.id.timeMonday).findViewById(R.id.chClosed)).isChecked());
		assertEquals("Fresh bread daily", text(tab(again, R.id.btnToolDescription, 3), R.id.txtDescription));
		assertEquals("C. Cafe", text(tab(again, R.id.btnToolPayment, 4), R.id.txtCardHolder));
		ListView shownCategories = (ListView) tab(again, R.id.btnToolCategories, 2).findViewById(R.id.lvProfileCategories);
		// The categories list fills from a reply. After populating it, one row remains: the added
		// Food & Drink/Bakeries, with Restaurants gone.
		waitForReply(again);
		shadowOf(shownCategories).populateItems();
		assertEquals(1, shownCategories.getChildCount());
		assertEquals("Food & Drink/Bakeries", text(shownCategories.getChildAt(0), R.id.tvTitle));

		String token = UserEnv.getToken(again);
		// The business id comes from the server's profile record, as the held picture is looked up
		// by token and id.
		long businessId = Fixtures.call(new GetProfileInfoRequestDA(token), new GetProfileInfoResponseDA()).BusinessProfileInfo.BusinessId;
		assertEquals(Color.BLUE, heldPicturePixel(token, businessId));
	}
}
