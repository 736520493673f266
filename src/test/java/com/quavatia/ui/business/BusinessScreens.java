package com.quavatia.ui.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;
import com.quavatia.common.ImageUitils;
import com.quavatia.ui.FlashScreenActivity;
import com.quavatia.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** What a business user does on the screens: open them as the app does, type, tap, pick. */
final class BusinessScreens {
	private BusinessScreens() {
	}

	/** The screen an intent the app started names, opened as the system would. */
	static <T extends Activity> T open(Intent intent, Class<T> expected) {
		assertNotNull("nothing was started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Taps the view and opens the screen the tap starts. */
	static <T extends Activity> T tapTo(Activity from, int viewId, Class<T> expected) {
		forgetStarted();
		from.findViewById(viewId).performClick();
		return open(shadowOf(from).getNextStartedActivity(), expected);
	}

	/** Logs in from the start screen's Log In, as LoginTest does, and opens the first screen. */
	static <T extends Activity> T logIn(String user, Class<T> expected) {
		TestServer.hostPingService();
		FlashScreenActivity flash = Robolectric.buildActivity(FlashScreenActivity.class).setup().get();
		LoginActivity login = tapTo(flash, R.id.btnLogIn, LoginActivity.class);
		type(login, R.id.txtUserId, user);
		type(login, R.id.txtPassword, Fixtures.PASSWORD);
		forgetStarted();
		login.findViewById(R.id.btnLogIn).performClick();
		TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return open(shadowOf(login).getNextStartedActivity(), expected);
	}

	/** A logged-in business's screen reached from the toolbar of its promotions list. */
	static <T extends Activity> T fromToolbar(String user, int toolId, Class<T> expected) {
		return tapTo(logIn(user, PromotionsListActivity.class), toolId, expected);
	}

	/** Drops the starts seen so far (they are queued for the whole application). */
	static void forgetStarted() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The action-bar button (Next, Submit, Save). */
	static void action(Activity activity) {
		activity.findViewById(R.id.btnContextAction).performClick();
	}

	/** Waits until the screen's progress view is gone again. */
	static void waitForReply(Activity activity) {
		TestServer.waitFor(() -> activity.findViewById(R.id.progress_view_layout).getVisibility() == View.GONE);
	}

	/** The message of the latest dialog, or null. */
	static String dialog() {
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Lays out a list and returns its row that shows the text. */
	static View row(ListView list, String text) {
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++)
			if (contains(list.getChildAt(i), text))
				return list.getChildAt(i);
		throw new AssertionError("no row shows '" + text + "'");
	}

	private static boolean contains(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (contains(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	/** A real PNG file of one colour in the app's files. */
	static File pngFile(int color) {
		try {
			File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pick" + System.nanoTime() + ".png");
			BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 40; x++)
				for (int y = 0; y < 30; y++)
					image.setRGB(x, y, color);
			ImageIO.write(image, "png", file);
			return file;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Answers the picture picker the screen started with a red PNG file. */
	static void pickPicture(Activity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pngFile(Color.RED))));
	}

	/**
	 * Answers the picture picker with a gallery item: a content Uri whose MediaStore row names a
	 * PNG file of the colour, as a gallery app's provider would.
	 */
	static void pickGalleryPicture(Activity activity, int color) {
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri item = Uri.parse("content://gallery.example/images/" + System.nanoTime());
		RoboCursor row = new RoboCursor();
		row.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		row.setResults(new Object[][] {{pngFile(color).getAbsolutePath()}});
		shadowOf(activity.getContentResolver()).setCursor(item, row);
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(item));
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
