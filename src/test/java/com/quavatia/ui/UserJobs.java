package com.quavatia.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;
import com.quavatia.common.Config;
import com.quavatia.service.UserEnv;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.function.Predicate;

/** Steps the end-user tests share: following the screens the app opens, and answering a picture picker. */
final class UserJobs {
	private UserJobs() {
	}

	/** Opens the screen an intent the app started names, as the system would. */
	static Activity open(Intent intent) {
		if (intent == null)
			throw new AssertionError("the app opened no screen" + (ShadowAlertDialog.getLatestAlertDialog() == null ? ""
					: "; it said: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen a click on the view leads to. */
	static Activity click(Activity activity, int viewId) {
		activity.findViewById(viewId).performClick();
		return open(shadowOf(activity).getNextStartedActivity());
	}

	/** Clicks the action bar's context button. */
	static void action(Activity activity) {
		activity.findViewById(R.id.btnContextAction).performClick();
	}

	/** Logs in from the start screen; returns the first screen the login leads to. */
	static Activity logIn(String user, String password) {
		LoginActivity login = LoginTest.openLogin();
		((EditText) login.findViewById(R.id.txtUserId)).setText(user);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btnLogIn).performClick();
		TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return open(shadowOf(login).getNextStartedActivity());
	}

	/** A new user, put at the place, logged in from the start screen; returns the deals screen. */
	static Activity newUserAt(LatLng place) {
		String user = Fixtures.newLogin("user");
		Fixtures.registerUser(user);
		UserEnv.setUserLocation(RuntimeEnvironment.getApplication(), place);
		return logIn(user, Fixtures.PASSWORD);
	}

	/** Waits for the list row whose tag matches, clicks it and opens the screen it leads to. */
	static Activity openRow(Activity screen, Predicate<Object> matches) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		View[] row = new View[1];
		TestServer.waitFor(() -> (row[0] = row(list, matches)) != null);
		int position = list.getPositionForView(row[0]);
		list.performItemClick(row[0], position, list.getItemIdAtPosition(position));
		return open(shadowOf(screen).getNextStartedActivity());
	}

	private static View row(ListView list, Predicate<Object> matches) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).getTag() != null && matches.test(list.getChildAt(i).getTag()))
				return list.getChildAt(i);
		return null;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The view in the tree whose text is the given text, or null. */
	static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** A picture file of the given size, offered as a content Uri with its path, as the gallery does. */
	static Uri picture(int width, int height, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), Fixtures.newLogin("pic") + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		return Uri.parse("content://gallery/" + Uri.encode(file.getAbsolutePath()));
	}

	/** The user's picture as the server holds it. */
	static Bitmap heldPicture(String token) throws IOException {
		try (InputStream in = new URL(Config.ServerURL + "/User/GetProfilePhoto?token=" + token).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** Answers the picker the screen started with the picture. */
	static void pick(Activity activity, int viewId, Uri picture) {
		activity.findViewById(viewId).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertNotNull("no picker was started", picker);
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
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
