/*
 * Receives the outcome of background work; the async helpers call onCallback on the main thread,
 * with null when the work threw.
 */
package com.pelrotia.utill;

public interface Callback<T> {

	public void onCallback(T result);
}
