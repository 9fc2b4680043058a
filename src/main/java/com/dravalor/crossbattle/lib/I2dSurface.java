package com.dravalor.crossbattle.lib;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The surface the native engine draws into. The renderer is the engine itself, so this view draws
 * nothing of its own.
 */
public class I2dSurface extends SurfaceView
{
	public I2dSurface(Context context)
	{
		super(context);
	}
}
