package com.quavatia.ui.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.quavatia.Fixtures;
import com.quavatia.R;
import com.quavatia.TestServer;
import com.quavatia.common.AppController;
import com.quavatia.ui.Screens;

import java.util.ArrayList;
import java.util.List;

/** What an end user does on the screens: log in at a place, and open what the lists and maps show. */
final class UserScreens {
	private UserScreens() {
	}

	/** A new user at the given place, logged in from the start screen: the deals list the login opens. */
	static DealsListActivity logInAt(LatLng place) {
		// Each test is a new start of the app, but the host keeps one process for all of them: the
		// search results a screen left in the process would stop the next search screen's first load.
		AppController.BusinessFilteredItems.clear();
		String user = Screens.placedUser(place);
		TestServer.hostPingService();
		return Screens.logIn(user, Fixtures.PASSWORD, DealsListActivity.class);
	}

	/** The screen's list (a grid on tablets) once the server's reply has filled it. */
	static AbsListView loaded(Activity screen) {
		View list = screen.findViewById(R.id.listView);
		final AbsListView view = (AbsListView) (list != null ? list : screen.findViewById(R.id.gridView));
		TestServer.waitFor(() -> view.getAdapter() != null);
		return view;
	}

	/** The row titles ("1. Name") of a list of businesses or deals. */
	static List<String> titles(AbsListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(Screens.text(Screens.row(list, i), R.id.nearbyTitle));
		return titles;
	}

	/** Taps the row and opens the screen it starts. */
	static <T extends Activity> T openRow(Activity screen, AbsListView list, int position, Class<T> expected) {
		list.performItemClick(Screens.row(list, position), position, position);
		return Screens.open(shadowOf(screen).getNextStartedActivity(), expected);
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
		return Screens.open(shadowOf(mapScreen).getNextStartedActivity(), expected);
	}

	/** A point the given number of miles north of the place (a degree of latitude is about 69 miles). */
	static LatLng north(LatLng place, double miles) {
		return new LatLng(place.latitude + miles / 69.0, place.longitude);
	}
}
