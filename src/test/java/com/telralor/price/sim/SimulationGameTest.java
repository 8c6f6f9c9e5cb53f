/*
 * Drives the simulated trading screens under Robolectric and checks the outcome twice: once on
 * screen and once in the server's JSON, through group() and held(). Most tests log in with a phone
 * number of their own, so one test's groups and holdings never show up in another's. Setup is
 * usually done straight through post(...) rather than through the UI. After each click, the tests
 * wait on Backend.waitFor because the screens load and submit asynchronously. Stamp 2018-1 (title
 * 戊戌年) is the only stamp traded throughout.
 */
package com.telralor.price.sim;

import static com.telralor.price.sim.Screens.*;
import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telralor.price.Backend;
import com.telralor.price.R;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentNavigator;
import com.telralor.price.ui.MainActivity;
import com.telralor.price.ui.attention.AttentionAllBaseFragment;
import com.telralor.price.ui.coininfo.CoinPrefs;
import com.telralor.price.ui.home.NewCoinBaseFragment;
import com.telralor.price.ui.simulationofcoin.simulationtypes.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-5 of the simulated trading game, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SimulationGameTest {

    /**
     * Runs before every test so that a group choice kept by CoinPrefs from an earlier test cannot
     * steer a later buy or sell.
     */
    @Before
    public void noGroupChosen() {
        CoinPrefs.clearChooseGroup(); // the prefs object outlives each test's app
    }

    /**
     * Opens the groups screen and returns the controller rather than the activity, so
     * buyThroughSearch can pause and resume it. The tabs argument is the number of groups the
     * caller expects: 1 for the default group alone, 2 after one post to /Simulate/add_group.
     */
    private static ActivityController<CommonFragmentActivity> groups(int tabs) {
        ActivityController<CommonFragmentActivity> c = Robolectric.buildActivity(CommonFragmentActivity.class, screen(NewCoinBaseFragment.class)).setup();
        TabLayout t = c.get().findViewById(R.id.tabLayouts);
        // setup() returns before the groups arrive from the server; without this wait, tab lookups
        // by index would run against an empty TabLayout.
        Backend.waitFor(() -> t.getTabCount() == tabs);
        return c;
    }

    private static FragmentActivity groupsScreen(int tabs) {
        return groups(tabs).get();
    }

    /**
     * Reads one field of the 2018-1 holding from the server-side group. Gson gives null for a
     * missing member, so a group without that holding fails here with a NullPointerException
     * instead of returning 0.
     */
    private static double held(String phone, String group, String field) {
        return group(phone, group).getAsJsonObject("holdings").getAsJsonObject("2018-1").get(field).getAsDouble();
    }

    @Test
    public void groupTabsAndAddGroup() {
        Backend.login("13900000001");
        FragmentActivity a = groupsScreen(1);
        // A fresh account shows exactly one tab, the default group named 我的资产.
        assertEquals("我的资产", ((TabLayout) a.findViewById(R.id.tabLayouts)).getTabAt(0).getText());
        // The default group starts with 100000 in cash, formatted to two decimals.
        Backend.waitFor(() -> text(a, R.id.tv_sim_cys_price).equals("100000.00"));
        a.findViewById(R.id.tv_add_group).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tv_add_group_sure).performClick();
        // Asserted at once, without waiting, so the empty-name check must happen on the click
        // itself, before any request.
        assertEquals("组合名称不能为空!", ShadowToast.getTextOfLatestToast());
        type(d.getWindow().getDecorView(), R.id.edt_add_group_name, "长线");
        d.findViewById(R.id.tv_add_group_sure).performClick();
        TabLayout tabs = a.findViewById(R.id.tabLayouts);
        Backend.waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("长线", tabs.getTabAt(1).getText());
        // A successful add must also close the dialog.
        assertFalse(d.isShowing());
        a.findViewById(R.id.tv_add_group).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        type(again.getWindow().getDecorView(), R.id.edt_add_group_name, "长线");
        again.findViewById(R.id.tv_add_group_sure).performClick();
        // A duplicate name is refused only in the server's reply, so this toast is waited for
        // rather than asserted at once.
        Backend.waitFor(() -> "组合名称已存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void buyThroughSearch() {
        Backend.login("13900000002");
        // The group is created before the screen opens, which is why groups(2) is expected.
        post("/Simulate/add_group", "name", "长线");
        ActivityController<CommonFragmentActivity> groups = groups(2);
        FragmentActivity home = groups.get();
        ((TabLayout) home.findViewById(R.id.tabLayouts)).getTabAt(1).select();
        // Tab 1 (长线) was selected just before, so the buy is expected to land in that group and
        // not in 我的资产.
        home.findViewById(R.id.tv_simulationBuy).performClick();
        FragmentActivity a = next(home);
        click(find(a, SimulationBuyFragment.class).getView(), R.id.tv_searchStamp);
        pickStamp(a, "戊戌年");
        View form = find(a, SimulationBuyFragment.class).getView();
        // Picking the stamp by its title through the search must fill in its id.
        assertEquals("2018-1", text(form, R.id.tv_stampID));
        type(form, R.id.et_inputPreNum, "10");
        type(form, R.id.edt_yingkui_write_brokerage, "5");
        click(form, R.id.tv_confirmBuy);
        Backend.waitFor(a::isFinishing);
        // 10 units at 6.80 cost 68.00; the remaining 0.34 is 5 per thousand of 68, matching the
        // brokerage of 5 typed above. The balance is therefore 99931.66.
        assertEquals(100000 - 68.34, group("13900000002", "长线").get("balance").getAsDouble(), 0.001);
        assertEquals(10, held("13900000002", "长线", "qty"), 0);
        groups.pause().resume(); // back on the groups screen: the summary reloads, the list on a tab change
        // The summary shows the cash left, 100000 − 68.34; the line below shows the holding's
        // value, 10 × 6.80.
        Backend.waitFor(() -> text(home, R.id.tv_sim_cys_price).equals("99931.66"));
        assertEquals("68.00", text(home, R.id.tv_sim_now_price));
        TabLayout tabs = home.findViewById(R.id.tabLayouts);
        // Switching to tab 0 and back is what reloads the list of tab 1.
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        View row = firstRow(home.findViewById(R.id.mRVSimulation), R.id.tv_item_name);
        assertEquals("2018-1", text(row, R.id.tv_item_name));
        assertEquals("10.00", text(row, R.id.tv_item_use_qty));
    }

    @Test
    public void sellBeyondHoldingIsRefused() {
        Backend.login("13900000003");
        // An empty group_id puts the purchase of 3 into the default group, which held() then reads
        // as 我的资产.
        post("/Simulate/buy", "group_id", "", "stamp_id", "2018-1", "price", "6.8", "qty", "3", "name", "戊戌年");
        FragmentActivity home = groupsScreen(1);
        FragmentActivity a = sellScreen(home, "戊戌年");
        View form = find(a, SimulationSellFragment.class).getView();
        type(form, R.id.et_inputPreNum, "5");
        // 5 is more than the 3 held, so the server refuses it and the screen stays open for a
        // second try.
        click(form, R.id.tv_confirmSell);
        Backend.waitFor(() -> "卖出数量超过持仓数量".equals(ShadowToast.getTextOfLatestToast()));
        type(form, R.id.et_inputPreNum, "2");
        click(form, R.id.tv_confirmSell);
        Backend.waitFor(a::isFinishing);
        // The refused sale changed nothing, so 3 − 2 leaves 1.
        assertEquals(1, held("13900000003", "我的资产", "qty"), 0);
    }

    /** Opens the sell screen from the groups screen and picks the stamp through its search. */
    private FragmentActivity sellScreen(FragmentActivity home, String stamp) {
        home.findViewById(R.id.tv_simulationSell).performClick();
        FragmentActivity a = next(home);
        click(find(a, SimulationSellFragment.class).getView(), R.id.tv_searchStamp);
        pickStamp(a, stamp);
        return a;
    }

    /** Logs phone in, buys qty of 戊戌年 in a new group and shows that group's tab on the groups screen. */
    private FragmentActivity groupHolding(String phone, String name, String qty) {
        Backend.login(phone);
        post("/Simulate/add_group", "name", name);
        // /Simulate/buy takes the group's id, not its name, so the id is read back from the
        // server's copy of the new group.
        String gid = group(phone, name).get("group_id").getAsString();
        post("/Simulate/buy", "group_id", gid, "stamp_id", "2018-1", "price", "6.8", "qty", qty, "name", "戊戌年");
        // Two tabs: the default group plus the one just added.
        FragmentActivity home = groupsScreen(2);
        ((TabLayout) home.findViewById(R.id.tabLayouts)).getTabAt(1).select();
        return home;
    }

    @Test
    public void sellThroughSearchInChosenGroup() {
        String phone = "13900000006";
        FragmentActivity home = groupHolding(phone, "长线", "3");
        FragmentActivity a = sellScreen(home, "戊戌年");
        View form = find(a, SimulationSellFragment.class).getView();
        type(form, R.id.et_inputPreNum, "2");
        click(form, R.id.tv_confirmSell);
        Backend.waitFor(a::isFinishing);
        // 3 − 2 = 1 in 长线; this proves the sell screen used the group of the selected tab.
        assertEquals(1, held(phone, "长线", "qty"), 0);
    }

    @Test
    public void holdingDetailDesignatedDealsAndDelete() {
        String phone = "13900000004";
        FragmentActivity home = groupHolding(phone, "短线", "2");
        // Tapping the first holding row of the selected group opens its detail screen.
        firstRow(home.findViewById(R.id.mRVSimulation), R.id.tv_item_name).performClick();
        FragmentActivity a = next(home);
        View v = find(a, SimulationDetailFragment.class).getView();
        Backend.waitFor(() -> text(v, R.id.tv_detail_bid).equals("戊戌年"));
        // The one purchase made by groupHolding shows up as one deal row.
        assertEquals(1, ((ListView) v.findViewById(R.id.mLVDetail)).getAdapter().getCount());
        click(v, R.id.tv_simulationBuy);
        View buy = find(a, DesignateBuyFragment.class).getView();
        assertEquals("2018-1", text(buy, R.id.tv_stampID));
        type(buy, R.id.et_inputPreNum, "1");
        click(buy, R.id.tv_confirmBuy);
        Backend.waitFor(a::isFinishing);
        // The designated buy adds 1 to the 2 held, making 3.
        assertEquals(3, held(phone, "短线", "qty"), 0);

        String gid = group(phone, "短线").get("group_id").getAsString();
        // This opens the detail screen straight from a group id and a stamp id, so the second and
        // third passes skip the groups screen.
        Intent detail = screen(SimulationDetailFragment.class).putExtra(SimulationDetailFragment.KEY_EXTRA, gid).putExtra(SimulationDetailFragment.STAMP_KEY_EXTRA, "2018-1");
        FragmentActivity b = open(detail);
        View v2 = find(b, SimulationDetailFragment.class).getView();
        Backend.waitFor(() -> text(v2, R.id.tv_detail_bid).equals("戊戌年"));
        click(v2, R.id.tv_simulationSell);
        View sell = find(b, DesignateSellFragment.class).getView();
        type(sell, R.id.et_inputPreNum, "1");
        click(sell, R.id.tv_confirmBuy);
        Backend.waitFor(b::isFinishing);
        // The designated sell takes 1 back off the 3, leaving 2.
        assertEquals(2, held(phone, "短线", "qty"), 0);

        // Edits the group returned by group(...) in place; the reopened detail is then expected to
        // list no deals for a holding that still exists.
        group(phone, "短线").getAsJsonObject("holdings").getAsJsonObject("2018-1").add("deals", new JsonArray());
        FragmentActivity c = open(detail); // the server lists the holding without deals
        View v3 = find(c, SimulationDetailFragment.class).getView();
        Backend.waitFor(() -> text(v3, R.id.tv_detail_bid).equals("戊戌年"));
        assertEquals(0, ((ListView) v3.findViewById(R.id.mLVDetail)).getAdapter().getCount());
        c.findViewById(R.id.title_right_btn).performClick();
        Backend.waitFor(c::isFinishing);
        // The title-bar button removes the whole group, so the lookup by name comes back null.
        assertNull(group(phone, "短线"));
    }

    @Test
    public void addAssetFromMyAssetsTab() {
        String phone = "13900000005";
        Backend.login(phone);
        FragmentActivity list = open(AttentionAllBaseFragment.class);
        ((TabLayout) list.findViewById(R.id.tabLayouts)).getTabAt(4).select();
        // Nothing has been added yet, so the held value reads 0.00.
        Backend.waitFor(() -> text(list, R.id.tv_sim_now_price).equals("0.00"));
        list.findViewById(R.id.ll_addMonitor).performClick();
        FragmentActivity a = next(list);
        click(find(a, AddMyMonitorFragment.class).getView(), R.id.tv_searchStamp);
        pickStamp(a, "戊戌年");
        View form = find(a, AddMyMonitorFragment.class).getView();
        // The price field comes prefilled with the stamp's current price, and is then overwritten
        // with 5.
        assertEquals("6.80", text(form, R.id.tv_detailPrice));
        type(form, R.id.tv_detailPrice, "5");
        click(form, R.id.tv_chooseTime);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The DatePicker month is zero-based, so 0 means January and the field should read
        // 2020-01-02.
        date.updateDate(2020, 0, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> text(form, R.id.tv_selectDate).equals("2020-01-02"));
        type(form, R.id.et_inputPreNum, "4");
        click(form, R.id.tv_confirmBuy);
        Backend.waitFor(a::isFinishing);
        JsonObject g = group(phone, "我的资产");
        // Adding an asset records a holding without spending cash, so the balance stays at 100000.
        assertEquals(100000, g.get("balance").getAsDouble(), 0);
        // The cost is 4 units at the typed price of 5, giving 20, not 4 × 6.80.
        assertEquals(20, held(phone, "我的资产", "cost"), 0.001);
        // The chosen date is stored as the deal's time, at midnight.
        assertEquals("2020-01-02 00:00:00", g.getAsJsonObject("holdings").getAsJsonObject("2018-1")
                .getAsJsonArray("deals").get(0).getAsJsonObject().get("createdate").getAsString());
        // A freshly opened list must now show the added stamp as its first row.
        FragmentActivity assets = open(AttentionAllBaseFragment.class);
        ((TabLayout) assets.findViewById(R.id.tabLayouts)).getTabAt(4).select();
        assertEquals("2018-1", text(firstRow(assets.findViewById(R.id.mRVMonitor), R.id.tv_item_name), R.id.tv_item_name));
    }

    @Test
    public void optionalTabPagesAndMasterListsAfterBack() {
        // No login happens here; these pages are expected to load without a session.
        Backend.start();
        FragmentActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.rb_optional).performClick();
        View root = (View) m.findViewById(R.id.rgAllSimulation).getParent();
        ViewPager pager = root.findViewById(R.id.mSimulationPager);
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
        root.findViewById(R.id.rbMaster).performClick();
        // Checks only the type of the page at the current index; getItem is called directly on the
        // adapter to get it.
        assertTrue(pages.getItem(pager.getCurrentItem()) instanceof MasterBaseFragment);
        root.findViewById(R.id.rbCurrencyCoin).performClick();
        assertTrue(pages.getItem(pager.getCurrentItem()) instanceof SimulationBaseFragment);

        FragmentActivity a = open(MasterFousFragment.class);
        listAfterBack(a, find(a, MasterFousFragment.class), 4);
        // Each later page is added into the same content container, so find(...) in listAfterBack
        // locates it in that activity.
        FragmentNavigator.addFragment(a, new MasterEarningFragment("版票"), R.id.content);
        listAfterBack(a, find(a, MasterEarningFragment.class), 2);
        FragmentNavigator.addFragment(a, new MasterVictoryFragment("纪特"), R.id.content);
        listAfterBack(a, find(a, MasterVictoryFragment.class), 2);
    }

    /** Leaves a product page for another screen and comes back: the page's new view lists the products again. */
    private static void listAfterBack(FragmentActivity a, Fragment page, int count) {
        // The page's RecyclerView from before leaving; it is kept to compare against the one seen
        // after coming back.
        RecyclerView first = page.getView().findViewById(R.id.mRvRightView);
        Backend.waitFor(() -> first.getAdapter() != null);
        // Going to another screen and then pressing back makes the page build a new view.
        FragmentNavigator.gotoFragmentWithAnim(page, new SimCurrencyFragment(), 0, true);
        // Waits, through find, until the other screen is in place, so that the back press pops it
        // and not the page.
        find(a, SimCurrencyFragment.class);
        a.onBackPressed();
        RecyclerView rows = find(a, page.getClass()).getView().findViewById(R.id.mRvRightView);
        // A different RecyclerView instance proves the view was rebuilt. The count below therefore
        // checks the reload and not the old adapter.
        assertNotSame(first, rows);
        // The layout manager is set before the adapter is expected to hold the rows.
        Backend.waitFor(() -> rows.getLayoutManager() != null);
        assertNotNull(rows.getAdapter());
        assertEquals(count, rows.getAdapter().getItemCount());
    }
}
