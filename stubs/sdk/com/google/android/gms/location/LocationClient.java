// Stand-in for Google Play services' LocationClient: the real one can't be had here (the served
// versions lack it); this one connects at once and reads the last location from the device's
// LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;

public class LocationClient implements GooglePlayServicesClient {

	private final Context context;
	private final ArrayList<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connected;

	/**
	 * The failure listener is dropped, unlike Play services, which keeps it and calls it when a
	 * connection fails; here a connection never fails.
	 */
	public LocationClient(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
		this.context = context.getApplicationContext();
		registerConnectionCallbacks(connectionCallbacks);
	}

	public void registerConnectionCallbacks(ConnectionCallbacks listener) {
		if (listener != null && !callbacks.contains(listener)) {
			callbacks.add(listener);
		}
	}

	/** Calls back onConnected(null), on the main looper, once per registered callback. */
	public void connect() {
		if (connected) {
			return;
		}
		connected = true;
		for (final ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
			handler.post(new Runnable() {
				public void run() {
					if (connected) {
						callback.onConnected(null);
					}
				}
			});
		}
	}

	public void disconnect() {
		if (!connected) {
			return;
		}
		connected = false;
		for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
			callback.onDisconnected();
		}
	}

	/** The device's last known location, GPS first, then network; null if none. */
	public Location getLastLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			return location;
		}
		catch (SecurityException e) {
			return null;
		}
	}
}
