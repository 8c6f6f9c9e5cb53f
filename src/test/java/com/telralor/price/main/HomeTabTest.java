/*
 * Robolectric tests of MainActivity's home tab and the screens it leads to: the feed sections, the
 * issue plan page, the hot stamp list, the stamp detail, and the welfare and info buttons. Screens
 * open through MainScreenTest's openMain and open, and their data comes from the StubServer
 * started in setUp. The tests read that server's store to check likes and follows. Lists filled
 * from answers are awaited with Backend.waitFor, and started screens are checked through the
 * fragment class name in their intent. The static helpers count, text and fragmentOf are also used
 * by other tests in this package.
 */
package com.telralor.price.main;

import static android.os.Looper.getMainLooper;
import static com.telralor.price.main.MainScreenTest.next;
import static com.telralor.price.main.MainScreenTest.open;
import static com.telralor.price.main.MainScreenTest.openMain;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cjj.MaterialRefreshLayout;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.telralor.price.Backend;
import com.telralor.price.R;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.ui.MainActivity;
import com.telralor.price.ui.financefragment.StampFirstDetailFragment;
import com.telralor.price.ui.imageshare.ImagePagerFgt;
import com.telralor.price.ui.first.HotStampFragment;
import com.telralor.price.ui.shopping.ShopingCarTypeFragment;
import com.telralor.price.ui.shopping.ShoppingCarFragment;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
	StubServer server;

	@Before
	public void setUp() {
		server = Backend.start();
	}

	/**
	 * Returns -1 before an adapter is attached and 0 for an attached empty adapter, so a wait on
	 * "> 0" keeps waiting instead of failing on a null adapter.
	 */
	static int count(Activity a, int id) {
		RecyclerView rv = a.findViewById(id);
		return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * The cast throws ClassCastException if the id is not a TextView.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String fragmentOf(Intent i) {
		return i.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_KEY);
	}

	@Test
	public void homeFeedShowsItsSectionsAndLinks() {
		MainActivity a = openMain();
		Banner banner = a.findViewById(R.id.banner);
		ViewFlipper flipper = a.findViewById(R.id.flipper);
		LineChart chart = a.findViewById(R.id.mLineChart);
		// All sections are awaited in one condition so that every assertion below runs only after
		// each section has been filled; the Banner's first child is its ViewPager.
		Backend.waitFor(() -> count(a, R.id.mRVRecent) > 0 && count(a, R.id.mRVPrediaction) > 0 && count(a, R.id.mRVRecommend) > 0
				&& flipper.getChildCount() > 0 && chart.getData() != null && text(a, R.id.tv_foreShowContent).length() > 0
				&& ((ViewPager) banner.getChildAt(0)).getAdapter() != null);
		// The stub data is expected to give three banner slides, three flipper items, a
		// seven-point line and twenty recent rows.
		assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
		assertEquals(3, flipper.getChildCount());
		assertEquals(7, ((LineDataSet) chart.getData().getDataSetByIndex(0)).values.size());
		assertTrue(text(a, R.id.tv_foreShowContent).startsWith("2019年-己亥年"));
		assertEquals(20, count(a, R.id.mRVRecent));

		// For each of the three lists, clicking the first row must open StampFirstDetailFragment
		// with a stamp id that the store knows.
		for (int list : new int[]{R.id.mRVRecent, R.id.mRVPrediaction, R.id.mRVRecommend}) {
			View row = ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(0).itemView;
			row.performClick();
			Intent detail = next();
			assertEquals(StampFirstDetailFragment.class.getName(), fragmentOf(detail));
			assertNotNull(server.store.stamp(detail.getStringExtra(StampFirstDetailFragment.extraKey)));
		}
		// tiles and opened pair by index: clicking tile i must start fragment i.
		int[] tiles = {R.id.ll_firstOneTab, R.id.ll_firstTwoTab, R.id.ll_firstFourTab};
		Class<?>[] opened = {ShopingCarTypeFragment.class, ShoppingCarFragment.class, HotStampFragment.class};
		for (int i = 0; i < 3; i++) {
			a.findViewById(tiles[i]).performClick();
			assertEquals(opened[i].getName(), fragmentOf(next()));
		}
	}

	@Test
	public void issuePlanPageListsNextYearsPlan() {
		MainActivity a = openMain();
		// tabLayouts is looked up under the pager's parent because the same id appears in other
		// tabbed pages, as the welfare and info test shows.
		View base = (View) a.findViewById(R.id.viewpageAnalyst).getParent();
		((TabLayout) base.findViewById(R.id.tabLayouts)).getTabAt(1).select();
		// Tab index 1 is the plan page, and it must fill to exactly eight rows.
		Backend.waitFor(() -> count(a, R.id.mRvPlanView) == 8);
		View row = ((RecyclerView) a.findViewById(R.id.mRvPlanView)).findViewHolderForAdapterPosition(0).itemView;
		assertEquals("1.", text(row, R.id.tv_date));
		assertEquals("己亥年", text(row, R.id.tv_title));
	}

	@Test
	public void hotStampsPageByTwentyAndTheHeartLikes() {
		Activity a = open(HotStampFragment.class, new Intent());
		// The first page holds twenty rows. Load-more is then forced and the clock advanced two
		// seconds, and the list must grow to every stamp in the store.
		Backend.waitFor(() -> count(a, R.id.mRvHotView) == 20);
		((MaterialRefreshLayout) a.findViewById(R.id.materialRefreshLayout)).autoRefreshLoadMore();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		Backend.waitFor(() -> count(a, R.id.mRvHotView) == server.store.stamps().size());

		// Each row's heart likes its own stamp: liking one row and then another likes both.
		for (int p = 0; p < 2; p++) {
			View row = ((RecyclerView) a.findViewById(R.id.mRvHotView)).findViewHolderForAdapterPosition(p).itemView;
			// The row is matched to its store stamp by title, so titles must be unique; if none
			// matches, stamp stays null and liked.get throws.
			JsonObject stamp = null;
			for (com.google.gson.JsonElement e : server.store.stamps())
				if (e.getAsJsonObject().get("title").getAsString().equals(text(row, R.id.tv_title))) stamp = e.getAsJsonObject();
			final JsonObject liked = stamp;
			// The count is read before the click, so the wait checks exactly one more like on this
			// stamp.
			int likes = liked.get("like_qty").getAsInt();
			row.findViewById(R.id.iv_picCollect).performClick();
			Backend.waitFor(() -> liked.get("like_qty").getAsInt() == likes + 1);
		}
	}

	@Test
	public void stampDetailShowsSheetAndFollowAddsToChosenList() {
		Backend.login("13900000061");
		Activity a = open(StampFirstDetailFragment.class, new Intent().putExtra(StampFirstDetailFragment.extraKey, "2018-1"));
		Backend.waitFor(() -> text(a, R.id.tv_title).equals("戊戌年"));
		assertEquals("2.40元", text(a, R.id.tv_faceValue));
		assertEquals("600万套", text(a, R.id.tv_publishNum));
		ViewPager images = (ViewPager) ((Banner) a.findViewById(R.id.banner)).getChildAt(0);
		assertEquals(2, images.getAdapter().getCount());
		// The click on the second image must start the image pager.
		images.getChildAt(1).performClick();
		assertEquals(ImagePagerFgt.class.getName(), fragmentOf(next()));
		assertNull(next()); // one pager for the whole image list

		// Following the same stamp twice: the first pick must give the added toast and the second
		// the already-added toast, so the array order matters.
		for (String expected : new String[]{"已添加到关注2", "已在关注2中"}) {
			a.findViewById(R.id.title_right_btn).performClick();
			PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
			// The menu item is fired through the shadow's stored listener, which is what a tap on
			// that item would call.
			shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.attention2));
			Backend.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		}
		// After both picks, the user's attention state under key "2" must hold the stamp id.
		assertTrue(server.store.user("13900000061").state("attention").getAsJsonArray("2").contains(new JsonPrimitive("2018-1")));
	}

	@Test
	public void welfareAndInfoButtonsShowTheirOwnTabbedPages() {
		MainActivity a = openMain();
		ViewPager home = a.findViewById(R.id.mFirstHomePager);
		int[] buttons = {R.id.rbFuLi, R.id.rbInfomation};
		int[] pagers = {R.id.mWalletPager, R.id.mAllNewsPager};
		String[][] tabs = {{"钱包", "币当铺"}, {"200元", "100元"}};
		// buttons, pagers and tabs pair by index; button i must move the home pager to page i + 1,
		// because page 0 is the feed.
		for (int i = 0; i < 2; i++) {
			a.findViewById(buttons[i]).performClick();
			shadowOf(getMainLooper()).idle();
			assertEquals(i + 1, home.getCurrentItem());
			// The chosen button's text turns white while rbHome turns #979797.
			assertEquals(Color.WHITE, ((RadioButton) a.findViewById(buttons[i])).getCurrentTextColor());
			assertEquals(Color.parseColor("#979797"), ((RadioButton) a.findViewById(R.id.rbHome)).getCurrentTextColor());
			TabLayout tl = ((View) a.findViewById(pagers[i]).getParent()).findViewById(R.id.tabLayouts);
			assertEquals(tabs[i][0], tl.getTabAt(0).getText());
			assertEquals(tabs[i][1], tl.getTabAt(1).getText());
		}
	}
}
