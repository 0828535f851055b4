// Stand-in for Google Play services' CameraUpdate: the real one can't be had here; nothing is
// drawn, so a camera move carries nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {

	CameraUpdate() {}
}
