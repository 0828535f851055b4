package com.welvivia.ly.model;

import android.net.wifi.ScanResult;

public class HashScanResult {
	private ScanResult _scanResult;
	private HashlyTag hashHistory;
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
		return _scanResult;
	}

	public void setScanResult(ScanResult scanResult) {
		_scanResult = scanResult;
	}

	public HashlyTag getHashlyTag() {
		return hashHistory;
	}

	public void setHashlyTag(HashlyTag hashHistory) {
		this.hashHistory = hashHistory;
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
