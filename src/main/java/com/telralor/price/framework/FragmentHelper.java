package com.telralor.price.framework;

import android.view.View;

/**
 * A helper class which simplify the implementation of the fragment
 */

public class FragmentHelper {
	protected boolean 				initialized = false;
	protected FragmentRoot 			fragment;
	protected View					rootView;
	
	public FragmentHelper(FragmentRoot host) {
		fragment = host;
	}

	/**
	 * The base returns null; subclasses supply the view and override the no-op hooks.
	 */
	public View createView() {
		return null;
	}
	
	public void onInitialize() {
		
	}

	public void onStateChanged(int state) {
		
	}
}
