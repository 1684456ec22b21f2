/*
 * Robolectric tests for the match screen and the alarm chain behind it. Opening
 * Activity_Match_ToRun with a duration and warning flags starts MatchAlarmService. It also
 * schedules RTC_WAKEUP alarms whose PendingIntents target CallReceiver with a type extra, and
 * holds a wake lock. Firing an alarm updates the status text and restarts the service, which posts
 * a notification. The end alarm also records TIME_OF_LAST_MATCH, which the main screen then shows
 * once. Stopping through a confirm dialog cancels the alarms and releases the wake lock. Dialog
 * clicks and alarm sends must be followed by idle() so queued main-looper work runs before
 * assertions.
 */
package com.ixdenex.hcclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixdenex.hcclock.service.CallReceiver;
import com.ixdenex.hcclock.service.MatchAlarmService;
import com.ixdenex.hcclock.service.TempiNotifiche;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MatchTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Taken from the same application as the activity, so its shadow lists the alarms the screen
	 * schedules.
	 */
	private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

	@Before
	public void clearState() {
		Config.TIME_OF_LAST_MATCH = "";
		Config.GUI_REPORT = null;
	}

	private Activity_Match_ToRun openMatch(int duration, boolean min10) {
		return matchController(duration, min10).get();
	}

	/**
	 * All warning flags are true except the 10-minute one, which the caller picks; the start flag
	 * of 1 makes the screen schedule alarms. The controller is returned so a test can recreate the
	 * activity.
	 */
	private ActivityController<Activity_Match_ToRun> matchController(int duration, boolean min10) {
		Intent intent = new Intent(context, Activity_Match_ToRun.class);
		intent.putExtra(Config.PARAM_APPENA_PARTITO, 1);
		intent.putExtra(Config.PARAM_DURATION, duration);
		intent.putExtra(Config.PARAM_MIN30TOEND, true);
		intent.putExtra(Config.PARAM_MIN20TOEND, true);
		intent.putExtra(Config.PARAM_MIN10TOEND, min10);
		intent.putExtra(Config.PARAM_MIN05TOEND, true);
		return Robolectric.buildActivity(Activity_Match_ToRun.class, intent).setup();
	}

	private void confirmStop(Activity_Match_ToRun match) {
		match.onBackPressed();
		// Back press opens the exit dialog; clicking its positive button and idling lets the
		// cancel and the return to the main screen run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private String status(Activity_Match_ToRun match) {
		return ((TextView) match.findViewById(R.id.txtStatus)).getText().toString();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent nextService() {
		// Each call removes the oldest started-service intent from the shadow's queue, so calls
		// consume starts in order.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	@Test
	public void matchScreenStartsServiceSetsAlarmsAndHoldsWakeLock() {
		// before and after bracket the opening, so each alarm time must fall in before plus offset
		// to after plus offset.
		long before = System.currentTimeMillis();
		Activity_Match_ToRun match = openMatch(25, false);
		long after = System.currentTimeMillis();

		assertTrue(status(match).contains(context.getString(R.string.match_start)));
		Intent service = nextService();
		assertEquals(MatchAlarmService.class.getName(), service.getComponent().getClassName());
		assertEquals(context.getString(R.string.match_start), service.getStringExtra(Config.PARAM_SWAP_MESSAGE));
		// Type 0 marks the start message rather than any alarm type.
		assertEquals(0, service.getIntExtra(Config.PARAM_SWAP_TYPE, -1));

		// 25 minutes: the end, then 20 and 5 minutes before it; 30 lies in the past, 10 is unchecked.
		int[] types = { TempiNotifiche.tipoNotifiche.FINISH, TempiNotifiche.tipoNotifiche.M20, TempiNotifiche.tipoNotifiche.M05 };
		// Offsets pair with types by index: end at 25, the 20-minute warning at 25 − 20 = 5, the
		// 5-minute warning at 25 − 5 = 20 minutes from now.
		checkAlarms(before, after, types, 25, 5, 20);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(match.isFinishing());
	}

	private void checkAlarms(long before, long after, int[] types, int... minutesFromNow) {
		List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		// Comparing counts also proves skipped warnings set no alarm.
		assertEquals(types.length, scheduled.size());
		for (int f = 0; f < types.length; f++) {
			ScheduledAlarm alarm = findAlarm(scheduled, types[f]);
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
			// The L suffix keeps the multiplication and sum in long arithmetic.
			assertTrue(alarm.getTriggerAtMs() >= before + minutesFromNow[f] * 60000L);
			assertTrue(alarm.getTriggerAtMs() <= after + minutesFromNow[f] * 60000L);
		}
	}

	/**
	 * Alarms are matched by their type extra, not by list position, so schedule order does not
	 * matter. Every alarm visited must target CallReceiver. An AssertionError is thrown if no
	 * alarm has the type.
	 */
	private ScheduledAlarm findAlarm(List<ScheduledAlarm> scheduled, int type) {
		for (ScheduledAlarm alarm : scheduled) {
			Intent sent = shadowOf(alarm.operation).getSavedIntent();
			assertEquals(CallReceiver.class.getName(), sent.getComponent().getClassName());
			if (sent.getIntExtra(Config.PARAM_SWAP_TYPE, -1) == type)
				return alarm;
		}
		throw new AssertionError("no alarm of type " + type);
	}

	@Test
	public void matchScreenWithoutDurationGoesBackToMain() {
		// An intent with no extras lacks a duration; the screen must finish back to the main
		// screen without alarms or a service start.
		Activity_Match_ToRun match = Robolectric.buildActivity(Activity_Match_ToRun.class,
				new Intent(context, Activity_Match_ToRun.class)).setup().get();

		assertTrue(match.isFinishing());
		assertEquals(Activity_Main.class.getName(), shadowOf(match).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertNull(nextService());
	}

	@Test
	public void stopAsksFirstThenCancelsAlarmsAndReleasesWakeLock() {
		// A first match is run and stopped so the second reuses the same alarm slots.
		confirmStop(openMatch(25, false));

		long before = System.currentTimeMillis();
		Activity_Match_ToRun match = openMatch(45, true);
		// 45 minutes with every box checked: the end and all four warnings lie ahead, each with
		// its own type even where the match before set another type at the same index.
		int[] types = { TempiNotifiche.tipoNotifiche.FINISH, TempiNotifiche.tipoNotifiche.M30, TempiNotifiche.tipoNotifiche.M20,
				TempiNotifiche.tipoNotifiche.M10, TempiNotifiche.tipoNotifiche.M05 };
		// Offsets: end 45, then 45 − 30 = 15, 45 − 20 = 25, 45 − 10 = 35 and 45 − 5 = 40 minutes
		// from now.
		checkAlarms(before, System.currentTimeMillis(), types, 45, 15, 25, 35, 40);

		match.findViewById(R.id.stop).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.exit), shadowOf(dialog).getTitle().toString());
		assertEquals(context.getString(R.string.exitAns), shadowOf(dialog).getMessage().toString());
		assertEquals(context.getString(R.string.no), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Answering no must leave all five alarms and keep the screen open.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(5, shadowOf(alarms).getScheduledAlarms().size());
		assertFalse(match.isFinishing());

		match.onBackPressed();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.yes), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(Activity_Main.class.getName(), shadowOf(match).getNextStartedActivity().getComponent().getClassName());
		assertTrue(match.isFinishing());
	}

	@Test
	public void stopAfterRotationStillCancelsAlarmsAndReleasesWakeLock() {
		// The new instance reads the same intent, whose start flag the first one reset to 0.
		Activity_Match_ToRun match = matchController(45, false).recreate().get();
		// Four alarms remain: the end plus the 30, 20 and 5 minute warnings, with 10 unchecked.
		assertEquals(4, shadowOf(alarms).getScheduledAlarms().size());

		// The stop runs on the recreated instance, which must still cancel the alarms and release
		// the lock taken by the first one.
		confirmStop(match);
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void alarmsReachReceiverServiceNotificationAndMatchScreen() throws Exception {
		Activity_Match_ToRun match = openMatch(45, false);
		// Discards the start-up service intent so the next call returns the one caused by the
		// alarm.
		nextService();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();

		// Sending the PendingIntent stands for the alarm firing, delivering its broadcast to
		// CallReceiver.
		findAlarm(scheduled, TempiNotifiche.tipoNotifiche.M30).operation.send();
		idle();
		String message = context.getString(R.string.match_30);
		// Each message is appended to the status on a new line.
		assertTrue(status(match).endsWith("\n" + message));
		Intent service = nextService();
		assertEquals(message, service.getStringExtra(Config.PARAM_SWAP_MESSAGE));
		// One service instance takes both starts here; the system makes a new one after stopSelf.
		MatchAlarmService running = Robolectric.buildService(MatchAlarmService.class, service).create().startCommand(0, 1).get();

		Notification shown = shadowOf(manager).getNotification(0);
		assertEquals(message, shown.tickerText.toString());
		assertEquals(R.drawable.hcclock, shown.icon);
		assertTrue((shown.defaults & Notification.DEFAULT_SOUND) != 0);
		assertTrue((shown.flags & Notification.FLAG_NO_CLEAR) != 0);
		// Tapping the notification leads back to the match screen.
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(Activity_Match_ToRun.class.getName(), tap.getComponent().getClassName());

		findAlarm(scheduled, TempiNotifiche.tipoNotifiche.FINISH).operation.send();
		idle();
		message = context.getString(R.string.match_end);
		assertTrue(status(match).endsWith("\n" + message));
		// The same service instance takes a second start with id 2; the notification reuses id 0,
		// so only one is shown.
		running.onStartCommand(nextService(), 0, 2);
		assertEquals(1, shadowOf(manager).size());
		assertEquals(message, shadowOf(manager).getNotification(0).tickerText.toString());
		// The report is the finalreport string, a space, then a two-digit hours:minutes:seconds
		// time.
		assertTrue(Config.TIME_OF_LAST_MATCH.matches(context.getString(R.string.finalreport) + " \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void receiverGivesEachTypeItsMessageAndUnknownNone() {
		// Without a type extra the receiver passes an empty message and leaves the report empty.
		new CallReceiver().onReceive(context, new Intent(context, CallReceiver.class));
		assertEquals("", nextService().getStringExtra(Config.PARAM_SWAP_MESSAGE));
		assertEquals("", Config.TIME_OF_LAST_MATCH);

		int[] types = { TempiNotifiche.tipoNotifiche.M30, TempiNotifiche.tipoNotifiche.M20, TempiNotifiche.tipoNotifiche.M10,
				TempiNotifiche.tipoNotifiche.M05, TempiNotifiche.tipoNotifiche.FINISH };
		int[] messages = { R.string.match_30, R.string.match_20, R.string.match_10, R.string.match_05, R.string.match_end };
		for (int f = 0; f < types.length; f++) {
			new CallReceiver().onReceive(context, new Intent(context, CallReceiver.class).putExtra(Config.PARAM_SWAP_TYPE, types[f]));
			assertEquals(context.getString(messages[f]), nextService().getStringExtra(Config.PARAM_SWAP_MESSAGE));
		}
	}

	@Test
	public void mainScreenShowsReportOnceAfterTheEnd() throws Exception {
		Activity_Match_ToRun match = openMatch(45, false);
		findAlarm(shadowOf(alarms).getScheduledAlarms(), TempiNotifiche.tipoNotifiche.FINISH).operation.send();
		idle();
		// The report is captured before stopping, so it can be compared with what the main screen
		// shows.
		String report = Config.TIME_OF_LAST_MATCH;
		confirmStop(match);

		Intent back = shadowOf(match).getNextStartedActivity();
		// The main screen is built from the intent the match screen started, as returning from a
		// match would.
		Activity_Main main = Robolectric.buildActivity(Activity_Main.class, back).setup().get();
		TextView shown = (TextView) main.findViewById(R.id.reportFinale);
		assertEquals(View.VISIBLE, shown.getVisibility());
		assertEquals(report, shown.getText().toString());

		// A later launch shows no report, so it appears only on the first main screen after the
		// end.
		main = (Activity_Main) MainScreenTest.openLauncher();
		assertEquals(View.GONE, main.findViewById(R.id.reportFinale).getVisibility());
	}
}
