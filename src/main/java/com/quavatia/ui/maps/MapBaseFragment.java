/*
 * Shows a MapView whose markers come from the MapLocation list given to updateMapMarkers, and
 * sends marker and info-window clicks to each location's own handler. The fragment forwards its
 * lifecycle calls to the MapView. m_locations maps each marker id to its location so that the
 * click callbacks can find it. updateMapMarkers uses m_map, which exists only after onCreateView
 * has run.
 */
package com.quavatia.ui.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quavatia.R;
import com.quavatia.dataelements.MapLocation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The map of the map screens: one marker per MapLocation (position, title, snippet). Each location
 * is kept with its marker id, and marker and info-window clicks go to the location's
 * MarkerClickHandler.
 */
public class MapBaseFragment extends Fragment implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

	private GoogleMap m_map;
	private MapView m_mapView;
	/**
	 * Keyed by Marker.getId() and rebuilt in full by each updateMapMarkers call.
	 */
	private final Map<String, MapLocation> m_locations = new HashMap<String, MapLocation>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_base_fragment, container, false);
		m_mapView = (MapView) view.findViewById(R.id.map);
		// The MapView gets the fragment's saved state here, before its map is read.
		m_mapView.onCreate(savedInstanceState);
		m_map = m_mapView.getMap();
		m_map.setOnMarkerClickListener(this);
		m_map.setOnInfoWindowClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (m_mapView != null)
			m_mapView.onResume();
	}

	@Override
	public void onPause() {
		// The MapView pauses before the fragment does, the reverse of the order in onResume.
		if (m_mapView != null)
			m_mapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		if (m_mapView != null) {
			m_mapView.onDestroy();
			// Nulled after onDestroy so that the null checks in onResume, onPause and onLowMemory
			// skip a destroyed view.
			m_mapView = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (m_mapView != null)
			m_mapView.onLowMemory();
	}

	/** Replaces the markers with one for each location. */
	public void updateMapMarkers(List<MapLocation> locations) {
		// Both are cleared together, so no old marker id still points at a location from an
		// earlier list.
		m_map.clear();
		m_locations.clear();
		for (MapLocation location : locations) {
			Marker marker = m_map.addMarker(new MarkerOptions()
					.position(new LatLng(location.Lat, location.Lon))
					.title(location.Title)
					.snippet(location.Description));
			// The location keeps its marker id as well, the same key the handlers are given.
			location.MarkerId = marker.getId();
			m_locations.put(marker.getId(), location);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Null for a marker that updateMapMarkers did not add; in that case nothing is forwarded.
		MapLocation location = m_locations.get(marker.getId());
		if (location != null && location.MarkerClickHandler != null)
			location.MarkerClickHandler.onMarkerClick(m_map, location, marker.getId());
		// false keeps the map's own behaviour: the marker's info window opens.
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		MapLocation location = m_locations.get(marker.getId());
		if (location != null && location.MarkerClickHandler != null)
			location.MarkerClickHandler.onMarkerInfoWindowClick(m_map, location, marker.getId());
	}
}
