/*
 * Generic host activity whose single starting fragment is named by class in an intent extra. The
 * static helpers start, createIntent and startFragmentForResult put that name into an intent aimed
 * at this class. setupContent then instantiates the fragment by reflection and adds it to the
 * content container, and the activity finishes if no fragment can be made. Back presses go first
 * to an optional interceptor, which fragments register through FragmentRoot.
 */
package com.telralor.price.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.telralor.price.GameApp;
import com.telralor.price.R;
import com.telralor.price.image2.CommonUtils;

public class CommonFragmentActivity extends TitlebarActivityRoot {

    private GameApp                     app;
    private BackPressInterceptor        backPressInterceptor;

    public static final String          EXTRA_FRAGMENT_KEY = "startFragmentkey";

    @Override
    public Fragment createFragment() {
        // Returning null makes the titlebar base add nothing, leaving showStartFragment to supply
        // the fragment.
        return null;
    }

    protected void setupContent(Bundle savedInstanceState) {
        // The superclass sets the layout first, so R.id.content exists by the time
        // showStartFragment adds to it.
        super.setupContent(savedInstanceState);

        app = (GameApp) this.getApplication();

        showStartFragment();
    }

    /**
     * Needs the fully qualified name of a Fragment class with an accessible no-argument
     * constructor. A missing or empty extra is logged; a bad name, an instantiation failure or a
     * wrong type is swallowed. In every failure case the result is null.
     */
    protected Fragment createStartFragment() {
        Intent intent = getIntent();
        String className = intent.getStringExtra(EXTRA_FRAGMENT_KEY);
        Fragment fragment = null;

        if (className != null && className.length() != 0) {
            try {
                Class<?> cls = Class.forName(className);
                fragment = (Fragment) cls.newInstance();
            } catch (Exception e) {
            }
        } else {
            CommonUtils.log("[jdo]CommonFragmentActivity does not have StartFragment, start Fail!");
        }

        return fragment;
    }

    private void showStartFragment() {
        Fragment fragment = createStartFragment();
        if (fragment != null) {
            FragmentNavigator.addFragment(this, fragment, R.id.content);
        } else {
            // Without a fragment there is nothing to show, so the activity closes itself.
            this.finish();
        }
    }

    public static interface BackPressInterceptor {

        public boolean intercept();
    }

    public static Intent createIntent(Activity from, String fragment) {
    	Intent intent = new Intent();
    	intent.putExtra(EXTRA_FRAGMENT_KEY, fragment);
    	intent.setClass(from, CommonFragmentActivity.class);
    	
    	return intent;
    }
    
    public static void start(Activity from, String fragment) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_FRAGMENT_KEY, fragment);
        intent.setClass(from, CommonFragmentActivity.class);
        from.startActivity(intent);
    }

    /**
     * Reuses the caller's intent when one is given, so its other extras travel with the fragment
     * name. When fromFragment is set, the result is delivered to that fragment; otherwise it goes
     * to the activity.
     */
    public static void startFragmentForResult(Activity from, Fragment fromFragment,
                                              int requestCode, String fragment, Intent data) {
        if (data == null) {
            data = new Intent();
        }
        data.putExtra(EXTRA_FRAGMENT_KEY, fragment);
        data.setClass(from, CommonFragmentActivity.class);
        if (fromFragment != null) {
            fromFragment.startActivityForResult(data, requestCode);
        }
        else {
            from.startActivityForResult(data, requestCode);
        }
    }

    public void setBackPressInterceptor(BackPressInterceptor interceptor) {
        backPressInterceptor = interceptor;
    }

    public void clearBackPressInterceptor(BackPressInterceptor interceptor) {
        // Clears whatever interceptor is set, whichever interceptor is passed in.
        backPressInterceptor = null;
    }

    @Override
    public void onBackPressed() {
        // An interceptor that returns true consumes the press; otherwise normal back handling
        // runs.
        if (backPressInterceptor != null && backPressInterceptor.intercept()) {
            return;
        }
        super.onBackPressed();
    }
}
