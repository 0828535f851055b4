/*
 * Checks the free-wifi page, page 1 of the hash screen's pager. It covers which scanned networks
 * the page lists, how each row is labelled, and how the connected network's internet mark follows
 * connectivity broadcasts. It also checks how a row or its icon joins a network through the
 * shadowed WifiManager, and that the rescan timer thread stops with the activity. Each test fakes
 * scan results with the HashSpotsTest helpers, then reads the list through rows() as "name|Open or
 * Secured|icon" entries.
 */
package com.welvivia.ly.fragment;

import static com.welvivia.ly.fragment.HashSpotsTest.list;
import static com.welvivia.ly.fragment.HashSpotsTest.net;
import static com.welvivia.ly.fragment.HashSpotsTest.results;
import static com.welvivia.ly.fragment.HashSpotsTest.row;
import static com.welvivia.ly.fragment.HashSpotsTest.rows;
import static com.welvivia.ly.fragment.HashSpotsTest.scan;
import static com.welvivia.ly.fragment.HashSpotsTest.tap;
import static com.welvivia.ly.fragment.HashSpotsTest.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivia.ly.AppTestRunner;
import com.welvivia.ly.MainActivity;
import com.welvivia.ly.R;
import com.welvivia.ly.Ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(AppTestRunner.class)
public class FreeWifiTest {

	@Test
	public void freeHotspotsAreListedAndTheConnectedOneMarked() throws Exception {
		MainActivity activity = Ui.start();
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The BSSID depends only on the SSID, so this matches the "Cafe" entry scanned below and
		// makes it the connected network.
		shadowOf(info).setBSSID(net("Cafe", "", 0).BSSID);
		shadowOf(wifi(activity)).setConnectionInfo(info);
		Ui.click(HashSpotsTest.pager(activity).getView(), R.id.freewifi);
		// "Home" is secured and its name lacks '@', and "#coffee" belongs to the hash page, so
		// neither is expected below; "@Secure" is the only secured network shown.
		scan(activity, net("@Secure", "[WPA2-PSK-CCMP][ESS]", -50), net("@Library", "[ESS]", -70), net("Cafe", "[ESS]", -50),
				net("Home", "[WPA2-PSK]", -50), net("#coffee", "[ESS]", -50));
		ListView list = list(activity, 1);
		assertEquals("@Library|Open|signal50;@Secure|Secured|signal75;Cafe|Open|nonet75;", rows(list));

		// The connected row shows nonet75 until a connectivity broadcast starts the internet
		// probe; once the probe answers, the icon becomes gsignal75.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Ui.waitUntil(() -> rows(list).endsWith("Cafe|Open|gsignal75;"));

		// No scan broadcast follows, so the test waits for the list to take up these results,
		// including the stronger "Bistro" at -35, on its own.
		results(activity, net("Cafe", "[ESS]", -50), net("Bistro", "[ESS]", -35));
		Ui.waitUntil(() -> rows(list).endsWith("Cafe|Open|gsignal75;Bistro|Open|signal100;"));

		// a clear while the internet probe runs: its answer marks the entry it probed, not a row of the new list
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Ui.click(HashSpotsTest.pager(activity).getView(), R.id.btn_clear);
		// The clear rebuilds the list from the current results only, and the new "Cafe" row
		// carries no internet mark yet.
		assertEquals("Cafe|Open|nonet75;Bistro|Open|signal100;", rows(list));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Only the probe started by this second broadcast may mark the new row.
		Ui.waitUntil(() -> rows(list).equals("Cafe|Open|gsignal75;Bistro|Open|signal100;"));
	}

	@Test
	public void theWifiIconJoinsAnOpenNetworkAndARowJoinsWithAKey() throws Exception {
		MainActivity activity = Ui.start();
		scan(activity, net("Cafe", "[ESS]", -50), net("@Old", "[WEP]", -50), net("@Home", "[WPA2-PSK]", -50));
		ListView list = list(activity, 1);
		ShadowWifiManager wifi = shadowOf(wifi(activity));
		// Row 0 is "Cafe", the only open network; clicking its icon joins it at once with no
		// dialog.
		row(list, 0).findViewById(R.id.freewifi).performClick();
		WifiConfiguration joined = wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first);
		// The second element of the last enabled network is the disableOthers flag.
		assertTrue(wifi.getLastEnabledNetwork().second);
		assertEquals("\"Cafe\"", joined.SSID);
		assertTrue(joined.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));

		// A secured row opens a dialog asking for the key instead of joining.
		tap(list, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("@Home", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		((EditText) dialog.findViewById(R.id.password)).setText(" s3cret ");
		// The padding spaces typed around the key are expected to be trimmed before it is stored.
		dialog.findViewById(R.id.connect).performClick();
		Ui.idle();
		assertFalse(dialog.isShowing());
		joined = wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first);
		// SSID and key are stored inside double quotes, as WifiConfiguration takes text values.
		assertEquals("\"@Home\"|\"s3cret\"", joined.SSID + "|" + joined.preSharedKey);
		assertTrue(joined.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));

		tap(list, 2);
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.password)).setText("k3y");
		dialog.findViewById(R.id.connect).performClick();
		// A WEP network gets its key in the first WEP key slot rather than in preSharedKey.
		joined = wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first);
		assertEquals("\"@Old\"|\"k3y\"", joined.SSID + "|" + joined.wepKeys[0]);
	}

	@Test
	public void theRescanTimerEndsWithTheScreen() throws Exception {
		// Threads alive before setup are excluded, so timers left by earlier tests are not
		// counted.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		List<Thread> timers = new ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer names its threads "Timer-" plus a number, so this finds timers the
			// screen started.
			if (!before.contains(thread) && thread.getName().startsWith("Timer")) {
				timers.add(thread);
			}
		}
		assertEquals(1, timers.size());
		screen.pause().stop().destroy();
		// Waits at most five seconds for the timer thread to end after the screen is destroyed.
		timers.get(0).join(5000);
		assertFalse(timers.get(0).isAlive());
	}

	@Test
	public void securedOrOpenByCapabilitiesAndTheListOrder() {
		MainActivity activity = Ui.start();
		// Any capability string other than empty or "[ESS]" counts as Secured, "[IBSS]" included;
		// secured names without '@' ("F", "G") and the '#' name are left out.
		scan(activity, net("@B", "[WEP]", -50), net("@A", "", -50), net("C", "[ESS]", -50), net("@D", "[IBSS]", -50),
				net("@E", "[WPA-PSK-TKIP][ESS]", -50), net("F", "[WPA2-PSK]", -50), net("G", "[IBSS]", -50), net("#H", "[ESS]", -50));
		// The expected string fixes both which networks appear and their order, which differs from
		// the scan order.
		assertEquals("@A|Open|signal75;@E|Secured|signal75;@D|Secured|signal75;@B|Secured|signal75;C|Open|signal75;",
				rows(list(activity, 1)));
	}

	@Test
	public void theSignalIconFollowsTheLevel() {
		MainActivity activity = Ui.start();
		// The expected icon per level is: -100 gives signal0, -85 signal25, -70 signal50, -50
		// signal75 and -35 signal100.
		scan(activity, net("A", "", -100), net("B", "", -85), net("C", "", -70), net("D", "", -50), net("E", "", -35));
		assertEquals("A|Open|signal0;B|Open|signal25;C|Open|signal50;D|Open|signal75;E|Open|signal100;",
				rows(list(activity, 1)));
	}
}
