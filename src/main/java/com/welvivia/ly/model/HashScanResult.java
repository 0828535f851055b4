/*
 * Mutable holder that pairs one Android Wi-Fi ScanResult with the HashlyTag, tag URL, connection
 * flag and MAC address attached to it; it has only plain getters and setters, does no checks, and
 * every field stays null or false until a setter is called.
 */
package com.welvivia.ly.model;

import android.net.wifi.ScanResult;

public class HashScanResult {
	private ScanResult scanResult;
	private HashlyTag hashlyTag;
	private String hashTagUrl;
	private boolean isConnected;
	private String macAddress;


	public String getHashTagUrl() {
		return hashTagUrl;
	}

	public void setHashTagUrl(String hashTagUrl) {
		this.hashTagUrl = hashTagUrl;
	}

	public ScanResult getScanResult() {
		return scanResult;
	}

	public void setScanResult(ScanResult scanResult) {
		this.scanResult = scanResult;
	}

	public HashlyTag getHashlyTag() {
		return hashlyTag;
	}

	public void setHashlyTag(HashlyTag hashlyTag) {
		this.hashlyTag = hashlyTag;
	}

	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getMacAddress() {
		return macAddress;
	}

}
