/*
 * Static helpers shared by the tests. Each step that changes the UI ends with idle, so fragment
 * transactions and posted work have run before the test looks.
 */
package com.welvivia.ly;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.welvivia.ly.model.HashLyUser;
import com.welvivia.ly.webservice.HashlyService;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app as a user would: start it, pick tabs, wait for background work. */
public final class Ui {

	public static MainActivity start() {
		// a device's scan results are never null; the free Wi-Fi page's 10 s rescan asks for them
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setScanResults(new ArrayList<ScanResult>());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	/**
	 * Logs a seeded user in through the service, as the login screen does; tried again while a
	 * task left by an earlier test still holds the app's one HTTP connection.
	 */
	public static void logIn(String name, String password) throws Exception {
		ApplicationHashLy app = (ApplicationHashLy) RuntimeEnvironment.getApplication();
		// A one-element array, because the lambda can only assign through an effectively final
		// reference.
		HashLyUser[] user = new HashLyUser[1];
		// A null answer, whether from wrong credentials or a busy connection, is retried until the
		// 20-second limit.
		waitUntil(() -> (user[0] = HashlyService.doAuthentication(app, name, password)) != null);
		app.setLoggedUserInfo(user[0]);
	}

	public static void tab(MainActivity activity, int index) {
		((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		// setCurrentTab only queues the fragment switch; this idle runs it.
		idle();
	}

	public static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (background tasks post back to it). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// 20 seconds in all, checked about every 20 ms, with the looper idled before each check.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// Throws an AssertionError, so the test fails with this message.
		fail("timed out waiting");
	}
}
