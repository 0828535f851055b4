// Stand-in for Google Play services' BitmapDescriptor: the real one can't be had here; nothing is
// drawn, so a marker icon carries nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {}
}
