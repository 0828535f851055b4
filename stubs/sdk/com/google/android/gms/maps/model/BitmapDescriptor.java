// Stand-in for Google Play services' BitmapDescriptor: the real one can't be had here; it keeps
// the marker icon's resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
