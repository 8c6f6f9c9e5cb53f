/*
 * Activity base that sets the titlebar layout and adds the subclass's fragment to R.id.content
 * through FragmentNavigator. It skips the add when createFragment returns null, which lets a
 * subclass add its own fragment later.
 */
package com.telralor.price.framework;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.telralor.price.R;

public abstract class TitlebarActivityRoot extends ActivityRoot {

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_common_ui);
		
		Fragment fragment = createFragment();

		if (fragment != null) {
            FragmentNavigator.addFragment(this, fragment, R.id.content);
		}
	}

	protected abstract Fragment createFragment();

}
