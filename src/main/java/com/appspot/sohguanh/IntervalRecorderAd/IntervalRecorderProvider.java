/*
 * Refreshes the home-screen widget from the alarm table. On its own update, or on a broadcast with
 * INTERVALREMINDER_ACTION, it reads the armed alarms, formats each as HHMM and pushes one text to
 * every instance of the widget.
 */
package com.appspot.sohguanh.IntervalRecorderAd;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

// The home-screen widget: lists the armed alarm times as HHMM, or says that none is scheduled.
public class IntervalRecorderProvider extends AppWidgetProvider
{
	public static final String INTERVALREMINDER_ACTION = "com.appspot.sohguanh.IntervalRecorderAd.INTERVALREMINDER_ACTION";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		super.onReceive(context, intent);
		if (INTERVALREMINDER_ACTION.equals(intent.getAction()))
		{
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			// The ids come from the manager, not from the intent, so every placed instance of this
			// widget is redrawn.
			onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, IntervalRecorderProvider.class)));
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds)
	{
		// Opens the same preferences name and database that the app writes, and closes them once
		// the rows are read.
		IntervalRecorderStore store = new IntervalRecorderStore(context.getSharedPreferences(IntervalRecorder.TAG, Context.MODE_PRIVATE), context);
		StringBuilder times = new StringBuilder();
		for (AlarmNode node : store.getFromAlarmStore())
			times.append(String.format(" %02d%02d", node.m_timeInMinutes / 60, node.m_timeInMinutes % 60));
		store.close();

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		views.setTextViewText(R.id.txtAlarms, times.length() == 0 ? context.getString(R.string.none) : times.substring(1));
		manager.updateAppWidget(appWidgetIds, views);
	}
}
