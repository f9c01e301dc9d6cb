/*
 * Starts the launcher intent, then builds each activity that the current screen starts, so the
 * loop ends on the last screen reached; that screen's alert dialog and channel rows are then
 * printed.
 */
package com.talvirio.live.cricket.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (README): Robolectric plays Android. It creates the application class and the
 * manifest's launcher activity, follows each activity of this app that a screen starts, and prints
 * what the last screen shows. Not a test; `mvn -B -q test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		String app = RuntimeEnvironment.getApplication().getPackageName();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
		Activity screen = null;
		// The loop goes on while a start is pending, or for 5 seconds after the last one; the 50
		// ms sleep lets other threads post work before the next idle.
		for (long quietUntil = 0; intent != null || System.currentTimeMillis() < quietUntil; Thread.sleep(50)) {
			if (intent != null) {
				System.out.println("started: " + intent.getComponent().getShortClassName());
				screen = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				// Each new screen reopens this window, so a screen that starts the next one only
				// after a slow load is still followed.
				quietUntil = System.currentTimeMillis() + 5000;
			}
			shadowOf(Looper.getMainLooper()).idle();
			// This takes and clears the intent the current screen started, or gives null when it
			// started none, which ends the loop once the window passes.
			intent = shadowOf(screen).getNextStartedActivity();
		}
		System.out.println("screen: " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (closed)" : ""));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		}
		ListView list = screen.findViewById(R.id.channels_list);
		// A screen without channels_list gives a null view, so no rows are printed.
		ListAdapter rows = list == null ? null : list.getAdapter();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			System.out.println("row " + (i + 1) + ": " + rows.getItem(i));
		}
	}
}
