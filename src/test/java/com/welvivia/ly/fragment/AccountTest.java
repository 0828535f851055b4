/*
 * Starts MainActivity on the Account tab (index 2) against the stub service and works each screen
 * through the tab's child fragments. screen() finds whichever screen is current, and type, click,
 * error and text drive and read its views. toast and list wait for answers that arrive from
 * background work. Every test starts from reset stubs, and the service's list of uses shows what a
 * click sent. Offline cases clear the active network and check that nothing is sent and stored
 * data stays unchanged.
 */
package com.welvivia.ly.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivia.ly.AppTestRunner;
import com.welvivia.ly.ApplicationHashLy;
import com.welvivia.ly.MainActivity;
import com.welvivia.ly.R;
import com.welvivia.ly.Ui;
import com.welvivia.ly.model.HashLyUser;
import com.welvivia.ly.model.HashlyTag;
import com.welvivia.ly.model.HashlySetting;
import com.welvivia.ly.preference.HashlyPreference;
import com.welvivia.ly.webservice.HashlyService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServiceStub;
import stubserver.StubServer;

/** The Account tab: login, register, forgotten password, profile, ranks, history, update, logout. */
@RunWith(AppTestRunner.class)
@Config(shadows = AccountTest.DeviceGeocoder.class)
public class AccountTest {

	/** The device's geocoder: one address, for the spot the test puts the device at. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Only the exact coordinates set in showsPointsScansRankCachedAndTheAddress, with room for
		 * at least one result, yield the address; anything else gives an empty list, as a device
		 * that finds nothing would.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			List<Address> found = new ArrayList<Address>();
			if (latitude == 52.5163 && longitude == 13.3777 && maxResults > 0) {
				Address address = new Address(Locale.US);
				address.setAddressLine(0, "Pariser Platz 1");
				address.setAddressLine(1, "10117 Berlin");
				address.setLocality("Berlin");
				address.setCountryName("Germany");
				found.add(address);
			}
			return found;
		}
	}

	private ApplicationHashLy app;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// Resets the stubs before each test, so recorded uses and created users do not carry over
		// between tests.
		StubServer.reset();
		app = (ApplicationHashLy) RuntimeEnvironment.getApplication();
	}

	private void start() {
		activity = Ui.start();
		// Tab 2 is Account; Ui.tab idles so the tab's first screen is in place before the test
		// looks.
		Ui.tab(activity, 2);
	}

	private void startAsAlice() throws Exception {
		// Logged in before the activity starts, so the Account tab opens on the profile instead of
		// the login form.
		Ui.logIn("alice", "secret1");
		start();
	}

	private void offline() {
		// With no active network info the app treats the device as offline, as the "No network
		// connection." toast in the tests shows.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private Fragment screen() {
		// The Account tab keeps its screens in a child manager under realtabcontent; this returns
		// whichever screen is current.
		return activity.getSupportFragmentManager().findFragmentByTag("account").getChildFragmentManager()
				.findFragmentById(R.id.realtabcontent);
	}

	private String text(int id) {
		return ((TextView) screen().getView().findViewById(id)).getText().toString();
	}

	private String rank() {
		// The label may hold non-breaking spaces, so they become plain spaces and are trimmed
		// before comparing, leaving for example just "1".
		return text(R.id.lbl_rank).replace('\u00a0', ' ').trim();
	}

	private void click(int id) {
		Ui.click(screen().getView(), id);
	}

	/** Types into a field, which then has the focus as on a device. */
	private void type(int id, String text) {
		EditText field = (EditText) screen().getView().findViewById(id);
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
	}

	private String error(int id) {
		CharSequence error = ((EditText) screen().getView().findViewById(id)).getError();
		// null means the field shows no error.
		return error == null ? null : error.toString();
	}

	private void toast(String text) throws Exception {
		// A toast comes only after the service answers, so this polls instead of reading once.
		Ui.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private ListView list(int id) throws Exception {
		ListView list = (ListView) screen().getView().findViewById(id);
		// The adapter is set only once the first page has loaded.
		Ui.waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	private static String rowText(ListView list, int position, int id) {
		// A fresh row view each time, with no recycled view, so the text is exactly what the
		// adapter sets for that position.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static List<Map<String, String>> uses() {
		// The stub's record of uses, newest last, each a map of request fields such as "type",
		// "userId" and "landingUrl".
		return ((ServiceStub) StubServer.host("www.service.example")).uses();
	}

	private void setBrowsers(boolean buildIn, boolean safe) {
		HashlyPreference pref = app.getHashlyPreference();
		HashlySetting settings = pref.getHashlySettings();
		settings.setUseBuildInBrowser(buildIn);
		settings.setSafeBrowsing(safe);
		// Stored at once, so the next row click reads the new choice.
		pref.setHashlySettings(settings);
	}

	@Test
	public void logsInToTheProfile() throws Exception {
		start();
		// Each click reports one field at a time: username first, then password, clearing an
		// earlier error once that field is filled.
		click(R.id.btn_login);
		assertEquals("Please enter your email.", error(R.id.edt_username));
		type(R.id.edt_username, "alice");
		click(R.id.btn_login);
		assertNull(error(R.id.edt_username));
		assertEquals("Please enter your password.", error(R.id.edt_password));

		// A wrong password gives a toast, and the login screen stays.
		type(R.id.edt_password, "secret2");
		click(R.id.btn_login);
		toast("Wrong email or password.");
		assertTrue(screen() instanceof LoginFragment);

		type(R.id.edt_password, "secret1");
		click(R.id.btn_login);
		Ui.waitUntil(() -> screen() instanceof UserProfileFragment);
		assertEquals("Welcome!", ShadowToast.getTextOfLatestToast());
		assertEquals("1", app.getLoggedUserInfo().getUserId());
		// The points arrive after the profile appears, hence the wait.
		Ui.waitUntil(() -> text(R.id.lbl_numberofpoints).equals("120"));
	}

	@Test
	public void registersAndIsLoggedIn() throws Exception {
		start();
		click(R.id.btn_register);
		assertTrue(screen() instanceof SignupFragment);
		assertEquals("Sign up", text(R.id.btn_update));
		assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.edt_confirmpassword).getVisibility());
		// With no field focused, validation still starts at the first name.
		click(R.id.btn_update); // nothing has the focus yet
		assertEquals("First name is required.", error(R.id.edt_name));

		// A single space counts as empty.
		type(R.id.edt_name, " ");
		click(R.id.btn_update);
		assertEquals("First name is required.", error(R.id.edt_name));
		type(R.id.edt_name, "Dan");
		click(R.id.btn_update);
		assertNull(error(R.id.edt_name));
		assertEquals("Last name is required.", error(R.id.edt_lastname));
		type(R.id.edt_lastname, "Reed");
		click(R.id.btn_update);
		assertEquals("Email is required.", error(R.id.edt_email));
		type(R.id.edt_email, "dan.example.com");
		click(R.id.btn_update);
		assertEquals("Please enter a valid email address.", error(R.id.edt_email));
		// An existing user's email passes every field check, so the rejection has to come from the
		// service.
		type(R.id.edt_email, "alice@example.com");
		click(R.id.btn_update);
		assertNull(error(R.id.edt_email));
		assertEquals("Password is required.", error(R.id.edt_password));
		type(R.id.edt_password, "secret4");
		type(R.id.edt_confirmpassword, "secret5");
		click(R.id.btn_update);
		assertEquals("Password does not match.", error(R.id.edt_confirmpassword));

		type(R.id.edt_confirmpassword, "secret4");
		click(R.id.btn_update);
		toast("This user already exists.");
		assertTrue(screen() instanceof SignupFragment);

		type(R.id.edt_email, "dan@example.com");
		click(R.id.btn_update);
		toast("Your account has been created.");
		Ui.waitUntil(() -> screen() instanceof UserProfileFragment);
		HashLyUser user = app.getLoggedUserInfo();
		// The id is the one the service returned for the new account.
		assertEquals("4", user.getUserId());
		assertEquals("dan@example.com", user.getEmail());
		assertEquals("Dan", user.getFirstName());
		// A new account starts with no scans.
		Ui.waitUntil(() -> text(R.id.lbl_numberofscan).equals("0"));
	}

	@Test
	public void resetsAPassword() throws Exception {
		start();
		click(R.id.btn_forgetpassword);
		type(R.id.edt_email, "nobody@example.com");
		// An unknown address gives a toast, and the form stays open.
		click(R.id.btn_submit);
		toast("This email address is not registered.");
		assertTrue(screen() instanceof ForgetPasswordFragment);

		type(R.id.edt_email, "bob@example.com");
		click(R.id.btn_submit);
		toast("Please check your email.");
		// Success returns to the login screen.
		assertTrue(screen() instanceof LoginFragment);
	}

	@Test
	public void nothingIsSentWithoutNetworkOrAddress() throws Exception {
		start();
		click(R.id.btn_forgetpassword);
		click(R.id.btn_submit); // nothing has the focus yet
		type(R.id.edt_email, "  ");
		click(R.id.btn_submit);
		// No progress dialog means no request was started for a blank address.
		assertNull(ShadowDialog.getLatestDialog());
		// Back on the login form for the offline part.
		click(R.id.btn_back);

		offline();
		type(R.id.edt_username, "alice");
		type(R.id.edt_password, "secret1");
		click(R.id.btn_login);
		// Checked once without waiting, because this toast is shown before any background work
		// starts.
		assertEquals("No network connection.", ShadowToast.getTextOfLatestToast());
		assertTrue(screen() instanceof LoginFragment);
		// Nothing is stored for the failed login.
		assertNull(app.getLoggedUserInfo());
	}

	@Test
	public void showsPointsScansRankCachedAndTheAddress() throws Exception {
		// The exact spot that DeviceGeocoder answers for.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(52.5163);
		here.setLongitude(13.3777);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		startAsAlice();
		assertTrue(screen() instanceof UserProfileFragment);
		Ui.waitUntil(() -> text(R.id.lbl_numberofpoints).equals("120"));
		assertEquals("12", text(R.id.lbl_numberofscan));
		// Alice has the most points (120 against 30 and 0), so her rank is 1.
		assertEquals("1", rank());
		assertEquals("alice", text(R.id.lbl_username));
		Ui.waitUntil(() -> text(R.id.lbl_address).equals("Pariser Platz 1, Berlin, Germany"));

		// offline, a new start shows what the last one cached
		offline();
		start();
		// Read straight away without waiting, because these values come from the cache that the
		// last start wrote.
		assertEquals("120", text(R.id.lbl_numberofpoints));
		assertEquals("12", text(R.id.lbl_numberofscan));
		assertEquals("1", rank());
	}

	@Test
	public void listsTheRanksWithTheOwnRowMarked() throws Exception {
		startAsAlice();
		// The rank label itself opens the rank list.
		screen().getView().findViewById(R.id.lbl_rank).performClick();
		Ui.idle();
		assertTrue(screen() instanceof RankPositionFragment);
		ListView ranks = list(R.id.lst_rank_pos);
		// Four entries for three users; the user rows are compared at positions 1 to 3.
		assertEquals(4, ranks.getAdapter().getCount());
		// The user's own row carries "(me)" after the name.
		String[][] rows = { { "1", "Alice Walker(me)", "120" }, { "2", "Bob Stone", "30" }, { "3", "Carol Diaz", "0" } };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i][0], rowText(ranks, i + 1, R.id.text1));
			assertEquals(rows[i][1], rowText(ranks, i + 1, R.id.text2));
			assertEquals(rows[i][2], rowText(ranks, i + 1, R.id.text3));
		}
		// the own row's view, recycled for another user's row, loses its tint
		View mine = ranks.getAdapter().getView(1, null, ranks);
		assertEquals(Color.CYAN, ((ColorDrawable) mine.getBackground()).getColor());
		// Passing the own row's view back as convertView for Bob's row must clear the cyan tint.
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) ranks.getAdapter().getView(2, mine, ranks).getBackground()).getColor());
		click(R.id.btn_back);
		assertTrue(screen() instanceof UserProfileFragment);
	}

	@Test
	public void showsTheHistoryAndOpensItsRows() throws Exception {
		startAsAlice();
		click(R.id.btn_history);
		ListView history = list(R.id.lst_history);
		// 12 uses, newest first: page 1 has 8 hashtags and 2 QR codes; each list ends with "more"
		assertEquals(9, history.getAdapter().getCount());
		assertEquals("#cof1", rowText(history, 0, R.id.text1));
		assertEquals("#coffee", rowText(history, 0, R.id.text2));
		assertEquals("Used: 2026-12-01 10:10:00", rowText(history, 0, R.id.text3));
		assertEquals("Landing URL: http://www.coffee.example/menu", rowText(history, 0, R.id.text5));

		// Loads page 2; its hashtags bring the list to 10 rows plus "more", which makes 11.
		Ui.click(history, R.id.btn_more);
		Ui.waitUntil(() -> history.getAdapter().getCount() == 11);
		// Row 9, the tenth hashtag, is older than the ones on the first page.
		assertEquals("Used: 2026-12-01 10:00:00", rowText(history, 9, R.id.text3));

		click(R.id.btn_qrhistory);
		// The 2 QR rows from page 1 plus "more".
		assertEquals(3, history.getAdapter().getCount());
		assertEquals("Landing URL: http://www.shop.example/offer", rowText(history, 1, R.id.text3));
		// With neither the built-in browser nor safe browsing, a row click records a use and opens
		// the link in an outside browser.
		setBrowsers(false, false);
		history.performItemClick(null, 1, 0);
		// One more use is recorded, and the newest is the last entry.
		Ui.waitUntil(() -> uses().size() == 16);
		assertEquals("QR", uses().get(15).get("type"));
		assertEquals("1", uses().get(15).get("userId"));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://www.shop.example/offer", opened.getDataString());

		click(R.id.btn_scanhistory);
		// With the built-in browser on, the link opens inside the app in HashLyBrowser instead.
		setBrowsers(true, false);
		history.performItemClick(null, 9, 0);
		Ui.waitUntil(() -> uses().size() == 17);
		assertEquals("HASH", uses().get(16).get("type"));
		assertEquals("http://www.coffee.example/menu", uses().get(16).get("landingUrl"));
		assertTrue(screen() instanceof HashLyBrowser);
		WebView page = (WebView) screen().getView().findViewById(R.id.hashlybrowser);
		assertEquals("http://www.coffee.example/menu", shadowOf(page).getLastLoadedUrl());
		click(R.id.btn_back);
		assertTrue(screen() instanceof HistoryFragment);
		// Coming back from the browser keeps both loaded pages, so the list still has 11 rows.
		assertEquals(11, ((ListView) screen().getView().findViewById(R.id.lst_history)).getAdapter().getCount());
	}

	@Test
	public void anEmptyHistoryLoadsItsFirstPageAgainWhenShownAgain() throws Exception {
		Ui.logIn("carol", "secret3");
		start();
		click(R.id.btn_history);
		// Carol has no uses, so only the "more" row is shown.
		assertEquals(1, list(R.id.lst_history).getAdapter().getCount()); // no uses: only "more"
		HashlyTag park = new HashlyTag();
		park.init(new JSONObject().put("historyType", "HASH").put("shortUrl", "prk3").put("landingUrl", "www.park.example/map")
				.put("tag", "#park").put("urlId", 103).put("useCount", 1).put("likeCount", 0).put("dislikeCount", 0));
		// Records a use directly through the service, as a scan would.
		HashlyService.setConsumedURL(app, park, app.getLoggedUserInfo(), null, -1);
		Ui.tab(activity, 0);
		// Leaving the tab and coming back makes the empty history load its first page again.
		Ui.tab(activity, 2);
		Ui.waitUntil(() -> list(R.id.lst_history).getAdapter().getCount() == 2);
		assertEquals("#park", rowText(list(R.id.lst_history), 0, R.id.text2));
	}

	@Test
	public void safeBrowsingKeepsAnUnsafeHistoryRowClosed() throws Exception {
		startAsAlice();
		click(R.id.btn_history);
		ListView history = list(R.id.lst_history);
		click(R.id.btn_qrhistory);
		setBrowsers(false, true);
		// Row 0 is the row that safe browsing keeps closed: its use is still recorded and the
		// progress dialog closes, but nothing opens.
		history.performItemClick(null, 0, 0);
		Ui.waitUntil(() -> uses().size() == 16 && !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		history.performItemClick(null, 1, 0);
		// Row 1 passes the check and opens; the wait covers the background check.
		Ui.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("http://www.shop.example/offer", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void updatesTheProfileAfterThePasswordCheck() throws Exception {
		startAsAlice();
		click(R.id.btn_updateprofile);
		assertTrue(screen() instanceof UpdateProfileFragment);
		assertEquals("Alice", text(R.id.edt_name));
		assertEquals("alice@example.com", text(R.id.edt_email));
		type(R.id.edt_name, "Alicia");
		type(R.id.edt_password, "secret2");
		click(R.id.btn_update);
		// A wrong current password puts an error on that field, and nothing is saved.
		assertEquals("Password does not match.", error(R.id.edt_password));

		type(R.id.edt_password, "secret1");
		click(R.id.btn_update);
		toast("Profile updated.");
		assertNull(error(R.id.edt_password));
		// Both the local copy and the service now hold the new name.
		assertEquals("Alicia", app.getLoggedUserInfo().getFirstName());
		assertEquals("Alicia", HashlyService.doAuthentication(app, "alice", "secret1").getFirstName());
		// the password is kept only as a salted hash, which checks it again on the next update
		assertFalse(app.getSharedPreferences(HashlyPreference.PREF_NAME, 0).getAll().containsValue("secret1"));
		// Changing the name back needs no other field; the wait covers the round trip to the
		// service.
		type(R.id.edt_name, "Alice");
		click(R.id.btn_update);
		Ui.waitUntil(() -> "Alice".equals(app.getLoggedUserInfo().getFirstName()));

		offline();
		type(R.id.edt_name, "Ally");
		click(R.id.btn_update);
		// The offline update fails with a toast: the form keeps the typed name, and the stored
		// user stays unchanged.
		toast("Something went wrong. Please try again.");
		assertEquals("Ally", text(R.id.edt_name));
		assertEquals("Alice", app.getLoggedUserInfo().getFirstName());
	}

	@Test
	public void updateChecksTheFieldsInOrder() throws Exception {
		startAsAlice();
		click(R.id.btn_updateprofile);
		type(R.id.edt_name, " ");
		type(R.id.edt_lastname, "");
		type(R.id.edt_email, "");
		type(R.id.edt_password, "secret2");
		// All four fields are wrong at once, and each click reports only the first one still
		// wrong.
		click(R.id.btn_update);
		assertEquals("First name is required.", error(R.id.edt_name));
		type(R.id.edt_name, "Alice");
		click(R.id.btn_update);
		assertNull(error(R.id.edt_name));
		assertEquals("Last name is required.", error(R.id.edt_lastname));
		type(R.id.edt_lastname, "Walker");
		click(R.id.btn_update);
		assertEquals("Email is required.", error(R.id.edt_email));
		type(R.id.edt_email, "alice@example");
		click(R.id.btn_update);
		assertEquals("Please enter a valid email address.", error(R.id.edt_email));
		type(R.id.edt_email, "alice@example.com");
		click(R.id.btn_update);
		assertNull(error(R.id.edt_email));
		// The password is checked last, only once every other field is valid.
		assertEquals("Password does not match.", error(R.id.edt_password));
		// Cancel returns to the profile.
		click(R.id.btn_cancel);
		assertTrue(screen() instanceof UserProfileFragment);
	}

	@Test
	public void logsOut() throws Exception {
		startAsAlice();
		// Waits for the profile to load, so there is a cached profile for logout to clear.
		Ui.waitUntil(() -> text(R.id.lbl_numberofpoints).equals("120"));
		click(R.id.btn_logout);
		assertTrue(screen() instanceof LoginFragment);
		assertNull(app.getLoggedUserInfo());
		// Logout clears both the user and the cached profile.
		assertNull(app.getHashlyPreference().getCachedUserProfileInfo());
	}
}
