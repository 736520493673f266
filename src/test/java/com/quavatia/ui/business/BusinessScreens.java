package com.quavatia.ui.business;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.quavatia.Fixtures;
import com.quavatia.TestServer;
import com.quavatia.common.ImageUitils;
import com.quavatia.ui.FlashScreenActivity;
import com.quavatia.ui.LoginActivity;
import com.quavatia.ui.Screens;

import org.robolectric.RuntimeEnvironment;

/** What a business user does on its profile, billing and registration screens: log in afresh, tap, pick. */
final class BusinessScreens {
	private BusinessScreens() {
	}

	/** Forgets the starts seen so far, taps the view and opens the screen the tap starts. */
	static <T extends Activity> T tapAfresh(Activity from, int viewId, Class<T> expected) {
		forgetStarted();
		return Screens.tap(from, viewId, expected);
	}

	/** Logs in from the start screen's Log In, forgetting earlier starts, and opens the first screen. */
	static <T extends Activity> T logIn(String user, Class<T> expected) {
		TestServer.hostPingService();
		FlashScreenActivity flash = Screens.startScreen();
		forgetStarted();
		LoginActivity login = Screens.openLogin(flash);
		forgetStarted();
		return Screens.open(Screens.loggedIn(login, user, Fixtures.PASSWORD), expected);
	}

	/** A logged-in business's screen reached from the toolbar of its promotions list. */
	static <T extends Activity> T fromToolbar(String user, int toolId, Class<T> expected) {
		return tapAfresh(logIn(user, PromotionsListActivity.class), toolId, expected);
	}

	/** Drops the starts seen so far (they are queued for the whole application). */
	static void forgetStarted() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
	}

	/** Answers the picture picker the screen started with a red PNG file. */
	static void pickPicture(Activity activity) {
		Screens.answerPicker(activity, Uri.fromFile(Screens.pngFile(40, 30, Color.RED)));
	}

	/** Answers the picture picker with a gallery item naming a PNG file of the colour. */
	static void pickGalleryPicture(Activity activity, int color) {
		Screens.answerPicker(activity, Screens.galleryItem(Screens.pngFile(40, 30, color)));
	}

	/** The pixel colour that an image view shows once the image loader has put a picture in. */
	static int loadedPixel(ImageView view) {
		TestServer.waitFor(() -> view.getDrawable() instanceof BitmapDrawable
				&& shadowOf(view.getDrawable()).getCreatedFromResId() == -1);
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1);
	}

	/** The business's picture as the server holds it, loaded by the app's image loading. */
	static int heldPicturePixel(String token, long businessId) {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		ImageUitils.loadBusinessPicture(view, token, businessId);
		return loadedPixel(view);
	}
}
