/*
 * Hands out the analytics Tracker to use: a do-nothing tracker in debug builds, or one that
 * forwards each call to MobclickAgent. Each implementation is created lazily on first request and
 * then reused from a static field, so callers can call getTracker freely.
 */
package com.telralor.price.analytics;

import android.content.Context;

import com.telralor.price.GameApp;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class Analytics {
	
	/**
	 * Callers go through this interface so debug builds never reach the analytics SDK.
	 */
	public interface Tracker{
		void pauseSession(Context context);
		void resumeSession(Context context);
		void pageStart(String pageName);
		void pageEnd(String pageName);
		void killProcess(Context context);
		void logEvent(Context context, String eventId, Map<String, String> map);		
	}
	
	public static Tracker getTracker() {
		// The debug check runs on every call, but each branch returns its own cached instance, so
		// both trackers can exist if isDebug changes.
		if (GameApp.isDebug()) {
			return getNoOpTracker();
		} else {
			return getMobclickTracker();
		}
	}
	
	static Tracker mobclickTracker = null;
	private static Tracker getMobclickTracker() {
		if (mobclickTracker == null) {
			mobclickTracker = new MobclickTracker();
		}
		return mobclickTracker;
	}
	
	static Tracker noOpTracker = null;
	private static Tracker getNoOpTracker() {
		if (noOpTracker == null) {
			noOpTracker = new NoOpTracker();
		}
		return noOpTracker;
	}
	
    /**
     * Every method ignores its arguments, so events logged in debug builds are simply discarded.
     */
    private static class NoOpTracker implements Tracker {

		@Override
		public void pauseSession(Context context) {
		}

		@Override
		public void resumeSession(Context context) {
		}

		@Override
		public void pageStart(String pageName) {
		}

		@Override
		public void pageEnd(String pageName) {
		}

		@Override
		public void killProcess(Context context) {
		}

		@Override
		public void logEvent(Context context, String eventId, Map<String, String> map) {
		}
		
    }
    
    /**
     * Each method maps one-to-one onto the MobclickAgent call of the same purpose, passing its
     * arguments unchanged.
     */
    private static class MobclickTracker implements Tracker {
		@Override
		public void pauseSession(Context context) {
			MobclickAgent.onPause(context);
		}

		@Override
		public void resumeSession(Context context) {
			MobclickAgent.onResume(context);
		}

		@Override
		public void pageStart(String pageName) {
			MobclickAgent.onPageStart(pageName);
		}

		@Override
		public void pageEnd(String pageName) {
			MobclickAgent.onPageEnd(pageName);
		}

		@Override
		public void killProcess(Context context) {
			MobclickAgent.onKillProcess(context);
		}

		@Override
		public void logEvent(Context context, String eventId, Map<String, String> map) {
			MobclickAgent.onEvent(context, eventId, map);
		}
    	
    }    
}
