// Stand-in for Google Play services' ConnectionResult: the real one can't be had here; the type
// of a connection failure, which the stand-in LocationClient never reports.
package com.google.android.gms.common;

/**
 * Empty here, unlike Play services, whose ConnectionResult carries an error code.
 */
public class ConnectionResult {
}
