/*
 * Lists the buyer's completed orders. loadOrders requests the order list for the "complete" tab,
 * parses the reply with Gson into OrderInfo, and copies its items into the shared orders list.
 * Then it swaps between the list and a gray placeholder and installs a new OrderAdapter. Each
 * order row shows its shop name and amount and holds a nested ProductItemAdapter over that order's
 * products. Pull-to-refresh reloads after a one-second delay, while load-more only ends its
 * spinner after the same delay and fetches nothing.
 */
package com.telralor.price.ui.shopping;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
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
import com.telralor.price.util.NavigationHelper;
import com.telralor.price.util.ImageLoader;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.ui.bean.OrderInfo;
import com.telralor.price.ui.component.ListViewVScrollView;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FinishOrderFragment extends FragmentRoot {

    private LayoutInflater inflater;
    private OrderAdapter orderAdapter;
    private FrameLayout grayBg;

    private ListView listView;
    /**
     * Shared between loadOrders' callback, which refills it, and OrderAdapter, which reads it by
     * position. The field is never reassigned.
     */
    private List<OrderInfo.ItemsBean> orders = new ArrayList<>();

    private View rootView;

    /**
     * initViews must run before loadOrders because the callback uses grayBg and listView.
     */
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_finish_order, container, false);
        initTitleBar();
        initViews();
        loadOrders();
        return rootView;
    }

    private void initViews() {
        grayBg = (FrameLayout) rootView.findViewById(R.id.mFlCommonGrayBg);
        listView = (ListView) rootView.findViewById(R.id.mLVConfirmPay);
        final MaterialRefreshLayout refreshLayout = (MaterialRefreshLayout) rootView.findViewById(R.id.materialRefreshLayout);
        // Turns on the load-more gesture, whose handler below only ends its spinner.
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener()  {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Waits one second before reloading, so the refresh indicator stays visible at
                // least that long.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the reload and toast if the fragment has left its activity during
                        // the wait.
                        if (getActivity() == null) return;
                        loadOrders();
                        //结束刷新
                        refreshLayout.finishRefresh();
                        // Shown right after the request is sent, before any reply arrives, on
                        // every refresh.
                        Toast.makeText(getActivity(), "已经没有更多数据了", Toast.LENGTH_SHORT).show();
                    }
                }, 1000);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Load-more fetches no data, so there is no paging and the spinner simply closes
                // after one second.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //结束加载更多
                        refreshLayout.finishRefreshLoadMore();
                    }
                }, 1000);
            }

        });
    }

    /**
     * Called after every reply, failed ones included. It creates a new adapter over the same
     * orders list, so the rows always match the latest reply.
     */
    private void initAdapter() {
        orderAdapter = new OrderAdapter();
        listView.setAdapter(orderAdapter);
        orderAdapter.notifyDataSetChanged();

    }

    private void loadOrders() {
        String url = String.format("%s/order_buyer/order_list", HttpRequest.SERVER_URL);
        HttpRequest request = new HttpRequest(url, 1);
        // The tab parameter limits the list to completed orders.
        request.addParam("tab", "complete");
        request.execute(new HttpRequest.RequestCallback() {
            @Override
            public boolean isValid() {
                return FinishOrderFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String result, JSONObject responseJson, boolean success) {
                // Cleared here rather than before the request, so the shown list is not emptied
                // behind its adapter and each reply replaces the rows instead of adding to them.
                orders.clear();
                // On failure, or when the parsed info or its items are null or empty, orders stays
                // empty and the placeholder is shown.
                if(success)
                {
                    Gson gson = new Gson();
                    OrderInfo orderInfo = gson.fromJson(result, OrderInfo.class);
                    if(orderInfo != null)
                    {
                        List<OrderInfo.ItemsBean> items = orderInfo.getItems();
                        if(items !=null && items.size() > 0)
                        {
                            for (int i = 0; i < items.size(); ++i) {
                                OrderInfo.ItemsBean content = items.get(i);
                                orders.add(content);
                            }
                        }
                    }
                }
                // A non-empty list hides the gray placeholder and shows the list. Otherwise the
                // list is hidden and the placeholder shows a short Snackbar when tapped.
                if(orders != null && orders.size() > 0) {
                    grayBg.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                else
                {
                    grayBg.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    // Set again after each empty reply, replacing the earlier listener instead of
                    // adding another.
                    grayBg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Snackbar.make(view, "", Snackbar.LENGTH_SHORT).show();
                        }
                    });
                }
                initAdapter();
            }
        });

    }



    /**
     * Unlike the refund detail screen, the right-hand icon here is shown and opens customer
     * service through NavigationHelper.
     */
    private void initTitleBar() {
        final TitleBar helper = new TitleBar(getActivity());
        helper.setTitle("");
        helper.showBackButton();
        helper.setRightVisible(true);
        helper.setRightIcon(R.drawable.first_customer_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.openCustomerService(getActivity(), FinishOrderFragment.this, "", "");
            }
        });
    }

    /**
     * Only rebuilds the title bar and does not reload the orders, so the list changes only on the
     * first load or a pull-to-refresh.
     */
    @Override
    public void onVisibilityChange(int mode) {
        initTitleBar();
    }

    /**
     * itemView and holder are fields, not locals, and every getView call overwrites them. Only the
     * values from the current call are valid.
     */
    class OrderAdapter extends BaseAdapter {
        View itemView = null;
        GroupHolder holder = null;
        class GroupHolder {
            TextView shopName;
            TextView shopPrice;
            TextView confirmInfo;
            ListViewVScrollView productList;
        }

        @Override
        public int getCount() {

            return orders == null ? 0 : orders.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item and id 0 for every position, so code that needs an order must index
            // orders directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The row layout and its holder are created once per recycled view. Reused views get
            // their holder back from the tag, which saves repeated findViewById lookups.
            if(convertView== null)
            {
                itemView = inflater.inflate(R.layout.list_item_finish_maintype,null);
                holder =new GroupHolder();
                holder.shopName = (TextView) itemView.findViewById(R.id.tv_waitShopName);
                holder.shopPrice = (TextView) itemView.findViewById(R.id.tv_waitPayShopPrice);
                holder.confirmInfo = (TextView) itemView.findViewById(R.id.tv_confirmInformation);
                holder.productList = (ListViewVScrollView) itemView.findViewById(R.id.mLVExWaitPay);
                itemView.setTag(holder);
            }else {
                itemView = convertView;
                holder = (GroupHolder) itemView.getTag();

            }
            OrderInfo.ItemsBean order = orders.get(position);
            List<OrderInfo.ItemsBean.ProductsBean> products = order.getProducts();

            holder.shopName.setText(order.getSeller_shop_name());
            holder.shopPrice.setText("" + order.getAmount());
            // A new product adapter on every bind, because a recycled row may last have shown a
            // different order's products.
            ProductItemAdapter itemAdapter = new ProductItemAdapter(products);
            holder.productList.setAdapter(itemAdapter);

            holder.productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });

            return itemView;

        }

        /**
         * Lists one order's products. A null product list gives zero rows.
         */
        class ProductItemAdapter extends BaseAdapter{
            private List<OrderInfo.ItemsBean.ProductsBean> products;
            public ProductItemAdapter(List<OrderInfo.ItemsBean.ProductsBean> products) {
                this.products = products;
            }

            class ProductHolder {
                TextView title;
                TextView price;
                TextView originalPrice;
                TextView reduceButton;
                TextView addButton;
                TextView numberView;
                TextView refundQtyView;
                TextView waitRefundQtyView;
                TextView dateView;
                ImageView picView;
                ImageView hotPicView;
            }

            @Override
            public int getCount() {
                // A null product list reports zero rows, so the adapter never indexes it.
                return products == null ? 0 : products.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return  0;
            }

            ProductHolder holder = null;
            View itemView = null;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if(convertView== null)
                {
                    // Inflated with the activity as context, and the holder is tagged on the view
                    // for reuse just like the outer rows.
                    itemView = View.inflate(getActivity(), R.layout.list_item_wait_pay_subtype,null);
                    holder = new ProductHolder();
                    holder.title = (TextView) itemView.findViewById(R.id.tv_waitPayTitle);
                    holder.originalPrice = (TextView) itemView.findViewById(R.id.tv_waitPayTaoBaoPrice);
                    holder.price = (TextView) itemView.findViewById(R.id.tv_waitPayPrice);
                    holder.reduceButton = (TextView) itemView.findViewById(R.id.tv_ex_shopingcar_reduce);
                    holder.addButton = (TextView) itemView.findViewById(R.id.tv_ex_shoppingcar_add);
                    holder.numberView = (TextView) itemView.findViewById(R.id.tv_waitPayNumber);
                    holder.refundQtyView = (TextView) itemView.findViewById(R.id.tv_waitRefundQty);
                    holder.waitRefundQtyView = (TextView) itemView.findViewById(R.id.tv_waitWaitRefundQty);
                    holder.dateView = (TextView) itemView.findViewById(R.id.tv_waitPayDate);
                    holder.picView = (ImageView) itemView.findViewById(R.id.iv_waitPayPic);
                    holder.hotPicView = (ImageView) itemView.findViewById(R.id.iv_waitPayHotPic);

                    itemView.setTag(holder);
                }else{
                    itemView = convertView;
                    holder = (ProductHolder) itemView.getTag();

                }
                OrderInfo.ItemsBean.ProductsBean product =  products.get(position);

                // 设置图片
                ImageLoader.load(product.getImage(), holder.picView, true);
                holder.title.setText(product.getTitle());
                holder.dateView.setText("创建订单时间:" + product.getCreatedate() );

                holder.price.setText("" + product.getUnit_price());
                holder.originalPrice.setText("" + product.getUnit_original_price() );
                // original price is shown struck through
                holder.originalPrice.getPaint().setAntiAlias(true);
                // setFlags replaces the whole flag set, so only strike-through and anti-aliasing
                // stay on the original-price text.
                holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                holder.numberView.setText("" + product.getQty() );

                //退货数量
                int refund_qty = product.getRefund_qty();
                int await_refund_qty = product.getAwait_refund_qty();
                // A zero count hides its label. For example, refund_qty 3 shows the
                // completed-refund label with 3, and await_refund_qty 0 hides the pending label.
                if(refund_qty == 0)
                {
                    holder.refundQtyView.setVisibility(View.GONE);
                }else{
                    holder.refundQtyView.setVisibility(View.VISIBLE);
                    holder.refundQtyView.setText("(已完成退款数量" + refund_qty + ")");
                }
                if(await_refund_qty == 0)
                {
                    holder.waitRefundQtyView.setVisibility(View.GONE);
                }else{
                    holder.waitRefundQtyView.setVisibility(View.VISIBLE);
                    holder.waitRefundQtyView.setText("(正在退款数量" + await_refund_qty + ")");

                }
                return itemView;

            }
        }
    }





}
