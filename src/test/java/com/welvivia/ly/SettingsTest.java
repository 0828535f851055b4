/*
 * Flips every box on the Settings tab, picks a home tab, saves, checks the stored HashlySetting,
 * and then confirms that a fresh MainActivity shows the flipped values again.
 */
package com.welvivia.ly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.welvivia.ly.model.HashlySetting;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SettingsTest {

	/**
	 * Order matters: defaults[i] belongs to BOXES[i].
	 */
	private static final int[] BOXES = { R.id.chk_auto_save_facebook, R.id.chk_auto_save_history,
			R.id.chk_auto_share_twitter, R.id.chk_build_in_browser, R.id.chk_safe_browsing, R.id.chk_sound };

	@Test
	public void theSevenSettingsLoadAndSave() {
		MainActivity activity = Ui.start();
		// Tab 4 is Settings; its fragment is found under the "settings" tag that MainActivity
		// gives it.
		Ui.tab(activity, 4);
		View screen = activity.getSupportFragmentManager().findFragmentByTag("settings").getView();
		// defaults: history, built-in browser and sound on; the rest off; home tab 0
		boolean[] defaults = { false, true, false, true, false, true };
		// For example, the first box (auto-save Facebook) starts off, is switched on, and must be
		// saved with isAutoShareFacebook true.
		for (int i = 0; i < BOXES.length; i++) {
			CheckBox box = (CheckBox) screen.findViewById(BOXES[i]);
			assertEquals(defaults[i], box.isChecked());
			box.setChecked(!defaults[i]);
		}
		((Spinner) screen.findViewById(R.id.spin_home_screen)).setSelection(3);
		// Home-screen choice 3, selected just above, must be stored as tab index 3.
		Ui.click(screen, R.id.btn_save);

		HashlySetting saved = ((ApplicationHashLy) activity.getApplication()).getHashlyPreference().getHashlySettings();
		// Every box that was off by default now reads true, and every box that was on reads false.
		assertTrue(saved.isAutoShareFacebook() && saved.isAutoShareTwitter() && saved.isSafeBrowsing());
		assertFalse(saved.isAutoSaveHistory() || saved.isUseBuildInBrowser() || saved.isSoundOn());
		assertEquals(3, saved.getTabIndex());

		// a new start shows what was saved
		MainActivity again = Ui.start();
		Ui.tab(again, 4);
		screen = again.getSupportFragmentManager().findFragmentByTag("settings").getView();
		for (int i = 0; i < BOXES.length; i++) {
			assertEquals(!defaults[i], ((CheckBox) screen.findViewById(BOXES[i])).isChecked());
		}
		assertEquals(3, ((Spinner) screen.findViewById(R.id.spin_home_screen)).getSelectedItemPosition());
	}
}
