/*
 * Shows the logged user's name, points, scans and rank, and the address of the device's current
 * location, with buttons that swap other screens into the tab content area. On start, a cached
 * profile, if present, is shown at once and refreshed quietly; without one, the fetch runs behind
 * a loading dialog. Both paths store and show a non-null result. Location updates are requested in
 * onStart and removed in onStop. Each new fix, plus the last known one, is reverse geocoded in
 * ReverseGeocodingTask, whose text reaches lbl_address through mHandler.
 */
package com.welvivia.ly.fragment;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrotia.utill.BasicFragment;
import com.pelrotia.utill.Callback;
import com.pelrotia.utill.Debug;
import com.welvivia.ly.ApplicationHashLy;
import com.welvivia.ly.R;
import com.welvivia.ly.model.UserProfile;
import com.welvivia.ly.webservice.HashlyService;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class UserProfileFragment extends BasicFragment implements View.OnClickListener {

	private TextView lbl_numberofpoints;
	private TextView lbl_address;
	private TextView lbl_numberofscan;
	private TextView lbl_rank;
	private TextView lbl_username;
	private ApplicationHashLy _application;

	private boolean mGeocoderAvailable;
	private LocationManager mLocationManager;
	/**
	 * Minimum interval between location updates in milliseconds: 1000 × 60 × 2 = 120000.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	private static final int TEN_SECONDS = 1000 * 10;
	/**
	 * Minimum distance in meters the device must move before the provider delivers another update.
	 */
	private static final int TEN_METERS = 10;
	/**
	 * Message code posted by ReverseGeocodingTask; handleMessage acts on this code and ignores
	 * every other one.
	 */
	private static final int UPDATE_ADDRESS = 1;
	private static final int UPDATE_LATLNG = 2;
	private Handler mHandler;
	/**
	 * Profile read from the cache in onStart and shown before the refresh returns.
	 */
	private UserProfile userProfile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		_application = (ApplicationHashLy) getActivity().getApplication();
		super.onCreate(savedInstanceState);
		// The no-argument Handler binds to the looper of the thread that creates it. onCreate runs
		// on the main thread, so messages posted from the geocoding task update the label on the
		// main thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_ADDRESS:
					lbl_address.setText((String) msg.obj);
					break;
				default:
					break;
				}
			}
		};
		mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Unregisters the listener that onStart registered. Both managers come from the same
		// location service, so this field can remove what the local manager in onStart added.
		mLocationManager.removeUpdates(listner);
	}

	@Override
	public void onStart() {
		super.onStart();
		// With a cached profile the screen is filled right away and the refresh runs without a
		// dialog. On the first visit the user waits behind a loading dialog instead.
		if (_application.getHashlyPreference().getCachedUserProfileInfo() != null) {
			userProfile = _application.getHashlyPreference().getCachedUserProfileInfo();
			updateUI(userProfile);
			getUserStatus(true);
		} else {
			getUserStatus(false);
		}

		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// Only one provider is registered per start: GPS when enabled, otherwise the network
		// provider. Updates arrive at most every two minutes and only after a ten-meter move.
		if (gpsEnabled) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, TWO_MINUTES, TEN_METERS, listner);
		} else {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, TWO_MINUTES, TEN_METERS, listner);
		}

		// Prefer the last GPS fix, fall back to the network one.
		Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (null == loc) {
			loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		// If neither provider has a last fix, the address label waits for the listener's first
		// update.
		if (loc != null) {
			new ReverseGeocodingTask(getActivity()).execute(loc);
		}
	}

	/**
	 * Only new fixes are acted on. Each starts its own geocoding task, so several can run at once,
	 * and whichever message arrives last sets the label.
	 */
	private LocationListener listner = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(Location location) {
			new ReverseGeocodingTask(getActivity()).execute(location);
		}
	};

	private void updateUI(UserProfile profile) {
		lbl_username.setText(profile.getUserName());
		// Concatenating an empty string turns each count into text for the label.
		lbl_numberofpoints.setText(profile.getNumberOfPoint() + "");
		lbl_numberofscan.setText(profile.getNumberOfScan() + "");
		// The rank is wrapped in a link, padded with non-breaking spaces, so it reads as tappable.
		// The tap itself is handled by the listener set in initUiControl.
		lbl_rank.setText(Html.fromHtml("<a href='#'>" + "&nbsp;" + profile.getRank() + "&nbsp;</a>"));
	}

	/**
	 * Both branches fetch the same status for the logged user. On a non-null result, each saves it
	 * to the preference cache before showing it. They differ only in the call: doAsync2 with empty
	 * titles, or doAsync with the loading dialog.
	 */
	private void getUserStatus(boolean isBackground) {
		if (isBackground) {
			doAsync2("", "", new Callable<UserProfile>() {
				@Override
				public UserProfile call() throws Exception {
					return HashlyService.getUserStatus(getActivity(), _application.getLoggedUserInfo());
				}
			}, new Callback<UserProfile>() {
				@Override
				public void onCallback(UserProfile pCallbackValue) {
					if (pCallbackValue != null) {
						_application.getHashlyPreference().savedCachedUserProfileInfo(pCallbackValue);
						updateUI(pCallbackValue);
					}
				}
			});
		} else {
			doAsync(getString(R.string.app_name), getString(R.string.loading), new Callable<UserProfile>() {
				@Override
				public UserProfile call() throws Exception {
					return HashlyService.getUserStatus(getActivity(), _application.getLoggedUserInfo());
				}
			}, new Callback<UserProfile>() {
				@Override
				public void onCallback(UserProfile pCallbackValue) {
					if (pCallbackValue != null) {
						_application.getHashlyPreference().savedCachedUserProfileInfo(pCallbackValue);
						updateUI(pCallbackValue);
					}
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_userprofile, container, false);
		initUiControl(convertView);
		return convertView;
	}

	private void initUiControl(View convertView) {
		lbl_numberofpoints = (TextView) convertView.findViewById(R.id.lbl_numberofpoints);
		lbl_address = (TextView) convertView.findViewById(R.id.lbl_address);
		lbl_numberofscan = (TextView) convertView.findViewById(R.id.lbl_numberofscan);
		lbl_rank = (TextView) convertView.findViewById(R.id.lbl_rank);
		lbl_username = (TextView) convertView.findViewById(R.id.lbl_username);
		convertView.findViewById(R.id.btn_logout).setOnClickListener(this);
		convertView.findViewById(R.id.btn_history).setOnClickListener(this);
		convertView.findViewById(R.id.btn_updateprofile).setOnClickListener(this);
		convertView.findViewById(R.id.btn_map).setOnClickListener(this);
		// The rank label has its own listener and does not go through onClick.
		lbl_rank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchRankStatus();
			}
		});
	}

	/**
	 * Like the other navigation methods, replaces the tab content and adds the change to the back
	 * stack, so Back returns to this profile.
	 */
	protected void launchRankStatus() {
		FragmentManager childFragmentManager = getFragmentManager();
		FragmentTransaction childTransaction = childFragmentManager.beginTransaction();
		childTransaction.addToBackStack(null);
		childTransaction.replace(R.id.realtabcontent, new RankPositionFragment());
		childTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		try {
			// Any exception thrown by a navigation action is logged, and the click is otherwise
			// ignored.
			if (v.getId() == R.id.btn_logout) {
				doLogout();
			} else if (v.getId() == R.id.btn_history) {
				showHistoryFragment();
			} else if (v.getId() == R.id.btn_updateprofile) {
				showUpdateProfileFragment();
			} else if (v.getId() == R.id.btn_map) {
				launchMapActivity();
			}
		} catch (Exception exp) {
			Debug.log(exp);
		}
	}

	private void launchMapActivity() {
		FragmentManager childFragmentManager = getFragmentManager();
		FragmentTransaction childTransaction = childFragmentManager.beginTransaction();
		childTransaction.addToBackStack(null);
		childTransaction.replace(R.id.realtabcontent, new HashLyMapFragment());
		childTransaction.commit();

	}

	private void showHistoryFragment() {
		FragmentManager childFragmentManager = getFragmentManager();
		FragmentTransaction childTransaction = childFragmentManager.beginTransaction();
		childTransaction.addToBackStack(null);
		childTransaction.replace(R.id.realtabcontent, new HistoryFragment());
		childTransaction.commit();
	}

	private void showUpdateProfileFragment() {
		FragmentManager childFragmentManager = getFragmentManager();
		FragmentTransaction childTransaction = childFragmentManager.beginTransaction();
		childTransaction.addToBackStack(null);
		childTransaction.replace(R.id.realtabcontent, new UpdateProfileFragment());
		childTransaction.commit();
	}

	/**
	 * Clears the logged user first, then shows the login screen without adding to the back stack,
	 * so Back does not undo the logout transaction.
	 */
	private void doLogout() {
		_application.setLoggedUserInfo(null);
		FragmentManager childFragmentManager = getFragmentManager();
		FragmentTransaction childTransaction = childFragmentManager.beginTransaction();
		childTransaction.replace(R.id.realtabcontent, new LoginFragment());
		childTransaction.commit();
	}

	/**
	 * Looks up an address for the given location and hands the text to mHandler rather than
	 * returning it. No message is posted when the lookup fails or finds nothing.
	 */
	private class ReverseGeocodingTask extends AsyncTask<Location, Void, Void> {
		Context mContext;

		public ReverseGeocodingTask(Context context) {
			super();
			mContext = context;
		}

		@Override
		protected Void doInBackground(Location... params) {
			Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());

			Location loc = params[0];
			List<Address> addresses = null;
			try {
				// Asks for at most one address. An IOException leaves addresses null, so the label
				// keeps its previous text.
				addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (addresses != null && addresses.size() > 0) {
				// If the address has no lines, the first part is empty. String.format writes a
				// missing locality or country name as the word null.
				Address address = addresses.get(0);

				// Format the first line of address (if available), city, and
				// country name.
				String addressText = String.format("%s, %s, %s",
						address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "", address.getLocality(),
						address.getCountryName());

				// The result will be passed to the UI thread.
				Message.obtain(mHandler, UPDATE_ADDRESS, addressText).sendToTarget();
			}
			return null;
		}
	}

}
