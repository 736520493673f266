package com.quavatia.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;
import com.quavatia.common.AppController;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.FlashScreenActivity;
import com.quavatia.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** What an end user does on the screens: log in from the start, tap, and open what the app starts. */
final class UserScreens {
	private UserScreens() {
	}

	/** A new user at the given place, logged in from the start screen: the deals list the login opens. */
	static DealsListActivity logInAt(LatLng place) {
		// Each test is a new start of the app, but the host keeps one process for all of them: the
		// search results a screen left in the process would stop the next search screen's first load.
		AppController.BusinessFilteredItems.clear();
		String user = Fixtures.newLogin("user");
		Fixtures.registerUser(user);
		UserEnv.setUserLocation(RuntimeEnvironment.getApplication(), place);
		TestServer.hostPingService();
		FlashScreenActivity flash = Robolectric.buildActivity(FlashScreenActivity.class).setup().get();
		LoginActivity login = tap(flash, R.id.btnLogIn, LoginActivity.class);
		((EditText) login.findViewById(R.id.txtUserId)).setText(user);
		((EditText) login.findViewById(R.id.txtPassword)).setText(Fixtures.PASSWORD);
		login.findViewById(R.id.btnLogIn).performClick();
		TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return open(shadowOf(login).getNextStartedActivity(), DealsListActivity.class);
	}

	/** The screen an intent the app started names, opened as the system would. */
	static <T extends Activity> T open(Intent intent, Class<T> expected) {
		assertNotNull("nothing was started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Taps the view and opens the screen the tap starts. */
	static <T extends Activity> T tap(Activity from, int viewId, Class<T> expected) {
		from.findViewById(viewId).performClick();
		return open(shadowOf(from).getNextStartedActivity(), expected);
	}

	/** Taps the view and waits for the screen a server reply then starts (or for an error dialog). */
	static <T extends Activity> T tapAndWait(Activity from, int viewId, Class<T> expected) {
		from.findViewById(viewId).performClick();
		TestServer.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
				|| ShadowAlertDialog.getLatestAlertDialog() != null);
		return open(shadowOf(from).getNextStartedActivity(), expected);
	}

	/** The screen's list (a grid on tablets) once the server's reply has filled it. */
	static AbsListView loaded(Activity screen) {
		View list = screen.findViewById(R.id.listView);
		final AbsListView view = (AbsListView) (list != null ? list : screen.findViewById(R.id.gridView));
		TestServer.waitFor(() -> view.getAdapter() != null);
		return view;
	}

	static View row(AbsListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The row titles ("1. Name") of a list of businesses or deals. */
	static List<String> titles(AbsListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(text(row(list, i), R.id.nearbyTitle));
		return titles;
	}

	/** Taps the row and opens the screen it starts. */
	static <T extends Activity> T openRow(Activity screen, AbsListView list, int position, Class<T> expected) {
		list.performItemClick(row(list, position), position, position);
		return open(shadowOf(screen).getNextStartedActivity(), expected);
	}

	/** The titles of the map's markers; each marker is a title row followed by its info window. */
	static List<String> markers(Activity mapScreen) {
		ViewGroup map = (ViewGroup) mapScreen.findViewById(R.id.map);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < map.getChildCount(); i += 2)
			titles.add(((TextView) map.getChildAt(i)).getText().toString());
		return titles;
	}

	/** Taps the info window of the map's marker (0-based) and opens the screen it starts. */
	static <T extends Activity> T openInfoWindow(Activity mapScreen, int marker, Class<T> expected) {
		ViewGroup map = (ViewGroup) mapScreen.findViewById(R.id.map);
		map.getChildAt(2 * marker + 1).performClick();
		return open(shadowOf(mapScreen).getNextStartedActivity(), expected);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A point the given number of miles north of the place (a degree of latitude is about 69 miles). */
	static LatLng north(LatLng place, double miles) {
		return new LatLng(place.latitude + miles / 69.0, place.longitude);
	}
}
