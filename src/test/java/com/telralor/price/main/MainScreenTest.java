/*
 * Tests of MainActivity's five-tab shell, plus static helpers that other test classes import.
 * openMain builds MainActivity and idles the main looper so that posted work has run before
 * anything is asserted. open wraps a fragment class name in a CommonFragmentActivity intent, the
 * same way the app starts its screens. next returns the oldest started intent, or null. setUp
 * starts the backend but keeps no reference, since these tests never read the store.
 */
package com.telralor.price.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.telralor.price.Backend;
import com.telralor.price.GameApp;
import com.telralor.price.R;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.launch.LaunchActivity;
import com.telralor.price.ui.MainActivity;
import com.telralor.price.ui.MainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * The order is the main pager's page order: button i must select page i.
	 */
	static final int[] BUTTONS = {R.id.rb_home, R.id.rb_rank, R.id.rb_optional, R.id.rb_type, R.id.rb_pricePrediction};

	@Before
	public void setUp() {
		Backend.start();
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static MainActivity openMain() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		return a;
	}

	/** Opens a screen as the app does: CommonFragmentActivity with the fragment's class name. */
	static Activity open(Class<?> fragment, Intent extras) {
		// setClass and putExtra change the caller's intent and return it, so any extras the caller
		// set travel with the fragment name.
		Intent i = extras.setClass(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class)
				.putExtra(CommonFragmentActivity.EXTRA_FRAGMENT_KEY, fragment.getName());
		return Robolectric.buildActivity(CommonFragmentActivity.class, i).setup().get();
	}

	@Test
	public void startReachesMainScreen() {
		// With the guide marked as shown, the welcome screen must go straight to MainActivity
		// after one second, with no guide in between.
		GameApp.getWelcomeConfig().markNavShown();
		GameApp app = (GameApp) RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(LaunchActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		Robolectric.buildActivity(CommonFragmentActivity.class, next()).setup();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next()).setup().get();
		shadowOf(getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainFragment);
		assertTrue(main.findViewById(R.id.rb_home).isSelected());
		assertTrue(main.findViewById(R.id.mFirstHomePager).isShown());
	}

	@Test
	public void fiveTabsShowTheirPagesAndMarkTheirButton() {
		MainActivity a = openMain();
		int[] pagers = {R.id.mFirstHomePager, R.id.mRankPager, R.id.mSimulationPager, R.id.mFinancePager, R.id.mParentPager};
		// Inner pager page counts, paired with pagers by index.
		int[] pages = {3, 2, 3, 3, 2};
		ViewPager main = a.findViewById(R.id.pager);
		for (int i = 0; i < 5; i++) {
			a.findViewById(BUTTONS[i]).performClick();
			shadowOf(getMainLooper()).idle();
			assertEquals(i, main.getCurrentItem());
			ViewPager inner = a.findViewById(pagers[i]);
			assertEquals(pages[i], inner.getAdapter().getCount());
			assertTrue(inner.getChildCount() > 0);
			// Exactly one button, the one just clicked, may be selected.
			for (int j = 0; j < 5; j++) assertEquals(i == j, a.findViewById(BUTTONS[j]).isSelected());
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesThroughLaunchActivity() throws Exception {
		MainActivity a = openMain();
		// The first press only shows the exit toast.
		a.onBackPressed();
		assertEquals(a.getString(R.string.exitapp_toast), ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100); // the window is timed on the wall clock
		// The 2.1-second pause has passed the window, so this press counts as a first press again
		// and starts nothing; the press right after it falls inside the window and starts
		// LaunchActivity with the quit flag.
		a.onBackPressed();
		assertNull(next());
		a.onBackPressed();
		Intent quit = next();
		assertEquals(LaunchActivity.class.getName(), quit.getComponent().getClassName());
		assertTrue(quit.getBooleanExtra(LaunchActivity.quitExtra, false));
	}
}
