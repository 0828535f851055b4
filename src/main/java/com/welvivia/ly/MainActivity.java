/*
 * The tags given to addTab ("hash" to "settings") are how fragments are later found by tag, and a
 * saved tab index counts in the same order.
 */
package com.welvivia.ly;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;

import com.pelrotia.utill.activity.SocialFragment;
import com.welvivia.ly.fragment.AccountFragment;
import com.welvivia.ly.fragment.FirstFragmentHost;
import com.welvivia.ly.fragment.QRFragment;
import com.welvivia.ly.fragment.SettingsFragment;
import com.welvivia.ly.fragment.ShareFragment;

/**
 * The launcher: one tab per top-level screen, in the order of the home-screen setting, opening
 * on the tab that Settings saved.
 */
public class MainActivity extends SocialFragment {

	private FragmentTabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		addTab("hash", R.string.tab_hash, FirstFragmentHost.class);
		addTab("qr", R.string.tab_qr, QRFragment.class);
		addTab("account", R.string.tab_account, AccountFragment.class);
		addTab("share", R.string.tab_share, ShareFragment.class);
		addTab("settings", R.string.tab_settings, SettingsFragment.class);
		// The index follows the addTab order, so 4 selects "settings"; reordering the tabs changes
		// what a saved index means.
		mTabHost.setCurrentTab(((ApplicationHashLy) getApplication()).getHashlyPreference()
				.getHashlySettings().getTabIndex());
	}

	/**
	 * The tabs keep their screens in child fragment managers, whose back stacks support-v4 23 does
	 * not pop on Back: the current tab's is popped first.
	 */
	@Override
	public void onBackPressed() {
		Fragment tab = getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
		// popBackStackImmediate returns false when the tab's stack is empty, and only then does
		// Back reach the activity and leave it.
		if (tab == null || !tab.getChildFragmentManager().popBackStackImmediate()) {
			super.onBackPressed();
		}
	}

	private void addTab(String tag, int label, Class<?> fragment) {
		// No arguments bundle is passed, so each tab's fragment is created without arguments.
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(getString(label)), fragment, null);
	}
}
