/*
 * Base activity that decides in onCreate whether to build its content through the subclass's
 * setupContent, restart the app, or hand off to MainActivity. The choice depends on whether the
 * instance is being recreated, and in which process. onSaveInstanceState stores the process id,
 * and a later restore compares it with the current pid to detect a replaced process. In debug mode
 * a screen first shows the class name and task id and runs the same decision only when its button
 * is pressed. Resume and pause report session start and end to the analytics tracker.
 */
package com.telralor.price.framework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.price.GameApp;
import com.telralor.price.R;
import com.telralor.price.analytics.Analytics;
import com.telralor.price.launch.LaunchActivity;
import com.telralor.price.ui.MainActivity;
import com.umeng.socialize.UMShareAPI;

public abstract class ActivityRoot extends FragmentActivity {
	/**
	 * False by default, so onCreate goes straight to restoreOrRedirect unless a subclass sets it
	 * before super.onCreate runs.
	 */
	protected boolean	debugMode = false;			// is debug mode on/off

	/**
	 * Empty body; every lifecycle override passes its name here, so a subclass can override this
	 * method to trace calls.
	 */
	public void logLifecycle(String msg) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logLifecycle("FragmentActivity Life --> onCreate");
		super.onCreate(savedInstanceState);

		if (!debugMode) {
			restoreOrRedirect(savedInstanceState);
		} else {			
			// customize the content view if we're running in debug mode
			showDebugView(savedInstanceState);
		}
	}

	/**
	 * A fresh start (null bundle) builds content. A restored bundle whose App_Instance differs
	 * from the current pid means the process was recreated, so the app restarts; a missing key
	 * reads as 0, which also differs. In the same process, only MainActivity and LaunchActivity
	 * rebuild; any other activity finishes and opens MainActivity.
	 */
	private void restoreOrRedirect(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			setupContent(savedInstanceState);
		} else {

            // check if it is the expected instance of the application
            if (savedInstanceState.getInt("App_Instance") != Process.myPid()) {
                GameApp.restartApp(this);
            }
            else{
				Class activityClazz = getClass();

				if (activityClazz == MainActivity.class || activityClazz == LaunchActivity.class) {
					setupContent(savedInstanceState);
				}
				else {
					finish();
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
				}
            }
		}
	}

	private void showDebugView(final Bundle savedInstanceState) {

		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.debug_view, null);
		setContentView(v);

		TextView infoText = (TextView) v.findViewById(R.id.debug_info);
		infoText.setText(String.format("%s\ntaskid : %d", this.getClass()
				.getName(), this.getTaskId()));

        // continue the normal startup when the button is clicked
		Button resumeBtn = (Button) v.findViewById(R.id.resume_btn);
		resumeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Uses the bundle captured in onCreate, so the button gives the same decision a
                // non-debug start would have made.
                restoreOrRedirect(savedInstanceState);
			}
		});
	}

	protected abstract void setupContent(Bundle savedInstanceState);

	@Override
	protected void onStart() {
		logLifecycle("FragmentActivity Life --> onStart");
        super.onStart();
	}

	@Override
	protected void onRestart() {
		logLifecycle("FragmentActivity Life --> onRestart");
        super.onRestart();
	}

	@Override
	protected void onResume() {
		logLifecycle("FragmentActivity Life --> onResume");
		super.onResume();
        
        Analytics.getTracker().resumeSession(this);
	}

	@Override
	protected void onPause() {
		logLifecycle("FragmentActivity Life --> onPause");
		super.onPause();

        // Paired with resumeSession in onResume, so the tracker's session matches the activity's
        // visible period.
        Analytics.getTracker().pauseSession(this);
	}

	@Override
	protected void onStop() {
		logLifecycle("FragmentActivity Life --> onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		logLifecycle("FragmentActivity Life --> onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
        // Stores only the current process id; super is not called, so the superclass adds nothing
        // to outState here.
        outState.putInt("App_Instance", Process.myPid());
	}

	@Override
	public void finish() {
		super.finish();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each result also goes to the share API, after the fragment activity's own handling.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
