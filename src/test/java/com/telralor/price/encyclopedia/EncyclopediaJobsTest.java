/*
 * Exercises the encyclopedia screens under Robolectric: the home's per-type pages, the year and
 * topic browsers, the wiki and stamp detail pagers, the price charts with attention, and the video
 * feed. Fragments are hosted in CommonFragmentActivity through the class-name extra or reached
 * through the main screen's type tab. Started intents are read from the application shadow and
 * reopened by hand. idle advances the main looper for delayed work such as refresh timers and
 * scrolling, while Backend.waitFor polls for server answers. Several tests hold the stub store's
 * lock so taps pile up before any answer, then check that only the last tap's data is shown.
 */
package com.telralor.price.encyclopedia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import com.cjj.MaterialRefreshLayout;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.telralor.price.Backend;
import com.telralor.price.R;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.ui.MainActivity;
import com.telralor.price.ui.attention.AttentionDetailAllBaseFragment;
import com.telralor.price.ui.encyclopedia.*;
import com.telralor.price.ui.financefragment.AllWeiBoFragment;
import com.telralor.price.ui.financefragment.BTCNewsFragment;
import com.telralor.price.ui.financefragment.StampDetailInfoFragment;
import com.telralor.price.ui.imageshare.ImagePagerFgt;
import com.telralor.price.ui.wikipedia.WikipediaAllBaseFragment;
import com.telralor.price.ui.wikipedia.WikipediaDetailAllBaseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EncyclopediaJobsTest {
	/**
	 * Assigned before each test and used to change stub data, read session state, lock the store
	 * and get its url.
	 */
	StubServer server;

	@Before
	public void setUp() {
		server = Backend.start();
	}

	static void idle(long ms) {
		// Runs main-looper tasks that fall due within ms of simulated time. Delayed work such as
		// the refresh wait needs this, because sleeping does not advance the looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static Intent named(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class)
				.putExtra(CommonFragmentActivity.EXTRA_FRAGMENT_KEY, c.getName());
	}

	static Fragment open(Intent i) {
		FragmentActivity a = Robolectric.buildActivity(CommonFragmentActivity.class, i).setup().get();
		// The first fragment of the support manager is taken as the hosted screen. Its view exists
		// because setup has resumed the activity.
		return a.getSupportFragmentManager().getFragments().get(0);
	}

	static Intent next() {
		// Returns null when no activity has been started, and each call consumes one intent, so it
		// is used right after a click that starts a screen synchronously.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The page a tab of the given pager host shows, once selected. */
	static <T extends Fragment> T page(Fragment host, int tab, Class<T> c) {
		// Waits for the tab to exist, selects it and lets the pager settle for 100 ms. It then
		// returns the page of type c whose user-visible hint is set, which singles out the
		// selected page from the neighbouring pages the pager keeps.
		TabLayout tabs = host.getView().findViewById(R.id.tabLayouts);
		Backend.waitFor(() -> tabs.getTabCount() > tab);
		tabs.getTabAt(tab).select();
		idle(100);
		for (Fragment f : host.getChildFragmentManager().getFragments())
			if (c.isInstance(f) && f.getUserVisibleHint()) return c.cast(f);
		throw new AssertionError(c);
	}

	static <T extends Fragment> T find(FragmentManager fm, Class<T> c) {
		// Depth-first through the child managers. It returns the first match in fragment order, or
		// null when there is none.
		for (Fragment f : fm.getFragments()) {
			T t = c.isInstance(f) ? c.cast(f) : find(f.getChildFragmentManager(), c);
			if (t != null) return t;
		}
		return null;
	}

	/** The encyclopedia home, as the 类型 tab of the main screen shows it. */
	static Fragment home() {
		FragmentActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.rb_type).performClick();
		// The home is added only after the tab click takes effect, so it is polled for.
		Backend.waitFor(() -> find(a.getSupportFragmentManager(), EncyclopediaNewAllBaseFragment.class) != null);
		return find(a.getSupportFragmentManager(), EncyclopediaNewAllBaseFragment.class);
	}

	static <T extends Fragment> T home(int tab, Class<T> c) {
		return page(home(), tab, c);
	}

	static int count(RecyclerView rv) {
		// Returns -1 when there is no adapter yet, which keeps that case apart from an empty
		// adapter (0).
		return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
	}

	static View row(RecyclerView rv, int position) {
		// Scrolls so the position gets a view holder and lets layout run. If the position is still
		// not laid out, findViewHolderForAdapterPosition returns null and this throws.
		rv.scrollToPosition(position);
		idle(50);
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void pick(int item) {
		// Calls the latest popup menu's listener directly with the chosen item, as a tap would.
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
	}

	JsonArray attention(String type) {
		// Reads the attention list of the given type from the stub's state for the logged-in
		// session. It is null while nothing of that type is stored.
		return server.store.session(ServiceLocator.getLoginManager().getSessionId()).state("attention").getAsJsonArray(type);
	}

	@Test
	public void homeMakesOnePagePerTypeChosenByType() {
		Fragment home = home();
		TabLayout tabs = home.getView().findViewById(R.id.tabLayouts);
		// Seven types make seven pages. The page class depends on the type: tab 4 (专题) is the
		// topic grid, while tabs 2, 3, 5 and 6 share ChronicaYearFragment.
		Backend.waitFor(() -> tabs.getTabCount() == 7);
		assertEquals("专题", tabs.getTabAt(4).getText());
		FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ViewPager) home.getView().findViewById(R.id.mViewPager)).getAdapter();
		Class<?>[] want = {EncyclopediaNavsFragment.class, AllWeiBoFragment.class, ChronicaYearFragment.class, ChronicaYearFragment.class,
				NewTopicStampFragment.class, ChronicaYearFragment.class, ChronicaYearFragment.class};
		for (int i = 0; i < want.length; i++) assertEquals(want[i], pages.getItem(i).getClass());
	}

	/** Adds n copies of the first stamp, so that the year 2018 has more than one page. */
	void addStampCopies(int n) {
		// The copies get distinct ids but keep every other field of the first stamp.
		JsonArray stamps = server.store.stamps();
		for (int i = 0; i < n; i++) {
			JsonObject copy = stamps.get(0).getAsJsonObject().deepCopy();
			copy.addProperty("id", "copy" + i);
			stamps.add(copy);
		}
	}

	@Test
	public void yearBrowserPagesSortsRefreshesAndOpensDetail() {
		// With 15 copies, 2018 shows 21 rows on its first page and 23 after loading more. Sorting
		// by date and refreshing both go back to the first 21, and picking 2017 shows 5.
		addStampCopies(15);
		View v = home(0, EncyclopediaNavsFragment.class).getView();
		RecyclerView years = v.findViewById(R.id.mRvLeftView), list = v.findViewById(R.id.mRvRightView);
		MaterialRefreshLayout refresh = v.findViewById(R.id.materialRefreshLayout);
		Backend.waitFor(() -> count(list) == 21);
		refresh.autoRefreshLoadMore();
		// The refresh layout ends its load only after a delay, so 3 s of looper time are run
		// before polling.
		idle(3000);
		Backend.waitFor(() -> count(list) == 23);
		v.findViewById(R.id.rbDate).performClick();
		Backend.waitFor(() -> count(list) == 21);
		assertEquals("发行日期：2018-01-05", text(row(list, 1), R.id.tv_encycloDate));
		refresh.autoRefresh();
		idle(3000);
		Backend.waitFor(() -> count(list) == 21);
		assertEquals("发行日期：2018-01-05", text(row(list, 1), R.id.tv_encycloDate));
		refresh.autoRefreshLoadMore();
		idle(3000);
		Backend.waitFor(() -> count(list) == 23);
		// Across the page boundary, dates must not decrease after loading more.
		assertTrue(text(row(list, 20), R.id.tv_encycloDate).compareTo(text(row(list, 21), R.id.tv_encycloDate)) <= 0);
		assertEquals("2017", text(row(years, 1), R.id.tv_date));
		row(years, 1).performClick();
		Backend.waitFor(() -> count(list) == 5);
		assertEquals("2017全部邮票", text(v, R.id.tv_selectDate));
		row(list, 1).performClick();
		assertEquals("2017-1", next().getStringExtra(WikipediaDetailAllBaseFragment.KEY));
	}

	@Test
	public void yearBrowserShowsOnlyTheLatestYearsRows() {
		addStampCopies(15);
		View v = home(0, EncyclopediaNavsFragment.class).getView();
		RecyclerView years = v.findViewById(R.id.mRvLeftView), list = v.findViewById(R.id.mRvRightView);
		Backend.waitFor(() -> count(list) == 21);
		synchronized (server.store) { // the answers wait until both years are tapped
			row(years, 1).performClick();
			// Scrolling between the two taps must not bring back rows of the first tapped year.
			list.scrollBy(0, 3000);
			row(years, 2).performClick();
		}
		// Only the last tapped year's 4 rows may show, whatever order the held answers come in.
		Backend.waitFor(() -> count(list) == 4);
		assertEquals("发行日期：2016-10-21", text(row(list, 1), R.id.tv_encycloDate));
		HttpRequest.setServerUrl("http://127.0.0.1:1"); // no network for the next tap
		row(years, 1).performClick();
		// The address is restored before the retry so the reload can reach the stub.
		HttpRequest.setServerUrl(server.url());
		row(list, 0).performClick(); // the empty view reloads 2018 from its first row
		Backend.waitFor(() -> count(list) == 21);
	}

	@Test
	public void topicStampsShowOnlyTheLatestTopic() {
		View v = open(named(TopicStampFragment.class)).getView();
		RecyclerView topics = v.findViewById(R.id.mRvLeftView), rv = v.findViewById(R.id.mRvRightView);
		// Both lists are polled together so that both have loaded before the locked taps.
		Backend.waitFor(() -> count(rv) == 5 && count(topics) == 6);
		synchronized (server.store) { // the answers wait until both topics are tapped
			row(topics, 1).performClick();
			idle(50);
			// Tapping every right-hand row while the answers are held must not change the final
			// list.
			for (int i = 0; i < rv.getChildCount(); i++) rv.getChildAt(i).performClick();
			row(topics, 2).performClick();
		}
		// Only the last tapped topic's 3 rows may show.
		Backend.waitFor(() -> count(rv) == 3);
		assertEquals("价格：9.80", text(row(rv, 0), R.id.tv_topicPrice));
	}

	@Test
	public void leavingDuringTheRefreshWaitIsQuiet() {
		Intent[] screens = {named(EncyclopediaNavsFragment.class), named(EncyclopediaNewNavsFragment.class), named(NewTopicStampFragment.class),
				named(TopicStampFragment.class), named(NewTopicStampListFragment.class).putExtra(NewTopicStampListFragment.EXTRA_KEY, "2")};
		for (Intent i : screens) {
			ActivityController<CommonFragmentActivity> c = Robolectric.buildActivity(CommonFragmentActivity.class, i).setup();
			MaterialRefreshLayout refresh = c.get().findViewById(R.id.materialRefreshLayout);
			refresh.autoRefresh();
			// The activity is torn down before the refresh delay ends, and the looper then runs
			// past it. Any late callback on the gone screen would throw here and fail the test.
			c.pause().stop().destroy();
			idle(3000);
		}
	}

	@Test
	public void categoryPageListsItsStamps() {
		// Tab 2 is a ChronicaYearFragment page, and its row 1 is the stamp checked.
		RecyclerView rv = home(2, ChronicaYearFragment.class).getView().findViewById(R.id.mRVChronicaBook);
		Backend.waitFor(() -> count(rv) == 3);
		assertEquals("梅兰芳舞台艺术", text(row(rv, 1), R.id.tv_chronicaTitle));
		assertEquals("市场估价:4200.00元", text(row(rv, 1), R.id.tv_chronicaPrice));
	}

	@Test
	public void topicGridOpensTheTopicsStamps() {
		RecyclerView grid = home(4, NewTopicStampFragment.class).getView().findViewById(R.id.mRvTopic);
		Backend.waitFor(() -> count(grid) == 6);
		row(grid, 1).performClick();
		Fragment list = open(next());
		RecyclerView rv = list.getView().findViewById(R.id.mRvTopicList);
		Backend.waitFor(() -> count(rv) == 5);
		assertEquals("花卉", text(list.getActivity().getWindow().getDecorView(), R.id.title_text));
	}

	@Test
	public void wikiDetailShowsTabsPagesAndFollows() {
		RecyclerView rv = home(2, ChronicaYearFragment.class).getView().findViewById(R.id.mRVChronicaBook);
		Backend.waitFor(() -> count(rv) == 3);
		row(rv, 1).performClick();
		Fragment detail = open(next());
		View v = detail.getView();
		TabLayout tabs = v.findViewById(R.id.tabLayouts);
		for (int t : new int[]{1, 3, 0}) tabs.getTabAt(t).select(); // before the answers arrive
		Backend.waitFor(() -> text(v, R.id.tv_title).equals("梅兰芳舞台艺术"));
		// Row 1 of the three-stamp category list is shown as position 2 of 3.
		assertEquals("2/3", text(v, R.id.tv_num));
		tabs.getTabAt(1).select();
		idle(50);
		// The banner's first child is its inner pager, and tapping that pager's first page must
		// open the image viewer.
		ViewGroup bannerPages = (ViewGroup) ((ViewGroup) v.findViewById(R.id.banner)).getChildAt(0);
		assertEquals(View.VISIBLE, v.findViewById(R.id.banner).getVisibility());
		bannerPages.getChildAt(0).performClick();
		assertEquals(ImagePagerFgt.class.getName(), next().getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_KEY));
		tabs.getTabAt(2).select();
		LineChart chart = v.findViewById(R.id.mLineChart);
		Backend.waitFor(() -> chart.getData() != null);
		assertEquals(7, ((LineDataSet) chart.getData().getDataSetByIndex(0)).values.size());
		tabs.getTabAt(3).select();
		RecyclerView topic = v.findViewById(R.id.mRvTopicView);
		Backend.waitFor(() -> count(topic) == 5);
		assertEquals("人物艺术", text(row(topic, 0), R.id.tv_selectDate));
		v.findViewById(R.id.nex_pager).performClick();
		Backend.waitFor(() -> text(v, R.id.tv_title).equals("菊花"));
		assertEquals("3/3", text(v, R.id.tv_num));
		// On the last stamp (3/3), Next is disabled.
		assertFalse(v.findViewById(R.id.nex_pager).isEnabled());

		Activity a = detail.getActivity();
		a.findViewById(R.id.title_right_btn).performClick();
		pick(R.id.attention2);
		// While logged out, choosing an attention group only shows a toast.
		Backend.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		Backend.login("13800000081");
		a.findViewById(R.id.title_right_btn).performClick();
		pick(R.id.attention2);
		Backend.waitFor(() -> "已添加到关注2".equals(ShadowToast.getTextOfLatestToast()));
		// The followed stamp is stored as T44 in attention list 2.
		assertTrue(attention("2").contains(new JsonPrimitive("T44")));
	}

	@Test
	public void wikiDetailPagedOnQuicklyShowsOnlyTheLastStamp() throws InterruptedException {
		RecyclerView rv = home(2, ChronicaYearFragment.class).getView().findViewById(R.id.mRVChronicaBook);
		Backend.waitFor(() -> count(rv) == 3);
		row(rv, 0).performClick();
		View v = open(next()).getView();
		RecyclerView topic = v.findViewById(R.id.mRvTopicView);
		LineChart chart = v.findViewById(R.id.mLineChart);
		Backend.waitFor(() -> count(topic) == 6 && chart.getData() != null);
		synchronized (server.store) { // the answers wait until Next is pressed twice
			v.findViewById(R.id.nex_pager).performClick();
			v.findViewById(R.id.nex_pager).performClick();
		}
		Backend.waitFor(() -> text(v, R.id.tv_title).equals("菊花") && count(topic) == 6);
		Thread.sleep(500); // room for any late answer about the skipped stamp
		// idle(0) runs whatever is already posted, so a late answer would be applied before the
		// checks.
		idle(0);
		// The counts must still be those of the last stamp, whatever came back for the skipped
		// one.
		assertEquals(6, count(topic));
		assertEquals(7, ((LineDataSet) chart.getData().getDataSetByIndex(0)).values.size());
	}

	@Test
	public void wikiDetailWithoutListOrNetworkStaysOpen() {
		HttpRequest.setServerUrl("http://127.0.0.1:1");
		// There is no list extra and the server is unreachable, yet paging back must leave the
		// screen open with an empty title.
		View v = open(named(WikipediaDetailAllBaseFragment.class).putExtra(WikipediaDetailAllBaseFragment.KEY, "2017-1")).getView();
		v.findViewById(R.id.pre_pager).performClick();
		ViewPager banner = (ViewPager) ((ViewGroup) v.findViewById(R.id.banner)).getChildAt(0);
		// The banner's adapter being set shows that the screen still built its views.
		Backend.waitFor(() -> banner.getAdapter() != null);
		assertEquals("", text(v, R.id.tv_title));
	}

	@Test
	public void priceChartAddsAndCancelsAttention() {
		Backend.login("13800000082");
		Intent i = named(AttentionDetailAllBaseFragment.class).putExtra(AttentionDetailAllBaseFragment.EXTRA_KEY, "2018-1")
				.putExtra(AttentionDetailAllBaseFragment.EXTRA_TITLE_KEY, "戊戌年").putExtra(AttentionDetailAllBaseFragment.EXTRA_IS_ATTENTION, 100);
		BTCNewsFragment chart = page(open(i), 2, BTCNewsFragment.class);
		LineChart line = chart.getView().findViewById(R.id.mLineChart);
		Backend.waitFor(() -> line.getData() != null);
		assertEquals(7, ((LineDataSet) line.getData().getDataSetByIndex(0)).values.size());
		TextView button = chart.getActivity().findViewById(R.id.title_right_btn);
		assertEquals("添加关注", button.getText().toString());
		button.performClick();
		pick(R.id.attention1);
		Backend.waitFor(() -> attention("1") != null && attention("1").contains(new JsonPrimitive("2018-1")));

		i.removeExtra(AttentionDetailAllBaseFragment.EXTRA_IS_ATTENTION);
		chart = page(open(i), 2, BTCNewsFragment.class);
		button = chart.getActivity().findViewById(R.id.title_right_btn);
		assertEquals("取消关注", button.getText().toString());
		button.performClick();
		// Cancelling needs no menu pick. A second tap on a stamp that is no longer followed only
		// shows a toast.
		Backend.waitFor(() -> attention("1").size() == 0);
		button.performClick();
		Backend.waitFor(() -> "未关注该邮票".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void stampInformationShowsSheetAndSameYearPages() {
		RecyclerView rv = open(named(TopicStampFragment.class)).getView().findViewById(R.id.mRvRightView);
		Backend.waitFor(() -> count(rv) == 5);
		row(rv, 3).performClick();
		// Row 3 of the topic stamps opens a detail whose info page starts at position 1 of 4 with
		// a one-row sheet.
		View v = page(open(next()), 0, StampDetailInfoFragment.class).getView();
		ListView sheet = v.findViewById(R.id.lv);
		Backend.waitFor(() -> text(v, R.id.num).equals("1/4") && text(v, R.id.tv_title).equals("丁酉年")
				&& sheet.getAdapter() != null && sheet.getAdapter().getCount() == 1);
		v.findViewById(R.id.nex_pager).performClick();
		// Next moves to the stamp listed after it in the same year.
		Backend.waitFor(() -> text(v, R.id.tv_title).equals("中国共产党第十九次全国代表大会"));
		assertEquals("2/4", text(v, R.id.num));
	}

	@Test
	public void videoFeedPlaysPausesAndPages() {
		// Tab 1 of the home is the video feed.
		RecyclerView rv = home(1, AllWeiBoFragment.class).getView().findViewById(R.id.recycler);
		Backend.waitFor(() -> rv.getChildCount() > 0);
		View item = rv.getChildAt(0);
		VideoView video = item.findViewById(R.id.video_view);
		// Tapping the cover starts playback, and the play button then pauses it.
		item.findViewById(R.id.iv_unExsit).performClick();
		assertTrue(video.isPlaying());
		item.findViewById(R.id.img_play).performClick();
		assertFalse(video.isPlaying());
		// After scrolling by one item, the view at child 0 is the second video, which must be
		// playing by itself.
		rv.smoothScrollToPosition(1);
		idle(2000);
		VideoView second = rv.getChildAt(0).findViewById(R.id.video_view);
		assertTrue(shadowOf(second).getVideoPath().endsWith("201803151735198462.mp4"));
		assertTrue(second.isPlaying());
	}

	@Test
	public void unreachedScreensOpenByName() {
		// These screens are not reached from the home, so they are opened by name to check they
		// host the expected fragment.
		Class<?>[] screens = {EncyclopediaNewNavsFragment.class, TopicStampFragment.class, EncyclopediaAllBaseFragment.class,
				YearBookFragment.class, EncyclopedioDetailAppreciateFragment.class, WikipediaAllBaseFragment.class};
		for (Class<?> c : screens) assertTrue(c.isInstance(open(named(c))));
		RecyclerView books = open(named(YearBookFragment.class)).getView().findViewById(R.id.mRVYearBook);
		// The year book list loads an adapter with no rows.
		Backend.waitFor(() -> count(books) == 0);
	}
}
