// Stand-in for Google Play services' UiSettings: the real one can't be had here; nothing is
// drawn, so the map's control settings change nothing.
package com.google.android.gms.maps;

public class UiSettings {

	UiSettings() {}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setAllGesturesEnabled(boolean enabled) {
	}
}
