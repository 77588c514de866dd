/*
 * Runs when an armed alarm fires. If the schedule repeats, it first arms the same alarm again for
 * tomorrow. Then it records from the microphone for recDuration seconds if today's weekday key in
 * the extras is 1, and otherwise finishes at once. The alarm index travels in the intent's action
 * and the schedule in its extras, so the copy armed for tomorrow carries everything the next
 * firing needs.
 */
package com.appspot.sohguanh.IntervalRecorderAd;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

// Started by each alarm that IntervalRecorder arms. Records recDuration seconds into folder when
// today is a picked weekday, and with "repeating" arms the same alarm again for tomorrow.
public class IntervalRecorderReceiver extends Activity
{
	// Indexed by Calendar.DAY_OF_WEEK - 1, which starts on Sunday.
	private static final String[] DAYS = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};

	/**
	 * Package-private so the tests can read it; it stays null when nothing is recorded.
	 */
	MediaRecorder m_recorder;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Arming again comes before the weekday check, so a repeating schedule keeps firing daily
		// even on days that do not record.
		if (extras.getBoolean("repeating"))
			setAlarmForTomorrow(extras);

		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so today - 1 indexes DAYS; a missing
		// key reads as 0 and skips recording.
		if (extras.getInt(DAYS[today - 1]) == 1)
			record(extras.getString("folder"), extras.getInt("recDuration"));
		else
			finish();
	}

	// The same intent, request code and flag as IntervalRecorder uses, so its Cancel finds it.
	private void setAlarmForTomorrow(Bundle extras)
	{
		int index = Integer.parseInt(getIntent().getAction());
		// Alarm index i fires interval × (i + 1) minutes after the start, e.g. start 0, interval
		// 15 and index 3 give 60, which is 01:00.
		int scheduledTime = extras.getInt("startTime") + ((index + 1) * extras.getInt("intervalX"));

		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		// The Calendar is lenient by default, so an hour past 23 carries into the following day.
		c.set(Calendar.HOUR_OF_DAY, scheduledTime / 60);
		c.set(Calendar.MINUTE, scheduledTime % 60);
		// Seconds are zeroed but milliseconds are left, which is why the tests compare trigger
		// times in seconds.
		c.set(Calendar.SECOND, 0);

		// Copying the fired intent keeps its action and extras, so the next firing uses the same
		// index and schedule.
		PendingIntent sender = PendingIntent.getActivity(this, 192837, new Intent(getIntent()), PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
	}

	private void record(String folder, int recDuration)
	{
		// Named by the current time to the second; Locale.US keeps the digits in ASCII.
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".3gp";
		File file = new File(folder, name);

		setContentView(R.layout.receiver);
		((TextView)findViewById(R.id.txtRecording)).setText(getString(R.string.recording, file.getAbsolutePath()));

		// MediaRecorder needs the source, format, encoder and output file set in this order, and
		// prepare before start.
		m_recorder = new MediaRecorder();
		m_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		m_recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		m_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		m_recorder.setOutputFile(file.getAbsolutePath());
		try
		{
			m_recorder.prepare();
		}
		catch (IOException e)
		{
			// If prepare fails, the recorder is released and the activity ends without recording.
			m_recorder.release();
			finish();
			return;
		}
		m_recorder.start();

		// Stops after recDuration seconds on this activity's looper; the long multiplier keeps
		// large durations from overflowing int.
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				m_recorder.stop();
				m_recorder.release();
				finish();
			}
		}, recDuration * 1000L);
	}
}
