/*
 * Covers two helpers outside the app's screens. doAsync must hand a Callable's result to the
 * callback, and a failure as null. ActivityHostFragment must show a hosted activity's window as
 * its own view. The second test supplies what Robolectric's host lacks before a local activity can
 * be launched.
 */
package com.pelrotia.utill;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.pelrotia.utill.activity.ActivityHostFragment;
import com.welvivia.ly.AppTestRunner;
import com.welvivia.ly.R;
import com.welvivia.ly.Ui;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class LibraryTest {

	@Test
	public void doAsyncHandsBackTheResultAndAFailureAsNull() throws Exception {
		BasicActivity activity = Robolectric.buildActivity(BasicActivity.class).setup().get();
		final List<Object> results = new ArrayList<Object>();
		// Both tasks report into one list, so the order in which they finish does not matter to
		// the assertion.
		Callback<String> collect = new Callback<String>() {
			@Override
			public void onCallback(String result) {
				results.add(result);
			}
		};
		activity.doAsync("title", "message", new Callable<String>() {
			@Override
			public String call() {
				return "done";
			}
		}, collect);
		// Empty title and message are accepted; the thrown exception must reach the callback as a
		// null result.
		activity.doAsync2("", "", new Callable<String>() {
			@Override
			public String call() throws Exception {
				throw new Exception("fails");
			}
		}, collect);
		// The callbacks come back through the main looper, which waitUntil keeps idling.
		Ui.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return results.size() == 2;
			}
		});
		assertTrue(results.contains("done") && results.contains(null));
	}

	public static class Hosted extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The hosted activity's content is built in code, so no layout is needed.
			TextView text = new TextView(this);
			text.setText("hosted");
			setContentView(text);
		}
	}

	public static class HostFragment extends ActivityHostFragment {
		@Override
		protected Class<? extends Activity> getActivityClass() {
			return Hosted.class;
		}
	}

	/** The host has no SDK sandbox service, which launching a local activity asks about. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	@Test
	@Config(shadows = NoSdkSandbox.class)
	public void activityHostFragmentShowsTheHostedActivitysWindow() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ActivityInfo info = new ActivityInfo();
		info.name = Hosted.class.getName();
		info.packageName = host.getPackageName();
		// Registers Hosted with the package manager so the launch resolves to it.
		shadowOf(host.getPackageManager()).addOrUpdateActivity(info);
		// the host's ActivityThread has no system context, which launching a local activity reads
		ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext",
				RuntimeEnvironment.getApplication().getBaseContext());
		HostFragment fragment = new HostFragment();
		// executePendingTransactions adds the fragment now, so its lifecycle has started before
		// Ui.idle runs what it posted.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		Ui.idle();
		assertNotNull(fragment.getHostedActivity());
		// The same object, not a copy: the fragment's view is the hosted activity's decor view.
		assertSame(fragment.getHostedActivity().getWindow().getDecorView(), fragment.getView());
		assertNotNull(fragment.getView().findViewById(R.id.realtabcontent));
	}
}
