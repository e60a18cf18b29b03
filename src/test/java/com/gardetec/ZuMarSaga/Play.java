/*
 * Runs the app under Robolectric as a scriptable session. It grants every requested permission,
 * launches the launcher activity, then takes the requests one at a time and either posts a message
 * to ZuMarSaga.handler or taps the current dialog. After each step it drains the main looper, then
 * prints any new toast, any new dialog and any started activities. At the end it says whether the
 * game is finishing.
 */
package com.gardetec.ZuMarSaga;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The start (see README): Android's part under Robolectric. Launches the app's launcher activity with the
// permissions granted, sends the game's requests given in -Drequests ("what:arg1:arg2", or "tap" to tap the shown
// dialog's button) and prints what comes back.
@RunWith(RobolectricTestRunner.class)
public class Play {

	@Test
	public void play() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager packages = app.getPackageManager();
		// Grants every permission the manifest requests, so READ_PHONE_STATE in onCreate and the
		// SEND_SMS check both pass.
		shadowOf(app).grantPermissions(
				packages.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		Intent launch = packages.getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start and resume, so onCreate has built the handler before the first
		// request.
		Activity game = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("started " + launcher.getSimpleName());
		int toasts = 0;
		Dialog shown = null;
		// An empty property splits to one empty string; that step posts nothing, but the looper is
		// still drained and results are still reported once.
		for (String request : System.getProperty("requests", "").trim().split("\\s+")) {
			if (request.equals("tap")) {
				// Short-circuits, so tap is tried only on a dialog that exists and is still
				// showing.
				if (shown == null || !shown.isShowing() || !tap(shown.getWindow().getDecorView()))
					System.out.println("no dialog button to tap");
			} else if (!request.isEmpty()) {
				// Padding fills missing arguments with 0: "9" becomes what 9, arg1 0, arg2 0, and
				// "56:0:3" keeps 56, 0, 3, with the extra fields ignored. A non-number throws
				// NumberFormatException and ends the run.
				String[] word = (request + ":0:0").split(":");
				Message.obtain(ZuMarSaga.handler, Integer.parseInt(word[0]), Integer.parseInt(word[1]),
						Integer.parseInt(word[2])).sendToTarget();
			}
			// runToEndOfTasks advances the clock through the queued tasks, and the loop repeats
			// while a task is still scheduled, so delayed answers such as the 3 s poll are printed
			// in the same step.
			do
				shadowOf(Looper.getMainLooper()).runToEndOfTasks();
			while (!shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
			// Compares counts, so only a toast shown during this step is printed, and only the
			// latest one if several were shown.
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			// A different dialog object means a new dialog, and its message view holds its text.
			if (ShadowDialog.getLatestDialog() != shown) {
				shown = ShadowDialog.getLatestDialog();
				System.out.println("dialog: " + ((TextView) shown.findViewById(android.R.id.message)).getText());
			}
			// Drains every activity started during the step, not just the first.
			for (Intent started; (started = shadowOf(game).getNextStartedActivity()) != null;)
				System.out.println("activity started: " + started.getAction() + " " + started.getData());
		}
		System.out.println(game.isFinishing() ? "game finished" : "game running");
	}

	/**
	 * Depth-first search that clicks the first shown view that has a click listener and returns
	 * what performClick returns; false if no view qualifies.
	 */
	static boolean tap(View view) {
		if (view.isShown() && view.hasOnClickListeners())
			return view.performClick();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (tap(((ViewGroup) view).getChildAt(i)))
					return true;
		return false;
	}
}
