/*
 * Gives the app tests a shared Robolectric runner and helpers: the KGlobal instance, a faked loss
 * of network, a bounded wait on the main looper, and a lookup of the showing dialog. Parse is
 * reset after each test and can be pointed at another server first.
 */
package com.talvirio.live.cricket.tv.kncdf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.parse.Parse;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** What the app's tests share: the app as Robolectric creates it, and waiting on its main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Parse keeps its set-up in statics, and every test's KGlobal sets it up again. */
	@After
	public void resetParse() throws Exception {
		// The method is reached by reflection because it is not public; the null target works
		// because it is static.
		java.lang.reflect.Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
		reset.setAccessible(true);
		reset.invoke(null);
	}

	/** Sets Parse up again for the given server, retrying a failed request after 10 ms, not 1 s. */
	void parseServer(String url) throws Exception {
		// Clearing KGlobal's set-up first lets the configuration below replace it.
		resetParse();
		java.lang.reflect.Method retryDelay = Class.forName("com.parse.ParseRequest")
				.getDeclaredMethod("setDefaultInitialRetryDelay", long.class);
		retryDelay.setAccessible(true);
		retryDelay.invoke(null, 10L);
		Parse.initialize(new Parse.Configuration.Builder(app()).applicationId("YOUR_PARSE_APPLICATION_ID")
				.clientKey("YOUR_PARSE_CLIENT_KEY").server(url).build());
	}

	static KGlobal app() {
		return (KGlobal) RuntimeEnvironment.getApplication();
	}

	static void networkDown() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network and both the Wi-Fi and mobile entries makes any of these
		// queries report no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	/** Runs the main looper until the condition holds, for 30 seconds at most. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked before the deadline, so one met on the last pass still
			// passes; after 30 s the test fails.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The pause lets work on other threads, such as Parse requests and HTTP fetches, post
			// its results before the next idle.
			Thread.sleep(20);
		}
	}

	static boolean adShown(String unit) {
		return ShadowLog.getLogsForTag("InterstitialAd").stream().anyMatch(log -> log.msg.equals("shown: " + unit));
	}

	/** Presses a button of the showing dialog with that title, as a user would. */
	static void press(String title, int button) {
		// With no matching dialog this throws NullPointerException and fails the test; the idle
		// then runs whatever the click posted.
		dialogTitled(title).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialogTitled(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only the latest dialog is examined, so an older one still showing beneath it is not
		// found; contentEquals compares the CharSequence title.
		return dialog != null && dialog.isShowing() && title.contentEquals(shadowOf(dialog).getTitle()) ? dialog : null;
	}
}
