/*
 * Drives the analyst, ranking, forecast and recommend screens under Robolectric against the stub
 * server from Backend.start, checking what the lists show and what the stub's store holds after
 * each tap. Screens open either as MainActivity or as CommonFragmentActivity hosting a fragment
 * named in an intent extra. Robolectric does not start the next screen, so started intents are
 * caught from the application shadow and reopened by hand through open. Answers arrive
 * asynchronously, so most checks poll with Backend.waitFor until a list, toast or dialog reaches
 * the expected state.
 */
package com.telralor.price.analyst;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.telralor.price.Backend;
import com.telralor.price.R;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.ui.AnalystDataFragment;
import com.telralor.price.ui.MainActivity;
import com.telralor.price.ui.NewLoginFragment;
import com.telralor.price.ui.analysdatanew.QuantizationFragment;
import com.telralor.price.ui.analystdata.AllAnlBaseFragment;
import com.telralor.price.ui.attention.SearchAttentionStampFragment;
import com.telralor.price.ui.component.SuperAutoComplete;
import com.telralor.price.ui.financefragment.StampFirstDetailFragment;
import com.telralor.price.ui.forecast.AddForecastFragment;
import com.telralor.price.ui.forecast.AddRecommendFragment;
import com.telralor.price.ui.forecast.MyForecastFragment;
import com.telralor.price.ui.forecast.MyRecommendFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.StubServer;

/**
 * The 2000dp-tall screen lets the lists lay out many rows at once, so helpers that read only the
 * laid-out children, such as texts, see whole short lists rather than the first few rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AnalystJobsTest {
	/**
	 * Assigned before each test. Tests that add routes or lock the store use it directly, while
	 * post reaches the store through Backend.start.
	 */
	StubServer server;

	@Before
	public void setUp() {
		server = Backend.start();
	}

	/**
	 * Rewrites the intent's target to CommonFragmentActivity, so an intent caught by next from
	 * another screen can be replayed here. setup() takes the activity through create, start and
	 * resume before it is returned.
	 */
	static Activity open(Intent i) {
		i.setClass(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class);
		return Robolectric.buildActivity(CommonFragmentActivity.class, i).setup().get();
	}

	static Activity open(Class<?> fragment) {
		// Puts the fragment's class name in the extra that CommonFragmentActivity reads to pick
		// the fragment it hosts.
		return open(new Intent().putExtra(CommonFragmentActivity.EXTRA_FRAGMENT_KEY, fragment.getName()));
	}

	static Intent next() {
		// A one-element array lets the lambda keep the intent it polled, because a lambda cannot
		// assign a local. getNextStartedActivity removes the intent from the shadow's queue, so
		// each started screen is returned once.
		Intent[] i = {null};
		Backend.waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return i[0];
	}

	static String screen(Intent i) {
		return i.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_KEY);
	}

	/**
	 * Reads only the rows currently laid out as children, not the whole adapter. Rows without the
	 * view id are skipped, so an empty list or one with no such views gives an empty result.
	 */
	static List<String> texts(RecyclerView rv, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rv.getChildCount(); i++) {
			TextView t = rv.getChildAt(i).findViewById(id);
			if (t != null) out.add(t.getText().toString());
		}
		return out;
	}

	/** The texts of view id in the list's shown rows, once it shows some. */
	static List<String> rows(RecyclerView rv, int id) {
		// Returns the first non-empty snapshot, which can still change if more rows arrive later.
		Backend.waitFor(() -> !texts(rv, id).isEmpty());
		return texts(rv, id);
	}

	static void shows(RecyclerView rv, int id, String expected) {
		// Compares against List.toString, so expected is written as "[a, b]"; the wait ends only
		// when the shown rows match in both count and order.
		Backend.waitFor(() -> texts(rv, id).toString().equals(expected));
	}

	/**
	 * A sign of 1 requires values that never increase, and -1 values that never decrease. For
	 * example, with sign 1, 5.0 followed by 3.2 gives Double.compare = 1 and 1 * 1 >= 0 passes,
	 * while 3.2 followed by 5.0 gives -1 and fails with the whole list as the message. Equal
	 * neighbours always pass.
	 */
	static void sorted(List<String> v, int sign) {
		for (int i = 1; i < v.size(); i++)
			assertTrue(v.toString(), sign * Double.compare(num(v.get(i - 1)), num(v.get(i))) >= 0);
	}

	/**
	 * Keeps only digits, dots, E and minus, so "+12.5%" parses as 12.5 and "-3.10%" as -3.10. A
	 * text with no digits throws NumberFormatException.
	 */
	static double num(String s) {
		return Double.parseDouble(s.replaceAll("[^0-9.E-]", ""));
	}

	static void toast(String text) {
		// Only the latest toast is checked. A toast with the same text that has since been
		// replaced won't count, and if the latest toast already has this text the wait passes at
		// once.
		Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Sets the key and then fires the search IME action directly, as the keyboard's search key
	 * would. The screen's editor listener decides what to load.
	 */
	static void search(View edit, String key) {
		((EditText) edit).setText(key);
		((EditText) edit).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** The view of the analyst screen's page of class c. */
	static View page(Activity a, Class<?> c) {
		// Searches one level down: for each hosted fragment, its child fragments are checked for
		// the first instance of c. This finds pager pages that are children of the hosted screen.
		// If none matches it fails with the class name.
		for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
			for (Fragment p : f.getChildFragmentManager().getFragments()) if (c.isInstance(p)) return p.getView();
		throw new AssertionError(c.getName());
	}

	static JsonObject post(String kind, String id) {
		// Scans the named array of the store's "forecasts" data for the entry whose id matches,
		// and returns null when none does.
		for (JsonElement e : Backend.start().store.data("forecasts").getAsJsonArray(kind))
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
		return null;
	}

	/** Posts a follow-up through the screen's InputDialog. */
	static void followUp(Activity a, String value) {
		// Tapping publish opens a popup, and the latest popup window is taken to be the input
		// dialog, which is filled and confirmed. The caller checks the outcome through the toast.
		a.findViewById(R.id.tv_publishPrediaction).performClick();
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) w.getContentView().findViewById(R.id.input_text)).setText(value);
		w.getContentView().findViewById(R.id.input_ok).performClick();
	}

	/**
	 * The rank screen has four measure tabs. The first two are checked in opposite orders on the
	 * rise/fall column and the last two on the price column. Then the top row of the last tab
	 * opens the stamp detail, carrying the stamp id in its extra.
	 */
	@Test
	public void stampRankingsByMeasure() {
		Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.rb_rank).performClick();
		RecyclerView rv = a.findViewById(R.id.mRVRanking);
		TabLayout tabs = ((View) rv.getParent()).findViewById(R.id.tabLayouts);
		assertEquals(4, tabs.getTabCount());
		sorted(rows(rv, R.id.tv_stampRiseOrDown), 1);
		tabs.getTabAt(1).select();
		sorted(rows(rv, R.id.tv_stampRiseOrDown), -1);
		tabs.getTabAt(2).select();
		sorted(rows(rv, R.id.tv_stampPrice), 1);
		// The type label follows tab 2, and it is read only after that tab's rows have loaded.
		assertEquals("成交额", ((TextView) ((View) rv.getParent()).findViewById(R.id.tv_type)).getText().toString());
		tabs.getTabAt(3).select();
		List<String> qty = rows(rv, R.id.tv_stampPrice);
		sorted(qty, 1);
		assertEquals("2887", qty.get(0));
		rv.getChildAt(0).performClick();
		Intent detail = next();
		assertEquals(StampFirstDetailFragment.class.getName(), screen(detail));
		assertEquals("T44M", detail.getStringExtra(StampFirstDetailFragment.extraKey));
	}

	/**
	 * The fund button moves the rank pager to page 1 and the rank button moves it back to 0. In
	 * between, the date tab must list six rows in descending order and the in/out tabs are checked
	 * in opposite orders.
	 */
	@Test
	public void fundRankingsAndRankTab() {
		Activity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.rb_rank).performClick();
		m.findViewById(R.id.rbZijin).performClick();
		ViewPager pager = m.findViewById(R.id.mRankPager);
		assertEquals(1, pager.getCurrentItem());
		RecyclerView rv = m.findViewById(R.id.mRVFund);
		TabLayout tabs = ((View) rv.getParent()).findViewById(R.id.tabLayouts);
		assertEquals(3, tabs.getTabCount());
		List<String> days = rows(rv, R.id.tv_date);
		assertEquals(6, days.size());
		// compareTo > 0 requires a strict decrease, so two equal dates would fail. Comparing as
		// strings orders dates correctly only when they have the same length.
		for (int i = 1; i < days.size(); i++) assertTrue(days.get(i - 1).compareTo(days.get(i)) > 0);
		tabs.getTabAt(1).select();
		sorted(rows(rv, R.id.tv_in), 1);
		tabs.getTabAt(2).select();
		sorted(rows(rv, R.id.tv_out), -1);
		m.findViewById(R.id.rbRank).performClick();
		assertEquals(0, pager.getCurrentItem());
	}

	/**
	 * Covers a search with no results while logged out, whose login link opens the login screen.
	 * Then, logged in, it covers a bearish vote, a repeated vote that is refused, and an undo
	 * through the other button, each checked against bearish_qty in the store.
	 */
	@Test
	public void forecastListVotesAndFollowUps() {
		Activity a = open(AnalystDataFragment.class);
		View page = page(a, AllAnlBaseFragment.class);
		RecyclerView rv = page.findViewById(R.id.mRVForecast);
		assertEquals(5, ((TabLayout) page.findViewById(R.id.tabLayouts)).getTabCount());
		assertTrue(rows(rv, R.id.tv_forecastTitle).size() >= 8);
		search(page.findViewById(R.id.mEtSearchForecast), "无此邮票");
		// The login link exists only once the empty result has been laid out, hence the null check
		// before isShown.
		Backend.waitFor(() -> page.findViewById(R.id.tv_quitLogin) != null && page.findViewById(R.id.tv_quitLogin).isShown());
		page.findViewById(R.id.tv_quitLogin).performClick();
		assertEquals(NewLoginFragment.class.getName(), screen(next()));

		Backend.login("13711110001");
		search(page.findViewById(R.id.mEtSearchForecast), "牡丹");
		shows(rv, R.id.tv_forecastTitle, "[牡丹]");
		// Read before voting so the later checks are relative to the stub's starting count.
		int bearish = post("forecasts", "7").get("bearish_qty").getAsInt();
		rv.getChildAt(0).findViewById(R.id.tv_unBelieve).performClick();
		toast("已看跌");
		rv.getChildAt(0).findViewById(R.id.tv_unBelieve).performClick();
		toast("您已经看跌过了");
		assertEquals(bearish + 1, post("forecasts", "7").get("bearish_qty").getAsInt());
		// Tapping believe after a bearish vote cancels that vote instead of adding a bullish one,
		// so the count returns to the saved value.
		rv.getChildAt(0).findViewById(R.id.tv_believe).performClick();
		toast("已取消看跌");
		assertEquals(bearish, post("forecasts", "7").get("bearish_qty").getAsInt());

		rv.getChildAt(0).performClick();
		Intent i = next();
		assertEquals("7", i.getStringExtra(MyForecastFragment.idExtra));
		// The detail screen is reopened from the caught intent because Robolectric does not start
		// it.
		Activity my = open(i);
		followUp(my, "abc");
		toast("请输入正确的价格");
		// A price that is not a number is refused: the store's subs stay empty and no follow-up
		// row appears.
		assertEquals(0, post("forecasts", "7").getAsJsonArray("subs").size());
		assertEquals(List.of(), texts(my.findViewById(R.id.mRVMyForeCast), R.id.tv_detailPrice));
		followUp(my, "3100");
		toast("发布成功");
		// The price 3100 is shown with two decimals.
		shows(my.findViewById(R.id.mRVMyForeCast), R.id.tv_detailPrice, "[3100.00]");
	}

	@Test
	public void forecastTabsFilterAndOrder() {
		View page = page(open(AnalystDataFragment.class), AllAnlBaseFragment.class);
		RecyclerView rv = page.findViewById(R.id.mRVForecast);
		TabLayout tabs = page.findViewById(R.id.tabLayouts);
		// Waits for the first load so that the tab changes replace a filled list.
		rows(rv, R.id.tv_forecastTitle);
		tabs.getTabAt(3).select();
		shows(rv, R.id.tv_forecastTitle, "[戊戌年, 锦绣山河]");
		tabs.getTabAt(1).select();
		// The expected lists check both which titles each tab keeps and their order.
		shows(rv, R.id.tv_forecastTitle, "[丁酉年, 毛主席去安源, 锦绣山河, 戊戌年, 甲午年, 牡丹, 中国共产党第十九次全国代表大会, 红军长征胜利八十周年]");
		// two tabs tapped in quick succession, the list scrolled and a row tapped before the answers
		tabs.getTabAt(2).select();
		// The final list must match tab 3 alone, however the earlier tab-2 answer, the scroll and
		// the row tap interleave with it.
		tabs.getTabAt(3).select();
		rv.scrollBy(0, 10);
		rv.getChildAt(0).performClick();
		shows(rv, R.id.tv_forecastTitle, "[戊戌年, 锦绣山河]");
		// a new screen's search is on the tab shown (最新), not the one chosen before
		View again = page(open(AnalystDataFragment.class), AllAnlBaseFragment.class);
		RecyclerView rv2 = again.findViewById(R.id.mRVForecast);
		// Waits for the initial rows so the search does not race the screen's first load.
		rows(rv2, R.id.tv_forecastTitle);
		search(again.findViewById(R.id.mEtSearchForecast), "年");
		shows(rv2, R.id.tv_forecastTitle, "[红军长征胜利八十周年, 丁酉年, 戊戌年, 甲午年]");
	}

	@Test
	public void recommendListByNavsAndFollowUps() throws Exception {
		// Logs in first so the quantization page loads for that user. The tab count is polled
		// because the recommend types that make the tabs arrive from the server.
		Backend.login("13711110002");
		Activity a = open(AnalystDataFragment.class);
		a.findViewById(R.id.rbQuantization).performClick();
		View page = page(a, QuantizationFragment.class);
		TabLayout tabs = page.findViewById(R.id.tabLayouts);
		Backend.waitFor(() -> tabs.getTabCount() == 4);
		RecyclerView rv = page.findViewById(R.id.mRVRecommendPre);
		assertTrue(rows(rv, R.id.tv_recommendTitle).size() >= 8);
		tabs.getTabAt(2).select();
		tabs.getTabAt(3).select();
		rv.scrollBy(0, 10);
		rv.getChildAt(0).performClick();
		// Fewer than 8 rows shows that tab 3's filtered answer has replaced the full list.
		Backend.waitFor(() -> rv.getChildCount() > 0 && rv.getChildCount() < 8);
		assertTrue(rows(rv, R.id.tv_recommendTitle).containsAll(List.of("牡丹亭", "戊戌年")));
		shows(rv, R.id.tv_recommendTitle, "[牡丹亭, 戊戌年]");
		EditText key = page.findViewById(R.id.mEtSearchRecommend);
		key.setText("牡丹");
		// This time the search is fired by an Enter key down and up instead of the IME action. The
		// 500 ms sleep leaves room for any earlier answer before the list is polled.
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Thread.sleep(500);
		shows(rv, R.id.tv_recommendTitle, "[牡丹亭]");
		rv.getChildAt(0).findViewById(R.id.tv_unBelieve).performClick();
		toast("已看跌");
		// The stub's count for recommend 3 is 9 after the vote and 8 after the undo, so it started
		// at 8.
		assertEquals(9, post("recommends", "3").get("bearish_qty").getAsInt());
		rv.getChildAt(0).findViewById(R.id.tv_believe).performClick();
		toast("已取消看跌");
		assertEquals(8, post("recommends", "3").get("bearish_qty").getAsInt());

		rv.getChildAt(0).performClick();
		Intent i = next();
		// The row's id 3 is passed under typeExtra.
		assertEquals("3", i.getStringExtra(MyRecommendFragment.typeExtra));
		Activity my = open(i);
		followUp(my, "abc");
		toast("请输入正确的价格");
		// As with forecasts, a price that is not a number leaves subs empty and adds no row.
		assertEquals(0, post("recommends", "3").getAsJsonArray("subs").size());
		assertEquals(List.of(), texts(my.findViewById(R.id.mRVMyForeCast), R.id.tv_rePotential));
		followUp(my, "8.8");
		toast("推荐成功");
		// The value 8.8 is shown as 8.80.
		shows(my.findViewById(R.id.mRVMyForeCast), R.id.tv_rePotential, "[8.80]");

		// a new screen's search is on the tab shown (全部), not the one chosen before
		Activity b = open(AnalystDataFragment.class);
		b.findViewById(R.id.rbQuantization).performClick();
		View again = page(b, QuantizationFragment.class);
		RecyclerView rv2 = again.findViewById(R.id.mRVRecommendPre);
		rows(rv2, R.id.tv_recommendTitle);
		search(again.findViewById(R.id.mEtSearchRecommend), "年");
		// The expected titles are those of the shown tab, so the earlier tab choice must not carry
		// over to the new screen.
		shows(rv2, R.id.tv_recommendTitle, "[丁酉年, 戊戌年, 改革开放四十周年, 丙申年]");
	}

	@Test
	public void followUpListsScrollWhileReloading() {
		Backend.login("13711110005");
		// Sixty copies of the post itself are appended to its own subs, which makes the follow-up
		// list long enough to scroll.
		for (String kind : new String[]{"forecasts", "recommends"}) {
			JsonObject sub = post(kind, "3").deepCopy();
			for (int n = 0; n < 60; n++) post(kind, "3").getAsJsonArray("subs").add(sub);
		}
		for (Class<?> c : new Class<?>[]{MyForecastFragment.class, MyRecommendFragment.class}) {
			// Both id extras are set, so the same intent serves either fragment.
			Activity my = open(new Intent().putExtra(CommonFragmentActivity.EXTRA_FRAGMENT_KEY, c.getName())
					.putExtra(MyForecastFragment.idExtra, "3").putExtra(MyRecommendFragment.idExtra, "3"));
			RecyclerView rv = my.findViewById(R.id.mRVMyForeCast);
			Backend.waitFor(() -> rv.getChildCount() > 0);
			// Counted after the first load; the target is this count plus the one new follow-up.
			int shown = rv.getAdapter().getItemCount();
			followUp(my, "3100");
			toast(c == MyForecastFragment.class ? "发布成功" : "推荐成功");
			rv.scrollBy(0, 3000); // while the list reloads
			// The scroll during the reload must not lose or duplicate rows: the count must be
			// exactly one more.
			Backend.waitFor(() -> rv.getAdapter().getItemCount() == shown + 1);
		}
	}

	/** The publish screen of the 价格预测 tab's page, with a stamp picked through the search and a date set. */
	static Activity publishScreen(int page, Class<?> expected) {
		Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.rb_pricePrediction).performClick();
		a.findViewById(page == 0 ? R.id.rbAnlyzetion : R.id.rbQuantization).performClick();
		a.findViewById(R.id.iv_forecastAdd).performClick();
		Intent add = next();
		assertEquals(expected.getName(), screen(add));
		Activity f = open(add);
		// On the recommend page the type picker's adapter is filled asynchronously. Waiting for it
		// keeps the later type selection from racing that load.
		Backend.waitFor(() -> page == 0 || ((SuperAutoComplete) f.findViewById(R.id.mScPotential)).getAdapter() != null);
		f.findViewById(R.id.tv_publishPrediaction).performClick();
		assertEquals("请选择邮票编号", ShadowToast.getTextOfLatestToast());
		f.findViewById(R.id.tv_searchStamp).performClick();
		Intent search = next();
		Activity s = open(search);
		((EditText) s.findViewById(R.id.et_search)).setText("丁酉");
		s.findViewById(R.id.tv_searchGo).performClick();
		RecyclerView rv = s.findViewById(R.id.mSearchListView);
		shows(rv, R.id.tv_date, "[2017-1]");
		rv.getChildAt(0).performClick();
		assertTrue(s.isFinishing());
		// The search screen finished with a result that Robolectric does not deliver, so it is
		// passed to the publish screen through the shadow, matched by the intent that started the
		// search.
		shadowOf(f).receiveResult(search, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals("2017-1", ((TextView) f.findViewById(R.id.et_stampID)).getText().toString());
		assertEquals("9.50", ((TextView) f.findViewById(R.id.tv_detailPrice)).getText().toString());
		f.findViewById(R.id.tv_selectDate).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 0 is January and the label reads 2030-01-02.
		d.updateDate(2030, 0, 2);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> ((TextView) f.findViewById(R.id.tv_selectDate)).getText().toString().equals("2030-01-02"));
		return f;
	}

	@Test
	public void publishForecastShowsInList() {
		Activity f = publishScreen(0, AddForecastFragment.class);
		((EditText) f.findViewById(R.id.et_inputPrePrice)).setText("12");
		f.findViewById(R.id.tv_publishPrediaction).performClick();
		// While logged out, publishing only shows a toast and the screen stays open, so the same
		// screen can publish after login.
		toast("请先登录");
		Backend.login("13711110003");
		f.findViewById(R.id.tv_publishPrediaction).performClick();
		toast("发布成功");
		assertTrue(f.isFinishing());
		View page = page(open(AnalystDataFragment.class), AllAnlBaseFragment.class);
		search(page.findViewById(R.id.mEtSearchForecast), "丁酉");
		RecyclerView rv = page.findViewById(R.id.mRVForecast);
		// The target line compares 12 with the stamp's 9.50: (12 - 9.50) / 9.50 = 0.2632, shown as
		// +26.32%.
		Backend.waitFor(() -> texts(rv, R.id.tv_targetPrice).contains("目标价:12.00 +26.32%"));
	}

	@Test
	public void publishRecommendWithType() {
		Backend.login("13711110004");
		synchronized (server.store) { // the recommend types are still on their way
			// With no stamp chosen, the screen must refuse before it needs the types.
			open(AddRecommendFragment.class).findViewById(R.id.tv_publishPrediaction).performClick();
			assertEquals("请选择邮票编号", ShadowToast.getTextOfLatestToast());
		}
		Activity f = publishScreen(1, AddRecommendFragment.class);
		((EditText) f.findViewById(R.id.et_inputPrePrice)).setText("11");
		f.findViewById(R.id.tv_publishPrediaction).performClick();
		assertEquals("请选择推荐类型", ShadowToast.getTextOfLatestToast());
		SuperAutoComplete type = f.findViewById(R.id.mScPotential);
		// selectIndex changes only the widget. The item-click listener is called by hand so that
		// the screen records type 2, which appears below as r_type.
		type.selectIndex(2);
		type.getOnItemClickListener().onItemClick(null, null, 2, 2);
		f.findViewById(R.id.tv_publishPrediaction).performClick();
		toast("发布成功");
		int n = server.store.data("forecasts").getAsJsonArray("recommends").size();
		JsonObject added = server.store.data("forecasts").getAsJsonArray("recommends").get(n - 1).getAsJsonObject();
		// The last stored recommend must carry the picked stamp, the type, the date and the price;
		// the 11 typed in is stored as 11.0.
		assertEquals("2017-1 2 2030-01-02 11.0", added.get("stamp_id").getAsString() + " " + added.get("r_type").getAsString()
				+ " " + added.get("r_date").getAsString() + " " + added.get("attack_potential").getAsString());
	}

	@Test
	public void stampSearchByLabelAndKeyword() {
		// Label 4 gives three stamps. Clearing the text hides the list, an empty search shows
		// three rows again, and a keyword search lists the titles that contain it.
		Activity s = open(SearchAttentionStampFragment.class);
		RecyclerView rv = s.findViewById(R.id.mSearchListView);
		ViewGroup labels = s.findViewById(R.id.flowlayout);
		assertEquals(8, labels.getChildCount());
		labels.getChildAt(4).performClick();
		shows(rv, R.id.tv_date, "[T44, T61, J92]");
		EditText edit = s.findViewById(R.id.et_search);
		edit.setText("");
		// Clearing the field hides the list immediately, before any search is run.
		assertEquals(View.GONE, rv.getVisibility());
		s.findViewById(R.id.tv_searchGo).performClick();
		assertEquals(3, rv.getAdapter().getItemCount());
		edit.setText("牡丹");
		s.findViewById(R.id.tv_searchGo).performClick();
		shows(rv, R.id.tv_title, "[牡丹亭, 牡丹]");
	}

	@Test
	public void fundFlowScreenTitleAndShare() {
		Activity a = open(com.telralor.price.ui.analystdata.ComplexFlowTypesFragment.class);
		assertEquals("净流入", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
		// The loading dialog must close once the flow data arrives.
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Sharing inserts the screenshot into MediaStore's external images and sends its row URI
		// in a send intent wrapped in a chooser.
		a.findViewById(R.id.title_right_icon).performClick();
		Backend.waitFor(() -> !shadowOf(a.getContentResolver()).getInsertStatements().isEmpty());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(a.getContentResolver()).getInsertStatements().get(0).getUri());
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// the resolver's one inserted row: the screenshot
		assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// an answer whose items are null still ends the loading
		server.route("/currencyMarket/Analyze/five_day_fund_flow_rose", r -> {
			JsonObject o = new JsonObject();
			o.add("items", JsonNull.INSTANCE);
			return o;
		});
		// Reopening after the route change makes the new screen's load get the null items.
		open(com.telralor.price.ui.analystdata.ComplexFlowTypesFragment.class);
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void analystScreenSwitchesPagesAndCloses() {
		// Each radio button moves the parent pager and changes what the add button opens: page 1
		// opens AddRecommendFragment and page 0 opens AddForecastFragment. Back finishes the
		// activity.
		Activity a = open(AnalystDataFragment.class);
		ViewPager pager = a.findViewById(R.id.mParentPager);
		a.findViewById(R.id.rbQuantization).performClick();
		assertEquals(1, pager.getCurrentItem());
		a.findViewById(R.id.iv_forecastAdd).performClick();
		assertEquals(AddRecommendFragment.class.getName(), screen(next()));
		a.findViewById(R.id.rbAnlyzetion).performClick();
		assertEquals(0, pager.getCurrentItem());
		a.findViewById(R.id.iv_forecastAdd).performClick();
		assertEquals(AddForecastFragment.class.getName(), screen(next()));
		a.findViewById(R.id.iv_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void layoutOnlyScreensOpen() throws Exception {
		for (String n : new String[]{"analystdata.AIAnnalyzeFragment", "analystdata.ChooseCoinPageFragment",
				"analystdata.CoinCompareCoinFragment", "analystdata.ComplexCoinAnalyzeFragment",
				"analysdatanew.MannerageFragment", "analysdatanew.PreidicationFragment"}) {
			// Each screen is loaded by name and must stay open with some view inside the content
			// container.
			Activity a = open(Class.forName("com.telralor.price.ui." + n));
			assertFalse(n, a.isFinishing());
			assertTrue(n, ((ViewGroup) a.findViewById(R.id.content)).getChildCount() > 0);
		}
	}
}
