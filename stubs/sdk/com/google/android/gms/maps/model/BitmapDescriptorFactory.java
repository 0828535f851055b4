// Stand-in for Google Play services' BitmapDescriptorFactory: the real one can't be had here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {}

	public static BitmapDescriptor fromResource(int resourceId) {
		// The resource id is ignored; Play services loads that image.
		return new BitmapDescriptor();
	}
}
