// Stand-in for the ScanLife decoder SDK's ScanLifeDecoderView: the real one (camera preview,
// decoder and licence server) can't be had here. Its licence check always refuses: each start
// of decoding reports status 2 (licence invalid) to the listener and nothing is decoded. No
// application id, key or setting passes it.
package com.ScanLife.BarcodeScanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class ScanLifeDecoderView extends View {

	private static final int STATUS_LICENSE_INVALID = 2;

	public interface DecoderViewListener {
		void onCameraFailure();

		void onDecodeResultReturn(DecodeResult decodeResult);
	}

	private final DecoderViewListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean decoding;

	public ScanLifeDecoderView(Context context, String appId, DecoderViewListener listener) {
		super(context);
		this.listener = listener;
		// A dark rectangle stands for the camera preview.
		setBackgroundColor(0xFF202020);
	}

	// There is no camera preview, so its overlay, barcode types and resume change nothing.
	public void setShowDefaultOverlay(boolean show) {
	}

	public void setSupportedBarcodeTypes(int types) {
	}

	public void resume() {
	}

	public void pause() {
		decoding = false;
	}

	/**
	 * Starts decoding: the licence check for the app id runs first and refuses, once per start (a
	 * call while decoding is already on does nothing); the refusal ends decoding, as a result does.
	 */
	public void resumeDecoding() {
		if (decoding) {
			return;
		}
		decoding = true;
		handler.post(new Runnable() {
			public void run() {
				if (decoding) {
					decoding = false; // a result ends decoding until the next resumeDecoding
					listener.onDecodeResultReturn(new DecodeResult(STATUS_LICENSE_INVALID, null, null));
				}
			}
		});
	}

	public void pauseDecoding() {
		decoding = false;
	}
}
