package com.appspot.sohguanh.IntervalRecorderAd;

// The saved schedule: times in minutes since midnight, the interval in minutes, the recording
// duration in seconds, and 1 for each picked weekday.
public class Node
{
	public int m_startTimeInMinutes;
	public int m_endTimeInMinutes;
	public int m_intervalX;
	public boolean m_repeating;
	public String m_folder;
	public int m_recDuration;
	public int m_mon, m_tue, m_wed, m_thu, m_fri, m_sat, m_sun;

	public Node(int startTimeInMinutes, int endTimeInMinutes, int intervalX, boolean repeating, String folder, int recDuration,
			int mon, int tue, int wed, int thu, int fri, int sat, int sun)
	{
		m_startTimeInMinutes = startTimeInMinutes;
		m_endTimeInMinutes = endTimeInMinutes;
		m_intervalX = intervalX;
		m_repeating = repeating;
		m_folder = folder;
		m_recDuration = recDuration;
		m_mon = mon;
		m_tue = tue;
		m_wed = wed;
		m_thu = thu;
		m_fri = fri;
		m_sat = sat;
		m_sun = sun;
	}
}
