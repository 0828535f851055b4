// Stand-in for Google Play services' UiSettings: the real one can't be had here; it keeps the
// map's control settings (nothing is drawn).
package com.google.android.gms.maps;

public class UiSettings {

	private boolean zoomControlsEnabled;
	private boolean compassEnabled;
	private boolean myLocationButtonEnabled;
	private boolean allGesturesEnabled;

	UiSettings() {}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setAllGesturesEnabled(boolean enabled) {
		allGesturesEnabled = enabled;
	}
}
