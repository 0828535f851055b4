/*
 * Sign-in takes two trips. TwitterOuth or getConnectWithLinkedin fetches a request token on the
 * worker and opens the browser. The callback intent then arrives in onCreate or onNewIntent, and
 * handleOAuthCallback turns it into an access-token exchange whose Future is kept. getTwitter and
 * the LinkedIn token getters wait on that Future and then read the token from one private
 * preference file per service. Disconnects and the end of each exchange lock the same monitor and
 * compare request tokens by identity, so a late exchange never overrides a disconnect or a newer
 * sign-in.
 */
package com.pelrotia.utill.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.pelrotia.social.LinkedinConstant;
import com.pelrotia.utill.Debug;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.LinkedInApi;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Base activity of the app's screens: signs in to Twitter and LinkedIn (OAuth, with the
 * authorization page opened in the browser and its callback brought back to this activity) and
 * keeps the Facebook session and the profiles that the signup form is filled from. Network work
 * runs on one background thread.
 */
public class SocialFragment extends FragmentActivity {

	private static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	private static final String TWITTER_CALLBACK_URL = "oauth://hashlytwitter";
	private static final String TWITTER_PREFERENCE_NAME = "twitter_oauth";

	/**
	 * A single thread, so network tasks submitted here run one at a time, in the order they were
	 * submitted.
	 */
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
	/**
	 * Cached client, set to null whenever the stored token changes so that getTwitter rebuilds it.
	 */
	private Twitter mTwitter;
	private RequestToken mTwitterRequestToken;
	/**
	 * The pending Twitter exchange, or null when none was started or after a disconnect.
	 */
	private Future<?> mTwitterLogin;
	private User mTwitterUser;
	private OAuthService mLinkedInService;
	private Token mLinkedInRequestToken;
	private Future<?> mLinkedInLogin;
	private GraphUser mFacebookUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleOAuthCallback(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleOAuthCallback(intent);
	}

	/**
	 * Exchanges the verifier of a Twitter or LinkedIn callback for the access token and keeps it,
	 * unless the user disconnected (or signed in anew) while the exchange ran.
	 */
	private void handleOAuthCallback(Intent intent) {
		final Uri uri = intent == null ? null : intent.getData();
		if (uri == null) {
			return;
		}
		final String verifier = uri.getQueryParameter("oauth_verifier");
		// A prefix match, so the callback's query string does not matter. A callback that arrives
		// while this instance holds no request token is ignored.
		if (uri.toString().startsWith(TWITTER_CALLBACK_URL) && mTwitterRequestToken != null) {
			// Copied to a final local so the worker can later check, by identity, whether it is
			// still the current one.
			final RequestToken requestToken = mTwitterRequestToken;
			mTwitterLogin = mWorker.submit(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					AccessToken token = getTwitterFactory().getInstance().getOAuthAccessToken(
							requestToken, verifier);
					synchronized (SocialFragment.this) {
						// False when disconnectTwitter cleared the field or a newer sign-in
						// replaced it; the fetched token is then dropped.
						if (requestToken == mTwitterRequestToken) {
							saveToken(TWITTER_PREFERENCE_NAME, token.getToken(), token.getTokenSecret());
							// Makes getTwitter build a new client with the new token.
							mTwitter = null;
						}
					}
					return null;
				}
			});
		} else if (uri.toString().startsWith(LinkedinConstant.CALLBACK_URL) && mLinkedInRequestToken != null) {
			final Token requestToken = mLinkedInRequestToken;
			mLinkedInLogin = mWorker.submit(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					Token token = getLinkedInService().getAccessToken(requestToken,
							new Verifier(verifier));
					synchronized (SocialFragment.this) {
						if (requestToken == mLinkedInRequestToken) {
							saveToken(LinkedinConstant.PREFERENCE_NAME, token.getToken(), token.getSecret());
						}
					}
					return null;
				}
			});
		}
	}

	/**
	 * Both services store under the same two key names, each in its own preference file; commit
	 * returns only after the write.
	 */
	private void saveToken(String preferenceName, String token, String secret) {
		getSharedPreferences(preferenceName, MODE_PRIVATE).edit()
				.putString(LinkedinConstant.PREF_KEY_TOKEN, token)
				.putString(LinkedinConstant.PREF_KEY_SECRET, secret).commit();
	}

	private String readToken(String preferenceName, String key) {
		return getSharedPreferences(preferenceName, MODE_PRIVATE).getString(key, null);
	}

	/**
	 * Connected while a token exchange runs or once a token is kept.
	 */
	private boolean isConnected(Future<?> login, String preferenceName) {
		// Read as (an exchange still running) or (a token stored); an exchange that finished and
		// failed left no token, so it counts as not connected.
		return login != null && !login.isDone() || readToken(preferenceName, LinkedinConstant.PREF_KEY_TOKEN) != null;
	}

	/**
	 * Waits for a token exchange still running; a failed one leaves no token.
	 */
	private void awaitLogin(Future<?> login) {
		// Blocks the caller until the exchange ends; a failure is only logged, and the caller then
		// finds no token.
		if (login != null) {
			try {
				login.get();
			} catch (Exception e) {
				Debug.log(e);
			}
		}
	}

	/**
	 * Asks for a request token in the background, then opens the authorization page.
	 */
	private void openAuthorization(final Callable<String> authorizationUrl) {
		// The request-token call is network work, so it runs on the worker, and only startActivity
		// goes back to the UI thread; on failure nothing opens.
		mWorker.submit(new Runnable() {
			@Override
			public void run() {
				try {
					final String url = authorizationUrl.call();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					});
				} catch (Exception e) {
					Debug.log(e);
				}
			}
		});
	}

	/**
	 * A new factory on every call, configured with the consumer key and secret above.
	 */
	private TwitterFactory getTwitterFactory() {
		return new TwitterFactory(new ConfigurationBuilder()
				.setOAuthConsumerKey(TWITTER_CONSUMER_KEY)
				.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET).build());
	}

	public boolean isConnected() {
		return isConnected(mTwitterLogin, TWITTER_PREFERENCE_NAME);
	}

	public void TwitterOuth() {
		openAuthorization(new Callable<String>() {
			@Override
			public String call() throws Exception {
				// Set on the worker thread; handleOAuthCallback reads it when the browser returns.
				mTwitterRequestToken = getTwitterFactory().getInstance().getOAuthRequestToken(TWITTER_CALLBACK_URL);
				return mTwitterRequestToken.getAuthenticationURL();
			}
		});
	}

	/**
	 * Synchronized with the exchanges' identity check, so an exchange still running finds its
	 * request token gone and saves nothing.
	 */
	public synchronized void disconnectTwitter() {
		mTwitterRequestToken = null;
		getSharedPreferences(TWITTER_PREFERENCE_NAME, MODE_PRIVATE).edit().clear().commit();
		mTwitterLogin = null;
		mTwitter = null;
		mTwitterUser = null;
	}

	/**
	 * The signed-in Twitter client; call it off the UI thread, as it may wait for the sign-in.
	 */
	public Twitter getTwitter() {
		awaitLogin(mTwitterLogin);
		if (mTwitter == null) {
			String token = readToken(TWITTER_PREFERENCE_NAME, LinkedinConstant.PREF_KEY_TOKEN);
			String secret = readToken(TWITTER_PREFERENCE_NAME, LinkedinConstant.PREF_KEY_SECRET);
			// Without a stored token the client is built with no access token.
			mTwitter = token == null ? getTwitterFactory().getInstance()
					: getTwitterFactory().getInstance(new AccessToken(token, secret));
		}
		return mTwitter;
	}

	public void setTwitterUserInfo(User user) {
		mTwitterUser = user;
	}

	public User getTwitterUserInfo() {
		return mTwitterUser;
	}

	private OAuthService getLinkedInService() {
		// Built on first use and reused afterwards.
		if (mLinkedInService == null) {
			mLinkedInService = new ServiceBuilder().provider(LinkedInApi.class)
					.apiKey(LinkedinConstant.CONSUMER_KEY)
					.apiSecret(LinkedinConstant.CONSUMER_SECRET)
					.callback(LinkedinConstant.CALLBACK_URL).build();
		}
		return mLinkedInService;
	}

	public boolean isLinkedInConnected() {
		return isConnected(mLinkedInLogin, LinkedinConstant.PREFERENCE_NAME);
	}

	public void getConnectWithLinkedin() {
		openAuthorization(new Callable<String>() {
			@Override
			public String call() throws Exception {
				mLinkedInRequestToken = getLinkedInService().getRequestToken();
				return getLinkedInService().getAuthorizationUrl(mLinkedInRequestToken);
			}
		});
	}

	public synchronized void disconnectLinkedin() {
		mLinkedInRequestToken = null;
		getSharedPreferences(LinkedinConstant.PREFERENCE_NAME, MODE_PRIVATE).edit().clear().commit();
		mLinkedInLogin = null;
	}

	/**
	 * Call it off the UI thread, as it may wait for the sign-in.
	 */
	public String getLinkedInToken() {
		awaitLogin(mLinkedInLogin);
		return readToken(LinkedinConstant.PREFERENCE_NAME, LinkedinConstant.PREF_KEY_TOKEN);
	}

	public String getLinkedInScret() {
		awaitLogin(mLinkedInLogin);
		return readToken(LinkedinConstant.PREFERENCE_NAME, LinkedinConstant.PREF_KEY_SECRET);
	}

	public boolean isFacebookConnected() {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened();
	}

	public void postStatusUpdate(final String message) {
		// Returns silently when there is no open active session.
		if (!isFacebookConnected()) {
			return;
		}
		// The session is read here on the calling thread, before the request runs on the worker.
		final Session session = Session.getActiveSession();
		mWorker.submit(new Runnable() {
			@Override
			public void run() {
				Request.newStatusUpdateRequest(session, message, null).executeAndWait();
			}
		});
	}

	public void setFacebookUserInfo(GraphUser user) {
		mFacebookUser = user;
	}

	public GraphUser getFacebookUserInfo() {
		return mFacebookUser;
	}
}
