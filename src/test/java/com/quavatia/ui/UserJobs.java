package com.quavatia.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;
import com.quavatia.common.Config;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.function.Predicate;

/** Steps the end-user tests share: finding a deal or business in a list, and answering a picture picker. */
final class UserJobs {
	private UserJobs() {
	}

	/** A new user, put at the place, logged in from the start screen; returns the deals screen. */
	static Activity newUserAt(LatLng place) {
		return Screens.logIn(Screens.placedUser(place), Fixtures.PASSWORD);
	}

	/** Waits for the list row whose tag matches, clicks it and opens the screen it leads to. */
	static Activity openRow(Activity screen, Predicate<Object> matches) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		View[] row = new View[1];
		TestServer.waitFor(() -> (row[0] = row(list, matches)) != null);
		int position = list.getPositionForView(row[0]);
		list.performItemClick(row[0], position, list.getItemIdAtPosition(position));
		return Screens.open(shadowOf(screen).getNextStartedActivity());
	}

	private static View row(ListView list, Predicate<Object> matches) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).getTag() != null && matches.test(list.getChildAt(i).getTag()))
				return list.getChildAt(i);
		return null;
	}

	/** The user's picture as the server holds it. */
	static Bitmap heldPicture(String token) throws IOException {
		try (InputStream in = new URL(Config.ServerURL + "/User/GetProfilePhoto?token=" + token).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/**
	 * Clicks the view and answers the picker it starts with the picture. Unlike Screens.answerPicker it
	 * takes the picker off the started screens, so that a later wait for the next screen does not see it.
	 */
	static void pick(Activity activity, int viewId, Uri picture) {
		activity.findViewById(viewId).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertNotNull("no picker was started", picker);
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
	}
}
