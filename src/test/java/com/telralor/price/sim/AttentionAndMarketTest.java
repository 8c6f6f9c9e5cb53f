/*
 * Covers the attention lists and assets, the stamp detail and search screens, the simulated group
 * tabs, and the market home pages. Each test logs a distinct phone number in to Backend, seeds any
 * state it needs through Screens.post, and then opens screens in CommonFragmentActivity. Several
 * tests switch tabs or repeat a search before the earlier reply arrives, then call settle and
 * check that only the latest reply is shown: the expected row count and exactly one divider. The
 * helpers give the shared stamp-detail intent, a fixed half-second wait, and a count of the list's
 * divider decorations.
 */
package com.telralor.price.sim;

import static com.telralor.price.sim.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.telralor.price.Backend;
import com.telralor.price.R;
import com.telralor.price.chongnengbase.ui.TabIndicator.TabIndicatorView;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentNavigator;
import com.telralor.price.ui.HomePagerFragment;
import com.telralor.price.ui.NewLoginFragment;
import com.telralor.price.ui.SimulationOfCoinFragment;
import com.telralor.price.ui.attention.*;
import com.telralor.price.ui.coininfo.CoinPrefs;
import com.telralor.price.ui.component.LineItemDecoration;
import com.telralor.price.ui.financefragment.BTCNewsFragment;
import com.telralor.price.ui.home.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6-8: attention lists and assets, stamp detail and search, the market and groups homes, layout-only pages. */
@RunWith(RobolectricTestRunner.class)
public class AttentionAndMarketTest {

    private static Intent stampDetail() {
        // The stamp id and title extras are shared by the add test and the detail-tabs test.
        return screen(AttentionDetailAllBaseFragment.class).putExtra(AttentionDetailAllBaseFragment.EXTRA_KEY, "2018-1")
                .putExtra(AttentionDetailAllBaseFragment.EXTRA_TITLE_KEY, "戊戌年");
    }

    /** Idles the main looper for half a second, so replies still under way arrive. */
    private static void settle() {
        long end = System.currentTimeMillis() + 500;
        // The condition ignores the app, so waitFor keeps polling for the full 500 ms.
        Backend.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static int dividers(RecyclerView rows) {
        int n = 0;
        // Only LineItemDecoration counts; the tests expect exactly one, so a reload that adds the
        // divider again shows up as a higher number.
        for (int i = 0; i < rows.getItemDecorationCount(); i++) if (rows.getItemDecorationAt(i) instanceof LineItemDecoration) n++;
        return n;
    }

    @Test
    public void addListOpenAndCancelAttention() {
        // A separate phone number per test keeps each test's attention and holding state apart in
        // Backend.
        Backend.login("13900000006");
        FragmentActivity add = open(stampDetail().putExtra(AttentionDetailAllBaseFragment.EXTRA_IS_ATTENTION, 100));
        find(add, AttentionDetailFragment.class);
        add.findViewById(R.id.title_right_btn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu item is picked by calling the popup's click listener directly with the
        // attention2 item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.attention2));
        Backend.waitFor(() -> "已添加到关注2".equals(ShadowToast.getTextOfLatestToast()));

        FragmentActivity list = open(AttentionAllBaseFragment.class);
        TabLayout tabs = list.findViewById(R.id.tabLayouts);
        // The labels of tabs 3 and 4 are joined so both are checked in a single assertion.
        assertEquals("关注 4 我的资产", tabs.getTabAt(3).getText() + " " + tabs.getTabAt(4).getText());
        // Tab 1 is the list that should now hold the stamp added above.
        tabs.getTabAt(1).select();
        RecyclerView rows = list.findViewById(R.id.mRVAttention);
        View row = firstRow(rows, R.id.tv_attentionTitle);
        assertEquals("戊戌年", text(row, R.id.tv_attentionTitle));
        row.performClick();
        // next opens the activity that the row click started.
        FragmentActivity detail = next(list);
        find(detail, AttentionDetailFragment.class);
        // Opened from the list, the title button cancels the attention at once, with no menu.
        detail.findViewById(R.id.title_right_btn).performClick();
        Backend.waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        // Switching away and back reloads tab 1, which now has only the empty-state row.
        assertEquals(View.VISIBLE, firstRow(rows, R.id.ll_loginNoData).findViewById(R.id.ll_loginNoData).getVisibility());
    }

    @Test
    public void attentionTabsAndAssetsShowOnlyTheLatestReply() throws InterruptedException {
        Backend.login("13900000009");
        post("/attention/add_attention", "stamp_id", "2018-1", "type", "2");
        post("/attention/add_attention", "stamp_id", "T44", "type", "1");
        // Seeds attentions of types 2 and 1 and one holding of three stamps in the default group.
        post("/Simulate/buy", "group_id", "", "stamp_id", "2018-1", "price", "6.8", "qty", "3", "name", "戊戌年");
        // The controller is kept so the test can drive pause and resume later.
        ActivityController<CommonFragmentActivity> c = Robolectric.buildActivity(CommonFragmentActivity.class, screen(AttentionAllBaseFragment.class)).setup();
        TabLayout tabs = c.get().findViewById(R.id.tabLayouts);
        RecyclerView rows = c.get().findViewById(R.id.mRVAttention);
        // Tab 0's rows must be on screen before the switch that follows.
        firstRow(rows, R.id.tv_attentionTitle);
        tabs.getTabAt(1).select();
        assertNull(rows.findViewHolderForAdapterPosition(0)); // the rows shown are stale until the list answers
        tabs.getTabAt(0).select(); // before list 2 answers
        settle();
        // One row means the late reply for tab 1 did not replace tab 0's list.
        assertEquals(1, rows.getAdapter().getItemCount());

        tabs.getTabAt(4).select();
        c.pause().resume(); // coming back reloads the assets as well
        Thread.sleep(300); // both asset answers queue up, so both holdings lists go out before either answers
        RecyclerView assets = c.get().findViewById(R.id.mRVMonitor);
        firstRow(assets, R.id.tv_item_name);
        settle();
        // The single holding appears once, so the two queued answers did not both add rows.
        assertEquals(1, assets.getAdapter().getItemCount());
        c.pause().resume();
        settle();
        // A second resume must not add the divider again.
        assertEquals(1, dividers(assets));
    }

    @Test
    public void groupTabsFollowTheShownGroupAndTheLatestList() {
        String phone = "13900000010";
        Backend.login(phone);
        post("/Simulate/buy", "group_id", "", "stamp_id", "2018-1", "price", "6.8", "qty", "3", "name", "戊戌年");
        // The holding goes into the default group, while the new group 长线 stays empty.
        post("/Simulate/add_group", "name", "长线");
        // The saved group id is read from Backend's state, so the screen opens on that group.
        CoinPrefs.saveChooseGroup(group(phone, "长线").get("group_id").getAsString());
        FragmentActivity a = open(NewCoinBaseFragment.class);
        TabLayout tabs = a.findViewById(R.id.tabLayouts);
        Backend.waitFor(() -> tabs.getTabCount() == 2);
        // Two tabs, with index 1 selected because it is the saved group.
        assertEquals(1, tabs.getSelectedTabPosition());
        RecyclerView rows = a.findViewById(R.id.mRVSimulation);
        tabs.getTabAt(0).select();
        // Tab 0's holding row must be shown before the rapid switches begin.
        firstRow(rows, R.id.tv_item_name);
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select(); // before the list of the first group answers
        settle();
        layout(rows);
        // The first child has no item name, so it is not the holding row from tab 0's late reply.
        assertNull(rows.getChildAt(0).findViewById(R.id.tv_item_name)); // 长线 holds nothing
        assertEquals(1, dividers(rows));

        a.findViewById(R.id.tv_add_group).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        type(d.getWindow().getDecorView(), R.id.edt_add_group_name, "短线");
        // Confirming the dialog adds 短线 and then reloads the group names.
        d.findViewById(R.id.tv_add_group_sure).performClick();
        Backend.waitFor(() -> !d.isShowing());
        tabs.getTabAt(0).select(); // while the group names reload
        Backend.waitFor(() -> tabs.getTabCount() == 3);
        // After the reload there are three tabs, and the tab chosen during the reload stays
        // selected.
        assertEquals(0, tabs.getSelectedTabPosition());
        // Clears the saved choice so later opens of the group screen do not start on it.
        CoinPrefs.clearChooseGroup();
    }

    @Test
    public void searchShowsOnlyTheLatestResults() {
        // No user is logged in, so the search runs without a session.
        Backend.start();
        FragmentActivity s = open(SearchAttentionStampFragment.class);
        RecyclerView rv = s.findViewById(R.id.mSearchListView);
        type(s.getWindow().getDecorView(), R.id.et_search, "牡丹");
        click(s.getWindow().getDecorView(), R.id.tv_searchGo);
        // The first search's rows must be shown before it is repeated.
        firstRow(rv, R.id.tv_title);
        click(s.getWindow().getDecorView(), R.id.tv_searchGo);
        assertNull(rv.findViewHolderForAdapterPosition(0)); // the rows shown are stale until the search answers
        click(s.getWindow().getDecorView(), R.id.tv_searchGo); // before the second search answers
        settle();
        // Two results and one divider after three searches mean each answer replaced the list
        // instead of adding to it.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(1, dividers(rv));
    }

    @Test
    public void loggedOutListLinksToLogin() {
        Backend.start();
        // The explicit logout makes the list show its logged-out row, which holds tv_quitLogin.
        ServiceLocator.getLoginManager().logout();
        FragmentActivity list = open(AttentionAllBaseFragment.class);
        View empty = firstRow(list.findViewById(R.id.mRVAttention), R.id.tv_quitLogin);
        click(empty, R.id.tv_quitLogin);
        // That row's link starts the login screen in CommonFragmentActivity.
        assertEquals(NewLoginFragment.class.getName(),
                shadowOf(list).getNextStartedActivity().getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_KEY));
    }

    @Test
    public void stampDetailTabs() {
        Backend.login("13900000007");
        FragmentActivity d = open(stampDetail());
        View info = find(d, AttentionDetailInfoFragment.class).getView();
        // The info tab's title appears only after the detail reply, and the attention area is then
        // visible.
        Backend.waitFor(() -> text(info, R.id.tv_title).equals("戊戌年"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_attentionView).getVisibility());
        ViewPager images = (ViewPager) ((ViewGroup) find(d, AttentionDetailFragment.class).getView().findViewById(R.id.banner)).getChildAt(0);
        // The banner's images come from the reply, so the test waits for at least one page.
        Backend.waitFor(() -> images.getAdapter() != null && images.getAdapter().getCount() > 0);
        images.getChildAt(0).performClick();
        // A click on an image starts one preview activity.
        assertNotNull(shadowOf(d).getNextStartedActivity());
        assertNull(shadowOf(d).getNextStartedActivity()); // one preview for all the images
        ((TabLayout) d.findViewById(R.id.tabLayouts)).getTabAt(2).select();
        assertNotNull(find(d, BTCNewsFragment.class).getView().findViewById(R.id.mLineChart));
        FragmentActivity none = open(screen(AttentionDetailAllBaseFragment.class)); // no stamp id
        // With no stamp id the detail pager gets no pages.
        assertEquals(0, ((ViewPager) none.findViewById(R.id.mViewPager)).getAdapter().getCount());
    }

    @Test
    public void marketHomeAndLayoutOnlyPages() {
        Backend.start();
        FragmentActivity h = open(HomeMarketBaseFragment.class);
        ViewPager pager = h.findViewById(R.id.mHomePager);
        TabLayout tabs = h.findViewById(R.id.tabLayouts);
        // The market home opens on page 1, and the tab layout's selection matches it.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, tabs.getSelectedTabPosition());
        find(h, HomePagerFragment.class);
        tabs.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        find(h, MarketRankListFragment.class);
        tabs.getTabAt(0).select();
        assertEquals(0, pager.getCurrentItem());
        // Page 0 is MarketMineFragment, whose indicator strip has three items.
        View mine = find(h, MarketMineFragment.class).getView();
        TabIndicatorView strip = mine.findViewById(R.id.tab_indicator);
        assertEquals(3, strip.getChildCount());
        strip.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) mine.findViewById(R.id.mViewPager)).getCurrentItem());
        // Clicking item 2 moves the inner pager and shows only that item's selection marker.
        assertEquals(View.VISIBLE, strip.getChildAt(2).findViewById(R.id.item_select_ll).getVisibility());
        assertEquals(View.GONE, strip.getChildAt(0).findViewById(R.id.item_select_ll).getVisibility());

        find(open(MarketDiscussionBoardFragment.class), MarketDiscussionBoardFragment.class);
        FragmentActivity s = open(SearchAttentionDetailFragment.class);
        find(s, SearchAttentionDetailFragment.class);
        // The coin cards fragment is added over the search detail screen, into the activity's
        // content container.
        FragmentNavigator.addFragment(s, new SimulationOfCoinFragment("2018-1", "戊戌年", null), R.id.content);
        RecyclerView cards = find(s, SimulationOfCoinFragment.class).getView().findViewById(R.id.recycler_view);
        // The cards come from a reply, so the test only waits for at least one.
        Backend.waitFor(() -> cards.getAdapter().getItemCount() > 0);
    }
}
