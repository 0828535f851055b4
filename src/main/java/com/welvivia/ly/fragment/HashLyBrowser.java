/*
 * Shows a landing page inside a WebView, taking the URL and an optional flag that hides the top
 * bar from the fragment's arguments. onCreate loads the preferences, and onCreateView sets up the
 * WebView. onStart picks the URL and loads it, first running a background safety check when safe
 * browsing is on. Links keep opening in the same view, downloads go to another app, and a progress
 * bar follows page loading.
 */
package com.welvivia.ly.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.pelrotia.utill.BasicFragment;
import com.pelrotia.utill.Callback;
import com.pelrotia.utill.Debug;
import com.welvivia.ly.R;
import com.welvivia.ly.preference.HashlyPreference;
import com.welvivia.ly.webservice.HashlyService;

import java.util.concurrent.Callable;

public class HashLyBrowser extends BasicFragment implements View.OnClickListener {

	private Button backBtn;
	private WebView mHashLyBrowser;
	/**
	 * Used only when the fragment has no arguments; with arguments but no URL key,
	 * Bundle.getString leaves it null.
	 */
	private String landingUrl = "http://www.shortlinks.example";
	public static final String EXTRA_LANDING_URL = "extra_landing_url";
	private ProgressBar loadingbar;
	private View topbar;
	/**
	 * Only the key's presence is checked, so any value hides the top bar.
	 */
	protected static String EXTRA_HIDE_TOP_BAR = "extra_hide_top_bar";
	private HashlyPreference pref;
	/**
	 * Set once a download is handed off; while it is true, onStart neither checks nor loads the
	 * URL.
	 */
	protected boolean doNotLoadURL = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		pref = new HashlyPreference(getActivity()
				.getApplicationContext());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_hashlybrowser,
				container, false);
		backBtn = (Button) convertView.findViewById(R.id.btn_back);
		topbar = convertView.findViewById(R.id.top);
		backBtn.setOnClickListener(this);
		mHashLyBrowser = (WebView) convertView
				.findViewById(R.id.hashlybrowser);
		mHashLyBrowser.getSettings().setJavaScriptEnabled(true);
		mHashLyBrowser.getSettings().setBuiltInZoomControls(true);
		loadingbar = (ProgressBar) convertView.findViewById(R.id.loadingbar);
		mHashLyBrowser.setWebViewClient(new WebViewClient() {
			// Loading each link in this same view and returning true keeps navigation inside the
			// fragment instead of an external browser.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

		});
		mHashLyBrowser.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are not fetched here; the URL goes to whatever app handles
				// ACTION_VIEW.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				// Stops the next onStart from checking and reloading the page after a download is
				// handed to another app.
				doNotLoadURL = true;
			}
		});
		mHashLyBrowser.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				loadingbar.setProgress(newProgress);
				// Hidden once progress reaches 100 and shown for any lower value, so each new page
				// load brings it back.
				if (newProgress >= 100)
					loadingbar.setVisibility(View.GONE);
				else
					loadingbar.setVisibility(View.VISIBLE);
			}

		});
		return convertView;
	}

	@Override
	public void onStart() {
		// Runs on every start, so coming back to this fragment loads the landing URL again.
		Bundle bundle = getArguments();
		if (bundle != null) {
			landingUrl = bundle.getString(EXTRA_LANDING_URL);
			if (bundle.containsKey(EXTRA_HIDE_TOP_BAR))
				topbar.setVisibility(View.GONE);
		}
		if (pref.getHashlySettings().isSafeBrowsing() && !doNotLoadURL) {
			doAsync(getString(R.string.app_name), "url checking...",
					new Callable<Boolean>() {

						@Override
						public Boolean call() throws Exception {
							return HashlyService.isUrlSafe(getActivity(),
									landingUrl);
						}
					}, new Callback<Boolean>() {

						@Override
						public void onCallback(Boolean pCallbackValue) {
							// Nothing is loaded unless the safety check returns true.
							if (pCallbackValue) {
								mHashLyBrowser.loadUrl(landingUrl);
							}
						}
					});
		} else {
			if (!doNotLoadURL) {
				mHashLyBrowser.loadUrl(landingUrl);
			}

		}
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		try {
			// Only the back button is handled, and it acts like the system back key, which pops
			// this fragment when it was added to the back stack.
			switch (v.getId()) {
			case R.id.btn_back:
				getActivity().onBackPressed();
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Debug.log(e);
		}

	}

}
