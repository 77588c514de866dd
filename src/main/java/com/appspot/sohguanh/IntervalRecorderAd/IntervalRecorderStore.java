/*
 * Keeps the schedule in the given SharedPreferences under fixed keys and the armed alarms in a
 * one-table SQLite database, so its callers read the same data. putToStore writes all schedule
 * values together and getFromStore reads them back into a Node. Alarm rows are added one at a
 * time, deleted by the caller's where clause and listed by time. Callers close() the helper when
 * done, as it keeps its database open.
 */
package com.appspot.sohguanh.IntervalRecorderAd;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

// The schedule is kept in the SharedPreferences, the armed alarms in a SQLite table.
public class IntervalRecorderStore extends SQLiteOpenHelper
{
	private static final String ALARM_TABLE = "alarm";
	/**
	 * Monday first, matching the order of Node's day fields in putToStore and of the constructor's
	 * day arguments in getFromStore.
	 */
	private static final String[] DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};

	private SharedPreferences m_prefs;

	public IntervalRecorderStore(SharedPreferences prefs, Context context)
	{
		// Version 1 of this database; onCreate runs only when the database file does not exist
		// yet.
		super(context, "IntervalRecorder.db", null, 1);
		m_prefs = prefs;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// first holds "Y" or "N", idx the alarm index, and time the minutes since midnight.
		db.execSQL("CREATE TABLE " + ALARM_TABLE + " (first TEXT, idx INTEGER, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	public void putToStore(Node node)
	{
		int[] days = {node.m_mon, node.m_tue, node.m_wed, node.m_thu, node.m_fri, node.m_sat, node.m_sun};
		SharedPreferences.Editor editor = m_prefs.edit()
			.putInt("startTime", node.m_startTimeInMinutes)
			.putInt("endTime", node.m_endTimeInMinutes)
			.putInt("intervalX", node.m_intervalX)
			.putBoolean("repeating", node.m_repeating)
			.putString("folder", node.m_folder)
			.putInt("recDuration", node.m_recDuration);
		// The key and the value share the index, so both arrays must keep the same day order.
		for (int i = 0; i < DAYS.length; i++)
			editor.putInt(DAYS[i], days[i]);
		editor.commit();
	}

	// Null when no schedule was ever saved.
	public Node getFromStore()
	{
		// Every putToStore writes startTime, so its presence marks a saved schedule.
		if (!m_prefs.contains("startTime"))
			return null;
		int[] days = new int[DAYS.length];
		for (int i = 0; i < DAYS.length; i++)
			days[i] = m_prefs.getInt(DAYS[i], 1);
		return new Node(m_prefs.getInt("startTime", 0), m_prefs.getInt("endTime", 0), m_prefs.getInt("intervalX", 0),
				m_prefs.getBoolean("repeating", false), m_prefs.getString("folder", null), m_prefs.getInt("recDuration", 0),
				days[0], days[1], days[2], days[3], days[4], days[5], days[6]);
	}

	public void putToAlarmStore(AlarmNode node)
	{
		ContentValues values = new ContentValues();
		values.put("first", node.m_first);
		values.put("idx", node.m_index);
		values.put("time", node.m_timeInMinutes);
		// Each call adds a new row; an earlier row with the same idx is kept.
		getWritableDatabase().insert(ALARM_TABLE, null, values);
	}

	public int deleteFromAlarmStore(String whereClause, String[] whereArgs)
	{
		// Returns the number of rows removed; a null whereClause removes every row.
		return getWritableDatabase().delete(ALARM_TABLE, whereClause, whereArgs);
	}

	// The armed alarms, earliest first.
	public List<AlarmNode> getFromAlarmStore()
	{
		List<AlarmNode> nodes = new ArrayList<AlarmNode>();
		// Ordered by time ascending, e.g. rows at 60, 15 and 30 come back as 15, 30 and 60.
		Cursor cursor = getReadableDatabase().query(ALARM_TABLE, new String[] {"first", "idx", "time"}, null, null, null, null, "time");
		while (cursor.moveToNext())
			nodes.add(new AlarmNode(cursor.getString(0), cursor.getInt(1), cursor.getInt(2)));
		cursor.close();
		return nodes;
	}
}
