/*
 * Shows the user's tags as markers on a map held in a child fragment, and opens a tag's landing
 * page when its info window is tapped. onStart connects the location client, and once it reports
 * connected, the map is set up. placePins then either reuses the tags already held or fetches them
 * in the background near the last known location, and draws markers. setPins stores each marker's
 * id on its tag, so the info-window click can find the tag again by that id. Opening a tag first
 * reports it as consumed in the background, then shows the URL in the in-app browser, after a
 * safety check, or directly, depending on the user's settings.
 */
package com.welvivia.ly.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrotia.utill.Basic;
import com.pelrotia.utill.BasicFragment;
import com.pelrotia.utill.Callback;
import com.pelrotia.utill.Debug;
import com.pelrotia.utill.activity.SocialFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welvivia.ly.ApplicationHashLy;
import com.welvivia.ly.R;
import com.welvivia.ly.model.HashLyUser;
import com.welvivia.ly.model.HashlyTag;
import com.welvivia.ly.preference.HashlyPreference;
import com.welvivia.ly.webservice.HashlyService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

public class HashLyMapFragment extends BasicFragment implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
	private SupportMapFragment			mMapFragment;
	private LocationClient				mLocationClient;
	private GoogleMap					googleMap;
	/**
	 * Tags shown as pins; the service fills this list in place, and the marker, click and open
	 * paths all read it, the open paths by index.
	 */
	private ArrayList<HashlyTag>		hashTags;
	private HashLyUser					hashlyuser;
	private HashlyPreference			mPref;
	/**
	 * Position of the marker tapped last, set just before the detail view opens.
	 */
	protected LatLng					latlng;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment receives both the connect and the failure callbacks; onConnected is what
		// builds the map.
		mLocationClient = new LocationClient(getActivity(), this, this);
		mLocationClient.registerConnectionCallbacks(this);
		hashlyuser = ((ApplicationHashLy) getActivity().getApplication()).getLoggedUserInfo();
		hashTags = new ArrayList<HashlyTag>();
		mPref = new HashlyPreference(getActivity());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_trackmapfragment, null);
		initUI(convertView);
		return convertView;
	}

	private void initUI(View convertView) {}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Define map frgament view, unless the system restored one into the container
		if (mMapFragment == null)
			mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.content_map);
		// If no restored map fragment sits in content_map, a new one is added there by a child
		// transaction; map setup is left to onConnected rather than done here.
		if (mMapFragment == null) {
			mMapFragment = SupportMapFragment.newInstance();

			FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.content_map, mMapFragment);
			fragmentTransaction.commit();
		}
	}

	public void onStart() {
		super.onStart();
		// Connecting leads to onConnected, which sets up the map; onStop disconnects to pair with
		// this call.
		mLocationClient.connect();
	}

	public void onStop() {
		mLocationClient.disconnect();
		super.onStop();
	}

	public void onConnectionFailed(ConnectionResult result) {}

	public void onConnected(Bundle bundle) {
		try {
			// getMap can return null while the map is not ready; then no settings or pins are
			// applied for this connection.
			googleMap = mMapFragment.getMap();
			if (googleMap != null) {
				googleMap.setMyLocationEnabled(true);
				googleMap.getUiSettings().setZoomControlsEnabled(true);
				googleMap.getUiSettings().setCompassEnabled(true);
				googleMap.getUiSettings().setMyLocationButtonEnabled(true);
				googleMap.getUiSettings().setAllGesturesEnabled(true);
				googleMap.setTrafficEnabled(true);

				placePins();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void placePins() {
		// An empty list means nothing has loaded yet, so tags are fetched; otherwise the held list
		// is drawn again without a request, e.g. when onStop and onStart reconnect.
		if (hashTags.size() <= 0) {
			doAsync(getString(R.string.app_name), getString(R.string.loading), new Callable<Boolean>() {
				public Boolean call() throws Exception {
					// The service fills hashTags in place, using the last known latitude and
					// longitude, or 0, 0 while the device knows none yet.
					Location here = mLocationClient.getLastLocation();
					HashlyService.getMapData(getActivity(), hashlyuser, hashTags, here != null ? here.getLatitude() : 0, here != null ? here.getLongitude() : 0);
					return true;
				}
			}, new Callback<Boolean>() {
				public void onCallback(Boolean pCallbackValue) {
					if (hashTags.size() > 0) {
						// setPins zooms to the last tag that has a position, so after this reverse
						// it zooms to the first such tag the service returned.
						Collections.reverse(hashTags);
						setPins();
					}
				}
			});
		}
		else {
			setPins();
		}

		// Both listeners are set on every call, even while the fetch is still running, so taps
		// work as soon as markers appear.
		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				try {
					HashlyTag obj = null;
					int i = 0;
					// Linear search by marker id; i ends at the matched index, which
					// openDetailView uses into hashTags. A tag whose id check throws is logged and
					// skipped, and i still advances.
					for (HashlyTag tag : hashTags) {
						try {
							String id = tag.getMarkerId();
							if (id.equalsIgnoreCase(marker.getId())) {
								obj = tag;
								break;
							}
						}
						catch (Exception e) {
							Log.d("tag", "exp");
						}
						i++;
					}
					if (obj != null) {
						latlng = marker.getPosition();
						openDetailView(obj, i);
					}
				}
				catch (Exception e) {
					Log.d("tag", "exp");
				}
			}
		});
		googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				// Returning null keeps the default window frame, so getInfoContents supplies only
				// the inner view with title and snippet.
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.map_info, null);
				((TextView) view.findViewById(R.id.text1)).setText(marker.getTitle().trim());
				((TextView) view.findViewById(R.id.text2)).setText(marker.getSnippet().trim());
				return view;
			}
		});
	}

	protected void openDetailView(HashlyTag hashlyTag, int index) {
		try {
			// Type "HASH" in any case takes the hash-tag path; every other type takes the QR path.
			if (hashTags.get(index).getType().equalsIgnoreCase("HASH")) {
				consumedHashTag(index);
			}
			else {
				consumedQRTag(index);
			}
		}
		catch (Exception e) {
			Log.d("ext", "Hanlde ex epiton");
		}
	}

	protected void setPins() {
		try {
			if (hashTags != null) {
				HashlyTag lastTag = null;
				// Clearing first removes the old markers so a redraw does not add them twice.
				googleMap.clear();
				for (HashlyTag tag : hashTags) {
					try {
						// A tag with latitude or longitude exactly 0 gets no marker; e.g. 0, 25 is
						// skipped.
						if (tag.getLatitude() != 0.0d && tag.getLongitude() != 0.0d) {
							lastTag = tag;
							LatLng position = new LatLng(tag.getLatitude(), tag.getLongitude());
							MarkerOptions option = new MarkerOptions().position(position).title(tag.getShortUrl() + "").snippet(tag.getTag()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher));
							Marker marker = googleMap.addMarker(option);

							// The info-window click matches tags on this id.
							tag.setMarkerId(marker.getId());
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (lastTag != null) {
					// Centres on the last placed tag at zoom level 16.
					googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastTag.getLatitude(), lastTag.getLongitude()), 16));
				}
			}
		}
		catch (Exception e) {
			Log.d("ext", "Pin exception");
		}
	}

	public void onDisconnected() {
	}

	private void consumedQRTag(int position) {
		final HashlyTag tag = hashTags.get(position);
		// QR tags are marked valid with 1 and opened without the validity check that the hash path
		// applies.
		tag.setIsValid(1);

		// The second argument is 2 for QR tags and 1 for hash tags when the consumption is
		// reported.
		consumedURL(tag, 2);
		// The built-in browser setting wins; the safety check runs only when it is off.
		if (mPref.getHashlySettings().isUseBuildInBrowser()) {
			FragmentManager childFragmentManager = getFragmentManager();
			final FragmentTransaction childTransaction = childFragmentManager.beginTransaction();
			childTransaction.addToBackStack(null);

			HashLyBrowser browser = new HashLyBrowser();
			Bundle bundle = new Bundle();
			bundle.putString(HashLyBrowser.EXTRA_LANDING_URL, tag.getLandingUrl());
			browser.setArguments(bundle);
			// Replaces what realtabcontent shows through the activity's fragment manager; the back
			// stack entry lets Back return to the map.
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
					// The link opens only if the service reports it safe; otherwise nothing
					// happens.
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

	private void consumedHashTag(final int position) {
		try {
			// An invalid hash tag does nothing at all: no report and no page.
			if (hashTags.get(position).isValid()) {
				consumedURL(hashTags.get(position), 1);
				if (mPref.getHashlySettings().isUseBuildInBrowser()) {
					FragmentManager childFragmentManager = getFragmentManager();
					final FragmentTransaction childTransaction = childFragmentManager.beginTransaction();
					childTransaction.addToBackStack(null);

					HashLyBrowser browser = new HashLyBrowser();
					Bundle bundle = new Bundle();
					// Unlike the QR path, the hash landing URL goes through convertIntoUrl, and
					// only for the built-in browser.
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

	protected void consumedURL(final HashlyTag hashlyTag, final int type) {
		try {
			final SocialFragment socialFragment = ((SocialFragment) getActivity());
			// This post happens at once on the calling thread, while the consumption report and
			// the second share run in the background task.
			if (mPref.getHashlySettings().isAutoShareFacebook()) {
				socialFragment.postStatusUpdate("consumed a url http://www.shortlink.example/" + hashlyTag.getShortUrl() + " from Hash.ly application");
			}

			doAsync2("", "", new Callable<Object>() {

				@Override
				public Object call() throws Exception {
					ApplicationHashLy app = ((ApplicationHashLy) getActivity().getApplication());
					// The consumption is reported with the type code before the second share is
					// tried.
					HashlyService.setConsumedURL(getActivity(), hashlyTag, app.getLoggedUserInfo(), null, type);
					SocialFragment socialFragment = (SocialFragment) getActivity();
					if (mPref.getHashlySettings().isAutoShareTwitter() && socialFragment.isConnected()) {
						try {
							// A failed status update is only printed, so it does not end the
							// background task.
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
