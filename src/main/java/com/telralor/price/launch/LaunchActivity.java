/*
 * Starting activity that either quits the app or registers itself with GameApp and hosts
 * LaunchFragment. A quit is requested when GameApp reports the background state or the intent
 * carries the Quit extra set to true. finishApp sets that background state and finishes, and
 * onDestroy then ends the process when the state is set.
 */
package com.telralor.price.launch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.Fragment;

import com.telralor.price.GameApp;
import com.telralor.price.analytics.Analytics;
import com.telralor.price.framework.NoTitlebarActivityRoot;
import com.telralor.price.image2.CommonUtils;

public class LaunchActivity extends NoTitlebarActivityRoot {

    /**
     * Key of a boolean extra; an intent that sets it to true closes the app, whether it creates
     * this activity or reaches a running one.
     */
    public static String quitExtra = "Quit";

    public LaunchActivity() {
        CommonUtils.log("[dev] LaunchActivity new Instance....., pid: " + Process.myPid());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        if (isQuitRequested(intent)) {
            finishApp();
        } else {
            // Registers this activity and its intent with GameApp; onDestroy removes the
            // registration by passing nulls.
            GameApp.getGameApp(this).setCurrentActivity(this, intent);
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                if (intent.getData() != null) {
                }
            }

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Whether the intent (or user behavior) is requested to quit the whole
     * application.
     */
    private boolean isQuitRequested(Intent intent) {
        return GameApp.isBackground() || intent.getBooleanExtra(quitExtra, false);
    }

    private void finishApp() {
        GameApp.setBackground();
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        CommonUtils.log("[dev] LaunchActivity onNewIntent....., pid: " + Process.myPid());

        boolean isQuit = isQuitRequested(intent);
        // A new intent is taken in only when quitting or before the UI has started; after
        // createFragment has called GameApp.onUiStart, other new intents are dropped.
        if (isQuit || !GameApp.isUiStarted()) {
            super.onNewIntent(intent);
            setIntent(intent);
            if (isQuit) {
                finishApp();
            }
        }
    }

    @Override
    protected void onDestroy() {

        CommonUtils.log("[dev] LaunchActivity onDestroy, pid = %d", Process.myPid());
        // The registration is cleared before the background check below, which may end the
        // process.
        GameApp.getGameApp(this).setCurrentActivity(null, null);
        super.onDestroy();

        // When the background flag is set, destroying this activity ends the whole process: the
        // tracker is told first, then the process is killed and the VM exits.
        if (GameApp.isBackground()) {
            Analytics.getTracker().killProcess(this);
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }

    @Override
    protected Fragment createFragment() {
        // Marks the UI as started before the fragment is built; onNewIntent relies on this flag.
        GameApp.onUiStart();
        return new LaunchFragment();
    }

    /**
     * On BACK, quit the application.
     */
    @Override
    public void onBackPressed() {
        finishApp();
    }
}
