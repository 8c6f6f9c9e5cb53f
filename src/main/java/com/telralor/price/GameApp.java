/*
 * Keeps process-wide state on one static singleton, assigned in both the constructor and onCreate,
 * so the static helpers can reach the Application without being passed a Context. The UI-start and
 * background flags, the current activity and intent, and a lazily built Delegate wrapping a
 * ComponentManager all live on that one instance. The static helpers read instance directly, so
 * they need the Application object to exist first.
 */
package com.telralor.price;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telralor.price.core.ServiceLocator;
import com.telralor.price.image2.ImageHelper;
import com.telralor.price.launch.LaunchActivity;
import com.telralor.price.launch.welcome.WelcomeManager;
import com.telralor.price.manager.ComponentManager;

/** The application: process-wide state and the entry points to the components. */
public class GameApp extends Application {
	private static GameApp instance;
	public static String pushToken = "";

	private boolean uiStarted = false;
	private boolean background = false;
	private Delegate delegate;
	private Activity currentActivity;
	private Intent currentIntent;

	public GameApp() {
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageHelper.initImageLoader(this);
	}

	public static GameApp getInstance() {
		return instance;
	}

	/**
	 * The context argument is ignored, so the result is always the singleton, the same as
	 * getInstance().
	 */
	public static GameApp getGameApp(Context context) {
		return instance;
	}

	public void setCurrentActivity(Activity activity, Intent intent) {
		currentActivity = activity;
		currentIntent = intent;
	}

	/**
	 * The first call builds the Delegate with the application context, and every later call
	 * returns that same object.
	 */
	public Delegate getOrCreateDelegate() {
		if (delegate == null) {
			delegate = new Delegate(new ComponentManager(getApplicationContext()));
		}
		return delegate;
	}

	public static WelcomeManager getWelcomeConfig() {
		return ServiceLocator.getWelcomeManager();
	}

	public static boolean isUiStarted() {
		return instance.uiStarted;
	}

	public static void onUiStart() {
		instance.uiStarted = true;
	}

	public static boolean isBackground() {
		return instance.background;
	}

	/**
	 * Only ever sets the flag to true, and nothing here clears it, so isBackground() stays true
	 * for the rest of the process.
	 */
	public static void setBackground() {
		instance.background = true;
	}

	/** Starts the app over from the launch activity in a fresh task. */
	public static void restartApp(Activity activity) {
		// NEW_TASK with CLEAR_TASK removes every activity in the task, so LaunchActivity starts
		// alone, and finish() then ends the caller too.
		activity.startActivity(new Intent(activity, LaunchActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		activity.finish();
	}

	/** Brings the launch activity back with its quit extra, which ends the app. */
	public static void startLaunchActivity(Activity activity) {
		// CLEAR_TOP with SINGLE_TOP pops the activities above an existing LaunchActivity and hands
		// it this intent instead of creating a new one.
		activity.startActivity(new Intent(activity, LaunchActivity.class)
				.putExtra(LaunchActivity.quitExtra, true)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}

	public static boolean isDebug() {
		return (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isOffline() {
		// getActiveNetworkInfo() returns null when no network is active, and that counts as
		// offline, just like a network that exists but is not connected.
		NetworkInfo info = ((ConnectivityManager) instance.getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info == null || !info.isConnected();
	}

	public static String getVersionName(Context context) {
		// A null context falls back to the singleton, and a failed lookup gives "".
		Context c = context != null ? context : instance;
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** A local path: dir (the cache folder when null) followed by path. */
	public static String buildLocalPath(String path, String dir) {
		// No separator is added: buildLocalPath("/a.jpg", null) gives the cache folder path
		// followed by "/a.jpg", so path should begin with one.
		return (dir != null ? dir : instance.getCacheDir().getPath()) + path;
	}

	public static class Delegate {
		private final ComponentManager componentManager;

		Delegate(ComponentManager componentManager) {
			this.componentManager = componentManager;
		}

		public ComponentManager getComponentManager() {
			return componentManager;
		}
	}
}
