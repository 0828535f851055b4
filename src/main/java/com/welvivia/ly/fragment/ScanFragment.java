/*
 * Lists nearby Wi-Fi access points and lets the user join one. A system scan-results receiver
 * filters and orders each newly seen access point into mFilterScanResult, which the list adapter
 * shows. A Timer requests a scan every ten seconds, and local broadcasts can ask for a rescan or a
 * full clear. Tapping a row opens a password dialog that builds a WifiConfiguration and enables
 * it, while a connectivity receiver marks the row whose BSSID matches the current connection and
 * probes internet access in the background. onCreate must run before onCreateView, since the
 * collections and row listener it creates are handed to the adapter.
 */
package com.welvivia.ly.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrotia.utill.BasicFragment;
import com.pelrotia.utill.Callback;
import com.pelrotia.utill.Debug;
import com.pelrotia.utill.activity.SocialFragment;
import com.welvivia.ly.ApplicationHashLy;
import com.welvivia.ly.R;
import com.welvivia.ly.adapter.NonHashScanResultsAdapter;
import com.welvivia.ly.model.HashScanResult;
import com.welvivia.ly.model.HashlyTag;
import com.welvivia.ly.preference.HashlyPreference;
import com.welvivia.ly.webservice.HashlyService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ScanFragment extends BasicFragment {

	/**
	 * Obtained once in onCreate and used by the receivers, startWifi and scanning; the connect
	 * methods look up their own instance.
	 */
	private WifiManager mWifiManager;
	/**
	 * Row button listener given to the adapter; it reads the row index from the clicked view's tag
	 * and connects without a password.
	 */
	private View.OnClickListener freewifi;
	private ProgressBar progressbar;
	private BroadcastReceiver mSCAN_RESULTS_AVAILABLE_NOTIFICATION;
	private HashlyPreference mPref;
	/**
	 * Rows shown by the list; shared with the adapter, so each change is followed by
	 * notifyDataSetChanged. Only the clear broadcast empties it.
	 */
	private ArrayList<HashScanResult> mFilterScanResult;
	private NonHashScanResultsAdapter mScanResultAdapter;
	private Timer mScanTimer;
	/**
	 * Every access point already handled, keyed by BSSID followed by SSID, so one seen again in
	 * later scans is skipped even if it was filtered out of the rows.
	 */
	private HashMap<String, ScanResult> mUniqueScanResult;
	private ListView mScanResultList;
	private TextView noresult;
	private Chronometer meter;
	private BroadcastReceiver receiver;
	/**
	 * SSID prefixes that put a network into the rows whatever its security.
	 */
	private String[] supportedFormat = { "@" };
	private int tick = 0;
	/**
	 * Follows Wi-Fi state and connectivity changes to mark which row is connected.
	 */
	private BroadcastReceiver connectingReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		mWifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		// The collections and preferences must exist before any receiver or the adapter can touch
		// them.
		init();
		registerLocalNotifications();
		startWifi();

		freewifi = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Integer pos = (Integer) v.getTag();
				connectToFree(mFilterScanResult.get(pos));

			}
		};
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// A rescan keeps the current rows; it only shows the progress bar, restarts the
				// Chronometer and requests a new scan.
				if (intent.getAction().equalsIgnoreCase("action_rescan")) {

					progressbar.setVisibility(View.VISIBLE);
					noresult.setVisibility(View.INVISIBLE);
					startTimer();
					reScan();

				} else if (intent.getAction().equalsIgnoreCase("action_scan_clear")) {
					// Both the rows and mUniqueScanResult are cleared, so every access point in
					// the next scan is added again; with the map left full, none would reappear.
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
		// Local broadcasts stay within the app; this receiver is unregistered in onDestroy through
		// the same LocalBroadcastManager.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_rescan");
		filter.addAction("action_scan_clear");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

		connectingReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// getBSSID is null when there is no connection; equalsIgnoreCase(null) is false,
				// so every row is then marked not connected.
				WifiInfo info = mWifiManager.getConnectionInfo();
				Log.d("macaddress", info.getMacAddress() + info.getBSSID() + info.getSSID());
				for (HashScanResult hsr : mFilterScanResult) {

					// The probe callback marks this entry itself, so a clear or a reorder while
					// the probe runs leaves the new list alone.
					if (hsr.getScanResult().BSSID.equalsIgnoreCase(info.getBSSID())) {
						// Marked connected at once; the probe may set it back to false if the
						// request fails.
						hsr.setConnected(true);
						testConnectionState(hsr);

					} else {
						hsr.setConnected(false);
					}
				}
				if (mScanResultAdapter != null) {
					mScanResultAdapter.notifyDataSetChanged();
				}
			}
		};
		IntentFilter connectionFilter = new IntentFilter();
		connectionFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		connectionFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered with the Activity rather than locally, so it receives the system broadcasts.
		getActivity().registerReceiver(connectingReceiver, connectionFilter);

		mScanTimer = new Timer();
		// First run after one second, then every ten seconds. Exceptions are caught inside run
		// because an uncaught one would end the Timer thread and stop all later runs.
		mScanTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				try {
					reScan();
				} catch (Exception e) {

				}
			}
		}, 1000, 10000);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs a web request through doAsync2 and reports through the Callback: a null result means
	 * the request threw, true that it completed. The outcome is written to hsr itself, not looked
	 * up by position.
	 */
	protected void testConnectionState(final HashScanResult hsr) {

		try {
			doAsync2("asdf", "asdf", new Callable<Boolean>() {

				@Override
				public Boolean call() throws Exception {
					try {
						// Probe internet reachability with a plain POST request
						HttpParams httpParameters = new BasicHttpParams();
						// Both limits are in milliseconds: up to ten seconds to connect and ten
						// seconds for each read.
						final int timeoutConnection = 10000;
						HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
						final int timeoutSocket = 10000;
						HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
						final DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
						HttpPost post = new HttpPost("http://www.google.com");
						// Any HTTP response, including an error status, counts as reachable; only
						// a thrown exception returns null.
						httpClient.execute(post);
						httpClient.getConnectionManager().shutdown();
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
					return true;
				}
			}, new Callback<Boolean>() {

				@Override
				public void onCallback(Boolean pCallbackValue) {
					if (pCallbackValue == null) {
						hsr.setConnected(false);
					} else {
						hsr.setConnected(true);
					}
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
	 * Adds an open network for the entry's SSID and BSSID and asks the system to switch to it. Row
	 * flags change only if enableNetwork succeeds; otherwise the list is left as it was.
	 */
	protected void connectToFree(HashScanResult hashScanResult) {

		WifiManager wifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);

		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = "\"" + hashScanResult.getScanResult().SSID + "\""; // \" signs
		// are
		// necessary
		wc.BSSID = hashScanResult.getScanResult().BSSID;
		wc.status = WifiConfiguration.Status.ENABLED;
		wc.priority = 40;
		// KeyMgmt.NONE means no key is used, as for an open network.
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		// Requested again here in case Wi-Fi was turned off after startWifi ran in onCreate.
		wifi.setWifiEnabled(true);
		// addNetwork returns the new network id, or -1 if the system rejects the configuration.
		int res = wifi.addNetwork(wc);
		Log.d("WifiPreference", "add Network returned " + res);
		boolean es = wifi.saveConfiguration();

		Log.d("WifiPreference", "saveConfiguration returned " + es);
		// Passing true disables the other configured networks so the system tries this one.
		boolean b = wifi.enableNetwork(res, true);
		if (b) {
			// Rows with the chosen BSSID, compared without case, are marked connected and all
			// others cleared.
			for (HashScanResult hsr : mFilterScanResult) {

				if (hsr.getScanResult().BSSID.equalsIgnoreCase(hashScanResult.getScanResult().BSSID)) {
					hsr.setConnected(true);
				} else {
					hsr.setConnected(false);
				}

			}
			if (mScanResultAdapter != null) {
				mScanResultAdapter.notifyDataSetChanged();
			}
		}
		Log.d("WifiPreference", "enableNetwork returned " + b);
	}

	/**
	 * Same flow as the open overload but with a key; called from the password dialog with the
	 * trimmed input.
	 */
	protected void connectToFree(HashScanResult hashScanResult, String password) {
		WifiManager wifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);

		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = "\"" + hashScanResult.getScanResult().SSID + "\""; // \" signs
		// are
		// necessary
		wc.BSSID = hashScanResult.getScanResult().BSSID;
		wc.status = WifiConfiguration.Status.ENABLED;
		wc.priority = 40;
		// WPA and WPA2 networks take the key as a pre-shared key, others as a WEP key.
		boolean wpa = hashScanResult.getScanResult().capabilities.contains("WPA");
		wc.allowedKeyManagement.set(wpa ? WifiConfiguration.KeyMgmt.WPA_PSK : WifiConfiguration.KeyMgmt.NONE);

		// Protocols, auth algorithms and ciphers are all allowed for both key types, leaving the
		// system to match what the access point offers.
		wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

		// The key is quoted so it is read as an ASCII string. A WEP key goes in slot 0, which
		// wepTxKeyIndex selects.
		if (wpa) {
			wc.preSharedKey = "\"" + password + "\"";
		} else {
			wc.wepKeys[0] = "\"" + password + "\"";
			wc.wepTxKeyIndex = 0;
		}
		wifi.setWifiEnabled(true);
		int res = wifi.addNetwork(wc);
		Log.d("WifiPreference", "add Network returned " + res);
		boolean es = wifi.saveConfiguration();

		Log.d("WifiPreference", "saveConfiguration returned " + es);
		boolean b = wifi.enableNetwork(res, true);
		if (b) {
			for (HashScanResult hsr : mFilterScanResult) {

				if (hsr.getScanResult().BSSID.equalsIgnoreCase(hashScanResult.getScanResult().BSSID)) {
					hsr.setConnected(true);
				} else {
					hsr.setConnected(false);
				}

			}
			if (mScanResultAdapter != null) {
				mScanResultAdapter.notifyDataSetChanged();
			}
		}
		Log.d("WifiPreference", "enableNetwork returned " + b);

	}

	/**
	 * Requests Wi-Fi on only when it is off and not already turning on, so a pending enable is not
	 * requested twice.
	 */
	private void startWifi() {

		if (!mWifiManager.isWifiEnabled()) {
			if (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLING) {
				mWifiManager.setWifiEnabled(true);
			}
		}
	}

	@Override
	public void onStart() {
		// Each start asks for a fresh scan; results arrive later through the scan receiver, so the
		// visibility check here only reflects rows kept from earlier scans.
		scanOpenWifiHotspot();
		if (mFilterScanResult.size() > 0) {

			mScanResultList.setVisibility(View.VISIBLE);
			noresult.setVisibility(View.INVISIBLE);

		}
		startTimer();
		super.onStart();
	}

	/**
	 * meter.start resumes ticking from the existing base, and tick is not reset here, so a call
	 * during a running phase does not lengthen it.
	 */
	private void startTimer() {
		meter.start();
		noresult.setVisibility(View.INVISIBLE);
	}

	/**
	 * Called from onCreateView, after onCreate has built mFilterScanResult, mUniqueScanResult and
	 * freewifi, which the adapter receives.
	 */
	private void initUi(View convertView) {
		mScanResultList = (ListView) convertView.findViewById(R.id.scanresultlist);
		mScanResultAdapter = new NonHashScanResultsAdapter(getActivity().getApplicationContext(), mFilterScanResult,
				freewifi, mUniqueScanResult, (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE));

		mScanResultList.setAdapter(mScanResultAdapter);
		mScanResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mFilterScanResult.get(position).getHashlyTag().isSecured() == false) {
					showDialogForConnect(mFilterScanResult.get(position));

				} else {
					showDialogForConnect(mFilterScanResult.get(position));
				}

			}
		});
		noresult = (TextView) convertView.findViewById(R.id.noresult);
		noresult.setText(getString(R.string.lbl_txt_noresult_freehotspot));
		// Turns any web address in the no-result text into a tappable link.
		Linkify.addLinks(noresult, Linkify.WEB_URLS);
		meter = (Chronometer) convertView.findViewById(R.id.meter);
		meter.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// Stop the scan indicator after 15 ticks and show the result state
				if (tick == 15) {
					// Trace: tick starts at 0 and is checked before it is incremented, so the
					// first phase ends on the 16th tick; the reset to 0 is followed by tick++,
					// leaving 1, so later phases end on the 15th tick. A Chronometer ticks once a
					// second.
					tick = 0;
					if (mFilterScanResult.size() == 0) {
						noresult.setVisibility(View.VISIBLE);
					} else {
						noresult.setVisibility(View.INVISIBLE);
					}
					progressbar.setVisibility(View.INVISIBLE);
					// stop only halts ticks; the next startTimer resumes them.
					chronometer.stop();
				}
				tick++;

			}
		});
		progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar);

	}

	/**
	 * Shows a dialog with the network name and a password field. Cancel closes it; Connect calls
	 * the password overload with the trimmed text and then closes it.
	 */
	protected void showDialogForConnect(final HashScanResult hashScanResult) {
		try {
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_securedbox);
			TextView title = (TextView) dialog.findViewById(R.id.title);
			title.setText(hashScanResult.getScanResult().SSID);
			final EditText password = (EditText) dialog.findViewById(R.id.password);
			Button cancel = (Button) dialog.findViewById(R.id.cancel);
			Button connect = (Button) dialog.findViewById(R.id.connect);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			connect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					connectToFree(hashScanResult, password.getText().toString().trim());
					dialog.dismiss();
				}
			});

			dialog.show();
			// After the dialog is shown, an external connect-or-edit activity is also started with
			// the ScanResult as an extra; if no app handles the action, ActivityNotFoundException
			// is ignored and only the dialog remains.
			Intent intent = new Intent("com.essortech.wifi.connecter.action.CONNECT_OR_EDIT");
			intent.putExtra("com.farproc.wifi.connecter.extra.HOTSPOT", hashScanResult.getScanResult());
			try {
				getActivity().startActivity(intent);
			} catch (ActivityNotFoundException e) {

			}
		} catch (Exception exp) {
			Debug.log(exp);
		}
	}

	/**
	 * Called from the Timer thread and from the rescan broadcast. It only requests a scan; new
	 * rows come in when the system sends the scan-results broadcast.
	 */
	protected void reScan() {
		try {

			if (mFilterScanResult.size() > 0) {
				mScanResultList.setVisibility(View.VISIBLE);
				noresult.setVisibility(View.INVISIBLE);

			}
			scanOpenWifiHotspot();

		} catch (Exception exp) {
			Debug.log(exp);
		}
	}

	/**
	 * If auto-share is on, a status is posted on the calling thread first. The background task
	 * then records the consumed tag with the logged-in user and posts a second status only when
	 * its own setting is on and the activity reports connected; a failure of that post is printed
	 * and the task still returns.
	 */
	protected void consumedURL(final HashlyTag hashlyTag) {
		try {
			// The host activity must be a SocialFragment; otherwise the cast throws and the catch
			// logs it.
			final SocialFragment socialFragment = (SocialFragment) getActivity();
			if (mPref.getHashlySettings().isAutoShareFacebook()) {
				socialFragment.postStatusUpdate(
						"consumed a url http://links.example/" + hashlyTag.getShortUrl() + " from Hash.ly application");
			}

			doAsync2("", "", new Callable<Object>() {

				@Override
				public Object call() throws Exception {
					final ApplicationHashLy app = (ApplicationHashLy) getActivity().getApplication();
					HashlyService.setConsumedURL(getActivity(), hashlyTag, app.getLoggedUserInfo(), null, -1);
					final SocialFragment socialFragment = (SocialFragment) getActivity();
					if (mPref.getHashlySettings().isAutoShareTwitter() && socialFragment.isConnected()) {
						try {
							socialFragment.getTwitter().updateStatus(
									"consumed a url http://links.example/" + hashlyTag.getShortUrl() + " from Hash.ly application");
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
		// Handle item selection
		switch (item.getItemId()) {
			default:

				return super.onOptionsItemSelected(item);
		}
	}

	private void init() {
		mFilterScanResult = new ArrayList<HashScanResult>();
		mUniqueScanResult = new HashMap<String, ScanResult>();
		mPref = new HashlyPreference(getActivity().getApplicationContext());

	}

	/**
	 * The receiver reads all current results on each broadcast, and mUniqueScanResult keeps a
	 * point from being added twice.
	 */
	private void registerLocalNotifications() {
		mSCAN_RESULTS_AVAILABLE_NOTIFICATION = new BroadcastReceiver() {
			private WifiInfo wifiInfo;

			@Override
			public void onReceive(Context context, Intent intent) {

				// The device's own connection info, whose MAC address is copied onto each new row
				// and its tag.
				wifiInfo = mWifiManager.getConnectionInfo();
				List<ScanResult> scanResults = mWifiManager.getScanResults();
				Iterator<ScanResult> iterator = scanResults.iterator();
				while (iterator.hasNext()) {
					ScanResult scanResult = iterator.next();
					Debug.log("Scan Result :--- " + scanResult.SSID + " -- " + scanResult.BSSID + scanResult.capabilities);
					boolean isOpen = false;
					// Any security marker makes the network secured. With none present it is open
					// only if capabilities are empty or contain "[ESS]": "[ESS]" is open,
					// "[WPA2-PSK-CCMP][ESS]" is secured, and "[IBSS]" counts as secured because
					// isOpen stays false.
					if (scanResult.capabilities.contains("[WEP]") || scanResult.capabilities.contains("[WPA]")
							|| scanResult.capabilities.contains("[WPA-PSK]") || scanResult.capabilities.contains("[WPA2-PSK]")
							|| scanResult.capabilities.contains("[WPA2]") || scanResult.capabilities.contains("WPA")
							|| scanResult.capabilities.contains("[WPA-PSK-CCMP]") || scanResult.capabilities.contains("[WPA2-PSK-CCMP]")
							|| scanResult.capabilities.contains("[WPA-PSK-TKIP+CCMP]")) {
					} else {
						if (scanResult.capabilities.length() == 0 || scanResult.capabilities.contains("[ESS]")) {
							isOpen = true;
						}
					}

					Debug.log(scanResult.SSID + " ---- " + scanResult.capabilities + " -- " + isOpen);

					// The key joins BSSID and SSID, so the same BSSID under a new SSID is a new
					// entry.
					if (mUniqueScanResult.containsKey(scanResult.BSSID + scanResult.SSID) == false) {

						mUniqueScanResult.put(scanResult.BSSID + scanResult.SSID, scanResult);
						HashScanResult tempScanResult = new HashScanResult();
						tempScanResult.setHashTagUrl("");
						tempScanResult.setScanResult(scanResult);
						HashlyTag hashlyTag = new HashlyTag();
						hashlyTag.setType("HASH");
						hashlyTag.setHashTag(scanResult.SSID);
						hashlyTag.setIsValid(0);
						hashlyTag.setIsSecured(!isOpen);
						hashlyTag.setMacAddress(wifiInfo.getMacAddress());
						tempScanResult.setHashlyTag(hashlyTag);
						tempScanResult.setConnected(false);
						tempScanResult.setMacAddress(wifiInfo.getMacAddress());
						boolean isExist = false;
						for (int i = 0; i < supportedFormat.length; i++) {

							String sTag = supportedFormat[i];
							if (scanResult.SSID.startsWith(sTag)) {
								isExist = true;
								break;
							}
						}
						// Prefixed networks are always listed: open ones go to the front, secured
						// ones before the first secured row already present.
						if (isExist) {
							if (hashlyTag.isSecured()) {

								// Example: rows [open X, open Y, secured Z]; the loop passes X and
								// Y to index 2 and stops at Z, so the new row lands before Z. With
								// no secured row, index reaches the list size and the row is
								// appended.
								int index = 0;
								for (HashScanResult scanResult2 : mFilterScanResult) {
									if (scanResult2.getHashlyTag().isSecured()) {
										break;
									}
									index = index + 1;
								}
								mFilterScanResult.add(index, tempScanResult);
							} else {
								mFilterScanResult.add(0, tempScanResult);

							}
						} else {
							// Other networks are listed only when open and not starting with "#";
							// skipped ones remain in mUniqueScanResult, so later scans do not
							// reconsider them.
							if (!scanResult.SSID.startsWith("#") && !hashlyTag.isSecured()) {
								mFilterScanResult.add(tempScanResult);
							}
						}
						// Null until onCreateView has run, since a scan broadcast can arrive
						// first.
						if (mScanResultAdapter != null) {
							mScanResultAdapter.notifyDataSetChanged();
						}
						if (mFilterScanResult.size() > 0) {

							mScanResultList.setVisibility(View.VISIBLE);
							noresult.setVisibility(View.INVISIBLE);

						}
					}
				}
			}

		};
		IntentFilter mScanIntentFilter = new IntentFilter();
		mScanIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		getActivity().registerReceiver(mSCAN_RESULTS_AVAILABLE_NOTIFICATION, mScanIntentFilter);
	}

	/**
	 * Sends a snapshot of the rows to HashlyService.getHashTag in the background, then refreshes
	 * the adapter.
	 */
	protected void getHashTagsInfo2() {
		try {
			if (mFilterScanResult.size() > 0) {

				mScanResultList.setVisibility(View.VISIBLE);
				noresult.setVisibility(View.INVISIBLE);

			}
			// Copying the list means adds or a clear on the UI thread during the request do not
			// change what is iterated in the background; the row objects themselves are shared.
			final ArrayList<HashScanResult> rows = new ArrayList<HashScanResult>(mFilterScanResult);
			doAsync2("", "", new Callable<ArrayList<HashScanResult>>() {
				@Override
				public ArrayList<HashScanResult> call() throws Exception {
					// The callback ignores the returned list and only refreshes the adapter. Any
					// result must be written into the existing entries, here those of a copy of
					// the list taken on the UI thread.
					return HashlyService.getHashTag(getActivity().getApplicationContext(), rows);
				}
			}, new Callback<ArrayList<HashScanResult>>() {

				@Override
				public void onCallback(ArrayList<HashScanResult> pCallbackValue) {
					if (mScanResultAdapter != null) {
						mScanResultAdapter.notifyDataSetChanged();
					}
				}
			});

		} catch (Exception exp) {
			Debug.log(exp);
		}
	}

	private void unregisterLocalNotifications() {
		getActivity().unregisterReceiver(mSCAN_RESULTS_AVAILABLE_NOTIFICATION);
	}

	/**
	 * startScan only requests a scan; results come through SCAN_RESULTS_AVAILABLE_ACTION. Errors
	 * are logged so callers, including the Timer, carry on.
	 */
	private void scanOpenWifiHotspot() {
		try {
			mWifiManager.startScan();

		} catch (Exception exp) {
			Debug.log(exp);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must hold scanresultlist, noresult, meter and progressbar, which initUi looks
		// up; attachToRoot is false because the fragment manager attaches the view.
		View convertView = inflater.inflate(R.layout.activity_scan_ssid, container, false);
		initUi(convertView);

		return convertView;
	}

	@Override
	public void onDestroy() {
		// The rescan Timer made in onCreate ends with the fragment.
		mScanTimer.cancel();
		// Receivers from onCreate are unregistered here: the local one through
		// LocalBroadcastManager, the other two through the Activity they were registered with.
		try {
			unregisterLocalNotifications();
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
			getActivity().unregisterReceiver(connectingReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	public static ScanFragment newInstance(int position) {
		return new ScanFragment();
	}

}
