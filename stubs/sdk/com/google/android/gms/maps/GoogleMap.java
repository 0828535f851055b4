// Stand-in for Google Play services' GoogleMap: the real one can't be had here (the served
// versions lack the maps API); it draws nothing and keeps the map's markers, its
// listener and info window adapter, and the one shown info window.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final UiSettings uiSettings = new UiSettings();
	private final ArrayList<Marker> markers = new ArrayList<Marker>();
	private int nextMarkerId;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private Marker infoWindowMarker;

	public void setMyLocationEnabled(boolean enabled) {
		// nothing is drawn, so there is no location layer
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setTrafficEnabled(boolean enabled) {
		// nothing is drawn, so there is no traffic layer
	}

	public void clear() {
		markers.clear();
		infoWindowMarker = null;
	}

	public Marker addMarker(MarkerOptions options) {
		// Options with no position are taken as they are, unlike Play services, which throws
		// IllegalArgumentException when adding such a marker.
		Marker marker = new Marker(this, "m" + nextMarkerId++, options);
		markers.add(marker);
		return marker;
	}

	public void animateCamera(CameraUpdate update) {
		// nothing is drawn, so there is no camera to move
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** Shows the marker's info window (Marker.showInfoWindow), built by the adapter; hides any other. */
	public void showInfoWindow(Marker marker) {
		if (!markers.contains(marker)) {
			return;
		}
		// Whatever views the adapter builds are dropped, unlike Play services, which draws the one
		// returned.
		if (infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null) {
			infoWindowAdapter.getInfoContents(marker);
		}
		infoWindowMarker = marker;
	}

	/** A tap on the shown info window of the marker: calls the listener. */
	public void performInfoWindowClick(Marker marker) {
		if (marker == infoWindowMarker && onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}
}
