/*
 * Drives MainActivity through all five tabs and, for each one, prints its visible texts and any
 * latest toast to standard output and saves a PNG of its window. Fake Wi-Fi scan results are fed
 * in first so the free Wi-Fi page has networks to show. The NATIVE graphics mode lets draw()
 * produce real pixels.
 */
package com.welvivia.ly;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): boots the app against the stub servers, opens each tab in turn,
 * prints the texts it shows and writes a picture of it to target/screens/.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppTour {

	@Test
	public void tour() throws Exception {
		MainActivity activity = Ui.start();
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Three networks with a strong signal; the broadcast below tells the app that new results
		// are in.
		shadowOf(wifi).setScanResults(Arrays.asList(network("#coffee", "00:11:22:33:44:01", "[ESS]"),
				network("#nowhere", "00:11:22:33:44:02", "[ESS]"),
				network("@Library", "00:11:22:33:44:03", "[ESS]")));
		activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// A wall-clock pause gives background work time that idling the looper alone would not
		// wait for.
		Thread.sleep(2000);
		File dir = new File("target/screens");
		dir.mkdirs();
		// Same order as the tabs in MainActivity, so names[i] labels tab i.
		String[] names = { "hash", "qr", "account", "share", "settings" };
		for (int i = 0; i < names.length; i++) {
			Ui.tab(activity, i);
			Thread.sleep(1000);
			Ui.idle();
			View root = activity.getWindow().getDecorView();
			System.out.println("== tab " + names[i]);
			print(root);
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
				// Reset so the same toast is not printed again under the next tab.
				ShadowToast.reset();
			}
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			// The files come out as 0-hash.png through 4-settings.png.
			try (FileOutputStream out = new FileOutputStream(new File(dir, i + "-" + names[i] + ".png"))) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	private static ScanResult network(String ssid, String bssid, String capabilities) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = bssid;
		result.capabilities = capabilities;
		result.level = -50;
		return result;
	}

	private static void print(View view) {
		// An invisible view hides its whole subtree, so none of its children are printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their texts are printed as well.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
