/*
 * Stand-in for Google Play services' GoogleMap, which no registry here serves. There is no map
 * renderer: each marker is a row in the MapView that holds it (its title, and its position and
 * snippet as the info window). A tap on the title is a marker click; a tap on the info window is
 * an info-window click, as on a real map. Only what this project calls.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

public final class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final LinearLayout view;
	private int nextId = 0;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;

	GoogleMap(LinearLayout view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker("m" + nextId++, options);

		TextView title = new TextView(view.getContext());
		title.setText(marker.getTitle());
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener != null)
					markerClickListener.onMarkerClick(marker);
			}
		});
		TextView infoWindow = new TextView(view.getContext());
		infoWindow.setText(String.format(Locale.US, "%.5f, %.5f\n%s", marker.getPosition().latitude,
				marker.getPosition().longitude, marker.getSnippet()));
		infoWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null)
					infoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		view.addView(title);
		view.addView(infoWindow);
		return marker;
	}

	public void clear() {
		view.removeAllViews();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}
}
