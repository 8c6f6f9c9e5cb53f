/*
 * Activity base that sets the plain root layout and adds the subclass's fragment to its container
 * only when none is there yet, so a fragment the fragment manager restored is kept rather than
 * duplicated.
 */
package com.telralor.price.framework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.telralor.price.R;

public abstract class NoTitlebarActivityRoot extends ActivityRoot {

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_root);
		
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
		
		if (fragment == null) {
			fragment = createFragment();
			// Unlike the titlebar variant, the created fragment is added without a null check.
			fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
		}
	}

	protected abstract Fragment createFragment();
}
