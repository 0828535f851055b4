// Stand-in for Google Play services' GooglePlayServicesClient: the real one can't be had here
// (the served versions lack it); only its callback interfaces are used.
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Declares no methods here, unlike Play services, where it declares connect and disconnect.
 */
public interface GooglePlayServicesClient {

	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
