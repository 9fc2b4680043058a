/*
 * Runs queued UI and system tasks one at a time on a single background thread. PushTask appends a
 * task to a locked queue and starts the thread on the first push; the run loop executes the
 * current task, then takes the head of the queue under the same lock. When nothing is pending the
 * loop sleeps 5 ms and polls again. Stop queues a stop task, so tasks queued before it still run.
 * Each task carries an id that picks the action and positional params that the action reads.
 */
package com.dravalor.crossbattle.lib;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Vector;

class I2dTaskThread extends Thread
{
	/**
	 * Set to true only in PushTask, together with start(), and set to false only when a stop task
	 * runs, which ends the loop.
	 */
	private boolean					m_Run = false;
    /**
     * FIFO queue guarded by this object's lock: PushTask adds at the tail and run removes index 0.
     */
    private Vector<TaskStruct>		m_TaskList = new Vector<TaskStruct>();
    /**
     * Task being executed; only the run loop reads or replaces it once the thread is started.
     */
    private TaskStruct				m_Task = null;
    /**
     * Task ids chosen by the switch in run; StartLocate and any id with no case finish without
     * doing anything.
     */
    protected static final int		m_Task_Wait         = 0;
    protected static final int		m_Task_Stop         = 1;
    protected static final int		m_Task_PostChar		= 4;
    protected static final int		m_Task_KeyDone		= 5;
    protected static final int		m_Task_FocusEditor 	= 6;
    protected static final int		m_Task_LoseFocusEditor = 7;
    protected static final int		m_Task_KeyPress		= 8;
    protected static final int		m_Task_StartLocate	= 9;
    protected static final int		m_Task_StartDownload = 10;
    
    protected I2dTaskThread()
    {
    }

	@Override
	public void run()
	{
	    while (this.m_Run)
	    {
	        if (this.m_Task == null)
	        {
	        	// Idle polling: a task pushed now waits up to about 5 ms before it is picked up.
	        	this.Wait();
	        }
	        else {
                switch (m_Task.taskid) {
                    case m_Task_Wait: {
                        this.Wait();
                        break;
                    }
                    case m_Task_Stop: {
                        // The loop still pops the next queued task below before the check fails,
                        // so that task and any after it never run.
                        this.m_Run = false;
                        break;
                    }
                    case m_Task_FocusEditor: {
                        // Param 0 is expected to be a View; getParam gives null if none was added,
                        // and that null is passed on.
                        View v = (View) m_Task.getParam(0);
                        AnI2dActivity.i2dActivity.m_UIKit.onFocusEditor(v, true);
                        break;
                    }
                    case m_Task_LoseFocusEditor: {
                        View v = (View) m_Task.getParam(0);
                        AnI2dActivity.i2dActivity.m_UIKit.onFocusEditor(v, false);
                        break;
                    }
                    case m_Task_PostChar: {
                        CharSequence seq = (CharSequence) m_Task.getParam(0);
                        AnI2dActivity.i2dActivity.m_UIKit.checkSetCharNum(seq);
                        break;
                    }
                    case m_Task_KeyDone: {
                        View v = (View) m_Task.getParam(0);
                        AnI2dActivity.i2dActivity.m_UIKit.onKeyDone(v);
                        break;
                    }
                    case m_Task_StartLocate: {
                        break;
                    }
                    case m_Task_StartDownload: {
                        // Param 0 is the Uri to open with ACTION_VIEW from the activity, for
                        // example a web page for an http link.
                        Uri uri = (Uri) m_Task.getParam(0);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        AnI2dActivity.i2dActivity.startActivity(it);
                        break;
                    }
                }
	        }
	        // Cleared first so an empty queue leaves null and the next pass sleeps instead of
	        // repeating this task.
	        m_Task = null;
	        synchronized (this)
	        {
	            if (!this.m_TaskList.isEmpty())
	            {
	                m_Task = this.m_TaskList.get(0);
	                this.m_TaskList.remove(0);
	            }
	        }
	    }
	}

	/**
	 * Returns 5 after a full sleep, or 0 if the sleep threw; run ignores the value.
	 */
	protected static int Wait()
	{
	    int   wait = 0;

	    try
	    {
	        sleep(5);
	        wait = 5;
	    }
	    catch (Exception e)
	    {
	    }
	    return wait;
	}

    /**
     * The stop runs after every task already queued; on a thread never started, this push starts
     * it only to stop it.
     */
    protected void Stop()
    {
        this.PushTask(newTask(m_Task_Stop));
    }

    protected void PushTask(TaskStruct task)
    {
        synchronized (this)
        {
            if (!this.m_TaskList.add(task))
            {
                System.out.println("TaskThread PushTask error!");
            }
            // The running flag is checked and set under the lock, so concurrent first pushes call
            // start() only once. A thread ended by Stop is not started again.
            if (!this.m_Run && this.getState() == State.NEW)
            {
                this.m_Run = true;
                this.start();
            }
        }
    }

    /**
     * Returns a task with no params; callers add them with addParam in the index order its case in
     * run reads them.
     */
    protected TaskStruct newTask(int taskid)
    {
    	TaskStruct obj = new TaskStruct();
        obj.taskid = taskid;
        return obj;
    }
    
    protected class TaskStruct
    {
    	protected int		taskid;
    	protected Vector<Object> params = new Vector<Object>();
    	
    	protected void addParam(Object p)
    	{
    		params.add(p);
    	}
    	
    	/**
    	 * An index outside 0..size-1 gives null rather than an exception.
    	 */
    	protected Object getParam(int idx)
    	{
    		if (idx < 0 || idx >= params.size()) {
    			return null;
    		}
    		return params.get(idx);
    	}
    };
}
