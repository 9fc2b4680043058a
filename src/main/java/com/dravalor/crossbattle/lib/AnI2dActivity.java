package com.dravalor.crossbattle.lib;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;

/**
 * Base activity of the game. Subclasses set the flags and paths below before calling onCreate,
 * which loads the engine library and makes the save and caches folders.
 */
public class AnI2dActivity extends Activity
{
	public static AnI2dActivity i2dActivity = null;
	public static boolean IsDebug = false;
	public static boolean UsingGLES1 = false;
	public static String ms_appPath = "";
	public static String ms_savePath = "";
	public static String ms_cachesPath = "";
	public static String ms_appName = "";
	public static String ms_i2dAppLibName = "";
	public static I2dSurface msSurface = null;
	public AnI2dUIKit m_UIKit = null;
	private boolean m_Duplicated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A second instance started while the first still runs finishes at once and skips the
		// setup.
		m_Duplicated = i2dActivity != null && i2dActivity != this && !i2dActivity.isFinishing();
		if (m_Duplicated)
		{
			finish();
			return;
		}
		System.loadLibrary(ms_i2dAppLibName);
		new File(ms_savePath).mkdirs();
		new File(ms_cachesPath).mkdirs();
		i2dActivity = this;
	}

	@Override
	protected void onDestroy()
	{
		if (i2dActivity == this)
		{
			i2dActivity = null;
		}
		super.onDestroy();
	}

	public boolean isMainActivityDuplicated()
	{
		return m_Duplicated;
	}
}
