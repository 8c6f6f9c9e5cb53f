/*
 * Hosts NewLoginFragment as the start fragment and requires a second back press within two seconds
 * before going to the launch activity.
 */
package com.telralor.price.ui;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.telralor.price.GameApp;
import com.telralor.price.R;
import com.telralor.price.framework.CommonFragmentActivity;

public class NewLoginActivity extends CommonFragmentActivity {
	@Override
	protected Fragment createStartFragment() {
		return new NewLoginFragment();
	}

	private long lastBackPressTime = 0;

	@Override
	public void onBackPressed() {

		// lastBackPressTime starts at 0, so the first press always toasts; a second press 1500 ms
		// later calls startLaunchActivity, while one 2500 ms later toasts again and restarts the
		// window.
		if (System.currentTimeMillis() - this.lastBackPressTime > 2000) {

			Toast.makeText(this, this.getString(R.string.exitapp_toast),
					Toast.LENGTH_SHORT).show();

			this.lastBackPressTime = System.currentTimeMillis();
		} else {
			GameApp.startLaunchActivity(this);
		}
	}
}
