/*
 * Tests where landing pages open from three sources: a QR code decoded on tab 1, a pin on the
 * account map on tab 2, and a hash row. Each test sets the browser and safe-browsing flags with
 * HashSpotsTest.settings and triggers the source. It then checks the started intent or the
 * WebView's last loaded URL, and the use recorded on the stub server. decode() hands a result
 * straight to the QR fragment, so no camera takes part.
 */
package com.welvivia.ly.fragment;

import static com.welvivia.ly.fragment.HashSpotsTest.SEEDED_USES;
import static com.welvivia.ly.fragment.HashSpotsTest.list;
import static com.welvivia.ly.fragment.HashSpotsTest.lookedUp;
import static com.welvivia.ly.fragment.HashSpotsTest.net;
import static com.welvivia.ly.fragment.HashSpotsTest.results;
import static com.welvivia.ly.fragment.HashSpotsTest.scan;
import static com.welvivia.ly.fragment.HashSpotsTest.settings;
import static com.welvivia.ly.fragment.HashSpotsTest.started;
import static com.welvivia.ly.fragment.HashSpotsTest.tap;
import static com.welvivia.ly.fragment.HashSpotsTest.uses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.ScanLife.BarcodeScanner.DecodeResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.welvivia.ly.AppTestRunner;
import com.welvivia.ly.MainActivity;
import com.welvivia.ly.R;
import com.welvivia.ly.Ui;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class LandingPagesTest {

	@Before
	public void seed() throws Exception {
		StubServer.reset();
	}

	@Test
	public void qrLicenceIsRefusedAndADecodedUrlIsRecordedAndOpened() throws Exception {
		MainActivity activity = Ui.start();
		Ui.tab(activity, 1);
		// Opening the QR tab shows this toast, so the scanner's licence is expected to be refused.
		assertEquals("STATUS_LICENSE_INVALID", ShadowToast.getTextOfLatestToast());

		decode(activity, "http://www.shop.example/offer");
		// With the default settings, the decoded URL loads in the built-in browser in the
		// activity's realtabcontent.
		assertEquals("http://www.shop.example/offer", loaded(activity.getSupportFragmentManager(), R.id.realtabcontent));
		Ui.waitUntil(() -> uses().size() == SEEDED_USES + 1);
		// A QR use records the full decoded URL, with userId -1 since no one has logged in.
		assertEquals("-1|QR|http://www.shop.example/offer", use(SEEDED_USES));

		settings(false, false);
		decode(activity, "www.shop.example/offer");
		assertEquals("http://www.shop.example/offer", started(activity).getDataString());
		Ui.waitUntil(() -> uses().size() == SEEDED_USES + 2);

		// on a device with no browser the URL can't be opened, and decoding goes on
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// Clearing the toasts first makes the next assertion see only a toast shown after this
		// decode.
		ShadowToast.reset();
		decode(activity, "www.shop.example/offer");
		assertEquals("STATUS_LICENSE_INVALID", ShadowToast.getTextOfLatestToast());
		// The use is recorded even though nothing opened.
		Ui.waitUntil(() -> uses().size() == SEEDED_USES + 3);
	}

	@Test
	public void qrCodesOpenOnlyWhenSafeBrowsingPassesThem() throws Exception {
		settings(false, true);
		MainActivity activity = Ui.start();
		Ui.tab(activity, 1);
		decode(activity, "http://malware.example/prize");
		// This dialog shows while safe browsing checks the URL; once it closes, the refused URL
		// must not have started anything.
		Dialog checking = ShadowDialog.getLatestDialog();
		Ui.waitUntil(() -> !checking.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		decode(activity, "http://www.shop.example/offer");
		assertEquals("http://www.shop.example/offer", started(activity).getDataString());
		Ui.waitUntil(() -> uses().size() == SEEDED_USES + 2);
		// The refused URL was still recorded, and first, ahead of the one that opened.
		assertEquals("-1|QR|http://malware.example/prize", use(SEEDED_USES));
	}

	@Test
	public void mapPinsTheUsersTagsAndAnInfoWindowOpensItsPage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Ui.logIn("alice", "secret1");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(52.52);
		here.setLongitude(13.40);
		// Gives the device a last known GPS position before start; the next test covers having
		// none.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		MainActivity activity = Ui.start();
		Ui.tab(activity, 2);
		Fragment account = activity.getSupportFragmentManager().findFragmentByTag("account");
		GoogleMap map = openMap(account);
		Ui.waitUntil(() -> map.getMarkers().size() == 3);
		Marker park = null;
		// A TreeSet sorts the pin strings, so the comparison does not depend on marker order.
		Set<String> pins = new TreeSet<String>();
		for (Marker marker : map.getMarkers()) {
			pins.add(marker.getTitle() + " " + marker.getSnippet() + " " + marker.getPosition().latitude);
			// Keeps the marker titled "prk3" for the info-window click below.
			park = marker.getTitle().equals("prk3") ? marker : park;
		}
		assertEquals("[cof1 #coffee 52.52, mus2 #museum 52.5163, prk3 #park 52.5145]", pins.toString());

		park.showInfoWindow();
		// Clicking the info window opens its page in the account tab's own browser, not in the
		// activity's.
		map.performInfoWindowClick(park);
		Ui.idle();
		assertEquals("http://www.park.example/map", loaded(account.getChildFragmentManager(), R.id.realtabcontent));
		Ui.waitUntil(() -> uses().size() == SEEDED_USES + 1);
		// userId is 1 once "alice" has logged in, and the landing URL is stored without a scheme,
		// as on the hash page.
		assertEquals("1|HASH|www.park.example/map", use(SEEDED_USES));
	}

	@Test
	public void mapPinsTheUsersTagsBeforeTheDeviceKnowsItsLocation() throws Exception {
		Ui.logIn("alice", "secret1");
		MainActivity activity = Ui.start();
		Ui.tab(activity, 2);
		GoogleMap map = openMap(activity.getSupportFragmentManager().findFragmentByTag("account"));
		Ui.waitUntil(() -> map.getMarkers().size() == 3);
	}

	private static GoogleMap openMap(Fragment account) {
		// The map button replaces the account tab's content with a screen whose content_map
		// fragment holds the map.
		Ui.click(account.getView(), R.id.btn_map);
		Fragment screen = account.getChildFragmentManager().findFragmentById(R.id.realtabcontent);
		return ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.content_map)).getMap();
	}

	@Test
	public void theBuiltInBrowserChecksLoadsHandsOnDownloadsAndGoesBack() throws Exception {
		settings(true, true);
		MainActivity activity = Ui.start();
		scan(activity, net("#coffee", "[ESS]", -50));
		ListView list = list(activity, 0);
		Ui.waitUntil(() -> lookedUp(list, 1));
		tap(list, 0);
		Fragment browser = activity.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
		WebView page = (WebView) browser.getView().findViewById(R.id.hashlybrowser);
		// With safe browsing on, the page loads only after the check, so the test waits for it.
		Ui.waitUntil(() -> "http://www.coffee.example/menu".equals(shadowOf(page).getLastLoadedUrl()));

		// A download the WebView cannot show is handed on as an ACTION_VIEW intent for its URL.
		shadowOf(page).getDownloadListener().onDownloadStart("http://www.coffee.example/menu.pdf", "", "", "application/pdf", 10);
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://www.coffee.example/menu.pdf", download.getAction() + " " + download.getDataString());

		// opened from the hash list, the browser hides its top bar: the device's Back goes back
		activity.onBackPressed();
		Ui.idle();
		// Back leaves the browser and returns the fragment host to tabcontent.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent) instanceof FirstFragmentHost);

		Ui.tab(activity, 1);
		decode(activity, "http://malware.example/prize");
		Dialog checking = ShadowDialog.getLatestDialog();
		Ui.waitUntil(() -> !checking.isShowing());
		// The built-in browser refuses the unsafe QR URL as well, so its WebView loads nothing.
		assertNull(loaded(activity.getSupportFragmentManager(), R.id.realtabcontent));
	}

	/**
	 * Calls the decode callback directly with a QR result, as the scanner would after reading a
	 * code.
	 */
	private static void decode(MainActivity activity, String url) {
		((QRFragment) activity.getSupportFragmentManager().findFragmentByTag("qr"))
				.onDecodeResultReturn(new DecodeResult(0, url, "QR"));
		Ui.idle();
	}

	private static String loaded(FragmentManager fragments, int container) {
		Fragment browser = fragments.findFragmentById(container);
		// Returns the last URL loaded by the WebView of the fragment now in container, or null
		// when it has loaded none.
		return shadowOf((WebView) browser.getView().findViewById(R.id.hashlybrowser)).getLastLoadedUrl();
	}

	private static String use(int index) {
		Map<String, String> use = uses().get(index);
		// Joins the userId, type and landing URL of the use at index, leaving out its tag and URL
		// id.
		return use.get("userId") + "|" + use.get("type") + "|" + use.get("landingUrl");
	}
}
