/*
 * Wraps ViewPager touch interception so an IllegalArgumentException or
 * ArrayIndexOutOfBoundsException thrown by the parent class is logged instead of propagating.
 */
package com.telralor.price.ui.imageshare;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {
	private static final String TAG = "HackyViewPager";

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Starts as false, so after a caught exception the event is not intercepted and goes on to
		// the child views.
		boolean value = false;
		try {
			value = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "hacky viewpager error1");
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e(TAG, "hacky viewpager error2");
		}
		return value;
	}
}
