/*
 * Lists nearby Wi-Fi networks whose SSID starts with "#", looks up tag data for each through
 * HashlyService, and lets the user open a tag's landing page or join an open network. onCreate
 * builds the collections, registers a system scan-results receiver and a local receiver for the
 * rescan and clear actions, then turns Wi-Fi on. onStart requests a scan and starts a chronometer
 * whose tick listener later hides the progress bar. Each scan result passes a prefix filter and is
 * deduplicated by BSSID plus SSID into mFilterScanResult, and each new row starts a background tag
 * lookup over a copy of that list. Both receivers are unregistered in onDestroy.
 */
package com.welvivia.ly.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrotia.utill.Basic;
import com.pelrotia.utill.BasicFragment;
import com.pelrotia.utill.Callback;
import com.pelrotia.utill.Debug;
import com.pelrotia.utill.activity.SocialFragment;
import com.welvivia.ly.ApplicationHashLy;
import com.welvivia.ly.R;
import com.welvivia.ly.adapter.ScanResultsAdapter;
import com.welvivia.ly.model.HashScanResult;
import com.welvivia.ly.model.HashlyTag;
import com.welvivia.ly.preference.HashlyPreference;
import com.welvivia.ly.webservice.HashlyService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class HashFragment extends BasicFragment {

	private ListView mScanResultList;
	/**
	 * Keys are BSSID and SSID joined into one string, so an access point seen again in later scans
	 * is added once; only the clear action empties this map.
	 */
	private HashMap<String, ScanResult> mUniqueScanResult;
	private WifiManager mWifiManager;
	/**
	 * Handed to the adapter in initUi and changed in place from then on; each change is followed
	 * by notifyDataSetChanged when the adapter exists.
	 */
	private ArrayList<HashScanResult> mFilterScanResult;
	private ScanResultsAdapter mScanResultAdapter;
	private BroadcastReceiver mSCAN_RESULTS_AVAILABLE_NOTIFICATION;
	private ProgressBar progressbar;
	private TextView noresult;
	private View.OnClickListener freewifi;
	/**
	 * Scan-result timing in whole seconds; zero means no result has arrived since creation or
	 * since the last rescan action.
	 */
	private long times = 0;
	private Chronometer meter;
	private HashlyPreference mPref;
	private BroadcastReceiver receiver;
	/**
	 * A network counts as a tag when its SSID starts with any of these prefixes.
	 */
	private String[] supportedFormat = { "#" };
	/**
	 * Counts chronometer ticks; only the tick listener resets it, so the count carries over
	 * between startTimer calls.
	 */
	private int tick = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: init creates the collections and preference object that the scan receiver
		// uses, so it runs before registerLocalNotifications. The click listener is created here
		// so it exists before onCreateView passes it to the adapter.
		mWifiManager = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);
		init();
		registerLocalNotifications();
		startWifi();
		freewifi = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row view's tag holds its position as an Integer, used as an index into
				// mFilterScanResult.
				Integer pos = (Integer) v.getTag();
				connectToFree(mFilterScanResult.get(pos));
			}
		};
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Rescan keeps the current rows and refreshes their lookups before asking for a
				// new scan, while the clear action below empties the rows first.
				if (intent.getAction().equalsIgnoreCase("action_rescan")) {
					progressbar.setVisibility(View.VISIBLE);
					noresult.setVisibility(View.INVISIBLE);
					startTimer();
					// Reset so the next scan result starts its timing again from the current
					// second.
					times = 0;
					reScan();
				} else if (intent.getAction().equalsIgnoreCase(
						"action_scan_clear")) {

					// Clearing the dedupe map as well as the list lets the next scan add networks
					// that were already seen.
					mFilterScanResult.clear();
					progressbar.setVisibility(View.VISIBLE);
					mScanResultList.setVisibility(View.GONE);
					mUniqueScanResult.clear();
					mScanResultAdapter.notifyDataSetChanged();
					scanOpenWifiHotspot();
					startTimer();

				}
			}
		};
		// Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
		// reach it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_rescan");
		filter.addAction("action_scan_clear");
		LocalBroadcastManager.getInstance(getActivity())
				.registerReceiver(receiver, filter);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Joins the tapped network as an open network with no key management. The SSID is wrapped in
	 * double quotes, as WifiConfiguration expects for a plain-text name. Passing true to
	 * enableNetwork disables the other configured networks so this one is tried. Each step's
	 * result is only logged.
	 */
	protected void connectToFree(HashScanResult hashScanResult) {

		WifiManager wifi = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);
		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = "\"" + hashScanResult.getScanResult().SSID + "\"";
		wc.BSSID = hashScanResult.getScanResult().BSSID;
		wc.status = WifiConfiguration.Status.ENABLED;
		wc.priority = 40;
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		wifi.setWifiEnabled(true);
		int res = wifi.addNetwork(wc);
		Log.d("WifiPreference", "add Network returned " + res);
		boolean es = wifi.saveConfiguration();
		Log.d("WifiPreference", "saveConfiguration returned " + es);
		boolean b = wifi.enableNetwork(res, true);
		Log.d("WifiPreference", "enableNetwork returned " + b);

	}

	private void startWifi() {
		// The request is skipped while Wi-Fi is already on or still turning on.
		if (!mWifiManager.isWifiEnabled()
				&& mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLING) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	@Override
	public void onStart() {
		// The scan is only requested here. Results arrive later through the scan receiver, so the
		// list is shown now only if it still holds rows from before.
		scanOpenWifiHotspot();
		if (mFilterScanResult.size() > 0) {
			mScanResultList.setVisibility(View.VISIBLE);
			noresult.setVisibility(View.INVISIBLE);
		}
		startTimer();
		super.onStart();
	}

	private void startTimer() {
		meter.start();
		noresult.setVisibility(View.INVISIBLE);
	}

	/**
	 * Runs from onCreateView, after onCreate has created mFilterScanResult and freewifi, which the
	 * adapter needs.
	 */
	private void initUi(View convertView) {
		mScanResultList = (ListView) convertView
				.findViewById(R.id.scanresultlist);
		mScanResultAdapter = new ScanResultsAdapter(getActivity()
				.getApplicationContext(), mFilterScanResult, freewifi);
		mScanResultList.setAdapter(mScanResultAdapter);
		mScanResultList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// Taps on rows whose tag is not yet valid are ignored. A valid tap first
						// records the consumption, then opens the landing page in one of three
						// ways chosen by settings: the built-in browser fragment, an external open
						// after a safety check, or a direct external open.
						if (mFilterScanResult.get(position).getHashlyTag()
								.isValid()) {
							consumedURL(mFilterScanResult.get(position)
									.getHashlyTag(), mFilterScanResult
									.get(position).getScanResult());
							// The browser replaces the tab content and goes on the back stack, so
							// back returns to this list. The hide-top-bar flag only needs to be
							// present.
							if (mPref.getHashlySettings().isUseBuildInBrowser()) {
								FragmentManager childFragmentManager = getActivity()
										.getSupportFragmentManager();
								FragmentTransaction childTransaction = childFragmentManager
										.beginTransaction();
								childTransaction.addToBackStack(null);
								HashLyBrowser browser = new HashLyBrowser();
								Bundle bundle = new Bundle();
								bundle.putString(
										HashLyBrowser.EXTRA_LANDING_URL,
										Basic.convertIntoUrl(mFilterScanResult
												.get(position).getHashlyTag()
												.getLandingUrl()));
								bundle.putBoolean(
										HashLyBrowser.EXTRA_HIDE_TOP_BAR, true);
								browser.setArguments(bundle);
								childTransaction.replace(android.R.id.tabcontent, browser);
								childTransaction.commit();
							} else if (mPref.getHashlySettings()
									.isSafeBrowsing()){
								// The page opens only if isUrlSafe returns true. The tag is taken
								// now, as the list may be cleared before the check returns.
								final HashlyTag tag = mFilterScanResult.get(position).getHashlyTag();
								HashFragment.this.doAsync(
										getString(R.string.app_name),
										"url checking...",
										new Callable<Boolean>() {

											@Override
											public Boolean call()
													throws Exception {
												return HashlyService
														.isUrlSafe(
																getActivity(),
																tag.getLandingUrl());
											}
										}, new Callback<Boolean>() {

											@Override
											public void onCallback(
													Boolean pCallbackValue) {
												if(pCallbackValue)
												{
												Basic.openUrl(getActivity(), tag.getLandingUrl());
												}
												
											}
										});
							}
							else
							{
								Basic.openUrl(getActivity(), mFilterScanResult
										.get(position)
										.getHashlyTag()
										.getLandingUrl());
							}
						}
					}
				});
		// Web addresses in the no-result text become tappable links.
		noresult = (TextView) convertView.findViewById(R.id.noresult);
		Linkify.addLinks(noresult, Linkify.WEB_URLS);
		meter = (Chronometer) convertView.findViewById(R.id.meter);
		meter.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

			@Override
			public void onChronometerTick(Chronometer chronometer) {

				// Acts on the call where tick already equals 15, then resets it to 0 and the
				// increment below makes it 1. In a new fragment the first stop comes on the
				// sixteenth tick, and after a stop and restart the next stop comes on the
				// fifteenth tick.
				if (tick == 15) {
					tick = 0;
					// If the list is empty at that moment, the no-result text is shown; otherwise
					// it stays hidden.
					if (mFilterScanResult.size() == 0) {
						noresult.setVisibility(View.VISIBLE);
					} else {
						noresult.setVisibility(View.INVISIBLE);
					}
					progressbar.setVisibility(View.INVISIBLE);
					chronometer.stop();
				}
				tick++;

			}
		});
		progressbar = (ProgressBar) convertView
				.findViewById(R.id.progressbar);
	}

	/**
	 * Refreshes the lookups for rows already listed, then asks for a new scan; any exception is
	 * logged and swallowed.
	 */
	protected void reScan() {
		try {
			getHashTagsInfo();
			scanOpenWifiHotspot();
		} catch (Exception exp) {
			Debug.log(exp);

		}
	}

	/**
	 * If the setting is on, posts a status at once on the calling thread. In the background it
	 * then stores the BSSID on the tag and reports the consumption with the logged-in user. A
	 * second optional post follows only when that account is connected. The callback does nothing,
	 * and any failure is logged so tap handling carries on.
	 */
	protected void consumedURL(final HashlyTag hashlyTag,
			final ScanResult scanResult) {
		try {
			// The hosting activity must be a SocialFragment; otherwise the cast throws and the
			// catch below logs it.
			final SocialFragment socialFragment = (SocialFragment) getActivity();
			if (mPref.getHashlySettings().isAutoShareFacebook()) {
				socialFragment
						.postStatusUpdate("consumed a url http://shortlinks.example/"
								+ hashlyTag.getShortUrl()
								+ " from Hash.ly application");
			}

			doAsync2("", "", new Callable<Object>() {

				@Override
				public Object call() throws Exception {
					ApplicationHashLy app = (ApplicationHashLy) getActivity()
							.getApplication();
					hashlyTag.setBssid(scanResult.BSSID);
					HashlyService.setConsumedURL(getActivity(), hashlyTag,
							app.getLoggedUserInfo(), scanResult.BSSID, -1);
					SocialFragment socialFragment = (SocialFragment) getActivity();
					// A failure of this post is printed and does not stop the background task.
					if (mPref.getHashlySettings().isAutoShareTwitter()
							&& socialFragment.isConnected()) {
						try {
							socialFragment
									.getTwitter()
									.updateStatus(
											"consumed a url http://shortlinks.example/"
													+ hashlyTag.getShortUrl()
													+ " from Hash.ly application");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return null;
				}
			}, new Callback<Object>() {

				@Override
				public void onCallback(Object pCallbackValue) {
				}
			});

		} catch (Exception exp) {
			Debug.log(exp);

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	private void init() {

		// New empty collections, created in onCreate before any receiver can touch them.
		mFilterScanResult = new ArrayList<HashScanResult>();
		mUniqueScanResult = new HashMap<String, ScanResult>();
		mPref = new HashlyPreference(getActivity().getApplicationContext());
		
		
	}

	private void registerLocalNotifications() {
		// On each scan broadcast it reads the latest results and the device's own connection info,
		// then keeps the tagged networks it has not seen before.
		mSCAN_RESULTS_AVAILABLE_NOTIFICATION = new BroadcastReceiver() {

			private WifiInfo wifiInfo;

			@Override
			public void onReceive(Context context, Intent intent) {
				// Example: with times at 1000 and a result at second 1050, the gap of 50 is within
				// 120, so times becomes 1050. A result at second 1200 gives a gap of 200, so times
				// becomes 200.
				long timesTemp = 0;
				if (times != 0) {
					timesTemp = System.currentTimeMillis() / 1000;
					if (times == 0) {
						times = timesTemp;
					}
					if ((timesTemp - times) <= 120 && timesTemp != times) {
						times = timesTemp;
					} else {
						times = timesTemp - times;

					}

				} else {
					timesTemp = System.currentTimeMillis() / 1000;
					times = timesTemp;
				}

				List<ScanResult> scanResults = mWifiManager.getScanResults();
				wifiInfo = mWifiManager.getConnectionInfo();
				for (ScanResult scanResult : scanResults) {

					boolean isSupported = false;
					for (int i = 0; i < supportedFormat.length; i++) {
						String sTag = supportedFormat[i];
						if (scanResult.SSID.startsWith(sTag)) {
							isSupported = true;
							break;
						}
					}

					if (isSupported) {
						Debug.log("hashscanning",
								"Scan Result :--- " + scanResult.SSID + " -- "
										+ scanResult.BSSID
										+ scanResult.capabilities);

						// Only a BSSID and SSID pair not seen before creates a row, so repeated
						// scans add no duplicates.
						if (!mUniqueScanResult.containsKey(scanResult.BSSID
								+ scanResult.SSID)) {
							mUniqueScanResult.put(scanResult.BSSID
									+ scanResult.SSID, scanResult);
							// A new row's tag starts invalid and not scan-complete, with the SSID
							// as its hashtag and the device's MAC address recorded.
							HashScanResult tempScanResult = new HashScanResult();
							tempScanResult.setHashTagUrl("");
							tempScanResult.setScanResult(scanResult);
							HashlyTag hashlyTag = new HashlyTag();
							hashlyTag.setType("HASH");
							hashlyTag.setHashTag(scanResult.SSID);
							hashlyTag.setIsValid(0);
							hashlyTag.setBssid(scanResult.BSSID);
							hashlyTag.setScanComplete(false);
							hashlyTag.setMacAddress(wifiInfo
									.getMacAddress());
							tempScanResult.setHashlyTag(hashlyTag);
							tempScanResult.setMacAddress(wifiInfo
									.getMacAddress());
							mFilterScanResult.add(tempScanResult);
							// The adapter is null until onCreateView runs, and a scan can arrive
							// before that.
							if (mScanResultAdapter != null) {
								mScanResultAdapter.notifyDataSetChanged();
							}
							// A lookup starts for each new row, and each lookup covers the whole
							// current list.
							getHashTagsInfo();
						}

					}
				}
			}
		};
		IntentFilter mScanIntentFilter = new IntentFilter();
		mScanIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// Registered on the activity rather than LocalBroadcastManager, because the scan broadcast
		// comes from the system.
		getActivity().registerReceiver(mSCAN_RESULTS_AVAILABLE_NOTIFICATION,
				mScanIntentFilter);
	}

	/**
	 * Shows the list when it has rows, marks every tag that is not valid as incomplete, refreshes
	 * the adapter, then runs the lookup in the background. Exceptions are logged and dropped.
	 */
	protected void getHashTagsInfo() {
		try {
			// Before onCreateView there is no list to show yet; onStart shows it.
			if (mFilterScanResult.size() > 0 && mScanResultList != null) {
				mScanResultList.setVisibility(View.VISIBLE);
				noresult.setVisibility(View.INVISIBLE);
			}
			for (int i = 0; i < mFilterScanResult.size(); i++) {
				if (!mFilterScanResult.get(i).getHashlyTag().isValid()) {
					mFilterScanResult.get(i).getHashlyTag()
							.setScanComplete(false);
				}
			}

			if (mScanResultAdapter != null) {
				mScanResultAdapter.notifyDataSetChanged();
			}

			// The lookup walks a copy taken here, as the scan receiver and the clear action change
			// the list on this thread meanwhile. The callback only refreshes the adapter and does
			// not use the returned list.
			final ArrayList<HashScanResult> rows = new ArrayList<HashScanResult>(mFilterScanResult);
			doAsync2("", "", new Callable<ArrayList<HashScanResult>>() {

				@Override
				public ArrayList<HashScanResult> call() throws Exception {
					// Runs off the main thread. The copy holds the same row objects as
					// mFilterScanResult, so the refresh redraws whatever the lookup changed on
					// them.
					return HashlyService.getHashTag(getActivity()
							.getApplicationContext(), rows);
				}
			}, new Callback<ArrayList<HashScanResult>>() {

				@Override
				public void onCallback(
						ArrayList<HashScanResult> pCallbackValue) {
					if (mScanResultAdapter != null) {
						mScanResultAdapter.notifyDataSetChanged();
					}
				}
			});

		} catch (Exception exp) {
			Debug.log(exp);

		}
	}

	/**
	 * Pairs with the registration in registerLocalNotifications on the same activity.
	 */
	private void unregisterLocalNotifications() {
		getActivity()
				.unregisterReceiver(mSCAN_RESULTS_AVAILABLE_NOTIFICATION);
	}

	/**
	 * Results are not returned here; they arrive through the receiver registered for
	 * SCAN_RESULTS_AVAILABLE_ACTION. Errors are logged.
	 */
	private void scanOpenWifiHotspot() {
		try {
			mWifiManager.startScan();
		} catch (Exception exp) {
			Debug.log(exp);

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		View convertView = inflater.inflate(R.layout.activity_scan_ssid,
				container, false);
		initUi(convertView);
		return convertView;
	}

	@Override
	public void onDestroy() {
		try {
			// Both receivers are unregistered inside one try, so an exception from the first skips
			// the second and is only printed.
			unregisterLocalNotifications();
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

}
