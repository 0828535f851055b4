/*
 * Stores a home tab before launch and checks that MainActivity opens on it, that each tab shows
 * its fragment class, and that Back with nothing stacked finishes the activity.
 */
package com.welvivia.ly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentTabHost;

import com.welvivia.ly.fragment.AccountFragment;
import com.welvivia.ly.fragment.FirstFragmentHost;
import com.welvivia.ly.fragment.QRFragment;
import com.welvivia.ly.fragment.SettingsFragment;
import com.welvivia.ly.fragment.ShareFragment;
import com.welvivia.ly.model.HashlySetting;
import com.welvivia.ly.preference.HashlyPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class StartTest {

	@Test
	public void opensWithFiveTabsOnTheSavedHomeTab() {
		HashlyPreference pref = new HashlyPreference(RuntimeEnvironment.getApplication());
		HashlySetting settings = pref.getHashlySettings();
		// Set before Ui.start, because MainActivity reads the index only in onCreate.
		settings.setTabIndex(4);
		pref.setHashlySettings(settings);

		MainActivity activity = Ui.start();

		FragmentTabHost tabs = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
		assertEquals("settings", tabs.getCurrentTabTag());
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("settings") instanceof SettingsFragment);
		// The Settings tab was already checked above, so only tabs 0 to 3 are stepped through.
		Class<?>[] screens = { FirstFragmentHost.class, QRFragment.class, AccountFragment.class, ShareFragment.class };
		for (int i = 0; i < screens.length; i++) {
			Ui.tab(activity, i);
			assertEquals(screens[i], activity.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getClass());
		}
		// back on the hash tab, Back leaves the app
		Ui.tab(activity, 0);
		// The hash tab's child stack is empty, so Back reaches the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
