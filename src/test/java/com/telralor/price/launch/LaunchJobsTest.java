/*
 * Robolectric tests of the launch path: LaunchActivity starts a CommonFragmentActivity holding the
 * welcome fragment, and that screen later starts either the guide or MainActivity. Robolectric
 * records started activities instead of running them, so each test builds the next screen itself
 * from the intent it gets from next. idle moves the main looper's fake clock forward so that
 * delayed posts run. setUp starts a StubServer through Backend.start, and the tests read its store
 * to check what the launch sent and fetched.
 */
package com.telralor.price.launch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telralor.price.Backend;
import com.telralor.price.GameApp;
import com.telralor.price.GlobalAttrStore;
import com.telralor.price.R;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.launch.welcome.WelcomeFragment;
import com.telralor.price.launch.welcome.WelcomeNavFragment;
import com.telralor.price.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {
	StubServer server;

	@Before
	public void setUp() {
		server = Backend.start();
	}

	/**
	 * Each call takes one recorded intent off the shadow application's queue and returns null when
	 * none is left, so an assertNull on it shows that nothing has started since the last call.
	 */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * The intent matches the one the home-screen launcher sends, so LaunchActivity sees
	 * ACTION_MAIN with CATEGORY_LAUNCHER as it would on a device.
	 */
	static ActivityController<LaunchActivity> launch() {
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
		return Robolectric.buildActivity(LaunchActivity.class, i).setup();
	}

	static CommonFragmentActivity open(Intent i) {
		return Robolectric.buildActivity(CommonFragmentActivity.class, i).setup().get();
	}

	@Test
	public void launchSendsDeviceInfoAndOpensWelcome() {
		// Deleting the devices entry first means the wait at the end can only pass if this launch
		// wrote it again.
		server.store.data("users").remove("devices");
		LaunchActivity a = launch().get();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof LaunchFragment);
		assertEquals(WelcomeFragment.class.getName(), next().getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_KEY));
		Backend.waitFor(() -> server.store.data("users").has("devices"));
	}

	@Test
	public void splashWaitsOneSecondThenGuideOpensMain() {
		launch();
		open(next());
		// Nothing has started yet because the next screen waits for one second of looper time;
		// idle(1000) then lets the guide start.
		assertNull(next());
		idle(1000);
		CommonFragmentActivity guide = open(next());
		assertTrue(guide.getSupportFragmentManager().findFragmentById(R.id.content) instanceof WelcomeNavFragment);
		((ViewPager) guide.findViewById(R.id.game_welcome_nav)).setCurrentItem(3);
		View enter = guide.findViewById(R.id.iv_endImg);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void splashRefreshesSavedLoginThenOpensMain() throws Exception {
		Backend.login("13900000001");
		GameApp.getWelcomeConfig().markNavShown();
		Field f = GameApp.class.getDeclaredField("delegate"); // a new process: fresh components
		f.setAccessible(true);
		// With delegate nulled, the components are built again on next use, so the assertion below
		// sees a logged-out state while the login saved by Backend.login is left for the splash to
		// refresh.
		f.set(GameApp.getInstance(), null);
		assertFalse(ServiceLocator.getLoginManager().isLoggedIn());
		launch();
		Activity splash = open(next());
		Backend.waitFor(() -> ServiceLocator.getLoginManager().isLoggedIn());
		// A one-element array lets the lambda keep the intent it finds, because captured locals
		// must be effectively final.
		Intent[] main = {null};
		// Each attempt advances one second and then checks for a started activity, because
		// MainActivity only starts after both the login refresh and the timed delay have run.
		Backend.waitFor(() -> {
			idle(1000);
			return (main[0] = next()) != null;
		});
		assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void doubleBackOnSplashQuitsThroughLaunchActivity() {
		ActivityController<LaunchActivity> launch = launch();
		Activity splash = open(next());
		splash.onBackPressed();
		// The first back press only shows the exit toast and starts nothing.
		assertEquals(splash.getString(R.string.exitapp_toast), ShadowToast.getTextOfLatestToast());
		assertNull(next());
		splash.onBackPressed();
		Intent quit = next();
		assertTrue(quit.getBooleanExtra(LaunchActivity.quitExtra, false));
		// Passing the quit intent to the existing LaunchActivity through newIntent is enough to
		// make it finish and to leave the app counted as in the background.
		launch.newIntent(quit);
		assertTrue(launch.get().isFinishing());
		assertTrue(GameApp.isBackground());
	}

	@Test
	public void launchAdIsFetchedAndDownloaded() {
		// The return value is ignored: the test relies on this call to fetch the launch ad, then
		// waits until its image id is stored and the file under the Welcome path is non-empty.
		GameApp.getWelcomeConfig();
		Backend.waitFor(() -> GlobalAttrStore.getValue("WelcomeImageId") != null
				&& new File(GameApp.buildLocalPath("/Welcome/", null) + GlobalAttrStore.getValue("WelcomeImageId")).length() > 0);
	}
}
