/*
 * Embeds a ScanLife decoder view, limited to QR codes, in the layout's realtabcontent container
 * and reacts to its decode callbacks. On a status of 0 the decoded text is stored in barcodeValue
 * and an empty message is posted to DecodeResultHandler, which builds a HashlyTag, reports the
 * scan through consumedURL, and then opens the value according to the user's preferences: in the
 * in-app HashLyBrowser, after a server safety check, or directly. doAsync and doAsync2 run a
 * Callable on a background thread and pass its result, or null on an exception, to a Callback on
 * the UI thread. Status codes 1, 2, 3 and 9 only produce a toast and a log line.
 */
package com.welvivia.ly.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ScanLife.BarcodeScanner.DecodeResult;
import com.ScanLife.BarcodeScanner.ScanLifeDecoderView;
import com.ScanLife.BarcodeScanner.ScanLifeDecoderView.DecoderViewListener;
import com.pelrotia.utill.Basic;
import com.pelrotia.utill.Callback;
import com.pelrotia.utill.Debug;
import com.pelrotia.utill.activity.SocialFragment;
import com.welvivia.ly.ApplicationHashLy;
import com.welvivia.ly.R;
import com.welvivia.ly.model.HashlyTag;
import com.welvivia.ly.preference.HashlyPreference;
import com.welvivia.ly.webservice.HashlyService;

import java.util.Date;
import java.util.concurrent.Callable;

public class QRFragment extends Fragment implements DecoderViewListener {

	/**
	 * Identifier passed to the ScanLifeDecoderView constructor in onCreateView.
	 */
	private final String _APP_ID = "YOUR_SCANLIFE_APP_ID";
	private ScanLifeDecoderView mScanView;
	/**
	 * Written by onDecodeResultReturn just before the handler message is sent; the safe-browsing
	 * Callable and Callback read this field when they run, not a copy made at decode time.
	 */
	private String barcodeValue;
	/**
	 * Built in a field initializer, so it binds to the Looper of the thread that constructs the
	 * fragment; handleMessage shows toasts and commits fragment transactions, so that thread must
	 * be the main one.
	 */
	private DecodeResultHandler mHandler = new DecodeResultHandler();
	private HashlyPreference mPref;
	private WifiManager mWifiManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate; getActivity is already usable because the fragment is
		// attached by then.
		mPref = new HashlyPreference(getActivity());
		super.onCreate(savedInstanceState);
		// May be null, which the handler checks before reading connection info.
		mWifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View convertView = inflater.inflate(R.layout.fragment_account,
				container, false);
		// The fragment is the decoder's listener, so decode results and camera failures arrive in
		// the methods below.
		mScanView = new ScanLifeDecoderView(getActivity(), _APP_ID, this);
		mScanView.setShowDefaultOverlay(true);
		
		FrameLayout holder = (FrameLayout)convertView.findViewById(R.id.realtabcontent);
        // 1 selects QR codes only
        mScanView.setSupportedBarcodeTypes(1);
        holder.addView(mScanView);
		
		return convertView;
	}	
	@Override
	public void onResume() {
		super.onResume();
		// The null checks here and in onPause and onStart cover calls made before onCreateView has
		// created the scanner.
		if(mScanView!=null){
			mScanView.resume();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if(mScanView!=null){
			mScanView.pause();
		}
	}
	/**
	 * Requires mScanView to be set by onCreateView, since there is no null check here.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			mScanView.resumeDecoding();
		}
		else {
			mScanView.pauseDecoding();
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		// onStart resumes both the camera and decoding, while onResume only resumes the view;
		// decoding is also restarted after each handled result.
		if(mScanView!=null){
			mScanView.resume();
			mScanView.resumeDecoding();
		}
		
	}
	/**
	 * Shows a non-cancelable progress dialog, runs pCallable off the UI thread, then dismisses the
	 * dialog and calls pCallback on the UI thread; an exception from pCallable is printed and
	 * turns into a null result, so callbacks must treat null as failure.
	 */
	public <T> void doAsync(final String title,final String message, final Callable<T> pCallable, final Callback<T> pCallback) { 
	 
        new AsyncTask<Void, Void, T>() {
        	private ProgressDialog mDialog;
            @Override
            protected void onPreExecute() { 
                // display a progress dialog here 
            	mDialog = new ProgressDialog(getActivity());
            	mDialog.setTitle(title);
            	mDialog.setCancelable(false);
            	mDialog.setMessage(message);
            	mDialog.show();
            }
         
            @Override
            protected T doInBackground(Void... params) {
                try { 
                    return pCallable.call(); 
                } catch (Exception e) { 
                	e.printStackTrace();
                } 
                 
                return null;
            }
             
            @Override
            protected void onPostExecute(T result) { 
                // dismiss the progress dialog after receiving the result
            	try{
            		// A failed dismiss is logged and does not stop the callback from running.
            		mDialog.dismiss();
            	}catch(Exception e){
            		Log.e("BasicActivity", e.getMessage(), e);
            	}
            	 
                pCallback.onCallback(result);
                super.onPostExecute(result); 
            }
        }.execute((Void[])null); 
    }
	/**
	 * The Facebook post runs on the calling thread, while the server record and the Twitter update
	 * run in the background through doAsync2; the host activity must be a SocialFragment, or the
	 * cast throws and the catch below logs it.
	 */
	protected void consumedURL(final HashlyTag tag){
		try {
			SocialFragment socialFragment = (SocialFragment)getActivity();
			if(mPref.getHashlySettings().isAutoShareFacebook()){
				socialFragment.postStatusUpdate("consumed a url "+tag.getLandingUrl()+" from Hash.ly application");
			}
			doAsync2("", "", new Callable<Object>() {

				@Override
				public Object call() throws Exception {
					ApplicationHashLy app = (ApplicationHashLy)getActivity().getApplication();
					HashlyService.setConsumedURL(getActivity(), tag, app.getLoggedUserInfo(), null, -1);
					if(mPref.getHashlySettings().isAutoShareTwitter()){
						SocialFragment socialFragment = (SocialFragment)getActivity();
						if(socialFragment.isConnected()){
							// This update runs on the background thread, and only when the Twitter
							// session reports connected.
							socialFragment.getTwitter().updateStatus("consumed a url "+tag.getLandingUrl()+" from Hash.ly application");
						}
					}
					return null;
				}
			}, new Callback< Object>() {

				@Override
				public void onCallback(Object pCallbackValue) {
					
				}
			});
		} catch (Exception exp) {
			Debug.log(exp);
		}
	}
	/**
	 * Same flow as doAsync but without a dialog; title and message are not used.
	 */
	public <T> void doAsync2(String title,String message, final Callable<T> pCallable, final Callback<T> pCallback) { 
		 
        new AsyncTask<Void, Void, T>() {
        	
            @Override
            protected void onPreExecute() { 
            	
            }
         
            @Override
            protected T doInBackground(Void... params) {
                try { 
                    return pCallable.call(); 
                } catch (Exception e) { 
                	e.printStackTrace();
                } 
                 
                return null;
            }
             
            @Override
            protected void onPostExecute(T result) { 
                pCallback.onCallback(result);
                super.onPostExecute(result); 
            }
        }.execute((Void[])null); 
    }
	
	/**
	 * Turns the stored barcodeValue into a recorded scan and an opened URL each time a decode
	 * succeeds.
	 */
	private class DecodeResultHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.v("APP_LOG", "Update Text View"+barcodeValue);
			Toast.makeText(getActivity(), barcodeValue, Toast.LENGTH_LONG).show();
			try{
				// A scanned QR tag starts with zero likes and dislikes, a use count of 1, urlId
				// -1, type "QR" and empty hashtag, tag and short URL.
				final HashlyTag tag = new HashlyTag();
				tag.setDislikeCount(0);
				tag.setHashTag("");
				tag.setIsValid(1);
				tag.setLandingUrl(barcodeValue);
				tag.setLikeCount(0);
				tag.setShortUrl("");
				tag.setTag("");
				tag.setType("QR");
				tag.setUrlId(-1);
				tag.setUseCount(1);
				tag.setUsedTime(new Date());
				// The MAC address becomes "-1" when there is no WifiManager or no connection info.
				if(mWifiManager!=null){
					WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
					if(wifiInfo!=null){
					    tag.setMacAddress(wifiInfo.getMacAddress());
					}else{
						tag.setMacAddress("-1");
					}
				}else{
					tag.setMacAddress("-1");
				}
				consumedURL(tag);
				// The built-in browser setting takes priority: with both it and safe browsing on,
				// the browser fragment opens with no safety check, and the check runs only when
				// the built-in browser is off.
				if(mPref.getHashlySettings().isUseBuildInBrowser()){
					
					FragmentManager fm = getFragmentManager();
			        FragmentTransaction transaction = fm.beginTransaction();
			        // Added to the back stack, so Back removes the browser and returns to the
			        // scanner.
			        transaction.addToBackStack(null);
			        HashLyBrowser browserFragment = new HashLyBrowser();
			    	Bundle bundle = new Bundle();
			    	bundle.putString(HashLyBrowser.EXTRA_LANDING_URL, barcodeValue);
			        browserFragment.setArguments(bundle);
			        transaction.replace(R.id.realtabcontent, browserFragment);
			        transaction.commit();
			    	
				}else if(mPref.getHashlySettings().isSafeBrowsing()){
					doAsync(getString(R.string.app_name), 
							"url checking...", 
							new Callable<Boolean>() {
						
						@Override
						public Boolean call() throws Exception {
							return HashlyService.isUrlSafe(getActivity(), barcodeValue);
						}
					}, new com.pelrotia.utill.Callback<Boolean>() {

						@Override
						public void onCallback(Boolean pCallbackValue) {
							// Opens only on an explicit true; false, or null from a failed check,
							// leaves the URL unopened.
							if(pCallbackValue != null && pCallbackValue){
								Basic.openUrl(getActivity(), barcodeValue);
							}
							
						}
					});
				}else{
					Basic.openUrl(getActivity(), barcodeValue);
				}
			  // If a step above throws, the catch logs it and resumes decoding instead.
			  mScanView.resumeDecoding();
			}catch(Exception exp){
				Debug.log(exp);
				mScanView.resumeDecoding();
			}
		}
	}
	@Override
	public void onCameraFailure() {
		
	}
	
	@Override
	public void onDecodeResultReturn(DecodeResult decodeResult) {
		// Only status 0 continues to the handler; 1, 2, 3 and 9 just toast and log, and any other
		// code does nothing.
		if (2 == decodeResult.getStatusCode()) {				//STATUS_LICENSE_INVALID
			Toast.makeText(getActivity(), "STATUS_LICENSE_INVALID", Toast.LENGTH_LONG).show();
			Log.v("APP_LOG",decodeResult.getStatusCode()+"");
		}
		else if (3 == decodeResult.getStatusCode()) {			//STATUS_CONNECTION_ERROR
			Toast.makeText(getActivity(), "STATUS_CONNECTION_ERROR", Toast.LENGTH_LONG).show();
			Log.v("APP_LOG",decodeResult.getStatusCode()+"");
		}
		else if (9 == decodeResult.getStatusCode()) {			//STATUS_GENERIC_ERROR
			Toast.makeText(getActivity(), "STATUS_GENERIC_ERROR", Toast.LENGTH_LONG).show();
			Log.v("APP_LOG",decodeResult.getStatusCode()+"");
		}
		else if (1 == decodeResult.getStatusCode()) {			//STATUS_LICENSE_EXPIRED
			Toast.makeText(getActivity(), "STATUS_LICENSE_EXPIRED", Toast.LENGTH_LONG).show();
			Log.v("APP_LOG",decodeResult.getStatusCode()+"");
		}
		else if (2 == decodeResult.getStatusCode()) {			//STATUS_LICENSE_INVALID
			Toast.makeText(getActivity(), "STATUS_LICENSE_INVALID", Toast.LENGTH_LONG).show();
			Log.v("APP_LOG",decodeResult.getStatusCode()+"");
		}
		else if (0 == decodeResult.getStatusCode())
		{
			Log.v("APP_LOG",decodeResult.getStatusCode()+"");
			Log.v("APP_LOG",decodeResult.getBarcodeValue());
			Log.v("APP_LOG",decodeResult.getBarcodeType());
			// Stored before the message is sent, so handleMessage reads this decode's value.
			this.barcodeValue = decodeResult.getBarcodeValue();
			mHandler.sendEmptyMessage(0);
		}



	}
}
