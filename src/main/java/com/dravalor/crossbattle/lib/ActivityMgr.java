/*
 * A lazily created single instance keeps a list that addActivity appends to in call order; adding
 * the same activity twice stores it twice.
 */
package com.dravalor.crossbattle.lib;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the game's activities.
 */
public class ActivityMgr
{
	private static ActivityMgr s_instance = null;
	private List<Activity> m_Activities = new ArrayList<Activity>();

	public static ActivityMgr getInstance()
	{
		if (s_instance == null)
		{
			s_instance = new ActivityMgr();
		}
		return s_instance;
	}

	public void addActivity(Activity activity)
	{
		m_Activities.add(activity);
	}
}
