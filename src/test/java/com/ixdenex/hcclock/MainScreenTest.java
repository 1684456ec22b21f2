/*
 * Robolectric tests for the launcher screen. Each test opens it through the manifest's launch
 * intent and checks its default fields and that it clears notifications. Other tests type minutes
 * and a delta and press start. Valid input opens the match screen with the chosen settings, and
 * bad input shows an error dialog and the screen stays. Shared static state in Config is reset
 * before every test.
 */
package com.ixdenex.hcclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void clearState() {
		// Config holds static fields that other tests, such as the end-of-match report ones,
		// change; resetting them keeps the reportFinale checks independent of test order.
		Config.TIME_OF_LAST_MATCH = "";
		Config.GUI_REPORT = null;
	}

	/** Opens the screen that the manifest's launcher entry names, as the host does. */
	static Activity openLauncher() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the launch intent rather than being named, so the test breaks if
		// the launcher entry points elsewhere; asSubclass throws ClassCastException if that
		// component is not an Activity.
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, launch).setup().get();
	}

	@Test
	public void launcherOpensMainScreenWithDefaultsAndClearsNotifications() throws Exception {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification is posted first so the empty list asserted below shows the screen cancels
		// existing notifications.
		manager.notify(0, new Notification());

		Activity_Main main = (Activity_Main) openLauncher();

		assertNotNull(main.getSupportActionBar());
		LinearLayout root = (LinearLayout) main.findViewById(R.id.rootViewGroup);
		assertTrue(root.getChildAt(0) instanceof AdView);
		// Defaults are 45 minutes with a delta of 5, and all four warning boxes start checked.
		assertEquals("45", ((EditText) main.findViewById(R.id.editMinutes)).getText().toString());
		assertEquals("5", ((EditText) main.findViewById(R.id.editDelta)).getText().toString());
		for (int id : new int[] { R.id.min30toend, R.id.min20toend, R.id.min10toend, R.id.min5toend })
			assertTrue(((CheckBox) main.findViewById(id)).isChecked());
		assertEquals(View.GONE, main.findViewById(R.id.reportFinale).getVisibility());
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
	}

	/**
	 * Unchecking only the 20-minute box lets the start test see that each flag follows its own box
	 * rather than all being true.
	 */
	private Activity_Main typeAndStart(String minutes, String delta) throws Exception {
		Activity_Main main = (Activity_Main) openLauncher();
		((EditText) main.findViewById(R.id.editMinutes)).setText(minutes);
		((EditText) main.findViewById(R.id.editDelta)).setText(delta);
		((CheckBox) main.findViewById(R.id.min20toend)).setChecked(false);
		main.findViewById(R.id.start).performClick();
		return main;
	}

	@Test
	public void startOpensMatchScreenWithDurationWithinDelta() throws Exception {
		Activity_Main main = typeAndStart("45", "5");

		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Activity_Match_ToRun.class.getName(), next.getComponent().getClassName());
		int duration = next.getIntExtra(Config.PARAM_DURATION, 0);
		// With 45 and 5 the duration may be anywhere in the closed range 40 to 50, so no single
		// value is asserted.
		assertTrue(duration >= 40 && duration <= 50);
		// A value of 1 marks a freshly started match for the match screen.
		assertEquals(1, next.getIntExtra(Config.PARAM_APPENA_PARTITO, 0));
		assertTrue(next.getBooleanExtra(Config.PARAM_MIN30TOEND, false));
		assertFalse(next.getBooleanExtra(Config.PARAM_MIN20TOEND, true));
		assertTrue(next.getBooleanExtra(Config.PARAM_MIN10TOEND, false));
		assertTrue(next.getBooleanExtra(Config.PARAM_MIN05TOEND, false));
		assertTrue(main.isFinishing());
	}

	@Test
	public void badInputShowsErrorAndStays() throws Exception {
		// No number, then numbers whose match would last under one minute.
		for (String[] input : new String[][] { { "", "5" }, { "0", "0" } }) {
			Activity_Main main = typeAndStart(input[0], input[1]);

			assertNull(shadowOf(main).getNextStartedActivity());
			assertFalse(main.isFinishing());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals(context.getString(R.string.error), shadowOf(dialog).getTitle().toString());
			// The dialog message is the errormess string with a period appended.
			assertEquals(context.getString(R.string.errormess) + ".", shadowOf(dialog).getMessage().toString());
			dialog.dismiss();
		}
	}
}
