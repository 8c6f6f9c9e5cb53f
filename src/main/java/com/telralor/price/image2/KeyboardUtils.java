/*
 * Shows or hides the soft keyboard for a view through a single InputMethodManager, fetched lazily
 * from the application and then kept.
 */
package com.telralor.price.image2;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.telralor.price.GameApp;

public class KeyboardUtils {
	static private InputMethodManager inputMethodManager = null;
	private static InputMethodManager getInputMethodManager() {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager)GameApp.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		return inputMethodManager;
	}
	
	static public void setSoftInputVisible(View view, boolean bVisible) {
		InputMethodManager imm = getInputMethodManager();
		if (bVisible) {
			// SHOW_FORCED keeps the keyboard up until it is hidden explicitly; hiding goes through
			// the view's window token.
			imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		} else {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
		}
	}
}
