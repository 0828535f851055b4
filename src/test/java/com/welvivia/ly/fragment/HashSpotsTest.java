/*
 * Tests the hash-hotspot page, page 0, which lists networks named with '#' and looks each tag up
 * on the stub server. It also holds the static helpers the other fragment tests import. The
 * helpers build fake ScanResults, feed them to Robolectric's WifiManager shadow, find the pager
 * and its two ListViews, and render a list as a string. Tests then tap rows and check the started
 * intent, the WebView's loaded URL and the uses recorded by the stub service. Settings written
 * through HashlyPreference before a tap choose the external or built-in browser and safe browsing.
 */
package com.welvivia.ly.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotia.utill.Basic;
import com.welvivia.ly.AppTestRunner;
import com.welvivia.ly.MainActivity;
import com.welvivia.ly.R;
import com.welvivia.ly.Ui;
import com.welvivia.ly.model.HashlySetting;
import com.welvivia.ly.preference.HashlyPreference;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiManager;

import stubserver.ServiceStub;
import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class HashSpotsTest {

	/**
	 * The number of uses the stub service is expected to hold right after a reset, so the first
	 * use a test records is read at this index.
	 */
	static final int SEEDED_USES = 15;

	@Before
	public void seed() throws Exception {
		// Resetting before each test makes the use counts start again from SEEDED_USES.
		StubServer.reset();
	}

	@Test
	public void hashHotspotsAreListedAndLookedUp() throws Exception {
		MainActivity activity = Ui.start();
		// net() would give both "#coffee" results the same BSSID, so the next line makes the
		// second one a separate access point.
		ScanResult second = net("#coffee", "[ESS]", -50);
		second.BSSID = "00:00:00:00:00:02"; // the venue's second access point
		// "Cafe" lacks '#' and stays off this page, while the secured "#nowhere" is still listed.
		scan(activity, net("#coffee", "[ESS]", -50), second, net("Cafe", "[ESS]", -50), net("#nowhere", "[WPA2-PSK]", -60));
		ListView list = list(activity, 0);
		// the spinner shown while a row is looked up joins that hotspot
		row(list, 1).findViewById(R.id.freewifi).performClick();
		ShadowWifiManager wifi = shadowOf(wifi(activity));
		// The join carries the row's own BSSID, so the second "#coffee" row joins that access
		// point and not the first.
		assertEquals(second.BSSID, wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first).BSSID);
		// a later lookup marks the unknown tag incomplete again for a moment: wait for the settled rows
		Ui.waitUntil(() -> rows(list).equals("#coffee|#coffee|>;#coffee|#coffee|>;#nowhere|No hashtag found;"));
	}

	@Test
	public void aValidRowRecordsTheUseAndOpensAsSettingsSay() throws Exception {
		settings(false, true);
		MainActivity activity = Ui.start();
		// "#nowhere" has no tag on the server, so tapping it first is expected to start nothing.
		scan(activity, net("#nowhere", "[ESS]", -50), net("#park", "[ESS]", -50));
		ListView list = list(activity, 0);
		Ui.waitUntil(() -> lookedUp(list, 2));
		tap(list, 0);
		tap(list, 1);
		// started() returns the first activity started since then, which is therefore the one
		// opened for "#park".
		Intent view = started(activity);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.park.example/map", view.getDataString());
		Ui.waitUntil(() -> uses().size() == SEEDED_USES + 1);
		Map<String, String> use = uses().get(SEEDED_USES);
		// userId -1 appears when no one has logged in, and the landing URL is stored as the server
		// gave it, without a scheme.
		assertEquals("-1|HASH|#park|103|www.park.example/map",
				use.get("userId") + "|" + use.get("type") + "|" + use.get("tag") + "|" + use.get("urlId") + "|" + use.get("landingUrl"));

		// The settings change after start and apply to the next tap, so they are read when a row
		// is tapped.
		settings(true, false);
		tap(list, 1);
		WebView page = (WebView) activity.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getView()
				.findViewById(R.id.hashlybrowser);
		assertEquals("http://www.park.example/map", shadowOf(page).getLastLoadedUrl());
		Ui.waitUntil(() -> uses().size() == SEEDED_USES + 2);
	}

	@Test
	public void clearRescanAndThePageButtons() throws Exception {
		MainActivity activity = Ui.start();
		scan(activity, net("#coffee", "[ESS]", -50), net("#nowhere", "[ESS]", -50), net("Cafe", "[ESS]", -50));
		ListView hash = list(activity, 0);
		ListView free = list(activity, 1);
		Ui.waitUntil(() -> lookedUp(hash, 2));
		View screen = pager(activity).getView();

		results(activity, net("#nowhere", "[ESS]", -50), net("#museum", "[ESS]", -50));
		Ui.click(screen, R.id.btn_rescan);
		// Rescan adds "#museum" yet keeps "#coffee", although "#coffee" is missing from the new
		// results.
		Ui.waitUntil(() -> rows(hash).equals("#coffee|#coffee|>;#nowhere|No hashtag found;#museum|#museum|>;"));
		// The free page likewise keeps "Cafe" across the rescan.
		assertEquals("Cafe|Open|signal75;", rows(free));

		results(activity, net("#park", "[ESS]", -50));
		// Clear drops every row on both pages and lists only the current results, here the single
		// "#park".
		Ui.click(screen, R.id.btn_clear);
		Ui.waitUntil(() -> lookedUp(hash, 1));
		assertEquals("#park|#park|>;", rows(hash));
		assertEquals(0, free.getAdapter().getCount());

		ViewPager pages = (ViewPager) screen.findViewById(R.id.pager);
		Button hashspot = (Button) screen.findViewById(R.id.hashspot);
		Button freewifi = (Button) screen.findViewById(R.id.freewifi);
		// The selected page's button is drawn in this colour and the other one in black.
		int blue = activity.getResources().getColor(R.color.bluecolor);
		Ui.click(screen, R.id.freewifi);
		assertEquals(1, pages.getCurrentItem());
		assertEquals(Color.BLACK + "," + blue, hashspot.getCurrentTextColor() + "," + freewifi.getCurrentTextColor());
		Ui.click(screen, R.id.hashspot);
		assertEquals(0, pages.getCurrentItem());
		assertEquals(blue + "," + Color.BLACK, hashspot.getCurrentTextColor() + "," + freewifi.getCurrentTextColor());
		// Changing the page through the pager itself, not a button, must recolour the buttons too.
		pages.setCurrentItem(1);
		Ui.idle();
		assertEquals(Color.BLACK + "," + blue, hashspot.getCurrentTextColor() + "," + freewifi.getCurrentTextColor());
	}

	@Test
	public void landingUrlsAreCompleted() {
		assertEquals("http://www.park.example/map", Basic.convertIntoUrl("www.park.example/map"));
		assertEquals("http://museum.example/today", Basic.convertIntoUrl("http://museum.example/today"));
		assertEquals("https://museum.example/", Basic.convertIntoUrl("https://museum.example/"));
		assertEquals("http://www.park.example", Basic.convertIntoUrl("park.example"));
	}

	/**
	 * Builds a scan result whose BSSID depends only on the SSID: the low byte of its hashCode,
	 * then its length. For "Cafe", hashCode 2092477 & 0xff is 189 and the length is 4, giving
	 * "00:00:00:00:bd:04" whatever the capabilities or level. One name therefore always maps to
	 * one access point.
	 */
	static ScanResult net(String ssid, String capabilities, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = String.format("00:00:00:00:%02x:%02x", ssid.hashCode() & 0xff, ssid.length());
		result.capabilities = capabilities;
		result.level = level;
		return result;
	}

	static WifiManager wifi(Context context) {
		// Always asks the application context, so the manager does not depend on which Context is
		// passed in.
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Only replaces what the shadow returns as scan results and sends no broadcast; scan() adds
	 * the broadcast.
	 */
	static void results(Context context, ScanResult... results) {
		shadowOf(wifi(context)).setScanResults(Arrays.asList(results));
	}

	static void scan(MainActivity activity, ScanResult... results) {
		results(activity, results);
		// The broadcast goes out after the results are stored, so whatever handles it reads the
		// new list.
		activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		Ui.idle();
	}

	static void settings(boolean builtInBrowser, boolean safeBrowsing) {
		// Reads the stored settings and writes them back with just these two flags changed,
		// keeping every other setting.
		HashlyPreference pref = new HashlyPreference(RuntimeEnvironment.getApplication());
		HashlySetting settings = pref.getHashlySettings();
		settings.setUseBuildInBrowser(builtInBrowser);
		settings.setSafeBrowsing(safeBrowsing);
		pref.setHashlySettings(settings);
	}

	static NewHashFragment pager(MainActivity activity) {
		// The fragment tagged "hash" holds the pager screen in its child container realtabcontent.
		return (NewHashFragment) activity.getSupportFragmentManager().findFragmentByTag("hash").getChildFragmentManager()
				.findFragmentById(R.id.realtabcontent);
	}

	static ListView list(MainActivity activity, int page) {
		// FragmentPagerAdapter tags its pages "android:switcher:" plus the pager id and the
		// position; page 0 is the hash list and page 1 the free-wifi list.
		return (ListView) pager(activity).getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView().findViewById(R.id.scanresultlist);
	}

	/** Each row as the list draws it: "name|second line", then the signal icon, or a spinner ("...") or arrow (">"). */
	static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			View row = row(list, i);
			// On the free page this view is an ImageView holding the signal icon; on the hash page
			// it is the view shown while a lookup runs.
			View icon = row.findViewById(R.id.freewifi);
			out.append(((TextView) row.findViewById(R.id.text1)).getText()).append('|')
					.append(((TextView) row.findViewById(R.id.text2)).getText());
			if (icon instanceof ImageView) {
				// Names the drawable by the resource it was created from, giving entries such as
				// "signal75" or "gsignal75".
				out.append('|').append(list.getResources()
						.getResourceEntryName(shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId()));
			} else {
				out.append(icon.getVisibility() == View.VISIBLE ? "|..." : "")
						.append(row.findViewById(R.id.discolurs).getVisibility() == View.VISIBLE ? "|>" : "");
			}
			out.append(';');
		}
		return out.toString();
	}

	static View row(ListView list, int position) {
		// Passing no recycled view makes the adapter build a fresh row from its current data,
		// whatever the ListView has drawn.
		return list.getAdapter().getView(position, null, list);
	}

	static boolean lookedUp(ListView list, int count) {
		// True once the list has the expected number of rows and none of them still shows a lookup
		// spinner.
		return list.getCount() == count && !rows(list).contains("...");
	}

	static void tap(ListView list, int position) {
		// Clicks as the ListView would, with a freshly built row, its position and its id, so the
		// list's item click listener runs.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		Ui.idle();
	}

	static Intent started(MainActivity activity) throws Exception {
		// A one-element array carries the intent out of the lambda, which can only capture
		// effectively final locals.
		Intent[] intent = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call sees the next one.
		Ui.waitUntil(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return intent[0];
	}

	static List<Map<String, String>> uses() {
		return ((ServiceStub) StubServer.host("www.service.example")).uses();
	}
}
