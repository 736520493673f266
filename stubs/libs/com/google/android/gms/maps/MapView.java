/*
 * Stand-in for Google Play services' MapView (not served here): a vertical list in which
 * GoogleMap shows its markers. Only what this project calls.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MapView extends LinearLayout {
	private final GoogleMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		map = new GoogleMap(this);
	}

	public GoogleMap getMap() {
		return map;
	}

	// The real view must be handed its host's lifecycle; this list needs none of it.
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}
}
