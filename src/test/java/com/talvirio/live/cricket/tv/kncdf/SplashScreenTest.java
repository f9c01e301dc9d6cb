package com.talvirio.live.cricket.tv.kncdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: start-up through KGlobal and the launcher activity. */
public class SplashScreenTest extends AppTest {

	@Test
	public void withoutNetworkTheErrorDialogClosesTheScreen() throws Exception {
		networkDown();
		KASplashScreen splash = Robolectric.buildActivity(KASplashScreen.class).setup().get();
		AlertDialog dialog = dialogTitled("Internet Connection Error!");
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(splash::isFinishing);
	}
}
