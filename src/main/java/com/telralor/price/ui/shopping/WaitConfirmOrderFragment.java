/*
 * Lists the buyer's orders in the "confirm" tab, grouped by seller shop, with each order's
 * products in a nested list. loadOrderList posts to order_list, replaces the contents of
 * orderItems and rebuilds OrderAdapter, which reads that shared list directly. Pull-to-refresh
 * calls loadOrderList again after a one-second delay. Tapping a product opens
 * WaitConfirmDetailFragment for that product's order id. Tapping an order's confirm text opens a
 * dialog whose confirm button posts to the confirm endpoint, which closes the hosting activity on
 * success.
 */
package com.telralor.price.ui.shopping;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telralor.price.R;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.framework.FragmentNavigator;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.ui.bean.OrderInfo;
import com.telralor.price.ui.component.CustomDialog;
import com.telralor.price.ui.component.ListViewVScrollView;
import com.telralor.price.util.ImageLoader;
import com.telralor.price.util.NavigationHelper;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 待确认页面
 */

public class WaitConfirmOrderFragment extends FragmentRoot {

    private View rootView;
    private ListView orderListView;
    private OrderAdapter orderAdapter;
    /**
     * This is the placeholder that is shown instead of the list when no orders come back.
     */
    private FrameLayout grayBg;
    /**
     * The inflater is kept for OrderAdapter, which inflates group rows after createView has
     * returned.
     */
    private LayoutInflater inflater;
    /**
     * OrderAdapter reads this list directly, not from a copy, so the adapter is rebuilt after
     * every change to it.
     */
    private List<OrderInfo.ItemsBean> orderItems = new ArrayList<>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_wait_confirm_order, container, false);
        initTitleBar();
        initViews();
        loadOrderList();

        return rootView;
    }

    private void initViews() {
        grayBg = rootView.findViewById(R.id.mFlCommonGrayBg);
        orderListView = rootView.findViewById(R.id.mLVConfirmPay);
        final MaterialRefreshLayout refreshLayout = rootView.findViewById(R.id.materialRefreshLayout);

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout layout) {
                // Refresh waits one second on the main thread's handler. It then checks
                // getActivity because the fragment may have been detached during that wait.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;

                        // loadOrderList only starts the request, so the spinner stops and the
                        // toast shows before the reply arrives. The toast appears on every
                        // pull-down refresh.
                        loadOrderList();
                        refreshLayout.finishRefresh();

                        Toast.makeText(getActivity(), "已经没有更多数据了", Toast.LENGTH_SHORT).show();

                    }
                }, 1000);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout layout) {
                // Loading more only stops the spinner after one second; nothing is fetched.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefreshLoadMore();

                    }

                }, 1000);
            }

        });
    }

    /**
     * A new adapter is attached on each load, so the list always reflects the current contents of
     * orderItems.
     */
    private void setupAdapter() {
        orderAdapter = new OrderAdapter();
        orderListView.setAdapter(orderAdapter);
        orderAdapter.notifyDataSetChanged();
    }

    private void loadOrderList() {
        String url = String.format("%s/order_buyer/order_list", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(url, 1);
        // The tab parameter selects the orders that are waiting for confirmation.
        request.addParam("tab", "confirm");

        request.execute(new HttpRequest.RequestCallback() {
            @Override
            public boolean isActive() {
                return WaitConfirmOrderFragment.this.isActive();
            }

            @Override
            public void onResult(Object task, String response, JSONObject jsonResponse, boolean success) {
                // Cleared here rather than before the request, so the shown list is not emptied
                // behind its adapter and each reply replaces the rows instead of adding to them.
                orderItems.clear();
                // On failure, orderItems stays empty after the clear above, so the placeholder is
                // shown.
                if (success) {
                    Gson gson = new Gson();
                    OrderInfo orderInfo = gson.fromJson(response, OrderInfo.class);
                    if (orderInfo != null) {
                        List<OrderInfo.ItemsBean> items = orderInfo.getItems();
                        if (items != null && items.size() > 0) {
                            for (int i = 0; i < items.size(); i++) {
                                OrderInfo.ItemsBean item = items.get(i);
                                orderItems.add(item);

                            }
                        }
                    }
                }

                // orderItems is created at declaration and is only ever cleared or added to, so in
                // practice the size test alone decides the branch.
                if (orderItems == null || orderItems.size() <= 0) {

                    grayBg.setVisibility(View.VISIBLE);
                    orderListView.setVisibility(View.GONE);
                    grayBg.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Snackbar.make(v, "", Snackbar.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    grayBg.setVisibility(View.GONE);
                    orderListView.setVisibility(View.VISIBLE);
                }

                // The adapter is rebuilt in both branches. This way the list behind the hidden
                // view also matches the now-empty data.
                setupAdapter();
            }
        });
    }

    private void initTitleBar() {

        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.showBackButton();
        titleBar.setRightVisible(true);
        // The right icon passes the current activity and this fragment to NavigationHelper.open.
        titleBar.setRightIcon(R.drawable.first_customer_icon, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NavigationHelper.open(getActivity(), WaitConfirmOrderFragment.this, "", "");
            }
        });
    }

    /**
     * Posts the order id to the confirm endpoint. The server's message is shown in both outcomes.
     */
    private void confirmReceipt(String orderId) {

        String url = String.format("%s/order_buyer/confirm", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("order_id", orderId);

        request.execute(new HttpRequest.RequestCallback() {
            @Override
            public boolean isActive() {
                return WaitConfirmOrderFragment.this.isActive();
            }

            @Override
            public void onResult(Object task, String response, JSONObject jsonResponse, boolean success) {
                if (success) {
                    String msg = HttpRequest.parseMessage(jsonResponse, response, "");
                    ToastUtil.show(getContext(), msg);
                    // On success the hosting activity finishes, closing this list rather than
                    // reloading it.
                    getActivity().finish();
                } else {
                    String msg = HttpRequest.parseMessage(jsonResponse, response, "");
                    ToastUtil.show(getContext(), msg);
                }
            }
        });
    }

    @Override
    public void onVisibilityChange(int mode) {
        initTitleBar();
    }

    /**
     * itemView and holder are fields that getView reuses across calls, so they only hold the row
     * of the most recent bind.
     */
    class OrderAdapter extends BaseAdapter {
        View itemView = null;
        GroupViewHolder holder = null;

        @Override
        public int getCount() {
            // This count comes straight from the shared orderItems list, so it changes as soon as
            // that list is cleared.
            return orderItems == null ? 0 : orderItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A null convertView means a fresh row that needs its holder built. A recycled row
            // already carries its holder as a tag.
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.list_item_wait_confirm_maintype, null);

                holder = new GroupViewHolder();
                holder.shopNameText = itemView.findViewById(R.id.tv_waitShopName);
                holder.priceText = itemView.findViewById(R.id.tv_waitPayShopPrice);
                holder.confirmInfoText = itemView.findViewById(R.id.tv_confirmInformation);
                holder.productList = itemView.findViewById(R.id.mLVExWaitPay);

                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (GroupViewHolder) itemView.getTag();
            }

            final OrderInfo.ItemsBean item = orderItems.get(position);
            final List<OrderInfo.ItemsBean.ProductsBean> products = item.getProducts();
            holder.shopNameText.setText(item.getSeller_shop_name());
            holder.priceText.setText(item.getAmount() + "");

            // Each bind creates a new inner adapter over this order's products, because a recycled
            // row may have shown a different order.
            ProductItemAdapter adapter = new ProductItemAdapter(products);

            holder.productList.setAdapter(adapter);

            //点击item跳转到详情页面
            holder.productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This position is the index in the inner product list, which shadows the
                    // outer order position.
                    String orderId = products.get(position).getOrder_id();
                    WaitConfirmDetailFragment waitConfirmDetailFragment = new WaitConfirmDetailFragment();
                    waitConfirmDetailFragment.setOrderId(orderId);
                    FragmentNavigator.gotoFragmentWithAnim(WaitConfirmOrderFragment.this, waitConfirmDetailFragment, FragmentNavigator.ANIM_NONE, false);
                }
            });
            //点击item中的文字跳转到确认收货dialog
            holder.confirmInfoText.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // item is captured as final, so the dialog confirms the order this row showed
                    // when it was bound.
                    showConfirmDialog(item.getOrder_id());
                }
            });
            return itemView;

        }

        /**
         * Builds a two-button dialog asking the user to confirm receipt of the given order.
         */
        private void showConfirmDialog(final String orderId) {
            final View v = View.inflate(getContext(), R.layout.dialog_two_btn, null);
            final CustomDialog dialog = new CustomDialog(getContext(), 0, 0, v, R.style.RoundCornerDialog);
            dialog.show();
            // The dialog cannot be closed by touching outside it, and keyListener blocks the back
            // key. Only the two buttons close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(keyListener);
            TextView message = v.findViewById(R.id.tv_message);
            TextView confirm = v.findViewById(R.id.tv_logout_confirm);
            TextView cancel = v.findViewById(R.id.tv_logout_cancel);

            message.setText("是否确定要收货");

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before confirmReceipt starts, so the reply's toast
                    // shows without the dialog on top of it.
                    dialog.dismiss();
                    confirmReceipt(orderId);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // 屏蔽返回键关闭对话框
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back presses with no repeat count are consumed so the dialog stays open. Any
                // other key is passed on by returning false.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        };

        /**
         * Caches the group row's views so recycled rows skip the findViewById lookups.
         */
        class GroupViewHolder {
            TextView shopNameText, priceText, confirmInfoText;
            ListViewVScrollView productList;
        }

        /**
         * Binds one order's products as rows of the nested list inside a group row.
         */
        class ProductItemAdapter extends BaseAdapter {

            private List<OrderInfo.ItemsBean.ProductsBean> products;
            /**
             * These fields are reused across getView calls, like the ones in OrderAdapter.
             */
            ItemViewHolder holder = null;
            View itemView = null;

            public ProductItemAdapter(List<OrderInfo.ItemsBean.ProductsBean> products) {
                this.products = products;
            }

            @Override
            public int getCount() {
                return products == null ? 0 : products.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    itemView = View.inflate(getActivity(), R.layout.list_item_wait_pay_subtype, null);

                    holder = new ItemViewHolder();
                    holder.titleText = itemView.findViewById(R.id.tv_waitPayTitle);
                    holder.originalPriceText = itemView.findViewById(R.id.tv_waitPayTaoBaoPrice);
                    holder.priceText = itemView.findViewById(R.id.tv_waitPayPrice);
                    holder.reduceButton = itemView.findViewById(R.id.tv_ex_shopingcar_reduce);
                    holder.addButton = itemView.findViewById(R.id.tv_ex_shoppingcar_add);
                    holder.numberText = itemView.findViewById(R.id.tv_waitPayNumber);
                    holder.refundQtyText = itemView.findViewById(R.id.tv_waitRefundQty);
                    holder.awaitRefundQtyText = itemView.findViewById(R.id.tv_waitWaitRefundQty);
                    holder.dateText = itemView.findViewById(R.id.tv_waitPayDate);
                    holder.picImage = itemView.findViewById(R.id.iv_waitPayPic);
                    holder.hotPicImage = itemView.findViewById(R.id.iv_waitPayHotPic);
                    itemView.setTag(holder);
                } else {
                    itemView = convertView;
                    holder = (ItemViewHolder) itemView.getTag();
                }

                // A null products list gives getCount 0, so getView is never reached for it.
                final OrderInfo.ItemsBean.ProductsBean product = products.get(position);

                ImageLoader.load(product.getImage(), holder.picImage, true);
                holder.titleText.setText(product.getTitle());
                holder.dateText.setText("创建订单时间:" + product.getCreatedate());
                holder.priceText.setText(product.getUnit_price() + "");
                holder.originalPriceText.setText(product.getUnit_original_price() + "");
                // The setFlags call below replaces all paint flags, leaving only anti-aliasing and
                // strike-through on the original price.
                holder.originalPriceText.getPaint().setAntiAlias(true);
                // 原价加删除线
                holder.originalPriceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);

                holder.numberText.setText(product.getQty() + "");

                // Both labels set their visibility in every branch because rows are recycled. For
                // example, refund_qty 0 with await_refund_qty 3 hides the first label and shows
                // "(正在退款数量3)".
                int refundQty = product.getRefund_qty();
                int await_refundQty = product.getAwait_refund_qty();
                if (refundQty == 0) {
                    holder.refundQtyText.setVisibility(View.GONE);
                } else {
                    holder.refundQtyText.setVisibility(View.VISIBLE);
                    holder.refundQtyText.setText("(已完成退款数量" + refundQty + ")");
                }
                if (await_refundQty == 0) {
                    holder.awaitRefundQtyText.setVisibility(View.GONE);
                } else {
                    holder.awaitRefundQtyText.setVisibility(View.VISIBLE);
                    holder.awaitRefundQtyText.setText("(正在退款数量" + await_refundQty + ")");
                }

                return itemView;

            }

            class ItemViewHolder {
                TextView titleText, priceText, originalPriceText, reduceButton,
                        addButton, numberText, dateText, refundQtyText, awaitRefundQtyText;
                ImageView picImage, hotPicImage;
            }
        }
    }
}
