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
import android.widget.TextView;

import com.telralor.price.Backend;
import com.telralor.price.R;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.ui.MainActivity;
import com.telralor.price.ui.financefragment.*;
import com.telralor.price.ui.imageshare.ImagePagerFgt;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.StubServer;

/** Jobs of the 类型 area: coins/banknotes catalogue, souvenir detail, image pager, unreached screens, the tab. */
@RunWith(RobolectricTestRunner.class)
public class FinanceTest {
	StubServer server;

	@Before
	public void setUp() { server = Backend.start(); }

	static Activity open(Class<?> cls, String key, String value) {
		Intent i = CommonFragmentActivity.createIntent(Robolectric.setupActivity(Activity.class), cls.getName());
		if (key != null) i.putExtra(key, value);
		return Robolectric.buildActivity(CommonFragmentActivity.class, i).setup().get();
	}

	/** Lets the UI draw its pending frames; returns the window's root. */
	static View layout(Activity a) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return a.getWindow().getDecorView();
	}

	static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

	/** Through the 类型 tab's button: one tab per nav, a grid of that nav's items; a tab narrows the grid; an item opens the detail. */
	void catalogue(int button, int rvId, int tabs, int all, int tab1, String firstTitle) {
		Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.rb_type).performClick();
		a.findViewById(button).performClick();
		Backend.waitFor(() -> a.findViewById(rvId) != null && ((RecyclerView) a.findViewById(rvId)).getAdapter() != null
				&& ((TabLayout) ((View) a.findViewById(rvId).getParent()).findViewById(R.id.tabLayouts)).getTabCount() == tabs);
		RecyclerView rv = a.findViewById(rvId);
		assertEquals(all, rv.getAdapter().getItemCount());
		((TabLayout) ((View) rv.getParent()).findViewById(R.id.tabLayouts)).getTabAt(1).select();
		Backend.waitFor(() -> rv.getAdapter().getItemCount() == tab1);
		View item = ((RecyclerView) layout(a).findViewById(rvId)).getChildAt(0);
		assertEquals(firstTitle, text(item, R.id.tv_productTitle));
		item.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SouvenirDetailFragment.class.getName(), next.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_KEY));
		assertTrue(next.getStringExtra(SouvenirDetailFragment.SOUVENIR_EXTRA_KEY).length() > 0);
	}

	@Test
	public void coins() { catalogue(R.id.rbCommemorativeCoin, R.id.mRVSouvenirCoin, 3, 6, 4, "丁酉鸡年普通纪念币"); }

	@Test
	public void banknotes() { catalogue(R.id.rbPaperMoney, R.id.mRVPaperCoin, 4, 6, 2, "1990年版100元"); }

	/** The detail shows its fields; a banner tap opens the full-screen pager, which pages with "n / total". */
	@Test
	public void souvenirDetailAndImagePager() {
		Activity a = open(SouvenirDetailFragment.class, SouvenirDetailFragment.SOUVENIR_EXTRA_KEY, "C2015-1");
		Backend.waitFor(() -> text(a.getWindow().getDecorView(), R.id.tv_title).length() > 0);
		View v = layout(a);
		assertEquals("乙未羊年普通纪念币", text(v, R.id.tv_title));
		assertEquals("10元", text(v, R.id.tv_faceValue));
		assertEquals("2015-01-23", text(v, R.id.tv_date));
		assertTrue(text(v, R.id.tv_valuationPrice).startsWith("25"));
		assertTrue(text(v, R.id.tv_content).contains("2015年发行"));
		ViewGroup bannerPager = (ViewGroup) ((ViewGroup) v.findViewById(R.id.banner)).getChildAt(0);
		bannerPager.getChildAt(1).performClick();
		Intent pager = shadowOf(a).getNextStartedActivity();
		assertEquals(ImagePagerFgt.class.getName(), pager.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_KEY));
		Activity p = Robolectric.buildActivity(CommonFragmentActivity.class, pager).setup().get();
		ViewPager vp = p.findViewById(R.id.pager);
		assertEquals(1, vp.getCurrentItem());
		assertEquals("2 / 2", text(p.getWindow().getDecorView(), R.id.indicator));
		vp.setCurrentItem(0);
		assertEquals("1 / 2", text(p.getWindow().getDecorView(), R.id.indicator));
		FragmentManager fm = ((FragmentActivity) p).getSupportFragmentManager(); // the pager's view is made again, as on a return from the back stack
		Fragment f = fm.findFragmentById(R.id.content);
		fm.beginTransaction().detach(f).commitNow();
		fm.beginTransaction().attach(f).commitNow();
		assertEquals(2, ((ViewPager) p.findViewById(R.id.pager)).getAdapter().getCount());
	}
	/** Screens nothing starts: type tabs with years and a grid, the cover flow, the big image, the layout-only pages. */
	@Test
	public void unreachedScreens() {
		Activity a = open(AllFlashBaseFragment.class, null, null);
		TabLayout tl = a.findViewById(R.id.tabLayouts);
		Backend.waitFor(() -> tl.getTabCount() == 7 && a.findViewById(R.id.mRvLeftView) != null
				&& ((RecyclerView) a.findViewById(R.id.mRvLeftView)).getAdapter().getItemCount() > 0);
		assertEquals("编年", tl.getTabAt(0).getText());
		assertEquals(30, ((RecyclerView) a.findViewById(R.id.mRvRightView)).getAdapter().getItemCount());
		View year = ((RecyclerView) layout(a).findViewById(R.id.mRvLeftView)).getChildAt(0);
		assertTrue(((TextView) year).getText().toString().matches("\\d{4}"));

		RecyclerView flow = open(AppreciateFragment.class, null, null).findViewById(R.id.recycler);
		Backend.waitFor(() -> flow.getAdapter() != null);
		assertEquals(99, flow.getAdapter().getItemCount());

		Activity big = open(BigImageFragment.class, BigImageFragment.IMAGE_EXTRA_KEY, server.url() + "/img/x.png");
		ImageView image = big.findViewById(R.id.iv_image);
		Backend.waitFor(() -> image.getDrawable() != null);
		assertTrue(image.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		for (Class<?> c : new Class<?>[]{BossTwiterFragment.class, TwitterFragment.class, GetStampActionFragment.class})
			assertTrue(c.getSimpleName(), !open(c, null, null).isFinishing());
	}

	/** The 类型 tab: its three buttons switch the pager between stamps, coins and banknotes. */
	@Test
	public void typeTab() {
		Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.rb_type).performClick();
		ViewPager pager = a.findViewById(R.id.mFinancePager);
		int[] buttons = {R.id.rbCommemorativeCoin, R.id.rbPaperMoney, R.id.rbStamp};
		int[] pages = {1, 2, 0};
		for (int i = 0; i < 3; i++) {
			a.findViewById(buttons[i]).performClick();
			assertEquals(pages[i], pager.getCurrentItem());
		}
	}
}
