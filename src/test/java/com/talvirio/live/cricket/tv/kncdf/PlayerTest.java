/*
 * Starts KPlayer with a "url" extra in each format it parses (plain, "ebound-", "web_3_" and
 * "xmtv-") and checks which player intent, store page or install dialog follows. Installed players
 * are faked through the shadow package manager, and a loopback HttpServer, started before and
 * stopped after each test, answers the token and page fetches.
 */
package com.talvirio.live.cricket.tv.kncdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** KPlayer as KList starts it, with a "url" extra. */
public class PlayerTest extends AppTest {

	/**
	 * Package of the player that plays plain, ebound and web streams; played expects its
	 * ActivityScreen class.
	 */
	private static final String MX = "com.mxtech.videoplayer.ad";
	private static final String XMTV = "com.xmtvplayer.watch.live.streams";

	/** Serves the token of the "ebound-" route and the page of the "web_3_" route. */
	private HttpServer server;
	private String host;

	@Before
	public void serve() throws Exception {
		// Port 0 takes a free port on the loopback address and backlog 0 the system default, so no
		// fixed port is needed.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String credentials = "Basic " + Base64.getEncoder().encodeToString("viewer:secret".getBytes(StandardCharsets.UTF_8));
		server.createContext("/token", exchange -> {
			// Only the exact Basic header for the viewer user and its password gets the token; any
			// other request gets a 401 with "denied".
			boolean allowed = credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"));
			byte[] body = (allowed ? "?token=abc" : "denied").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"token\"");
			exchange.sendResponseHeaders(allowed ? 200 : 401, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/page", exchange -> {
			byte[] body = ("<a class=stream href='http://localhost/one.m3u8'>1</a><a href='/other'>x</a>"
					+ "<a class=stream href='http://localhost/two.m3u8'>2</a>").getBytes(StandardCharsets.UTF_8);
			// The context matches every path starting with /page, but only /page itself gets 200;
			// a path such as /missing matches no context, and the server answers 404 by itself.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/page") ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		host = "http://localhost:" + server.getAddress().getPort();
	}

	@After
	public void stopServing() {
		server.stop(0);
	}

	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	private static ActivityController<KPlayer> player(String url) {
		Intent intent = new Intent(app(), KPlayer.class).putExtra("url", url);
		// setup runs create, start and resume, so routes that need no fetch have already acted
		// when this returns.
		return Robolectric.buildActivity(KPlayer.class, intent).setup();
	}

	/** The URL that the player handed to MX Player, waiting for it. */
	private static String played(KPlayer player) throws Exception {
		// Fetching routes start the player later, so this waits; peek leaves the intent for the
		// get below.
		waitFor(() -> shadowOf(player).peekNextStartedActivity() != null);
		Intent intent = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(MX + ".ActivityScreen", intent.getComponent().getClassName());
		return intent.getDataString();
	}

	private static void assertInstallDialogOpensTheStore(KPlayer player, String title, String packageName) {
		press(title, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Uri.parse("market://details?id=" + packageName), shadowOf(player).getNextStartedActivity().getData());
	}

	@Test
	public void plainUrlPlaysInMxPlayerOrOffersToInstallIt() throws Exception {
		// Without the MX package, the install dialog's positive button opens that package's store
		// page.
		assertInstallDialogOpensTheStore(player("http://localhost/a.m3u8").get(), "Install MX Player", MX);

		install(MX);
		assertEquals("http://localhost/a.m3u8", played(player("  http://localhost/a.m3u8 ").get()));
	}

	@Test
	public void eboundPlaysTheBaseWithTheFetchedTokenOrAloneOnFailure() throws Exception {
		// Without a token the base URL goes to the player, here to the offer to install MX Player.
		player("ebound-http://localhost/base.m3u8");
		waitFor(() -> dialogTitled("Install MX Player") != null);

		install(MX);
		// The extra is parsed as base URL, "tokenn-", then token URL, user and password split by
		// commas; here the token URL is empty, so the base plays alone.
		assertEquals("http://localhost/base.m3u8", played(player("ebound-http://localhost/base.m3u8tokenn-").get()));
		String base = "ebound-http://localhost/base.m3u8tokenn-" + host + "/token,viewer,";
		// The right password fetches "?token=abc", which is appended to give base.m3u8?token=abc;
		// the wrong one gets a 401, and the base plays alone.
		assertEquals("http://localhost/base.m3u8?token=abc", played(player(base + "secret").get()));
		assertEquals("http://localhost/base.m3u8", played(player(base + "wrong").get()));
	}

	@Test
	public void webPagePlaysTheHrefOfTheMatchOrAnEmptyUrl() throws Exception {
		install(MX);
		// The parts split by "_3_" are page URL, selector a.stream and index: index 1 picks
		// two.m3u8, the second classed link, skipping the unclassed /other.
		assertEquals("http://localhost/two.m3u8", played(player("web_3_" + host + "/page_3_a.stream_3_1").get()));
		// A 404 page yields no match, and an empty URL is still handed on.
		assertEquals("", played(player("web_3_" + host + "/missing_3_a.stream_3_0").get()));
	}

	@Test
	public void xmtvStreamPlaysInXmtvOrOffersToInstallIt() throws Exception {
		assertInstallDialogOpensTheStore(player("xmtv-http://localhost/x.m3u8").get(), "Install XMTV", XMTV);

		install(XMTV);
		KPlayer player = player("xmtv-http://localhost/x.m3u8").get();
		// Once that package is installed, no dialog is shown; the player is started for a result
		// during setup.
		IntentForResult started = shadowOf(player).getNextStartedActivityForResult();
		assertEquals(100, started.requestCode);
		assertEquals("org.zeipel.videoplayer.XMTVPlayer", started.intent.getComponent().getClassName());
		Bundle extras = started.intent.getExtras();
		assertEquals("http://localhost/x.m3u8", extras.getString("path"));
		assertEquals("", extras.getString("name"));
		assertTrue(extras.getBoolean("HiddenMode") && extras.getBoolean("NoExitPrompt") && extras.getBoolean("HideBufferLine"));
	}

	@Test
	public void leavingClosesThePlayerAndShowsAnInterstitialWhereAUnitIsSet() throws Exception {
		install(MX);
		KPlayer loading = player("ebound-http://localhost/base.m3u8tokenn-" + host + "/token,viewer,secret").get();
		// Cancelling the loading dialog closes the player while the token fetch goes on.
		ShadowDialog.getLatestDialog().cancel();
		waitFor(loading::isFinishing);
		// The fetch goes on and still hands its stream on; it is let end here, not in the next test.
		waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);

		app().setInsertialAdUnit("unit-back");
		KPlayer back = player("http://localhost/a.m3u8").get();
		// Back closes the player and shows the set unit's ad only after the load is posted to the
		// main looper, hence the wait.
		back.onBackPressed();
		assertTrue(back.isFinishing());
		waitFor(() -> adShown("unit-back"));

		app().setInsertialAdUnit("unit-restart");
		ActivityController<KPlayer> returning = player("http://localhost/a.m3u8");
		// Returning from the background through onRestart also closes the player and shows the ad.
		returning.pause().stop().restart();
		assertTrue(returning.get().isFinishing());
		waitFor(() -> adShown("unit-restart"));

		app().setInsertialAdUnit("");
		player("http://localhost/a.m3u8").get().onBackPressed();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The empty unit shows no ad, so only the back and restart lines are logged.
		assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
	}
}
