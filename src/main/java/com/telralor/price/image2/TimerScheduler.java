/*
 * Runs repeating timers keyed by integer ID and delivers each tick to a listener on the Handler's
 * thread. A java.util.Timer thread fires each TimerTask, which only posts a Message whose what is
 * the timer ID. The Handler then calls dispatchTask, which forwards to the listener only while
 * that ID is still in tasks. Restarting an ID replaces its task, and cancelling the last task
 * stops the Timer thread.
 */
package com.telralor.price.image2;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class TimerScheduler {
	static public interface TimerListener {
		void onTimer(int timerID);
	}
	
	HashMap<Integer, TimerTask> tasks = null;
	private TimerListener listener = null;
	private Handler handler = null;
	Timer timer = null;
	
	public TimerScheduler() {
	}
	
	public TimerScheduler(TimerListener listener) {
		setListener(listener);
	}
	
	public void setListener(TimerListener listener) {
		this.listener = listener;
		// new Handler() binds to the calling thread's Looper, so setListener must run on a Looper
		// thread such as the main thread, and ticks arrive there.
		this.handler = new Handler() {
			 
        	@Override
        	public void handleMessage(Message msg) { 
                int id = msg.what;
                dispatchTask(id);
            };
             
		};
	}
	
	public void startTimer(final int timerID, int delay, int period) {
		scheduleTask(timerID, delay, period);
	}
	
	/**
	 * With bCreate false this only looks up an existing task. With true it creates the map if
	 * needed and a task that posts its own ID.
	 */
	TimerTask getTask(int timerID, boolean bCreate) {
		if (tasks == null) {
			if (!bCreate)
				return null;
			tasks = new HashMap<Integer, TimerTask>();
		}
		
		TimerTask task = tasks.get(timerID);
		if (task == null && bCreate) {
			task = new TimerTask() {
				@Override
				public void run() {
					postMessage(timerID);
				}
			};
			tasks.put(timerID, task);
		}
		return task;
	}
	
	private void removeTask(int timerID) {
		if (tasks != null)
			tasks.remove(timerID);
	}
	
	private void scheduleTask(int timerID, int delay, int period) {
		TimerTask task = getTask(timerID, false);
		if (task != null) {
			cancelTask(timerID);
		}
		// A cancelled TimerTask cannot be scheduled again, and cancelling the last task stops the
		// Timer, so both are made anew after the cancel.
		task = getTask(timerID, true);
		if (timer == null)
			timer = new Timer();
		
		if (timer != null && task != null) {
			// delay and period are in milliseconds; Timer.schedule throws if period is not
			// positive.
			timer.schedule(task, delay, period);
		}
	}
	
	private void dispatchTask(int timerID) {
		// A tick already queued when its timer was cancelled finds no task and is dropped.
		TimerTask task = getTask(timerID, false);
		if (task == null)
			return;
		
		if (listener != null)
			listener.onTimer(timerID);
	}
	
	public void cancelTask(int timerID) {
		TimerTask task = getTask(timerID, false);
		if (task != null) {
			task.cancel();
			removeTask(timerID);
		}
		
		// Once no tasks remain, the Timer thread is stopped and released; scheduleTask creates a
		// new one on demand.
		if (tasks != null && tasks.size() == 0 && timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	public void postMessage(int timerID) {
		if (handler != null) {
			Message msg = Message.obtain(handler, timerID);
			handler.sendMessage(msg);
		}
	}
}
