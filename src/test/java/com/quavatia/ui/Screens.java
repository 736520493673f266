package com.quavatia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;
import com.quavatia.service.UserEnv;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Predicate;

/**
 * What every screen test does as a user would: start the app, log in, open the screens the app starts,
 * tap, type, read what is shown, and answer a picture picker with a file.
 */
public final class Screens {
	private Screens() {
	}

	/** The start screen as the launcher opens it. */
	public static FlashScreenActivity startScreen() {
		return Robolectric.buildActivity(FlashScreenActivity.class).setup().get();
	}

	/** The screen an intent the app started names, opened as the system would. */
	public static Activity open(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(started(intent).getComponent().getClassName());
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen an intent the app started names, which must be the expected one, opened as the system would. */
	public static <T extends Activity> T open(Intent intent, Class<T> expected) {
		assertEquals(expected.getName(), started(intent).getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static Intent started(Intent intent) {
		if (intent == null)
			throw new AssertionError("the app opened no screen" + (dialog() == null ? "" : "; it said: " + dialog()));
		return intent;
	}

	/** Clicks the view and opens the screen the click starts. */
	public static Activity click(Activity from, int viewId) {
		from.findViewById(viewId).performClick();
		return open(shadowOf(from).getNextStartedActivity());
	}

	/** Taps the view and opens the screen the tap starts, which must be the expected one. */
	public static <T extends Activity> T tap(Activity from, int viewId, Class<T> expected) {
		from.findViewById(viewId).performClick();
		return open(shadowOf(from).getNextStartedActivity(), expected);
	}

	/** Taps the view and opens the screen a server reply then starts (failing if an error dialog comes instead). */
	public static <T extends Activity> T tapAndWait(Activity from, int viewId, Class<T> expected) {
		from.findViewById(viewId).performClick();
		return open(awaitStartOrDialog(from), expected);
	}

	/** Waits for the app to start a screen; returns the start. */
	public static Intent awaitStart(Activity from) {
		TestServer.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits for the app to start a screen or show a dialog; returns the start, or null. */
	public static Intent awaitStartOrDialog(Activity from) {
		TestServer.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** The login screen as the start screen's Log In button opens it. */
	public static LoginActivity openLogin(FlashScreenActivity start) {
		return tap(start, R.id.btnLogIn, LoginActivity.class);
	}

	public static LoginActivity openLogin() {
		return openLogin(startScreen());
	}

	/** Types the user name and password and taps Log In. */
	public static void submitLogin(LoginActivity login, String user, String password) {
		type(login, R.id.txtUserId, user);
		type(login, R.id.txtPassword, password);
		login.findViewById(R.id.btnLogIn).performClick();
	}

	/** Logs in on the login screen: the screen the reply starts, or null if a dialog came instead. */
	public static Intent tryLogIn(LoginActivity login, String user, String password) {
		submitLogin(login, user, password);
		return awaitStartOrDialog(login);
	}

	/** Logs in on the login screen and waits for the screen the reply starts. */
	public static Intent loggedIn(LoginActivity login, String user, String password) {
		submitLogin(login, user, password);
		return awaitStart(login);
	}

	/** Logs in from the start screen; returns the first screen the login leads to. */
	public static Activity logIn(String user, String password) {
		return open(loggedIn(openLogin(), user, password));
	}

	/** Logs in from the start screen; returns the first screen the login leads to, which must be the expected one. */
	public static <T extends Activity> T logIn(String user, String password, Class<T> expected) {
		return open(loggedIn(openLogin(), user, password), expected);
	}

	/** A new user, registered and put at the place; returns the login. */
	public static String placedUser(LatLng place) {
		String user = Fixtures.newLogin("user");
		Fixtures.registerUser(user);
		UserEnv.setUserLocation(RuntimeEnvironment.getApplication(), place);
		return user;
	}

	/** The individual registration form as the start screen's sign-up choice opens it. */
	public static Activity registrationForm() {
		return click(click(startScreen(), R.id.btnSignUp), R.id.btnIndividualUserRegistration);
	}

	/** Clicks the action bar's context button (Next, Submit, Save, Add, ...). */
	public static void action(Activity activity) {
		activity.findViewById(R.id.btnContextAction).performClick();
	}

	/** Waits until the screen's progress view is gone again. */
	public static void waitForReply(Activity activity) {
		TestServer.waitFor(() -> activity.findViewById(R.id.progress_view_layout).getVisibility() == View.GONE);
	}

	/** The message of the latest dialog, or null. */
	public static String dialog() {
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	public static void type(Activity activity, int id, String text) {
		type(activity.getWindow().getDecorView(), id, text);
	}

	public static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The list's row at the position, as its adapter draws it. */
	public static View row(AbsListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The view in the tree whose text is the given text, or null. */
	public static View withText(View root, String text) {
		return find(root, text::equals);
	}

	/** Lays out a list and returns its row with a view whose text is the given text. */
	public static View rowWithText(ListView list, String text) {
		return row(list, "shows '" + text + "'", text::equals);
	}

	/** Lays out a list and returns its row with a view whose text contains the given text. */
	public static View rowContaining(ListView list, String text) {
		return row(list, "contains '" + text + "'", shown -> shown.contains(text));
	}

	private static View row(ListView list, String what, Predicate<String> matches) {
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++)
			if (find(list.getChildAt(i), matches) != null)
				return list.getChildAt(i);
		throw new AssertionError("no row " + what);
	}

	private static View find(View root, Predicate<String> matches) {
		if (root instanceof TextView && matches.test(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), matches);
				if (found != null)
					return found;
			}
		return null;
	}

	/** A PNG file of one colour and the given size, in the app's cache. */
	public static File pngFile(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), Fixtures.newLogin("pic") + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return file;
	}

	/** Answers the picker the screen started for a result with the picture; returns the picker's intent. */
	public static Intent answerPicker(Activity activity, Uri picture) {
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
		return picker;
	}

	/** The file offered as a gallery item: a content Uri whose MediaStore row names the file, as a gallery app's provider would. */
	public static Uri galleryItem(File file) {
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		return Uri.parse("content://gallery/" + Uri.encode(file.getAbsolutePath()));
	}

	/** Gives the file path of a picture as MediaStore's DATA column. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {uri.getLastPathSegment()});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
