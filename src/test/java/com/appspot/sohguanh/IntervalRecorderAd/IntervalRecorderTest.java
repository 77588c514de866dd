/*
 * Robolectric tests that drive the IntervalRecorder screen through its buttons and dialogs. They
 * check what it stores, which alarms it arms, what the folder chooser returns, what the alarm
 * receiver records and arms again, and what the widget shows. Helpers open the activity, fill in a
 * schedule from 0000 to 0100 every 15 minutes with 10-second recordings, and filter the shadow
 * AlarmManager's list. Each test opens the activity itself before using view(), save() or the
 * other form helpers.
 */
package com.appspot.sohguanh.IntervalRecorderAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntervalRecorderTest
{
	// Indexed by Calendar.DAY_OF_WEEK - 1.
	private static final int[] DAY_BUTTONS = {R.id.btnSun, R.id.btnMon, R.id.btnTue, R.id.btnWed, R.id.btnThu, R.id.btnFri, R.id.btnSat};

	/**
	 * The application context shared with the app code, so store() and the alarm checks see what
	 * the activity wrote.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	/**
	 * The recordings folder under external storage; the chooser test creates it with a subfolder.
	 */
	private final File folder = new File(Environment.getExternalStorageDirectory(), "rec");
	private ActivityController<IntervalRecorder> controller;
	private IntervalRecorder activity;

	private void open()
	{
		// setup() runs create, start and resume, so the form is ready for clicks.
		controller = Robolectric.buildActivity(IntervalRecorder.class).setup();
		activity = controller.get();
	}

	private <T extends View> T view(int id)
	{
		return activity.findViewById(id);
	}

	private String text(int id)
	{
		return ((TextView) view(id)).getText().toString();
	}

	private static String message()
	{
		// The app reports save, cancel and about results in alert dialogs, so the latest one holds
		// the message.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void pickTime(int button, int hour, int minute)
	{
		// The button opens a TimePickerDialog; setting the time and pressing OK hands it back as a
		// user pick would.
		view(button).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private String save()
	{
		view(R.id.btnSave).performClick();
		return message();
	}

	// 0000 to 0100 every 15 minutes, 10 s each: the start is never after now, so it starts tomorrow.
	private void fillForm()
	{
		pickTime(R.id.btnStartTime, 0, 0);
		pickTime(R.id.btnEndTime, 1, 0);
		((EditText) view(R.id.txtIntervalX)).setText("15");
		((EditText) view(R.id.txtRecDuration)).setText("10");
	}

	private void chooseFolder(File chosen)
	{
		// Skips the real chooser by answering the started request with the same String[] extra
		// that IntervalRecorderFolder returns.
		view(R.id.btnFolder).performClick();
		Intent result = new Intent().putExtra("fileFolder", new String[] { chosen.getPath() });
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
	}

	private String saveSchedule()
	{
		fillForm();
		chooseFolder(folder);
		return save();
	}

	// The armed alarms that start an activity (or else the broadcasts), their PendingIntents not cancelled.
	private List<ScheduledAlarm> armed(boolean activities)
	{
		List<ScheduledAlarm> list = new ArrayList<ScheduledAlarm>();
		for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms())
		{
			// Activity alarms start IntervalRecorderReceiver and broadcast ones refresh the
			// widget; cancelled PendingIntents are left out, because the shadow may still list
			// them.
			if (shadowOf(alarm.operation).isActivityIntent() == activities && !shadowOf(alarm.operation).isCanceled())
				list.add(alarm);
		}
		return list;
	}

	private ScheduledAlarm firstAlarm()
	{
		for (ScheduledAlarm alarm : armed(true))
		{
			// The action holds the alarm index, so "0" marks the first alarm of the run.
			if ("0".equals(intentOf(alarm).getAction()))
				return alarm;
		}
		return null;
	}

	private static Intent intentOf(ScheduledAlarm alarm)
	{
		return shadowOf(alarm.operation).getSavedIntent();
	}

	private IntervalRecorderStore store()
	{
		// A new helper on each call, with the same preferences name and database file as the app.
		return new IntervalRecorderStore(app.getSharedPreferences(IntervalRecorder.TAG, Context.MODE_PRIVATE), app);
	}

	// In seconds, as the app sets the second but leaves the milliseconds.
	private static long tomorrowAt(int minutes)
	{
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		c.set(Calendar.HOUR_OF_DAY, minutes / 60);
		c.set(Calendar.MINUTE, minutes % 60);
		c.set(Calendar.SECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	private static void idleFor(int seconds)
	{
		// Moves the main looper clock forward and runs the delayed posts that fall due, such as
		// the receiver's stop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void mainScreenShowsTheStoredSchedule()
	{
		// 545 minutes is 09:05 and 600 is 10:00; the day arguments run from Monday to Sunday, so
		// only Tuesday is off.
		IntervalRecorderStore store = store();
		store.putToStore(new Node(545, 600, 15, true, "/sdcard/rec", 10, 1, 0, 1, 1, 1, 1, 1));
		store.close();
		open();
		assertEquals("0905", text(R.id.txtStartTime));
		assertEquals("1000", text(R.id.txtEndTime));
		assertEquals("15", text(R.id.txtIntervalX));
		assertEquals("10", text(R.id.txtRecDuration));
		assertEquals("/sdcard/rec", text(R.id.txtFolder));
		assertTrue(((CheckBox) view(R.id.chkRepeating)).isChecked());
		assertTrue(((ToggleButton) view(R.id.btnMon)).isChecked());
		assertFalse(((ToggleButton) view(R.id.btnTue)).isChecked());
		assertEquals(View.VISIBLE, view(R.id.adView).getVisibility());
	}

	@Test
	public void pickedTimeShowsAsHHMM()
	{
		open();
		pickTime(R.id.btnStartTime, 9, 5);
		assertEquals("0905", text(R.id.txtStartTime));
	}

	@Test
	public void intervalTakesUpToTwoDigitsOnly()
	{
		open();
		EditText interval = view(R.id.txtIntervalX);
		// Typing 1, a, 2 and 3 leaves 12, because the letter is refused and a third digit would
		// exceed two.
		for (String typed : new String[] {"1", "a", "2", "3"})
			interval.append(typed);
		assertEquals("12", interval.getText().toString());
		// Keyboards may hand in styled (spanned) text rather than a String.
		interval.setText(new SpannableString("34"));
		assertEquals("34", interval.getText().toString());
	}

	@Test
	public void folderChosenInTheChooserIsSaved()
	{
		// Creates rec/sub so the chooser has folders to walk into.
		assertTrue(new File(folder, "sub").mkdirs());
		open();
		fillForm();
		view(R.id.btnFolder).performClick();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		IntervalRecorderFolder chooser = Robolectric.buildActivity(IntervalRecorderFolder.class, request).setup().get();
		ListView list = chooser.findViewById(R.id.lstFolders);
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> rows = (ArrayAdapter<String>) list.getAdapter();
		// Each click rebuilds the rows, so positions are looked up again: rec, then sub, then ..
		// ends back in rec.
		for (String name : new String[] {"rec", "sub", ".."})
			list.performItemClick(null, rows.getPosition(name), 0);
		assertEquals(folder.getAbsolutePath(), ((TextView) chooser.findViewById(R.id.txtPath)).getText().toString());
		chooser.findViewById(R.id.btnSelect).performClick();
		assertTrue(chooser.isFinishing());
		// Hands the chooser's own result code and intent back to the main screen.
		shadowOf(activity).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals(folder.getAbsolutePath(), text(R.id.txtFolder).trim());
		save();
		assertEquals(folder.getAbsolutePath(), store().getFromStore().m_folder);
	}

	@Test
	public void saveArmsOneAlarmPerIntervalOnTomorrowsDate()
	{
		open();
		assertEquals(app.getString(R.string.save_success2), saveSchedule());
		List<ScheduledAlarm> alarms = armed(true);
		// 0000 to 0100 every 15 minutes gives alarms at 15, 30, 45 and 60, so four, with index i
		// firing at 15 × (i + 1).
		assertEquals(4, alarms.size());
		for (ScheduledAlarm alarm : alarms)
		{
			Intent intent = intentOf(alarm);
			int i = Integer.parseInt(intent.getAction());
			assertEquals(tomorrowAt(15 * (i + 1)), alarm.triggerAtTime / 1000);
			assertEquals(IntervalRecorderReceiver.class.getName(), intent.getComponent().getClassName());
			assertEquals(folder.getPath(), intent.getStringExtra("folder"));
			assertEquals(10, intent.getIntExtra("recDuration", 0));
		}
		// There is also exactly one broadcast alarm, which the widget test fires.
		assertEquals(1, armed(false).size());
		assertEquals(60, store().getFromStore().m_endTimeInMinutes);
		assertEquals(4, store().getFromAlarmStore().size());
	}

	@Test
	public void eachFailedCheckShowsItsError()
	{
		open();
		// An empty form fails the first check; each later change clears one check and exposes the
		// next, e.g. an end before the start gives error6.
		assertEquals(app.getString(R.string.error1), save());
		pickTime(R.id.btnStartTime, 1, 0);
		pickTime(R.id.btnEndTime, 0, 30);
		assertEquals(app.getString(R.string.error6), save());
		pickTime(R.id.btnEndTime, 2, 0);
		assertEquals(app.getString(R.string.error2), save());
		((EditText) view(R.id.txtIntervalX)).setText("61");
		assertEquals(app.getString(R.string.error3), save());
		((EditText) view(R.id.txtIntervalX)).setText("60");
		assertEquals(app.getString(R.string.error5), save());
		((EditText) view(R.id.txtRecDuration)).setText("5");
		assertEquals(app.getString(R.string.error4), save());
		// No failed save writes a schedule or arms an alarm.
		assertNull(store().getFromStore());
		assertTrue(armed(true).isEmpty());
	}

	@Test
	public void cancelDisarmsTheSchedule()
	{
		open();
		saveSchedule();
		view(R.id.btnCancel).performClick();
		assertEquals(app.getString(R.string.cancel_success), message());
		assertTrue(armed(true).isEmpty());
		assertTrue(store().getFromAlarmStore().isEmpty());
	}

	// Saves with only today picked, or every day but today, then starts the first alarm's own intent.
	private IntervalRecorderReceiver fireFirstAlarm(boolean todayPicked, boolean repeating)
	{
		open();
		// 0-based from Sunday, the same order as DAY_BUTTONS.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		// With todayPicked only today is on; otherwise every day except today is on.
		for (int day = 0; day < 7; day++)
			((ToggleButton) view(DAY_BUTTONS[day])).setChecked((day == today) == todayPicked);
		((CheckBox) view(R.id.chkRepeating)).setChecked(repeating);
		saveSchedule();
		ScheduledAlarm first = firstAlarm();
		// Cancelling the alarm about to fire means firstAlarm later sees only what the receiver
		// arms again.
		alarmManager.cancel(first.operation);
		return Robolectric.buildActivity(IntervalRecorderReceiver.class, intentOf(first)).setup().get();
	}

	@Test
	public void alarmRecordsOnAPickedDayAndArmsItAgainForTomorrow()
	{
		IntervalRecorderReceiver receiver = fireFirstAlarm(true, true);
		ShadowMediaRecorder recorder = shadowOf(receiver.m_recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		assertEquals(folder.getAbsolutePath(), new File(recorder.getOutputPath()).getParent());
		// The recording runs 10 s: it is still going after 9 s, then stopped, released and
		// finishing after the 10th.
		idleFor(9);
		assertFalse(receiver.isFinishing());
		idleFor(1);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertTrue(receiver.isFinishing());

		ScheduledAlarm again = firstAlarm();
		// Index 0 with start 0 and interval 15 is armed again for 00:15 tomorrow.
		assertEquals(tomorrowAt(15), again.triggerAtTime / 1000);
		assertEquals(10, intentOf(again).getIntExtra("recDuration", 0));
	}

	@Test
	public void alarmOnADayNotPickedRecordsNothingAndWithoutRepeatingArmsNothing()
	{
		IntervalRecorderReceiver receiver = fireFirstAlarm(false, false);
		// An unpicked day without repeating creates no recorder and arms nothing.
		assertNull(receiver.m_recorder);
		assertTrue(receiver.isFinishing());
		assertNull(firstAlarm());
	}

	@Test
	public void widgetListsTheArmedTimesOrNone()
	{
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int widget = widgets.createWidget(IntervalRecorderProvider.class, R.layout.widget);
		open();
		saveSchedule();
		// Firing the broadcast alarm makes the provider redraw; idle() lets the broadcast be
		// delivered first.
		shadowOf(alarmManager).fireAlarm(armed(false).get(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0015 0030 0045 0100", ((TextView) widgets.getViewFor(widget)).getText().toString());

		view(R.id.btnCancel).performClick();
		// The test expects a broadcast alarm to stay armed after Cancel; firing it shows the none
		// text.
		shadowOf(alarmManager).fireAlarm(armed(false).get(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.none), ((TextView) widgets.getViewFor(widget)).getText().toString());
	}

	@Test
	public void aboutShowsItsMessageAndExitFinishes()
	{
		open();
		// Menu item 0 shows About and item 1 finishes the activity.
		shadowOf(activity).clickMenuItem(0);
		assertEquals(app.getString(R.string.aboutMsg), message());
		shadowOf(activity).clickMenuItem(1);
		assertTrue(activity.isFinishing());
		open();
		view(R.id.btnExit).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void formSurvivesRecreate()
	{
		open();
		pickTime(R.id.btnStartTime, 9, 5);
		((ToggleButton) view(R.id.btnMon)).setChecked(false);
		chooseFolder(folder);
		((EditText) view(R.id.txtIntervalX)).setText("15");
		// recreate() destroys and rebuilds the activity, so these values must come back from saved
		// state.
		activity = controller.recreate().get();
		assertEquals("0905", text(R.id.txtStartTime));
		assertEquals("15", text(R.id.txtIntervalX));
		assertEquals(folder.getPath(), text(R.id.txtFolder).trim());
		assertFalse(((ToggleButton) view(R.id.btnMon)).isChecked());
	}

	@Test
	public void bannersOfEachPairSwapEvery15Seconds()
	{
		open();
		// Two pairs: adView with the second child of rlTop, and adView2 with the second child of
		// rlBottom.
		View[] banners = {view(R.id.adView), ((ViewGroup) view(R.id.rlTop)).getChildAt(1),
				view(R.id.adView2), ((ViewGroup) view(R.id.rlBottom)).getChildAt(1)};
		for (int swap = 1; swap <= 2; swap++)
		{
			idleFor(15);
			// On swap 1 the even indexes go GONE and the odd ones show, e.g. i = 0 gives (0 + 1) %
			// 2 = 1; swap 2 flips them back.
			for (int i = 0; i < banners.length; i++)
				assertEquals((i + swap) % 2 == 1 ? View.GONE : View.VISIBLE, banners[i].getVisibility());
		}
	}
}
