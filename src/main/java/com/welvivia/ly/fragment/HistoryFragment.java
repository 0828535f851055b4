/*
 * Lists the user's consumed tags in two tabs, one for hash tags and one for QR tags. A background
 * request fills each tab's list page by page, and each list has its own adapter. Each tab button
 * stores a Boolean in its view tag that marks which tab is active; onStart, the load callback and
 * the item click read these to choose the adapter and the handler. A footer button loads the next
 * page into the same lists. Tapping an item reports it as consumed in the background and opens the
 * landing page in the in-app browser, after a safety check, or directly, per the user's settings.
 */
package com.welvivia.ly.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.pelrotia.utill.Basic;
import com.pelrotia.utill.BasicFragment;
import com.pelrotia.utill.Callback;
import com.pelrotia.utill.Debug;
import com.pelrotia.utill.activity.SocialFragment;
import com.welvivia.ly.ApplicationHashLy;
import com.welvivia.ly.R;
import com.welvivia.ly.adapter.ScanHistory;
import com.welvivia.ly.model.HashLyUser;
import com.welvivia.ly.model.HashlyTag;
import com.welvivia.ly.preference.HashlyPreference;
import com.welvivia.ly.webservice.HashlyService;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class HistoryFragment extends BasicFragment implements View.OnClickListener {

	private WifiManager				mWifiManager;
	private HashLyUser				hashlyuser;
	protected ScanHistory			qrAdapter;
	private ScanHistory				hashAdapter;
	/**
	 * Next page to request; it starts at 1 and rises by one after each load finishes.
	 */
	private int						pageNumber;
	protected ListView				historylist;
	private Button					btn_scanHistory, btn_qrHistory;
	private HashlyPreference		mPref;

	/**
	 * getScanHistory fills both lists in place and the adapters wrap them, so new pages show
	 * through the same adapter objects.
	 */
	ArrayList<HashlyTag>			hashTags;
	ArrayList<HashlyTag>			qrTag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		hashlyuser = ((ApplicationHashLy) getActivity().getApplication()).getLoggedUserInfo();
		pageNumber = 1;
		hashTags = new ArrayList<HashlyTag>();
		qrTag = new ArrayList<HashlyTag>();
		super.onCreate(savedInstanceState);
		mWifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_history, container, false);

		initUiControl(convertView, inflater);
		return convertView;
	}

	public void onStart() {
		super.onStart();

		// Both lists empty means nothing has loaded yet, so the load starts again at page 1.
		// Otherwise the ListView may be new and only needs the existing adapter set again.
		if (hashTags.size() == 0 && qrTag.size() == 0) {
			pageNumber = 1;
			getScanHistoryInfo();
		} else {
			// The selected-tab flag is a Boolean view tag; true on the QR button means the QR tab
			// is showing.
			if ((Boolean) btn_qrHistory.getTag()) {
				historylist.setAdapter(qrAdapter);
			}
			else {
				historylist.setAdapter(hashAdapter);
			}
		}
	}

	private void getScanHistoryInfo() {
		doAsync(getString(R.string.app_name), getString(R.string.loading), new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// One request with the same page number fills the hash and the QR entries
				// together.
				HashlyService.getScanHistory(getActivity(), hashlyuser, pageNumber, hashTags, qrTag, mWifiManager);
				return true;
			}
		}, new Callback<Boolean>() {
			@Override
			public void onCallback(Boolean pCallbackValue) {
				// This rises only after a load completes, so the More button asks for page 2 after
				// the first load.
				pageNumber++;
				// Adapters are built once over the shared lists; later pages reuse them, and
				// setting the adapter again refreshes the list.
				if (hashAdapter == null) {
					hashAdapter = new ScanHistory(getActivity(), hashTags);
				}
				if (qrAdapter == null) {
					qrAdapter = new ScanHistory(getActivity(), qrTag);
				}

				if ((Boolean) btn_qrHistory.getTag()) {
					historylist.setAdapter(qrAdapter);
				}
				else {
					historylist.setAdapter(hashAdapter);
				}

			}
		});
	}

	private void initUiControl(View convertView, LayoutInflater inflater) {
		try {
			mPref = new HashlyPreference(getActivity().getApplicationContext());
			convertView.findViewById(R.id.btn_back).setOnClickListener(this);
			btn_scanHistory = (Button) convertView.findViewById(R.id.btn_scanhistory);
			btn_qrHistory = (Button) convertView.findViewById(R.id.btn_qrhistory);

			btn_qrHistory.setOnClickListener(this);
			// Scan history starts selected (true) and QR does not (false); onStart and the click
			// handlers cast these tags, so they must be set before either runs.
			btn_qrHistory.setTag(false);
			btn_scanHistory.setOnClickListener(this);
			btn_scanHistory.setTag(true);

			historylist = (ListView) convertView.findViewById(R.id.lst_history);
			historylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Position indexes straight into the list of whichever tab is active.
					if ((Boolean) btn_scanHistory.getTag()) {
						clickOnScanHistoryListViewItem(position);
					}
					else {
						clickOnQRHistory(position);
					}
				}
			});

			// The footer is added here, before any adapter is set, which older platform versions
			// require for list footers; each press loads the next page.
			View footer = inflater.inflate(R.layout.morefooterview, null);
			Button btn_more = ((Button) footer.findViewById(R.id.btn_more));
			btn_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getScanHistoryInfo();
				}
			});
			historylist.addFooterView(footer);
		}
		catch (Exception exp) {
			Debug.log(exp);
		}
	}

	protected void clickOnQRHistory(int position) {
		final HashlyTag tag = qrTag.get(position);
		// QR entries are marked valid and opened without the validity check that the scan tab
		// applies; type 2 marks the report as QR.
		tag.setIsValid(1);

		consumedURL(tag, 2);

		// The built-in browser setting takes priority; the safety check runs only when it is off,
		// and the link then opens only if it is reported safe.
		if (mPref.getHashlySettings().isUseBuildInBrowser()) {
			FragmentManager childFragmentManager = getFragmentManager();
			final FragmentTransaction childTransaction = childFragmentManager.beginTransaction();
			childTransaction.addToBackStack(null);

			HashLyBrowser browser = new HashLyBrowser();
			Bundle bundle = new Bundle();
			bundle.putString(HashLyBrowser.EXTRA_LANDING_URL, tag.getLandingUrl());
			browser.setArguments(bundle);
			childTransaction.replace(R.id.realtabcontent, browser);
			childTransaction.commit();
		}
		else if (mPref.getHashlySettings().isSafeBrowsing()) {
			doAsync(getString(R.string.app_name), "url checking...", new Callable<Boolean>() {

				@Override
				public Boolean call() throws Exception {
					return HashlyService.isUrlSafe(getActivity(), tag.getLandingUrl());

				}
			}, new Callback<Boolean>() {

				@Override
				public void onCallback(Boolean pCallbackValue) {
					if (pCallbackValue) {
						Basic.openUrl(getActivity(), tag.getLandingUrl());
					}
				}
			});
		}
		else {
			Basic.openUrl(getActivity(), tag.getLandingUrl());
		}
	}

	protected void clickOnScanHistoryListViewItem(final int position) {
		try {
			// Invalid entries are ignored: nothing is reported or opened.
			if (hashTags.get(position).isValid()) {

				consumedURL(hashTags.get(position), 1);
				if (mPref.getHashlySettings().isUseBuildInBrowser()) {
					FragmentManager childFragmentManager = getFragmentManager();
					final FragmentTransaction childTransaction = childFragmentManager.beginTransaction();
					childTransaction.addToBackStack(null);

					HashLyBrowser browser = new HashLyBrowser();
					Bundle bundle = new Bundle();
					// Only this path passes the URL through convertIntoUrl before it goes to the
					// browser fragment.
					bundle.putString(HashLyBrowser.EXTRA_LANDING_URL, Basic.convertIntoUrl(hashTags.get(position).getLandingUrl()));
					browser.setArguments(bundle);
					childTransaction.replace(R.id.realtabcontent, browser);
					childTransaction.commit();
				}
				else if (mPref.getHashlySettings().isSafeBrowsing()) {
					doAsync(getString(R.string.app_name), "url checking...", new Callable<Boolean>() {

						@Override
						public Boolean call() throws Exception {
							return HashlyService.isUrlSafe(getActivity(), hashTags.get(position).getLandingUrl());

						}
					}, new Callback<Boolean>() {

						@Override
						public void onCallback(Boolean pCallbackValue) {
							if (pCallbackValue) {
								Basic.openUrl(getActivity(), hashTags.get(position).getLandingUrl());
							}
						}
					});
				}
				else {
					Basic.openUrl(getActivity(), hashTags.get(position).getLandingUrl());
				}
			}
		}
		catch (Exception exp) {
			Debug.log(exp);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			getActivity().onBackPressed();
		}
		else if (v.getId() == R.id.btn_qrhistory) {
			onClickQRHistory();
		}
		else if (v.getId() == R.id.btn_scanhistory) {
			onClickScanHistory();
		}
	}

	private void onClickScanHistory() {
		try {
			// Does nothing when this tab is already selected; otherwise it flips both tags, both
			// button styles and the adapter together so they stay in step.
			if (!(Boolean) btn_scanHistory.getTag()) {
				btn_scanHistory.setTag(true);
				btn_scanHistory.setBackgroundResource(R.drawable.selected);
				btn_scanHistory.setTextColor(Color.WHITE);
				historylist.setAdapter(hashAdapter);

				btn_qrHistory.setTag(false);
				btn_qrHistory.setBackgroundResource(R.drawable.unselected);
				btn_qrHistory.setTextColor(Color.BLACK);

			}
		}
		catch (Exception exp) {
			Debug.log(exp);
		}
	}

	private void onClickQRHistory() {
		try {
			if (!(Boolean) btn_qrHistory.getTag()) {
				btn_qrHistory.setTag(true);
				btn_qrHistory.setBackgroundResource(R.drawable.selected);
				btn_qrHistory.setTextColor(Color.WHITE);

				btn_scanHistory.setTag(false);
				btn_scanHistory.setBackgroundResource(R.drawable.unselected);
				btn_scanHistory.setTextColor(Color.BLACK);

				historylist.setAdapter(qrAdapter);
			}
		}
		catch (Exception exp) {
			Debug.log(exp);
		}

	}

	protected void consumedURL(final HashlyTag hashlyTag, final int type) {
		try {
			final SocialFragment socialFragment = ((SocialFragment) getActivity());
			// This share posts right away; the server report and the second share run later in the
			// background task, whose result is ignored.
			if (mPref.getHashlySettings().isAutoShareFacebook()) {
				socialFragment.postStatusUpdate("consumed a url http://www.shortlink.example/" + hashlyTag.getShortUrl() + " from Hash.ly application");
			}

			doAsync2("", "", new Callable<Object>() {

				@Override
				public Object call() throws Exception {
					ApplicationHashLy app = ((ApplicationHashLy) getActivity().getApplication());
					HashlyService.setConsumedURL(getActivity(), hashlyTag, app.getLoggedUserInfo(), null, type);
					SocialFragment socialFragment = (SocialFragment) getActivity();
					if (mPref.getHashlySettings().isAutoShareTwitter() && socialFragment.isConnected()) {
						try {
							// Errors from this share are printed and swallowed, so they leave the
							// report already sent unaffected.
							socialFragment.getTwitter().updateStatus("consumed a url http://www.shortlink.example/" + hashlyTag.getShortUrl() + " from Hash.ly application");
						}
						catch (Exception exp) {
							exp.printStackTrace();
						}
					}
					return null;
				}
			}, new Callback<Object>() {

				@Override
				public void onCallback(Object pCallbackValue) {

				}
			});
		}
		catch (Exception exp) {
			Debug.log(exp);
		}
	}
}
