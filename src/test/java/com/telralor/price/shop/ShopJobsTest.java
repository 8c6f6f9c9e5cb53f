/*
 * Drives the optional tab of the main activity and the shop's product screens under Robolectric,
 * with Backend started before every test. The helpers open a screen in CommonFragmentActivity with
 * a product id, click into the optional tab, or wait for a page's grid to fill and check its size.
 * Each test chains clicks with Screens.find, which waits until the wanted fragment is shown, so an
 * action and the check of the screen it leads to can sit on consecutive lines. The flows covered
 * are page switching, product tabs built from reply data, the detail popup, the order address and
 * payment choices, and the swipe deck.
 */
package com.telralor.price.shop;

import static com.telralor.price.sim.Screens.find;
import static com.telralor.price.sim.Screens.layout;
import static com.telralor.price.sim.Screens.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.telralor.price.Backend;
import com.telralor.price.R;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentNavigator;
import com.telralor.price.sim.Screens;
import com.telralor.price.ui.MainActivity;
import com.telralor.price.ui.bean.RightModel;
import com.telralor.price.ui.shopping.*;
import com.telralor.price.ui.simulationofcoin.simulationtypes.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 1-5 of the optional tab and the shop's product flow, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    @Before
    public void setUp() {
        // Runs before each test because every screen here sends its requests as soon as it is set
        // up.
        Backend.start();
    }

    /**
     * Builds the CommonFragmentActivity intent for the screen and adds the product id under the
     * key the detail fragment reads; the deck test passes null because it only needs a host
     * screen.
     */
    private static FragmentActivity open(Class<?> screen, String productId) {
        return Screens.open(Screens.screen(screen).putExtra(ShopingMallDetailFragment.PRODUCT_ID_KEY, productId));
    }

    private static FragmentActivity optionalTab() {
        // setup() takes the activity through create, start and resume, so the radio button exists
        // and reacts when it is clicked.
        FragmentActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.rb_optional).performClick();
        return a;
    }

    private static RecyclerView grid(FragmentActivity a, Class<? extends Fragment> page, int count) {
        // The grid's adapter is set only when the page's reply arrives, so the wait comes before
        // the count check; a wrong count fails here, before any row is clicked.
        RecyclerView rv = find(a, page).getView().findViewById(R.id.mRvRightView);
        Backend.waitFor(() -> rv.getAdapter() != null);
        assertEquals(count, rv.getAdapter().getItemCount());
        return rv;
    }

    @Test
    public void optionalTabButtonsSwitchPages() {
        FragmentActivity a = optionalTab();
        // The pager and the radio buttons are looked up under the radio group's parent, so all of
        // them come from the same container.
        View root = (View) a.findViewById(R.id.rgAllSimulation).getParent();
        ViewPager pager = root.findViewById(R.id.mSimulationPager);
        RadioButton coin = root.findViewById(R.id.rbCurrencyCoin), futures = root.findViewById(R.id.rbFutures);
        // Three pages: the futures button selects index 2 and the master button selects index 1.
        assertEquals(3, pager.getAdapter().getCount());
        // The master page must already be shown before any button is clicked.
        find(a, MasterBaseFragment.class);
        futures.performClick();
        assertEquals(2, pager.getCurrentItem());
        // The selected button's text turns white, while the coin button returns to the colour
        // "#979797" and loses its background.
        assertEquals(Color.WHITE, futures.getCurrentTextColor());
        assertEquals(Color.parseColor("#979797"), coin.getCurrentTextColor());
        assertNull(coin.getBackground());
        // Futures opens on its warehouse page, and selecting tab 2 of its inner tab layout swaps
        // in the mega games page.
        find(a, FuturesWareHouseFragment.class);
        ((TabLayout) find(a, FuturesBaseFragment.class).getView().findViewById(R.id.tabLayouts)).getTabAt(2).select();
        find(a, FuturesMegaGamesFragment.class);
        root.findViewById(R.id.rbMaster).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Going back to master restores index 1 and gives the master button a background.
        assertNotNull(((View) root.findViewById(R.id.rbMaster)).getBackground());
        find(a, MasterBaseFragment.class);
    }

    @Test
    public void productNavsBuildPagesByTypeAndOpenDetail() {
        FragmentActivity a = optionalTab();
        TabLayout tabs = find(a, MasterBaseFragment.class).getView().findViewById(R.id.tabLayouts);
        // The product tabs are built from the nav reply, so the test waits for all five before
        // reading the label of tab 2.
        Backend.waitFor(() -> tabs.getTabCount() == 5);
        assertEquals("版票", tabs.getTabAt(2).getText());
        // The first tab's page is MasterFousFragment, and it holds four products.
        RecyclerView fous = grid(a, MasterFousFragment.class, 4);
        // The list has no child views to click until it is measured and laid out.
        layout(fous);
        fous.getChildAt(0).performClick();
        // Clicking a product starts a new CommonFragmentActivity that hosts the detail fragment
        // and carries the product id of that first row.
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ShopingMallDetailFragment.class.getName(), detail.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_KEY));
        assertEquals("1001", detail.getStringExtra(ShopingMallDetailFragment.PRODUCT_ID_KEY));
        tabs.getTabAt(2).select();
        grid(a, MasterEarningFragment.class, 2); // type 3, variety 版票
        tabs.getTabAt(3).select();
        grid(a, MasterVictoryFragment.class, 2); // type 4, category 纪特
        tabs.getTabAt(4).select();
        // The last two tabs are only checked to show their page; nothing here depends on their
        // data.
        find(a, MasterMoodsFragment.class);
        tabs.getTabAt(1).select();
        find(a, MasterLatelyFragment.class);
    }

    @Test
    public void productDetailPopupChoicesAndBuy() {
        FragmentActivity a = open(ShopingMallDetailFragment.class, "1001");
        View v = find(a, ShopingMallDetailFragment.class).getView();
        // The stamp id text is the sign that the detail reply has arrived; the title, banner and
        // recommendation counts are read only after it.
        Backend.waitFor(() -> text(v, R.id.tv_proDetailStampid).equals("2018-1"));
        assertEquals("戊戌年 单枚", text(v, R.id.tv_proDetailTitle));
        // The banner's first child is the ViewPager whose adapter holds the product images, here
        // two.
        assertEquals(2, ((ViewPager) ((ViewGroup) v.findViewById(R.id.banner)).getChildAt(0)).getAdapter().getCount());
        assertEquals(3, ((RecyclerView) v.findViewById(R.id.mRVRecommend)).getAdapter().getItemCount());
        v.findViewById(R.id.mBTAddCar).performClick();
        // The add-to-cart button opens a PopupWindow, which the application shadow reports as the
        // latest one.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        CheckBox unit = p.getContentView().findViewById(R.id.mCxUnitPrice), whole = p.getContentView().findViewById(R.id.mCxWholesalePrice);
        unit.performClick();
        whole.performClick();
        assertTrue(whole.isChecked());
        // The two price boxes exclude each other: checking wholesale after unit leaves only
        // wholesale checked.
        assertFalse(unit.isChecked());
        p.getContentView().findViewById(R.id.mIVCancel).performClick();
        assertFalse(p.isShowing());
        // Pay opens the order form inside the same activity, so find is called on the same one.
        v.findViewById(R.id.mBTPay).performClick();
        find(a, SubmitOrderFragment.class);
    }

    @Test
    public void orderAddressAndPayChoices() {
        FragmentActivity a = open(ShopingMallDetailFragment.class, "1002");
        // Product 1002 goes straight to the order form through pay, without the popup.
        find(a, ShopingMallDetailFragment.class).getView().findViewById(R.id.mBTPay).performClick();
        View order = find(a, SubmitOrderFragment.class).getView();
        RecyclerView rows = order.findViewById(R.id.mRvSubmitOrder);
        // Laying out the rows creates the address row, which is clicked next.
        layout(rows);
        // The change-address row opens the address list, and its title button leads on to the
        // add-address form.
        rows.findViewById(R.id.ll_alterAdress).performClick();
        find(a, MyReceiverAddressFragment.class);
        assertEquals("添加地址", text(a.getWindow().getDecorView(), R.id.title_right_btn));
        a.findViewById(R.id.title_right_btn).performClick();
        View add = find(a, AddReceiverAddressFragment.class).getView();
        AddressPickerView picker = add.findViewById(R.id.apvAddress);
        ((Spinner) picker.getChildAt(0)).setSelection(2);
        // The layout pass lets the spinner report its new selection, which then loads the second
        // spinner's entries.
        layout(add);
        Backend.waitFor(() -> "广州市".equals(((Spinner) picker.getChildAt(1)).getSelectedItem()));
        picker.getChildAt(3).performClick();
        // The chosen parts are joined into the detail address field as a single string.
        assertEquals("广东省广州市天河区", text(add, R.id.mEtAddDetAddress));
        // The order view is still attached, so its submit button opens the pay screen in the same
        // activity.
        order.findViewById(R.id.mTvSubmitOrder).performClick();
        View pay = find(a, PayForOrderFragment.class).getView();
        CheckBox balance = pay.findViewById(R.id.cb_check_blance), lock = pay.findViewById(R.id.cb_lockpay), ali = pay.findViewById(R.id.cb_alipay);
        balance.performClick();
        // Checking balance shows a toast with the text "余额".
        assertEquals("余额", ShadowToast.getTextOfLatestToast());
        lock.performClick();
        // Lock and balance exclude each other, so checking lock clears balance.
        assertFalse(balance.isChecked());
        ali.performClick();
        // Checking alipay leaves lock checked, while checking balance again clears it.
        assertTrue(lock.isChecked());
        balance.performClick();
        assertFalse(lock.isChecked());
    }

    @Test
    public void cardDeckSwipeRemovesTopCard() {
        // The currency screen is opened only as a host that the deck fragment can be pushed onto.
        FragmentActivity a = open(SimCurrencyFragment.class, null);
        List<RightModel> cards = new ArrayList<>();
        for (String t : new String[]{"戊戌年", "丁酉年", "丙申年"}) {
            RightModel m = new RightModel();
            m.title = t;
            cards.add(m);
        }
        // The deck fragment gets the test's own list, so the test can watch that list shrink when
        // a card is swiped away.
        FragmentNavigator.gotoFragmentWithAnim(find(a, SimCurrencyFragment.class), new SimMegaGameFragment("1", "大赛", cards), 0, false);
        RecyclerView deck = find(a, SimMegaGameFragment.class).getView().findViewById(R.id.recycler_view);
        layout(deck);
        assertEquals(3, deck.getChildCount());
        // The top card is the last child drawn, index 2, and it shows the first list entry.
        View top = deck.getChildAt(2);
        assertEquals("戊戌年", text(top, R.id.tv_title));
        // The drag starts at the centre of the top card.
        float x = top.getX() + top.getWidth() / 2f, y = top.getY() + top.getHeight() / 2f;
        long t0 = SystemClock.uptimeMillis();
        deck.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 100 px apart, 10 ms each, followed by an up at +1000 px make a long, fast
        // horizontal swipe.
        for (int i = 1; i <= 10; i++) deck.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + i * 10, MotionEvent.ACTION_MOVE, x + i * 100, y, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 110, MotionEvent.ACTION_UP, x + 1000, y, 0));
        Backend.waitFor(() -> {
            // Each poll moves the main looper 100 ms ahead so the swipe animation can finish and
            // remove the card.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return cards.size() == 2;
        });
        // With the top card gone, the old second entry is now first.
        assertEquals("丁酉年", cards.get(0).title);
    }
}
