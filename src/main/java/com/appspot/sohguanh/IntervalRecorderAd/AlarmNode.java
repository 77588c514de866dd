package com.appspot.sohguanh.IntervalRecorderAd;

// One armed alarm: "Y" for the first of a run, else "N"; its index; its time in minutes.
public class AlarmNode
{
	public String m_first;
	public int m_index;
	public int m_timeInMinutes;

	public AlarmNode(String first, int index, int timeInMinutes)
	{
		m_first = first;
		m_index = index;
		m_timeInMinutes = timeInMinutes;
	}
}
