// Stand-in for the ScanLife decoder SDK's DecodeResult: the real one can't be had here; a
// decode status (0 = decoded, 1 = licence expired, 2 = licence invalid, ...) with the barcode.
package com.ScanLife.BarcodeScanner;

public class DecodeResult {

	private final int statusCode;
	private final String barcodeValue;
	private final String barcodeType;

	public DecodeResult(int statusCode, String barcodeValue, String barcodeType) {
		this.statusCode = statusCode;
		this.barcodeValue = barcodeValue;
		this.barcodeType = barcodeType;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getBarcodeValue() {
		return barcodeValue;
	}

	public String getBarcodeType() {
		return barcodeType;
	}
}
