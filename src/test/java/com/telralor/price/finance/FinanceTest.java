/*
 * Drives the finance screens under Robolectric against a backend started before each test, opening
 * screens either through MainActivity's bottom tab and buttons or directly by handing a fragment
 * class name to CommonFragmentActivity. Most checks wait with Backend.waitFor until loaded data
 * has reached an adapter, then idle the main looper through layout so RecyclerView children exist
 * before they are read or clicked. Taps that start screens are checked through the next started
 * intent, whose fragment extra names the target. Some of those intents are then built into
 * activities to test the next screen.
 */
package com.telralor.price.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.telralor.price.Backend;
import com.telralor.price.R;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.ui.MainActivity;
import com.telralor.price.ui.encyclopedia.EncyclopediaAllBaseFragment;
import com.telralor.price.ui.financefragment.*;
import com.telralor.price.ui.imageshare.ImagePagerFgt;
import com.telralor.price.sim.Screens;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import backend.StubServer;

/** Jobs of the 类型 area: coins/banknotes catalogue, souvenir detail, image pager, unreached screens, the tab. */
@RunWith(RobolectricTestRunner.class)
public class FinanceTest {
	/**
	 * Set afresh before every test; tests read its url for image addresses, and its store serves
	 * both as a lock and as the source of the expected ranking rows.
	 */
	StubServer server;

	@Before
	public void setUp() { server = Backend.start(); }

	/**
	 * Builds a bare Activity only as the Intent's context and names the fragment class in the
	 * intent. It adds one string extra only when key is non-null, and returns the
	 * CommonFragmentActivity after create, start and resume.
	 */
	static Activity open(Class<?> cls, String key, String value) {
		Intent i = CommonFragmentActivity.createIntent(Robolectric.setupActivity(Activity.class), cls.getName());
		if (key != null) i.putExtra(key, value);
		return Robolectric.buildActivity(CommonFragmentActivity.class, i).setup().get();
	}

	/** Lets the UI draw its pending frames; returns the window's root. */
	static View layout(Activity a) {
		// 200 ms of main-looper time runs posted work and layout passes, so RecyclerView children
		// exist before getChildAt is called.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return a.getWindow().getDecorView();
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
	 * holds no such id.
	 */
	static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

	/** Through the 类型 tab's button: one tab per nav, a grid of that nav's items; a tab narrows the grid; an item opens the detail. */
	void catalogue(int button, int rvId, int tabs, int all, int tab1, String firstTitle) {
		Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.rb_type).performClick();
		a.findViewById(button).performClick();
		// Polls all three conditions together: the grid exists, it has an adapter, and the
		// TabLayout found through the grid's parent has the expected tab count. Reading any one of
		// them alone could catch the screen half-loaded.
		Backend.waitFor(() -> a.findViewById(rvId) != null && ((RecyclerView) a.findViewById(rvId)).getAdapter() != null
				&& ((TabLayout) ((View) a.findViewById(rvId).getParent()).findViewById(R.id.tabLayouts)).getTabCount() == tabs);
		RecyclerView rv = a.findViewById(rvId);
		// The first tab lists every item, for coins 6, before tab 1 narrows the list to 4.
		assertEquals(all, rv.getAdapter().getItemCount());
		((TabLayout) ((View) rv.getParent()).findViewById(R.id.tabLayouts)).getTabAt(1).select();
		// Selecting a tab reloads asynchronously, so the count is polled instead of read at once.
		Backend.waitFor(() -> rv.getAdapter().getItemCount() == tab1);
		// Exactly one decoration after the reload shows the divider is added once, not on every
		// load.
		assertEquals(1, rv.getItemDecorationCount());
		// layout runs first so the grid has bound children; child 0 is the first item of the
		// narrowed list.
		View item = ((RecyclerView) layout(a).findViewById(rvId)).getChildAt(0);
		assertEquals(firstTitle, text(item, R.id.tv_productTitle));
		item.performClick();
		// No real activity starts under Robolectric; the intent is taken from the activity's
		// shadow instead.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SouvenirDetailFragment.class.getName(), next.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_KEY));
		// Only checks that a non-empty souvenir key is passed on, not which one.
		assertTrue(next.getStringExtra(SouvenirDetailFragment.SOUVENIR_EXTRA_KEY).length() > 0);
	}

	/**
	 * Arguments: 3 tabs, 6 items in all, 4 left after the second tab, and the expected first title
	 * there.
	 */
	@Test
	public void coins() { catalogue(R.id.rbCommemorativeCoin, R.id.mRVSouvenirCoin, 3, 6, 4, "丁酉鸡年普通纪念币"); }

	/**
	 * Same path as coins, with 4 tabs and 2 items left after the second tab.
	 */
	@Test
	public void banknotes() { catalogue(R.id.rbPaperMoney, R.id.mRVPaperCoin, 4, 6, 2, "1990年版100元"); }

	/** The detail shows its fields; a banner tap opens the full-screen pager, which pages with "n / total". */
	@Test
	public void souvenirDetailAndImagePager() {
		// Opens the detail straight from an intent with a fixed souvenir key, skipping the
		// catalogue.
		Activity a = open(SouvenirDetailFragment.class, SouvenirDetailFragment.SOUVENIR_EXTRA_KEY, "C2015-1");
		// The title is polled because the detail is filled from a network answer after the screen
		// is up.
		Backend.waitFor(() -> text(a.getWindow().getDecorView(), R.id.tv_title).length() > 0);
		View v = layout(a);
		assertEquals("乙未羊年普通纪念币", text(v, R.id.tv_title));
		assertEquals("10元", text(v, R.id.tv_faceValue));
		assertEquals("2015-01-23", text(v, R.id.tv_date));
		// Only the start is checked, leaving the formatting after "25" free.
		assertTrue(text(v, R.id.tv_valuationPrice).startsWith("25"));
		assertTrue(text(v, R.id.tv_content).contains("2015年发行"));
		// The banner's first child is its ViewPager; child 1 of that pager is the page tapped.
		ViewGroup bannerPager = (ViewGroup) ((ViewGroup) v.findViewById(R.id.banner)).getChildAt(0);
		bannerPager.getChildAt(1).performClick();
		Intent pager = shadowOf(a).getNextStartedActivity();
		assertEquals(ImagePagerFgt.class.getName(), pager.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_KEY));
		Activity p = Robolectric.buildActivity(CommonFragmentActivity.class, pager).setup().get();
		ViewPager vp = p.findViewById(R.id.pager);
		// The pager starts at item 1, the same index as the tapped banner child, and the indicator
		// counts from 1, giving "2 / 2" for two images.
		assertEquals(1, vp.getCurrentItem());
		assertEquals("2 / 2", text(p.getWindow().getDecorView(), R.id.indicator));
		// The indicator must follow the page change at once, with no looper idling in between.
		vp.setCurrentItem(0);
		assertEquals("1 / 2", text(p.getWindow().getDecorView(), R.id.indicator));
		FragmentManager fm = ((FragmentActivity) p).getSupportFragmentManager(); // the pager's view is made again, as on a return from the back stack
		Fragment f = fm.findFragmentById(R.id.content);
		// commitNow runs each transaction immediately, so the view is destroyed and rebuilt before
		// the check.
		fm.beginTransaction().detach(f).commitNow();
		fm.beginTransaction().attach(f).commitNow();
		// After the rebuild the adapter still holds exactly two images, neither lost nor doubled.
		assertEquals(2, ((ViewPager) p.findViewById(R.id.pager)).getAdapter().getCount());
	}
	/** Screens nothing starts: type tabs with years and a grid, the cover flow, the big image, the layout-only pages. */
	@Test
	public void unreachedScreens() {
		// Opened directly, since nothing in the app starts this screen.
		Activity a = open(AllFlashBaseFragment.class, null, null);
		TabLayout tl = a.findViewById(R.id.tabLayouts);
		// Seven tabs and a filled year list are polled together so neither is read half-loaded.
		Backend.waitFor(() -> tl.getTabCount() == 7 && a.findViewById(R.id.mRvLeftView) != null
				&& ((RecyclerView) a.findViewById(R.id.mRvLeftView)).getAdapter().getItemCount() > 0);
		assertEquals("编年", tl.getTabAt(0).getText());
		// Read straight after the wait, with no further idling: the grid already reports 30 items.
		assertEquals(30, ((RecyclerView) a.findViewById(R.id.mRvRightView)).getAdapter().getItemCount());
		View year = ((RecyclerView) layout(a).findViewById(R.id.mRvLeftView)).getChildAt(0);
		// Each year row is itself a TextView holding four digits.
		assertTrue(((TextView) year).getText().toString().matches("\\d{4}"));

		RecyclerView flow = open(AppreciateFragment.class, null, null).findViewById(R.id.recycler);
		Backend.waitFor(() -> flow.getAdapter() != null);
		// The cover flow's adapter reports 99 items.
		assertEquals(99, flow.getAdapter().getItemCount());

		// The image address points at the test backend, so the loader fetches a real response.
		Activity big = open(BigImageFragment.class, BigImageFragment.IMAGE_EXTRA_KEY, server.url() + "/img/x.png");
		ImageView image = big.findViewById(R.id.iv_image);
		Backend.waitFor(() -> image.getDrawable() != null);
		// The drawable's type shows the loader displayed this image with rounded corners.
		assertTrue(image.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		// A layout-only screen passes when opening it does not finish the activity.
		for (Class<?> c : new Class<?>[]{BossTwiterFragment.class, TwitterFragment.class, GetStampActionFragment.class})
			assertTrue(c.getSimpleName(), !open(c, null, null).isFinishing());
	}

	/** The 类型 tab: its three buttons switch the pager between stamps, coins and banknotes. */
	@Test
	public void typeTab() {
		Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.rb_type).performClick();
		ViewPager pager = a.findViewById(R.id.mFinancePager);
		// Stamps go last: page 0 may already be showing at the start, so clicking stamps after
		// banknotes makes its click actually move the pager from 2 to 0.
		int[] buttons = {R.id.rbCommemorativeCoin, R.id.rbPaperMoney, R.id.rbStamp};
		int[] pages = {1, 2, 0};
		for (int i = 0; i < 3; i++) {
			a.findViewById(buttons[i]).performClick();
			assertEquals(pages[i], pager.getCurrentItem());
		}
	}

	/**
	 * Returns the controller rather than the activity so a test can drive pause, stop and destroy
	 * later.
	 */
	static ActivityController<CommonFragmentActivity> screen(Intent i) {
		return Robolectric.buildActivity(CommonFragmentActivity.class, i).setup();
	}

	/** A ranking tab picked before the first ranking has come shows only its own rows, over one divider, also after another tab. */
	@Test
	public void rankingTabPickedBeforeFirstAnswer() {
		Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		synchronized (server.store) { // the stand-in answers only after the tab is picked
			a.findViewById(R.id.rb_rank).performClick();
			((TabLayout) ((View) a.findViewById(R.id.mRVRanking).getParent()).findViewById(R.id.tabLayouts)).getTabAt(2).select();
		}
		RecyclerView rv = a.findViewById(R.id.mRVRanking);
		TabLayout tabs = ((View) rv.getParent()).findViewById(R.id.tabLayouts);
		// Tab 2 is selected again, then tab 3; each pass must show the store's stamp list exactly
		// once, with no rows from an earlier tab's reply added on.
		for (int tab = 2; tab <= 3; tab++) {
			tabs.getTabAt(tab).select();
			Backend.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
			// The fixed wait after rows first appear lets a late reply for another tab land before
			// the counts are compared.
			long settled = System.currentTimeMillis() + 500; // all answers are in by then
			Backend.waitFor(() -> System.currentTimeMillis() > settled);
			layout(a);
			// The expected count comes from the server's store, so it follows whatever data the
			// backend holds.
			assertEquals(server.store.stamps().size(), rv.getAdapter().getItemCount());
			assertEquals(1, rv.getItemDecorationCount());
		}
	}

	/** The stamp sheet of a year shows its first stamp's row and pages from it, even when previous was tapped early. */
	@Test
	public void stampSheetPagesFromItsFirstStamp() {
		// The key "2017-1", the title and the year 2017 travel as extras of the screen.
		Activity a = Screens.open(Screens.screen(EncyclopediaAllBaseFragment.class).putExtra(EncyclopediaAllBaseFragment.extraKey, "2017-1")
				.putExtra(EncyclopediaAllBaseFragment.extraTitle, "丁酉年").putExtra(EncyclopediaAllBaseFragment.extraYear, "2017"));
		// The sheet fragment is looked up inside the opened screen, not taken as its content.
		View v = Screens.find((FragmentActivity) a, StampDetailInfoFragment.class).getView();
		// Tapping previous before the data arrives must not move the sheet off its first stamp.
		v.findViewById(R.id.pre_pager).performClick();
		// "1/4" is the first of four stamps, and the title must equal the extra passed in.
		Backend.waitFor(() -> text(v, R.id.num).equals("1/4") && text(v, R.id.tv_title).equals("丁酉年"));
		ListView sheet = v.findViewById(R.id.lv);
		// ListView rows exist only after a layout pass.
		Screens.layout(sheet);
		assertEquals(1, sheet.getChildCount());
		// On the first stamp previous is disabled and next is enabled.
		assertTrue(!v.findViewById(R.id.pre_pager).isEnabled() && v.findViewById(R.id.nex_pager).isEnabled());
		v.findViewById(R.id.nex_pager).performClick();
		// One next tap moves on by exactly one stamp.
		assertEquals("2/4", text(v, R.id.num));
	}

	/** The year page: a grid item opens the stamp sheet; pull-to-refresh says there is no more, and leaving before it answers does no harm. */
	@Test
	public void flashNewsOpensSheetRefreshesAndLeaves() {
		// Waits for the refresh layout, which appears only once the screen's body is built.
		ActivityController<CommonFragmentActivity> c = screen(Screens.screen(AllFlashBaseFragment.class));
		Backend.waitFor(() -> c.get().findViewById(R.id.materialRefreshLayout) != null);
		((RecyclerView) layout(c.get()).findViewById(R.id.mRvRightView)).getChildAt(0).performClick();
		// The started intent is built into a full screen to check that it really opens the stamp
		// sheet.
		Activity sheet = screen(shadowOf(c.get()).getNextStartedActivity()).get();
		assertTrue(!sheet.isFinishing() && sheet.findViewById(R.id.pre_pager) != null);
		MaterialRefreshLayout refresh = c.get().findViewById(R.id.materialRefreshLayout);
		refresh.autoRefresh();
		// Three idle seconds let the refresh request answer and its toast appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("已经没有更多数据了", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// A second refresh is started and the screen destroyed at once; the final idle lets the
		// late answer arrive, and the test fails only if handling it throws.
		refresh.autoRefresh();
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}
}
