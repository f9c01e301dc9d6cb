/*
 * Builds the launcher activity KASplashScreen against the default backend, against an unreachable
 * one and with no network, and checks that it either hands on to KList with KGlobal filled in or
 * closes through its error dialog.
 */
package com.talvirio.live.cricket.tv.kncdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** Start-up through KGlobal and the launcher activity. */
public class SplashScreenTest extends AppTest {

	@Test
	public void readsTheAdUnitsAndOpensTheList() throws Exception {
		KASplashScreen splash = Robolectric.buildActivity(KASplashScreen.class).setup().get();
		// The splash finishes itself once the settings are read and KList is started.
		waitFor(splash::isFinishing);
		assertEquals(KList.class.getName(), Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// Positions 9 to 12 of the non-empty rows in RowNumber order.
		assertEquals("ebound-hash-1", app().getEboundHash());
		assertEquals("banner-unit-1", app().getBannerAdUnit());
		assertEquals("interstitial-unit-1", app().getInsertialAdUnit());
		assertEquals("V1", app().getIsInReview());
		assertEquals(0, app().getAdCount());
	}

	@Test
	public void withTheBackendDownTheErrorDialogClosesTheScreen() throws Exception {
		// A refused connection on port 1 gives "Server Down!", a title distinct from the
		// no-network one below.
		parseServer("http://localhost:1/parse/");
		KASplashScreen splash = Robolectric.buildActivity(KASplashScreen.class).setup().get();
		waitFor(() -> dialogTitled("Server Down!") != null);
		press("Server Down!", DialogInterface.BUTTON_POSITIVE);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void withoutNetworkTheErrorDialogClosesTheScreen() throws Exception {
		networkDown();
		KASplashScreen splash = Robolectric.buildActivity(KASplashScreen.class).setup().get();
		// There is no wait here: the no-network dialog is already showing by the end of setup.
		press("Internet Connection Error!", DialogInterface.BUTTON_POSITIVE);
		assertTrue(splash.isFinishing());
	}
}
