/*
 * Drives MainActivity under Robolectric through social sign-in and sharing against the local stub
 * server. The account tab (tab 2) must turn a Facebook, Twitter, LinkedIn or Google sign-in into a
 * filled signup form, and the share tab (tab 3) must connect and disconnect, keep its labels when
 * the user leaves the tab and comes back, and hand mail and SMS to other apps. Browser-based OAuth
 * is played by authorize, which fetches the page the app started and feeds the redirect back as a
 * new intent, while choose answers Google's account dialog. Each test starts from a reset stub
 * server and no Facebook session, because both are static and outlive a test.
 */
package com.welvivia.ly.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ScanLife.BarcodeScanner.DecodeResult;
import com.facebook.Session;
import com.welvivia.ly.AppTestRunner;
import com.welvivia.ly.MainActivity;
import com.welvivia.ly.R;
import com.welvivia.ly.Ui;
import com.welvivia.ly.fragment.LoginFragment;
import com.welvivia.ly.fragment.QRFragment;
import com.welvivia.ly.fragment.SignupFragment;
import com.welvivia.ly.model.HashlySetting;
import com.welvivia.ly.preference.HashlyPreference;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.SocialStub;
import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class SocialTest {

	/**
	 * Kept beside the activity so that authorize can pause, stop, send a new intent to, restart
	 * and resume the same instance.
	 */
	private ActivityController<MainActivity> app;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		StubServer.reset();
		// Session.activeSession is static, so a session left open by an earlier test would make a
		// Facebook button start logged in, and the first click would log out instead of in.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		// setup() takes the activity through create, start and resume, so its tabs and fragments
		// exist before the first click.
		app = Robolectric.buildActivity(MainActivity.class).setup();
		activity = app.get();
		Ui.idle();
	}

	@Test
	public void facebookSignInFillsTheSignupForm() throws Exception {
		Ui.tab(activity, 2);
		// No browser step follows, unlike Twitter and LinkedIn; the wait covers the profile read,
		// which runs in the background.
		Ui.click(account().getView(), R.id.btn_login_with_facebook);
		Ui.waitUntil(() -> account() instanceof SignupFragment);
		assertEquals(Arrays.asList("Gina", "Lopez", "gina@example.com"), form());
	}

	@Test
	public void twitterSignInFillsTheSignupForm() throws Exception {
		Ui.tab(activity, 2);
		Ui.click(account().getView(), R.id.btn_login_with_twitter);
		// An empty login appends nothing, so the authorization URL is fetched exactly as the app
		// built it.
		authorize("");
		Ui.waitUntil(() -> account() instanceof SignupFragment);
		// For Twitter the whole display name lands in the first field, the last name stays empty
		// and the screen name takes the email field.
		assertEquals(Arrays.asList("Dana Reed", "", "danareed"), form());
	}

	@Test
	public void linkedInSignInFillsTheSignupForm() throws Exception {
		Ui.tab(activity, 2);
		Ui.click(account().getView(), R.id.linkedinlogin);
		authorize("");
		Ui.waitUntil(() -> account() instanceof SignupFragment);
		assertEquals(Arrays.asList("Erin", "Moss", "erin@example.com"), form());
	}

	@Test
	public void googleSignInFillsTheSignupForm() throws Exception {
		// The account must be on the device before the click, because GoogleAuthUtil.getToken
		// looks it up by type "com.google" and otherwise throws "BadUsername".
		shadowOf(AccountManager.get(activity)).addAccount(new Account("frank@gmail.example", "com.google"));
		Ui.tab(activity, 2);
		Ui.click(account().getView(), R.id.googlelogin);
		// Item 0 is the only account added above.
		choose(0);
		Ui.waitUntil(() -> account() instanceof SignupFragment);
		assertEquals(Arrays.asList("Frank", "Hill", "frank@gmail.example"), form());
	}

	@Test
	public void shareTabConnectsAndDisconnectsAndSharesByMailAndSms() throws Exception {
		Ui.tab(activity, 3);
		// Order is Twitter, LinkedIn, Facebook, as labels() builds it.
		assertEquals(Arrays.asList("Log in", "Log in", "Log in with Facebook"), labels());
		Ui.click(share(), R.id.twitterlogin);
		authorize("");
		Ui.click(share(), R.id.linkedinlogin);
		authorize("");
		Ui.click(share(), R.id.fb_login_proxy);
		// Only the Facebook label is awaited, because its profile is read asynchronously.
		Ui.waitUntil(() -> labels().get(2).equals("Log out of Facebook"));
		// Leaving for tab 4 and coming back checks that the labels are rebuilt from the stored
		// login state.
		Ui.tab(activity, 4);
		Ui.tab(activity, 3);
		assertEquals(Arrays.asList("Log out", "Log out", "Log out of Facebook"), labels());

		Ui.click(share(), R.id.twitterlogin);
		Ui.click(share(), R.id.linkedinlogin);
		Ui.click(share(), R.id.fb_login_proxy);
		// Asserted with no wait, so logging out must take effect within the click, unlike logging
		// in.
		assertEquals(Arrays.asList("Log in", "Log in", "Log in with Facebook"), labels());
		Ui.tab(activity, 4);
		Ui.tab(activity, 3);
		assertEquals(Arrays.asList("Log in", "Log in", "Log in with Facebook"), labels());

		Ui.click(share(), R.id.share_email_button);
		// getNextStartedActivity removes the intent from the queue, so the call below gets the one
		// started by the SMS click.
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(activity.getString(R.string.lbl_txt_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.lbl_txt_message), mail.getStringExtra(Intent.EXTRA_TEXT));
		Ui.click(share(), R.id.share_sms_button);
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// "smsto:" with no number leaves the recipient to the user.
		assertEquals("smsto:", sms.getDataString());
		assertEquals(activity.getString(R.string.lbl_txt_message), sms.getStringExtra("sms_body"));
	}

	@Test
	public void aUseIsSharedOnFacebookAndTwitter() throws Exception {
		Ui.tab(activity, 3);
		Ui.click(share(), R.id.fb_login_proxy);
		Ui.waitUntil(() -> labels().get(2).equals("Log out of Facebook"));
		Ui.click(share(), R.id.twitterlogin);
		authorize("");
		// Set after both logins, so the decode below should post to both networks.
		autoShare();
		Ui.tab(activity, 1);
		// The decoder view stub never decodes, so the result is handed straight to the fragment's
		// listener method.
		decode("http://www.shop.example/offer");
		// Waits on the sum of the two hosts, then checks each host's first post.
		Ui.waitUntil(() -> posts("api.twitter.com").size() + posts("graph.facebook.com").size() == 2);
		// The Twitter post starts with the screen name the Twitter sign-in yields; the Facebook
		// post is checked only for the text after the name.
		assertTrue(posts("api.twitter.com").get(0).startsWith("danareed: consumed a url http://www.shop.example/offer "));
		assertTrue(posts("graph.facebook.com").get(0).contains(": consumed a url http://www.shop.example/offer "));
	}

	@Test
	public void refusedOrNamelessSignInsOpenNoForm() throws Exception {
		Ui.tab(activity, 2);
		Ui.click(account().getView(), R.id.linkedinlogin);
		// The extra login goes into the authorization page's query; this sign-in must end with no
		// signup form.
		authorize("&login=anon@example.com");
		// The dialog closing marks the end of the sign-in attempt, after which the login screen
		// must still show.
		Ui.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(account() instanceof LoginFragment);

		Ui.click(account().getView(), R.id.btn_login_with_twitter);
		// Refusal is played by hand: the callback carries denied= with the request token read from
		// the authorization page's oauth_token parameter.
		Ui.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Uri page = shadowOf(activity).getNextStartedActivity().getData();
		app.pause().stop().newIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("oauth://hashlytwitter?denied=" + page.getQueryParameter("oauth_token")))).restart().resume();
		Ui.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(account() instanceof LoginFragment);
		Ui.tab(activity, 3);
		// A refused Twitter sign-in must leave the share tab's Twitter button at "Log in".
		assertEquals("Log in", labels().get(0));
	}

	@Test
	public void googleDialogLeftWithoutChoiceOrAnAccountGoogleDoesNotKnowOpensNoForm() throws Exception {
		shadowOf(AccountManager.get(activity)).addAccount(new Account("frank@gmail.example", "com.google"));
		shadowOf(AccountManager.get(activity)).addAccount(new Account("stranger@gmail.example", "com.google"));
		Ui.tab(activity, 2);
		Ui.click(account().getView(), R.id.googlelogin);
		// Pressing OK with nothing picked must open no further dialog, so the same dialog is still
		// the latest.
		assertSame(choose(null), ShadowDialog.getLatestDialog());
		assertTrue(account() instanceof LoginFragment);

		Ui.click(account().getView(), R.id.googlelogin);
		// Item 1 is the second account, which the token host refuses; the toast carries the error
		// text from that answer.
		choose(1);
		Ui.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Unrecoverable error invalid_grant", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(account() instanceof LoginFragment);
	}

	private Fragment account() {
		// Looked up on every call because the account tab swaps its child fragment, LoginFragment
		// or SignupFragment, inside realtabcontent.
		return activity.getSupportFragmentManager().findFragmentByTag("account").getChildFragmentManager()
				.findFragmentById(R.id.realtabcontent);
	}

	private List<String> form() {
		// First name, last name, email: the order the assertions list.
		return Arrays.asList(text(account().getView(), R.id.edt_name), text(account().getView(), R.id.edt_lastname),
				text(account().getView(), R.id.edt_email));
	}

	private View share() {
		return activity.getSupportFragmentManager().findFragmentByTag("share").getView();
	}

	private List<String> labels() {
		return Arrays.asList(text(share(), R.id.twitterlogin), text(share(), R.id.linkedinlogin),
				text(share(), R.id.fb_login_proxy));
	}

	private static String text(View root, int id) {
		// Throws when the id is not in the view tree, which fails the test at once.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Plays the browser: opens the authorization page the app started, signs in, goes back to the app. */
	private void authorize(String login) throws Exception {
		// Waits for the app to start the authorization page, then removes that intent from the
		// queue.
		Ui.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// Pausing and stopping first mirrors a browser coming to the front while the page is
		// fetched.
		app.pause().stop();
		HttpURLConnection con = (HttpURLConnection) new URL(page.getDataString() + login).openConnection();
		// The redirect must not be followed: its Location is the app's callback URI, which has to
		// arrive as an intent.
		con.setInstanceFollowRedirects(false);
		assertEquals(302, con.getResponseCode());
		// The callback is delivered as a new intent before restart and resume, as when the browser
		// returns to the app.
		app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(con.getHeaderField("Location")))).restart().resume();
		Ui.idle();
	}

	/** Picks an account in the Google dialog (or none) and presses OK. */
	private static AlertDialog choose(Integer item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		if (item != null) {
			// Clicks a view taken from the adapter so the list's own listener picks the item;
			// position and id are both the index.
			list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.idle();
		return dialog;
	}

	private void autoShare() {
		// Reads the stored settings, changes the two flags and writes them back, so the other
		// settings stay as they were.
		HashlyPreference pref = new HashlyPreference(activity);
		HashlySetting settings = pref.getHashlySettings();
		settings.setAutoShareFacebook(true);
		settings.setAutoShareTwitter(true);
		pref.setHashlySettings(settings);
	}

	private void decode(String url) {
		((QRFragment) activity.getSupportFragmentManager().findFragmentByTag("qr"))
				.onDecodeResultReturn(new DecodeResult(0, url, "QR"));
		Ui.idle();
	}

	private static List<String> posts(String host) {
		// Each host's posts are recorded by its SocialStub and read back by host name.
		return ((SocialStub) StubServer.host(host)).posts(host);
	}
}
