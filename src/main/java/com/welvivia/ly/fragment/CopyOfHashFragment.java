/*
 * Scans nearby Wi-Fi and lists the access points whose SSID begins with one of the supportedFormat
 * prefixes, with tag info fetched through HashlyService. onCreate builds the shared collections,
 * registers a scan-results receiver and turns Wi-Fi on, and onStart requests a scan. Each
 * broadcast adds unseen BSSIDs to mUniqueScanResult and mFilterScanResult, refreshes the adapter
 * and asks for tag info. Tapping a valid row records the use and then opens its landing URL in one
 * of three ways chosen by the settings. A second listener joins an open network. A chronometer
 * ends the waiting display after a fixed number of ticks.
 */
package com.welvivia.ly.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class CopyOfHashFragment extends BasicFragment {

	/**
	 * Registered in onCreate on the activity and unregistered in onDestroy. Both calls must stay
	 * paired on the same receiver object.
	 */
	private BroadcastReceiver mSCAN_RESULTS_AVAILABLE_NOTIFICATION;
	/**
	 * Rows handed to the adapter in initUi. Every add or clear is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashScanResult> mFilterScanResult;
	/**
	 * Keyed by BSSID, so an access point seen in many scan broadcasts is listed once. The clear
	 * button empties it together with the rows, so that every match can be listed again.
	 */
	private HashMap<String, ScanResult> mUniqueScanResult;

	private WifiManager mWifiManager;
	private ListView mScanResultList;
	private ScanResultsAdapter mScanResultAdapter;
	private HashlyPreference mPref;
	private View.OnClickListener freewifi;
	private TextView noresult;
	private Chronometer meter;
	private ProgressBar progressbar;
	/**
	 * Prefixes are matched with startsWith. For example, "#cafe" is kept and "cafe#" is dropped.
	 */
	private String[] supportedFormat = { "#", "@", "?", "!", "%", "^" };
	/**
	 * Counts chronometer ticks. It is reset only when it reaches 15, not when the timer restarts.
	 */
	private int tick = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mWifiManager = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);
		// init must run before registerLocalNotifications, because the receiver writes into the
		// collections that init creates.
		init();
		registerLocalNotifications();
		startWifi();
		// freewifi must exist before onCreateView, where initUi passes it to the adapter.
		freewifi = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked view's tag is read as a row index into mFilterScanResult. A tag that
				// is not an Integer throws ClassCastException.
				Integer pos = (Integer) v.getTag();
				connectToFree(mFilterScanResult.get(pos));

			}
		};
		super.onCreate(savedInstanceState);
	}

	protected void connectToFree(HashScanResult hashScanResult) {
		WifiManager wifi = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);
		WifiConfiguration wc = new WifiConfiguration();
		// Textual SSIDs in WifiConfiguration must be wrapped in double quotes. For example, #cafe
		// becomes "#cafe" with the quotes included.
		wc.SSID = "\"" + hashScanResult.getScanResult().SSID + "\"";
		wc.BSSID = hashScanResult.getScanResult().BSSID;
		wc.status = WifiConfiguration.Status.ENABLED;
		wc.priority = 	40;
		// Key management NONE makes this a configuration for an open network with no password.
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifi.setWifiEnabled(true);
		// The network id from addNetwork goes into enableNetwork with disableOthers true. That
		// call also disables the other configured networks. The results are only logged, and none
		// of them changes the flow.
		int res = wifi.addNetwork(wc);
		Log.d("WifiPreference", "add Network returned " + res);
		boolean es = wifi.saveConfiguration();
		Log.d("WifiPreference", "saveConfiguration returned " + es);
		boolean b = wifi.enableNetwork(res, true);
		Log.d("WifiPreference", "enableNetwork returned " + b);

	}

	private void startWifi() {
		// Enabling is requested only when Wi-Fi is neither on nor already turning on, so a request
		// in progress is not repeated.
		if (!mWifiManager.isWifiEnabled()
				&& (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLING)) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	@Override
	public void onStart() {
		// The scan result arrives later through the broadcast receiver. The list is shown here
		// only if rows already exist from earlier broadcasts.
		scanOpenWifiHotspot();
		if (mFilterScanResult.size() > 0) {
			mScanResultList.setVisibility(View.VISIBLE);
			noresult.setVisibility(View.INVISIBLE);
		}
		startTimer();
		super.onStart();
	}

	private void startTimer() {
		// tick is not reset here, so a restart mid-count continues from the current value.
		meter.start();
		noresult.setVisibility(View.INVISIBLE);
	}

	private void initUi(View convertView) {
		mScanResultList = (ListView) convertView.findViewById(R.id.scanresultlist);
		mScanResultAdapter = new ScanResultsAdapter(getActivity()
				.getApplicationContext(), mFilterScanResult, freewifi);
		mScanResultList.setAdapter(mScanResultAdapter);
		mScanResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Rows start with setIsValid(0) in the receiver. They react to taps only once the
				// tag info has changed that.
				if (mFilterScanResult.get(position).getHashlyTag().isValid()) {
					consumedURL(mFilterScanResult.get(position).getHashlyTag());
					// The built-in browser setting is checked first. After it comes the
					// safe-browsing check, which opens the URL only if the service answers true.
					// Otherwise the URL is opened directly.
					if (mPref.getHashlySettings().isUseBuildInBrowser()) {
						FragmentManager childFragmentManager = getChildFragmentManager();
						FragmentTransaction childTransaction = childFragmentManager
								.beginTransaction();
						// Putting the browser on the back stack lets Back return to this list.
						childTransaction.addToBackStack(null);

						HashLyBrowser browser = new HashLyBrowser();
						Bundle bundle = new Bundle();
						bundle.putString(
								HashLyBrowser.EXTRA_LANDING_URL,
								Basic.convertIntoUrl(mFilterScanResult.get(
										position).getHashlyTag().getLandingUrl()));
						browser.setArguments(bundle);
						childTransaction.replace(R.id.realtabcontent, browser);
						childTransaction.commit();
					} else if (mPref.getHashlySettings().isSafeBrowsing()) {
						// The tag is taken now, as the list may be cleared before the check returns.
						final HashlyTag tag = mFilterScanResult.get(position).getHashlyTag();
						doAsync(getString(R.string.app_name),
								"url checking...", new Callable<Boolean>() {
									@Override
									public Boolean call() throws Exception {
										return HashlyService
												.isUrlSafe(
														getActivity(),
														tag.getLandingUrl());
									}
								}, new Callback<Boolean>() {

									@Override
									public void onCallback(
											Boolean pCallbackValue) {
										// A false answer opens nothing and shows nothing.
										if (pCallbackValue) {
											Basic.openUrl(
													getActivity(),
													tag.getLandingUrl());
										}
									}
								});
					} else {
						Basic.openUrl(getActivity(), mFilterScanResult.get(position)
								.getHashlyTag().getLandingUrl());
					}
				}
			}
		});

		convertView.findViewById(R.id.btn_rescan).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rescan keeps the current rows. It requests tag info for them and then a
						// new scan.
						progressbar.setVisibility(View.VISIBLE);
						noresult.setVisibility(View.INVISIBLE);
						startTimer();
						reScan();
					}
				});

		convertView.findViewById(R.id.btn_clear).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both the rows and the BSSID map are emptied, so the next scan lists
						// every matching access point again. The list stays hidden until
						// getHashTagsInfo shows it.
						mFilterScanResult.clear();
						progressbar.setVisibility(View.VISIBLE);
						mScanResultList.setVisibility(View.GONE);
						mUniqueScanResult.clear();
						mScanResultAdapter.notifyDataSetChanged();
						scanOpenWifiHotspot();
						startTimer();
					}
				});
		noresult = (TextView) convertView.findViewById(R.id.noresult);
		Linkify.addLinks(noresult, Linkify.WEB_URLS);

		meter = (Chronometer) convertView.findViewById(R.id.meter);
		meter.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// The check runs before the increment. Starting from 0, the first 15 ticks raise
				// tick to 15, and the 16th tick sees 15 and stops the timer, then leaves tick at
				// 1. The next run therefore stops after 15 ticks.
				if (tick == 15) {
					tick = 0;
					noresult.setVisibility(View.VISIBLE);
					progressbar.setVisibility(View.INVISIBLE);
					chronometer.stop();
				}
				tick++;
			}
		});
		progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar);
	}

	protected void reScan() {
		// Tag info is requested before the scan. Any exception from either call is logged and
		// swallowed.
		try {
			getHashTagsInfo();
			scanOpenWifiHotspot();
		} catch (Exception exp) {
			Debug.log(exp);
		}
	}

	/**
	 * Posts an optional status update through the hosting activity, which must be a
	 * SocialFragment. Otherwise the cast throws, the exception is logged, and nothing is reported.
	 * The consumption is then recorded with the logged user info, and a second optional post is
	 * made. An error in that second post is only printed, and the callback does nothing.
	 */
	protected void consumedURL(final HashlyTag hashlyTag) {
		try {
			final SocialFragment socialFragment = (SocialFragment) getActivity();
			if (mPref.getHashlySettings().isAutoShareFacebook()) {
				socialFragment
						.postStatusUpdate("consumed a url http://shortlinks.example/"
								+ hashlyTag.getShortUrl()
								+ " from ShortLinks application");
			}

			doAsync2("", "", new Callable<Object>() {
				@Override
				public Object call() throws Exception {
	                ApplicationHashLy app = (ApplicationHashLy)
	                        getActivity().getApplication();
					// The logged user info is passed as it is, so a user who is not logged in is
					// reported as null.
					HashlyService.setConsumedURL(getActivity(), hashlyTag,
							app.getLoggedUserInfo(), null, -1);
					SocialFragment socialFragment = (SocialFragment) getActivity();
					if (mPref.getHashlySettings().isAutoShareTwitter()
							&& socialFragment.isConnected()) {
						try {
							socialFragment
									.getTwitter()
									.updateStatus(
											"consumed a url http://shortlinks.example/"
													+ hashlyTag.getShortUrl()
													+ " from ShortLinks application");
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
		// Runs from onCreate, before the views exist. The adapter and the list are created later
		// in initUi.
		mFilterScanResult = new ArrayList<HashScanResult>();
		mUniqueScanResult = new HashMap<String, ScanResult>();
		mPref = new HashlyPreference(getActivity().getApplicationContext());
	}

	private void registerLocalNotifications() {
		mSCAN_RESULTS_AVAILABLE_NOTIFICATION = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Every broadcast walks the whole result list. Entries already in
				// mUniqueScanResult are skipped, so only new matching BSSIDs add rows.
				List<ScanResult> scanResults = mWifiManager.getScanResults();
				Iterator<ScanResult> iterator = scanResults.iterator();
				while (iterator.hasNext()) {
					ScanResult scanResult = iterator.next();

					Debug.log("Scan Result :--- " + scanResult.SSID + " -- "
							+ scanResult.BSSID + scanResult.capabilities);
					boolean isSupported = false;
					for (int i = 0; i < supportedFormat.length; i++) {
						String sTag = supportedFormat[i];
						if (scanResult.SSID.startsWith(sTag)) {
							isSupported = true;
							break;
						}
					}
					// A BSSID is stored only when its SSID matches a prefix. A non-matching access
					// point is checked again on every broadcast.
					if (!mUniqueScanResult.containsKey(scanResult.BSSID)
							&& isSupported) {
						mUniqueScanResult.put(scanResult.BSSID, scanResult);
						{
							HashScanResult tempScanResult = new HashScanResult();
							// Each new row starts with an empty hash tag URL and a HASH tag whose
							// hash tag is the raw SSID, prefix included.
							tempScanResult.setHashTagUrl("");
							tempScanResult.setScanResult(scanResult);
							HashlyTag hashlyTag = new HashlyTag();
							hashlyTag.setType("HASH");
							hashlyTag.setHashTag(scanResult.SSID);
							hashlyTag.setIsValid(0);
							tempScanResult.setHashlyTag(hashlyTag);
							mFilterScanResult.add(tempScanResult);

							// The adapter is null until onCreateView, and broadcasts can arrive
							// earlier.
							if (mScanResultAdapter != null)
								mScanResultAdapter.notifyDataSetChanged();
							// This runs once per new row. For example, a broadcast with three new
							// matches sends three requests, each covering the rows added so far.
							getHashTagsInfo();
						}
					}
				}
			}
		};
		IntentFilter mScanIntentFilter = new IntentFilter();
		mScanIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// The receiver is registered on the activity, so it outlives this fragment's view until
		// onDestroy.
		getActivity().registerReceiver(mSCAN_RESULTS_AVAILABLE_NOTIFICATION,
				mScanIntentFilter);
	}

	protected void getHashTagsInfo() {
		try {
			// Before onCreateView there is no list to show yet; onStart shows it.
			if (mFilterScanResult.size() > 0 && mScanResultList != null) {
				mScanResultList.setVisibility(View.VISIBLE);
				noresult.setVisibility(View.INVISIBLE);
			}
			final ArrayList<HashScanResult> rows = new ArrayList<HashScanResult>(mFilterScanResult);
			doAsync2("", "", new Callable<ArrayList<HashScanResult>>() {
				@Override
				public ArrayList<HashScanResult> call() throws Exception {

					// A copy of the list, taken on the UI thread, is passed. The callback ignores
					// the returned list and only refreshes the adapter, so tag info appears only
					// through changes to these same entries.
					return HashlyService.getHashTag(getActivity().getApplicationContext(),
							rows);
				}

			}, new Callback<ArrayList<HashScanResult>>() {
				@Override
				public void onCallback(ArrayList<HashScanResult> pCallbackValue) {
					if (mScanResultAdapter != null)
						mScanResultAdapter.notifyDataSetChanged();
				}
			});
		} catch (Exception exp) {
			Debug.log(exp);
		}
	}

	private void unregisterLocalNotifications() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. It is only called from onDestroy, after registration in onCreate.
		getActivity().unregisterReceiver(mSCAN_RESULTS_AVAILABLE_NOTIFICATION);
	}

	private void scanOpenWifiHotspot() {
		try {
			// The return value of startScan is ignored. Results arrive only through the broadcast.
			mWifiManager.startScan();
		} catch (Exception exp) {
			Debug.log(exp);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.activity_scan_ssid,
				container, false);
		// initUi relies on freewifi and mFilterScanResult, which onCreate creates.
		initUi(convertView);
		return convertView;
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered before super.onDestroy, while getActivity still returns the
		// host.
		unregisterLocalNotifications();
		super.onDestroy();
	}

}
