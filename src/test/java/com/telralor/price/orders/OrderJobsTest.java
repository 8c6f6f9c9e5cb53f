/*
 * Tests of the shopping cart, the order centre, confirm-receipt, the completed-order lists and the
 * refund screens. Screens open in CommonFragmentActivity from a fragment class name; screens the
 * app pushes inside the same activity are reached through top. The h2000dp qualifier gives a
 * screen tall enough for every list row to be laid out, so child counts can stand for row counts.
 * State is set and read back through the StubServer store started in setUp. next, rows and toast
 * wait with Backend.waitFor, because answers can arrive after the click that asked for them.
 */
package com.telralor.price.orders;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.telralor.price.Backend;
import com.telralor.price.R;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentNavigator;
import com.telralor.price.ui.MainActivity;
import com.telralor.price.ui.bean.CartManager;
import com.telralor.price.ui.bean.GoodsBean;
import com.telralor.price.ui.shopping.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OrderJobsTest {
	StubServer server;

	@Before
	public void setUp() {
		server = Backend.start();
	}

	/**
	 * setClass changes the caller's intent, so an intent taken from next can be opened as it is.
	 */
	static FragmentActivity open(Intent i) {
		i.setClass(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class);
		return Robolectric.buildActivity(CommonFragmentActivity.class, i).setup().get();
	}

	static FragmentActivity open(Class<?> c) {
		return open(new Intent().putExtra(CommonFragmentActivity.EXTRA_FRAGMENT_KEY, c.getName()));
	}

	/**
	 * Returns the last fragment the manager lists, which is taken as the one pushed most recently;
	 * it throws on an empty list.
	 */
	static Fragment top(FragmentActivity a) {
		java.util.List<Fragment> f = a.getSupportFragmentManager().getFragments();
		return f.get(f.size() - 1);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void toast(String t) {
		Backend.waitFor(() -> t.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Unlike the other test classes' next, this one waits until an intent is recorded and never
	 * returns null.
	 */
	static Intent next() {
		Intent[] i = {null};
		Backend.waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return i[0];
	}

	/** The list's row views once it shows n rows. */
	static ListView rows(View root, int id, int n) {
		ListView lv = root.findViewById(id);
		Backend.waitFor(() -> lv.getChildCount() == n);
		return lv;
	}

	@Test
	public void cartChecksStepsTotalsAndDeletes() {
		// The cart is a shared instance, so goods left by earlier runs are removed first.
		CartManager cart = CartManager.getInstance();
		for (GoodsBean g : cart.readGoods()) cart.removeGoods(g);
		cart.addGoods(new GoodsBean("戊戌年", "10", "", "1"));
		cart.addGoods(new GoodsBean("丁酉年", "5", "", "2"));
		FragmentActivity a = open(ShoppingCarFragment.class);
		RecyclerView rv = a.findViewById(R.id.recyclerview);
		CheckBox all = a.findViewById(R.id.checkbox_all);
		idle();
		// With both rows checked the total reads 15.0; unchecking row 0 leaves 5.0 and clears
		// checkbox_all.
		assertEquals(2, rv.getChildCount());
		assertEquals("15.0", text(a.getWindow().getDecorView(), R.id.tv_shopcart_total));
		rv.getChildAt(0).performClick();
		idle();
		assertFalse(((CheckBox) rv.getChildAt(0).findViewById(R.id.cb_gov)).isChecked());
		assertFalse(all.isChecked());
		assertEquals("5.0", text(a.getWindow().getDecorView(), R.id.tv_shopcart_total));
		// Checking row 0 again makes every row checked, which must turn checkbox_all back on.
		rv.getChildAt(0).performClick();
		assertTrue(all.isChecked());
		View row = rv.getChildAt(1);
		// Twelve adds stop at a quantity of 10, so the total is 10 + 5 × 10 = 60.0; twelve
		// subtracts then stop at 1.
		for (int i = 0; i < 12; i++) row.findViewById(R.id.btn_add).performClick();
		assertEquals("60.0", text(a.getWindow().getDecorView(), R.id.tv_shopcart_total));
		assertEquals(10, cart.readGoods().get(1).getNumber());
		for (int i = 0; i < 12; i++) row.findViewById(R.id.btn_sub).performClick();
		assertEquals("1", text(row, R.id.tv_count));
		assertEquals(1, cart.readGoods().get(1).getNumber());
		// In edit mode a row click selects the row for deletion, so deleting removes the first
		// good and leaves product "2" as the only one.
		a.findViewById(R.id.tv_shopcart_edit).performClick();
		rv.getChildAt(0).performClick();
		a.findViewById(R.id.btn_delete).performClick();
		idle();
		assertEquals("2", cart.readGoods().get(0).getProductId());
		assertEquals(1, rv.getAdapter().getItemCount());
		// Selecting all and deleting empties the cart, which shows the empty view; its link must
		// start MainActivity.
		a.findViewById(R.id.cb_all).performClick();
		a.findViewById(R.id.btn_delete).performClick();
		assertTrue(cart.readGoods().isEmpty());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_empty_shopcart).getVisibility());
		a.findViewById(R.id.tv_empty_cart_tobuy).performClick();
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void cartByTypeShowsGroupedRows() {
		FragmentActivity a = open(ShopingCarTypeFragment.class);
		ListView lv = a.findViewById(R.id.mListView_shopping_car);
		idle();
		// Twenty groups, the first holding ten inner rows.
		assertEquals(20, lv.getAdapter().getCount());
		assertEquals(10, ((ListView) lv.getChildAt(0).findViewById(R.id.listview_ex_shopingcar)).getAdapter().getCount());
	}

	@Test
	public void orderCentreOpensOnGivenTab() {
		// TAB_REFUND must open the centre on the fifth tab, pager index 4.
		FragmentActivity a = open(new Intent().putExtra(CommonFragmentActivity.EXTRA_FRAGMENT_KEY, MyOrderCentreFragment.class.getName())
				.putExtra(MyOrderCentreFragment.pageTypeKey, MyOrderCentreFragment.TAB_REFUND));
		idle();
		TabLayout tabs = a.findViewById(R.id.tabLayouts);
		assertEquals(5, tabs.getTabCount());
		assertEquals("退单", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
		assertEquals(4, ((ViewPager) a.findViewById(R.id.mOrderViewPager)).getCurrentItem());
		tabs.getTabAt(1).select();
		idle();
		// The order pages are child fragments of the centre, and selecting tab 1 must show
		// WaitDeliverOrderFragment.
		assertTrue(top(a).getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof WaitDeliverOrderFragment && f.isVisible()));
	}

	@Test
	public void confirmReceiptMovesOrderToCompleted() {
		Backend.login("13900000041");
		FragmentActivity a = open(WaitConfirmOrderFragment.class);
		ListView orders = rows(a.getWindow().getDecorView(), R.id.mLVConfirmPay, 2);
		View order = orders.getChildAt(0);
		assertEquals("邮票小店", text(order, R.id.tv_waitShopName));
		ListView products = order.findViewById(R.id.mLVExWaitPay);
		// Clicking a product row pushes the order detail inside the same activity, so top finds
		// it.
		products.performItemClick(products.getChildAt(0), 0, 0);
		idle();
		View detail = top(a).getView();
		Backend.waitFor(() -> text(detail, R.id.tv_orderNum).equals("201805100001"));
		assertEquals("张三", text(detail, R.id.tv_recName));
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.ll_discountView)).getChildCount());
		assertEquals(2, ((RecyclerView) detail.findViewById(R.id.mRvWaitPayDetail)).getAdapter().getItemCount());
		detail.findViewById(R.id.tv_applyBack).performClick();
		idle();
		View apply = top(a).getView();
		ListView chosen = apply.findViewById(R.id.lv_products);
		chosen.setItemChecked(0, false);
		chosen.setItemChecked(1, false);
		apply.findViewById(R.id.tv_submit).performClick();
		toast("没有可退款的商品");
		chosen.setItemChecked(1, true);
		apply.findViewById(R.id.tv_submit).performClick();
		toast("退款申请已提交");
		com.google.gson.JsonArray refunds = server.store.user("13900000041").state("orders").getAsJsonArray("refunds");
		assertEquals("{\"1\":1}", refunds.get(refunds.size() - 1).getAsJsonObject().get("lines").toString());
		idle();
		// After submit the apply screen closes, leaving the very same detail view on top.
		assertSame(detail, top(a).getView());
		a.onBackPressed();
		idle();
		order.findViewById(R.id.tv_confirmInformation).performClick();
		// The message view's root is the dialog's whole view, which holds the confirm button.
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message).getRootView();
		assertEquals("是否确定要收货", text(dialog, R.id.tv_message));
		dialog.findViewById(R.id.tv_logout_confirm).performClick();
		toast("确认收货成功");
		// A confirmed receipt finishes the list screen, and reopening it must show one order
		// fewer.
		assertTrue(a.isFinishing());
		FragmentActivity b = open(WaitConfirmOrderFragment.class);
		rows(b.getWindow().getDecorView(), R.id.mLVConfirmPay, 1);
	}

	@Test
	public void completedOrdersRefreshAndLoadMore() {
		Backend.login("13900000051");
		FragmentActivity a = open(FinishOrderFragment.class);
		ListView orders = rows(a.getWindow().getDecorView(), R.id.mLVConfirmPay, 3);
		View refunded = orders.getChildAt(0).findViewById(R.id.mLVExWaitPay);
		// The first order's products show the in-progress and completed refund quantities.
		assertEquals("(正在退款数量1)", text(((ListView) refunded).getChildAt(0), R.id.tv_waitWaitRefundQty));
		assertEquals("(已完成退款数量1)", text(((ListView) refunded).getChildAt(1), R.id.tv_waitRefundQty));
		MaterialRefreshLayout refresh = a.findViewById(R.id.materialRefreshLayout);
		// Every order is marked complete in the store before the refresh, so the refresh must grow
		// the list from three to five rows and then report that there is no more data.
		for (com.google.gson.JsonElement o : server.store.user("13900000051").state("orders").getAsJsonArray("orders"))
			o.getAsJsonObject().addProperty("status", "complete");
		refresh.autoRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		toast("已经没有更多数据了");
		rows(a.getWindow().getDecorView(), R.id.mLVConfirmPay, 5);
		// Load-more must show a ProgressBar at once and hide it after one second.
		refresh.autoRefreshLoadMore();
		assertTrue(spinning(refresh));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(spinning(refresh));
	}

	/** Two pulls on a slow answer: the shown orders stay laid out until the answers replace them, once; leaving before a pull runs does no harm. */
	@Test
	public void orderListsRefreshInPlaceAndLeaveSafely() {
		Backend.login("13900000052");
		Class<?>[] screens = {FinishOrderFragment.class, WaitConfirmOrderFragment.class};
		int[] shown = {3, 2};
		for (int k = 0; k < 2; k++) {
			ActivityController<CommonFragmentActivity> c = Robolectric.buildActivity(CommonFragmentActivity.class, com.telralor.price.sim.Screens.screen(screens[k])).setup();
			ListView orders = rows(c.get().getWindow().getDecorView(), R.id.mLVConfirmPay, shown[k]);
			MaterialRefreshLayout refresh = c.get().findViewById(R.id.materialRefreshLayout);
			synchronized (server.store) { // the stand-in answers only after both pulls
				for (int pull = 0; pull < 2; pull++) {
					refresh.autoRefresh();
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				}
				// The layout is forced while the answers are still held back, to show that the old
				// rows stay laid out during the pulls.
				orders.requestLayout();
				com.telralor.price.sim.Screens.layout(orders);
				assertEquals(shown[k], orders.getChildCount());
			}
			// Once the answers are let through and 500 ms have passed, the adapter must hold the
			// same count, so the two pulls replaced the rows instead of adding them twice.
			long settled = System.currentTimeMillis() + 500;
			Backend.waitFor(() -> System.currentTimeMillis() > settled);
			assertEquals(shown[k], orders.getAdapter().getCount());
			// One more pull starts and the activity is destroyed before the looper runs it; idling
			// afterwards must not throw.
			refresh.autoRefresh();
			c.pause().stop().destroy();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	/**
	 * True when any direct child is a ProgressBar that is shown.
	 */
	static boolean spinning(ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); i++) if (g.getChildAt(i) instanceof ProgressBar && g.getChildAt(i).isShown()) return true;
		return false;
	}

	/** The refund detail for refundId, opened from the completed orders as the app hands over ids. */
	static View refund(String refundId, String orderId) {
		FragmentActivity a = open(FinishOrderFragment.class);
		ChargeBackDetailFragment f = new ChargeBackDetailFragment();
		f.setRefundId(refundId);
		f.setOrderId(orderId);
		FragmentNavigator.gotoFragmentWithAnim(top(a), f, 0, false);
		idle();
		Backend.waitFor(() -> text(f.getView(), R.id.tv_orderNum).equals(orderId));
		return f.getView();
	}

	/**
	 * Each of the four action buttons must be visible exactly when its id is passed, so calling
	 * with no ids asserts that all four are hidden.
	 */
	static void shown(View v, int... ids) {
		for (int id : new int[] {R.id.tv_rebackOrder, R.id.tv_applyCustomer, R.id.tv_sendBack, R.id.tv_sendBackConfirm})
			assertEquals(java.util.Arrays.stream(ids).anyMatch(i -> i == id), v.findViewById(id).getVisibility() == View.VISIBLE);
	}

	@Test
	public void refundCancelAndIntervene() {
		Backend.login("13900000061");
		View v = refund("R001", "201804010003");
		// An open refund offers cancel and intervene; after intervening and then cancelling, a
		// fresh detail must offer no action.
		shown(v, R.id.tv_rebackOrder, R.id.tv_applyCustomer);
		assertEquals("卖家正在处理", text(v, R.id.tv_sellerState));
		v.findViewById(R.id.tv_applyCustomer).performClick();
		toast("已申请平台客服介入");
		v = refund("R001", "201804010003");
		v.findViewById(R.id.tv_rebackOrder).performClick();
		toast("已撤销退款申请");
		shown(refund("R001", "201804010003"));
	}

	@Test
	public void refundSendBackAndLogistics() {
		Backend.login("13900000062");
		View v = refund("R003", "201803150004");
		// This refund offers only send-back. After the return details are submitted, only the
		// send-back-confirm button remains, and it opens logistics showing the entered tracking
		// number.
		shown(v, R.id.tv_sendBack);
		assertEquals("邮费损失:¥2.00", text(v, R.id.tv_orderLossCause));
		v.findViewById(R.id.tv_sendBack).performClick();
		Intent i = next();
		assertEquals(SendBackFragment.class.getName(), i.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_KEY));
		FragmentActivity s = open(i);
		assertTrue(text(s.getWindow().getDecorView(), R.id.tv_backAddress).contains("北京市东城区邮票街1号"));
		((EditText) s.findViewById(R.id.et_expressCompany)).setText("顺丰速运");
		((EditText) s.findViewById(R.id.et_expressNo)).setText("SF2");
		s.findViewById(R.id.tv_submit).performClick();
		toast("退货信息已提交");
		v = refund("R003", "201803150004");
		shown(v, R.id.tv_sendBackConfirm);
		v.findViewById(R.id.tv_sendBackConfirm).performClick();
		FragmentActivity l = open(next());
		Backend.waitFor(() -> text(l.getWindow().getDecorView(), R.id.tv_logistics).contains("SF2"));
		assertTrue(text(l.getWindow().getDecorView(), R.id.tv_backAddress).contains("集邮商城售后"));
	}

	@Test
	public void failuresShowEmptyListOrServerMessage() {
		// With no login the completed list is expected to fall back to its gray empty view.
		FragmentActivity a = open(FinishOrderFragment.class);
		Backend.waitFor(() -> a.findViewById(R.id.mFlCommonGrayBg).isShown());
		Backend.login("13900000071");
		View v = refund("R001", "201804010003");
		v.findViewById(R.id.tv_applyCustomer).performClick();
		toast("已申请平台客服介入");
		v = refund("R001", "201804010003");
		// Asking a second time must show the server's own message and leave the screen open.
		v.findViewById(R.id.tv_applyCustomer).performClick();
		toast("已申请过客服介入");
		assertFalse(((FragmentActivity) v.getContext()).isFinishing());
	}
}
