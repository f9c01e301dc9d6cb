/*
 * Builds KList after setting KGlobal's review flag and interstitial unit, as the splash would, and
 * checks its rows, fixture page, error and feedback dialogs, started intents and logged
 * interstitials. Rows arrive asynchronously, so tests wait on the main looper until the list has
 * an adapter.
 */
package com.talvirio.live.cricket.tv.kncdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The channel list as the splash hands it its settings, fed by the local backend. */
public class ChannelListTest extends AppTest {

	private static KList openList(String reviewFlag, String interstitialUnit) {
		app().setIsInReview(reviewFlag);
		app().setInsertialAdUnit(interstitialUnit);
		return Robolectric.buildActivity(KList.class).setup().get();
	}

	private static KList loadedList(String interstitialUnit) throws Exception {
		KList list = openList("V1", interstitialUnit);
		// The adapter's presence is taken as the sign that the rows have loaded.
		waitFor(() -> list.listView.getAdapter() != null);
		return list;
	}

	@Test
	public void showsTheChannelsInRowNumberOrderWithoutHiddenOnes() throws Exception {
		KList list = loadedList(null);
		ListAdapter adapter = list.listView.getAdapter();
		List<Object> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(adapter.getItem(i));
		}
		assertEquals(Arrays.asList("Cricket Live", "Partner App", "Ebound Sports", "Web Stream", "XMTV News",
				"Linked Channel"), names);
		assertEquals(View.GONE, list.webView.getVisibility());
		// The latest dialog must exist and be closed once the rows are in.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Restored by Android after the process was killed, without the splash: no review flag.
		KList restored = openList(null, null);
		waitFor(() -> restored.listView.getAdapter() != null);
		// A null review flag and unit still load the same number of rows.
		assertEquals(names.size(), restored.listView.getAdapter().getCount());
	}

	@Test
	public void withoutNetworkOrBackendTheErrorDialogClosesTheList() throws Exception {
		// Port 1 on localhost refuses connections, so each request fails at once and, with the 10
		// ms retry delay, the error dialog comes soon.
		parseServer("http://localhost:1/parse/");
		KList failed = openList("V1", null);
		waitFor(() -> dialogTitled("Internet Connection Error!") != null);
		press("Internet Connection Error!", DialogInterface.BUTTON_POSITIVE);
		// After a load failure the positive button closes the list.
		assertTrue(failed.isFinishing());

		networkDown();
		KList offline = openList("V1", null);
		// There is no wait here: without network the dialog is already showing when setup returns.
		press("Internet Connection Error!", DialogInterface.BUTTON_POSITIVE);
		assertTrue(offline.isFinishing());
	}

	@Test
	public void inReviewShowsTheFixturePageUntilItLoadsOrFails() throws Exception {
		// Under flag V6 the list stays hidden and the web view loads the fixture page instead.
		KList list = openList("V6", null);
		assertEquals(View.GONE, list.listView.getVisibility());
		assertEquals(View.VISIBLE, list.webView.getVisibility());
		ShadowWebView web = shadowOf(list.webView);
		assertEquals("http://m.ibnlive.com/cricketnext/fixture/", web.getLastLoadedUrl());
		Dialog loading = ShadowDialog.getLatestDialog();
		// Progress 60 keeps the loading dialog up; only 100 closes it.
		web.getWebChromeClient().onProgressChanged(list.webView, 60);
		assertTrue(loading.isShowing());
		web.getWebChromeClient().onProgressChanged(list.webView, 100);
		assertFalse(loading.isShowing());

		KList failing = openList("V6", null);
		WebView view = failing.webView;
		Dialog failingLoad = ShadowDialog.getLatestDialog();
		// Error code -2 is WebViewClient.ERROR_HOST_LOOKUP; the error's description becomes the
		// toast text and the loading dialog closes.
		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", "http://m.ibnlive.com/");
		assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
		assertFalse(failingLoad.isShowing());
	}

	@Test
	public void tappingAChannelPlaysItOpensItsStorePageOrDoesNothing() throws Exception {
		KList list = loadedList(null);
		// Positions follow the expected order above: row 0 plays its stream in KPlayer, row 1
		// opens a store page, and row 5 starts nothing.
		shadowOf(list.listView).performItemClick(0);
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(KPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals("http://localhost:8080/live/cricket.m3u8", play.getStringExtra("url"));

		shadowOf(list.listView).performItemClick(1);
		assertEquals(Uri.parse("market://details?id=com.example.partner"), shadowOf(list).getNextStartedActivity().getData());

		shadowOf(list.listView).performItemClick(5);
		assertNull(shadowOf(list).getNextStartedActivity());

		networkDown();
		// Offline, a tap starts nothing and shows the error dialog, whose positive button here
		// leaves the list open, unlike after the load failure.
		shadowOf(list.listView).performItemClick(0);
		assertNull(shadowOf(list).getNextStartedActivity());
		press("Internet Connection Error!", DialogInterface.BUTTON_POSITIVE);
		assertFalse(list.isFinishing());
	}

	@Test
	public void backOffersFeedbackWhereAStoreIsInstalledAndElseCloses() throws Exception {
		KList plain = loadedList(null);
		plain.onBackPressed();
		// With no app able to open a market link, back closes the list at once.
		assertTrue(plain.isFinishing());

		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.talvirio.live.cricket.tv"));
		ResolveInfo storeApp = new ResolveInfo();
		storeApp.activityInfo = new ActivityInfo();
		storeApp.activityInfo.packageName = "store.app";
		storeApp.activityInfo.name = "store.app.Details";
		// Registering an app for the market intent makes back ask for feedback: positive opens the
		// store page and keeps the list, negative closes it.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(store, storeApp);
		KList list = loadedList(null);
		list.onBackPressed();
		press("Feedback", DialogInterface.BUTTON_POSITIVE);
		assertEquals(store.getData(), shadowOf(list).getNextStartedActivity().getData());
		assertFalse(list.isFinishing());
		list.onBackPressed();
		press("Feedback", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(list.isFinishing());
	}

	@Test
	public void requestsAnInterstitialWithAUnitUnlessTheFlagIsV4() throws Exception {
		loadedList("interstitial-unit-1");
		// With flag V1 and a unit set, the interstitial is shown.
		assertTrue(adShown("interstitial-unit-1"));

		// Flag V4 suppresses the ad even with a unit set, and an empty unit under V1 shows none
		// either, so only the first list's log line remains.
		app().setIsInReview("V4");
		app().setInsertialAdUnit("interstitial-unit-2");
		KList noAds = Robolectric.buildActivity(KList.class).setup().get();
		waitFor(() -> noAds.listView.getAdapter() != null);
		loadedList("");
		assertFalse(adShown("interstitial-unit-2"));
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
	}
}
