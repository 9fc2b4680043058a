/*
 * Builds the game's screen as a frame layout holding the engine surface with a single-line text
 * editor over it, and turns editor events and startDownload into tasks on I2dTaskThread, each
 * carrying one parameter. The public handlers onFocusEditor, checkSetCharNum and onKeyDone post
 * their view changes to the UI thread through runOnUiThread. init must run before any of them,
 * since it sets the activity, layout and editor they use.
 */
package com.dravalor.crossbattle.lib;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The game's layout: the engine's surface and the editor of its text entry. Editor events are
 * queued on the kit's task thread; what the tasks do to views runs on the UI thread.
 */
public class AnI2dUIKit
{
	/**
	 * Longest text the editor keeps; 26 typed letters are cut to the first 16.
	 */
	private static final int MAX_CHAR_NUM = 16;
	private static AnI2dUIKit s_instance = null;
	private I2dTaskThread m_TaskThread = new I2dTaskThread();
	private Activity m_Activity = null;
	private FrameLayout m_Layout = null;
	private EditText m_Editor = null;

	public static AnI2dUIKit getInstance()
	{
		if (s_instance == null)
		{
			s_instance = new AnI2dUIKit();
		}
		return s_instance;
	}

	/**
	 * Width and height size only the surface; the editor spans the layout's width. A background or
	 * label id of 0 means none is set.
	 */
	public void init(Activity activity, I2dSurface surface, int width, int height, int backgroundId, int backStringId)
	{
		m_Activity = activity;
		m_Layout = new FrameLayout(activity);
		// The layout takes the focus that the editor gives up, so that Done ends the editing.
		m_Layout.setFocusableInTouchMode(true);
		if (backgroundId != 0)
		{
			m_Layout.setBackgroundResource(backgroundId);
		}
		// The surface is static: a later activity takes it from the old layout first.
		if (surface.getParent() != null)
		{
			((ViewGroup) surface.getParent()).removeView(surface);
		}
		// The surface is added first, so it is child 0 and drawn under the editor, which is child
		// 1.
		m_Layout.addView(surface, new FrameLayout.LayoutParams(width, height));

		m_Editor = new EditText(activity);
		m_Editor.setSingleLine();
		m_Editor.setImeOptions(EditorInfo.IME_ACTION_DONE);
		if (backStringId != 0)
		{
			m_Editor.setImeActionLabel(activity.getString(backStringId), EditorInfo.IME_ACTION_DONE);
		}
		m_Editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				pushTask(hasFocus ? I2dTaskThread.m_Task_FocusEditor : I2dTaskThread.m_Task_LoseFocusEditor, v);
			}
		});
		m_Editor.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Each change queues the whole current text; the setText in checkSetCharNum fires
				// this again with the cut text.
				pushTask(I2dTaskThread.m_Task_PostChar, s.toString());
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		m_Editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Returning false leaves any other action to the default handling.
				if (actionId != EditorInfo.IME_ACTION_DONE)
				{
					return false;
				}
				pushTask(I2dTaskThread.m_Task_KeyDone, v);
				return true;
			}
		});
		m_Layout.addView(m_Editor, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	public View getLayoutView()
	{
		return m_Layout;
	}

	/**
	 * Called by the engine to open an address.
	 */
	public void startDownload(String url)
	{
		// The address is parsed here, so the task carries a Uri.
		pushTask(I2dTaskThread.m_Task_StartDownload, Uri.parse(url));
	}

	private void pushTask(int taskid, Object param)
	{
		I2dTaskThread.TaskStruct task = m_TaskThread.newTask(taskid);
		task.addParam(param);
		m_TaskThread.PushTask(task);
	}

	/**
	 * Runs the keyboard change on the UI thread: shows it for the view when focus is true, else
	 * hides it from the view's window.
	 */
	public void onFocusEditor(final View v, final boolean focus)
	{
		m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				InputMethodManager imm = (InputMethodManager) m_Activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (focus)
				{
					imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
				}
				else
				{
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
	}

	public void checkSetCharNum(final CharSequence seq)
	{
		// Text of 16 characters or fewer is left alone, which ends the round trip started by the
		// setText below.
		if (seq.length() <= MAX_CHAR_NUM)
		{
			return;
		}
		m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				m_Editor.setText(seq.subSequence(0, MAX_CHAR_NUM));
				m_Editor.setSelection(MAX_CHAR_NUM);
			}
		});
	}

	public void onKeyDone(final View v)
	{
		// The keyboard is hidden first, then focus is cleared so the layout, focusable in touch
		// mode, takes it; the focus listener then queues a LoseFocusEditor task too.
		onFocusEditor(v, false);
		m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				v.clearFocus();
			}
		});
	}
}
