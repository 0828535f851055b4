// Stand-in for Google Play services' GoogleMap: the real one can't be had here (the served
// versions lack the maps API); it draws nothing and keeps the map's state: markers, camera
// target, listener and info window adapter, and the one shown info window.
package com.google.android.gms.maps;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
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

	private final Fragment fragment;
	private final UiSettings uiSettings = new UiSettings();
	private final ArrayList<Marker> markers = new ArrayList<Marker>();
	private int nextMarkerId;
	private boolean myLocationEnabled;
	private boolean trafficEnabled;
	private LatLng cameraTarget;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private Marker infoWindowMarker;
	private View infoWindowView;

	GoogleMap(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public void clear() {
		markers.clear();
		infoWindowMarker = null;
		infoWindowView = null;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, "m" + nextMarkerId++, options);
		markers.add(marker);
		return marker;
	}

	public void animateCamera(CameraUpdate update) {
		cameraTarget = update.target;
	}

	public LatLng getCameraTarget() {
		return cameraTarget;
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

	/** Builds and shows the marker's info window (Marker.showInfoWindow), hiding any other. */
	public void showInfoWindow(Marker marker) {
		if (!markers.contains(marker)) {
			return;
		}
		View view = null;
		if (infoWindowAdapter != null) {
			view = infoWindowAdapter.getInfoWindow(marker);
			if (view == null) {
				view = infoWindowAdapter.getInfoContents(marker);
			}
		}
		Context context = fragment.getActivity();
		if (view == null && context != null) {
			TextView text = new TextView(context);
			text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
			view = text;
		}
		infoWindowMarker = marker;
		infoWindowView = view;
	}

	/** The marker's shown info window, null if it is not shown. */
	public View getInfoWindowView(Marker marker) {
		return marker == infoWindowMarker ? infoWindowView : null;
	}

	/** A tap on the shown info window of the marker: calls the listener. */
	public void performInfoWindowClick(Marker marker) {
		if (marker == infoWindowMarker && onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}
}
