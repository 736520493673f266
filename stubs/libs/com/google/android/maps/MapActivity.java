/*
 * Stand-in for the old Google Maps add-on's MapActivity, which no registry serves: a plain
 * Activity whose subclasses say whether they show a route. Only what this project calls.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
