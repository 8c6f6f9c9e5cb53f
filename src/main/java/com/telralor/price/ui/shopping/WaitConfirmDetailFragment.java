/*
 * Shows the details of one order that is waiting for confirmation. It reads the order id given
 * through setOrderId, posts it to the order_detail endpoint and parses the reply with Gson into
 * OrderInfoDetail. From that reply it fills the receiver text fields and builds one discount row
 * for each payment entry. It then copies the order's products into a shared list that backs a
 * RecyclerView. The refund-request button passes that same list and the order id on to
 * ApplyChargeBackAssignFragment.
 */
package com.telralor.price.ui.shopping;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.price.R;
import com.telralor.price.framework.FragmentNavigator;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.ui.bean.OrderInfoDetail;
import com.telralor.price.ui.component.SpaceItemDecoration;
import com.telralor.price.ui.component.WrapContentLinearLayoutManager;
import com.telralor.price.util.ImageLoader;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The fragment is its own click listener, so the refund-request button is handled in onClick by
 * switching on the view id.
 */
public class WaitConfirmDetailFragment extends FragmentRoot implements View.OnClickListener {
    private View rootView;
    private TextView recNameText;
    private TextView revPhoneText;
    private TextView detailAddressText;
    private TextView orderNumText;
    private LinearLayout discountLayout;
    private String orderId;
    /**
     * One list instance serves as the data of ProductAdapter and is also handed to the
     * refund-request screen. Because of that it is cleared and refilled in place rather than
     * replaced with a new list.
     */
    private List<OrderInfoDetail.DetailBean.ProductsBean> products = new ArrayList<>();
    private LayoutInflater inflater;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater is kept because showPaymentDetails inflates discount rows later, inside the
        // network callback, long after createView has returned.
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_wait_confirm_detail, container, false);
        initTitleBar();
        // initViews must run before loadOrderDetail, because the reply callback writes into the
        // text views and the discount layout that it looks up.
        initViews();
        loadOrderDetail();
        return rootView;
    }

    private void initProductList() {
        // This runs once per reply, after products has been filled, so the adapter sees the final
        // rows from the start.
        RecyclerView list = rootView.findViewById(R.id.mRvWaitPayDetail);

        ProductAdapter adapter = new ProductAdapter(R.layout.list_item_wait_pay_subtype, products);
        list.setAdapter(adapter);

        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(manager);

        // With nested scrolling off, the product list moves with the enclosing page instead of
        // scrolling on its own.
        list.setNestedScrollingEnabled(false);
        list.addItemDecoration(new SpaceItemDecoration());

    }

    private void initViews() {
        recNameText = rootView.findViewById(R.id.tv_recName);
        revPhoneText = rootView.findViewById(R.id.tv_revPhone);
        detailAddressText = rootView.findViewById(R.id.tv_recDetailAddress);
        orderNumText = rootView.findViewById(R.id.tv_orderNum);
        discountLayout = rootView.findViewById(R.id.ll_discountView);

        // The only view with a click handler here is the one that opens the refund-request screen.
        TextView back = rootView.findViewById(R.id.tv_applyBack);
        back.setOnClickListener(this);

    }

    private void loadOrderDetail() {

        // The list is emptied before the request starts, so a reload never appends a second copy
        // of the same products.
        products.clear();
        String url = String.format("%s/order_buyer/order_detail", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(url, 1);
        // orderId is read at this point, so setOrderId has to be called before the fragment's view
        // is created.
        request.addParam("order_id", orderId);

        request.execute(new HttpRequest.RequestCallback() {
            @Override
            public boolean isActive() {
                return WaitConfirmDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object task, String response, JSONObject jsonResponse, boolean success) {
                // When the request fails, nothing is filled in, but initProductList still runs
                // below and attaches an adapter over the empty list.
                if (success) {
                    Gson gson = new Gson();
                    OrderInfoDetail orderInfoDetail = gson.fromJson(response, OrderInfoDetail.class);
                    if (orderInfoDetail != null) {
                        OrderInfoDetail.DetailBean detailBean = orderInfoDetail.getDetail();
                        if (detailBean != null) {

                            // The products are copied one by one into the shared list rather than
                            // by swapping the reference. This keeps the adapter and the refund
                            // screen pointing at the same list.
                            final List<OrderInfoDetail.DetailBean.ProductsBean> products_getdetail = detailBean.getProducts();
                            if (products_getdetail != null && products_getdetail.size() > 0) {
                                for (int i = 0; i < products_getdetail.size(); i++) {
                                    OrderInfoDetail.DetailBean.ProductsBean p = products_getdetail.get(i);
                                    products.add(p);
                                }

                            }
                            fillReceiverInfo(detailBean);
                            //显示优惠金额
                            showPaymentDetails(detailBean);

                        }
                    }
                }
                // The list's adapter is created here, in every outcome, after the products are
                // known.
                initProductList();
            }
        });

    }

    /**
     * 优惠信息
     */
    private void showPaymentDetails(OrderInfoDetail.DetailBean detailBean) {
        // Shows one title/price row for each payment entry. The outer loop runs once per entry,
        // and each pass clears the layout and rebuilds every row. With two entries, for example,
        // the rows are built twice and the layout ends with exactly two rows.
        List<OrderInfoDetail.DetailBean.PaymentDetailBean> payment_detail = detailBean.getPayment_detail();
        if (payment_detail != null && payment_detail.size() > 0) {

            for (int i = 0; i < payment_detail.size(); i++) {

                List<String> titles = new ArrayList<String>();
                List<String> prices = new ArrayList<String>();
                for (int j = 0; j < payment_detail.size(); j++) {
                    titles.add(payment_detail.get(j).getTitle());
                    prices.add(payment_detail.get(j).getPrice());
                }

                discountLayout.removeAllViews();

                for (int j = 0; j < prices.size(); j++) {

                    // The row is inflated without a parent and then added, so it takes the
                    // LinearLayout's default layout params.
                    View view = inflater.inflate(R.layout.add_shop_discount_info, null);
                    TextView tv_sellTitle = (TextView) view.findViewById(R.id.tv_sellTitle);
                    TextView tv_sellPrice = (TextView) view.findViewById(R.id.tv_sellPrice);

                    tv_sellTitle.setText(titles.get(j));
                    tv_sellPrice.setText(prices.get(j));

                    discountLayout.addView(view);
                }

            }

        }
    }


    private void fillReceiverInfo(OrderInfoDetail.DetailBean bean) {
        // This is called only when the reply has a detail object, so bean is never null here.
        recNameText.setText(bean.getReceive_user());
        revPhoneText.setText(bean.getReceive_phone());
        detailAddressText.setText(bean.getAddress());
        // Appending "" turns the order id into a String for setText, whatever type the getter
        // returns.
        orderNumText.setText(bean.getOrder_id() + "");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_applyBack:

                // The refund screen gets this order's id and the very same products list that this
                // screen displays.
                ApplyChargeBackAssignFragment fragment = new ApplyChargeBackAssignFragment();
                fragment.setOrderId(orderId);
                fragment.setProducts(products);
                FragmentNavigator.gotoFragmentWithAnim(this, fragment, FragmentNavigator.ANIM_NONE, false);
                break;
        }
    }

    private void initTitleBar() {

        // The title bar is rebuilt on each call, with an empty title, a back button and no
        // right-hand action.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);

    }

    @Override
    public void onVisibilityChange(int mode) {
        // The title bar is set up again each time visibility changes, for example when this
        // fragment is shown again after a pushed screen closes.
        initTitleBar();
    }

    public void setOrderId(String orderId) {

        // This must be called before the fragment is shown, since loadOrderDetail reads the field
        // while building the view.
        this.orderId = orderId;
    }

    /**
     * Binds each product of the order to a list_item_wait_pay_subtype row in the RecyclerView.
     */
    class ProductAdapter extends BaseQuickAdapter<OrderInfoDetail.DetailBean.ProductsBean, BaseViewHolder> {

        public ProductAdapter(@LayoutRes int layoutResId, @Nullable List<OrderInfoDetail.DetailBean.ProductsBean> data) {
            super(layoutResId, data);

        }

        @Override
        protected void convert(BaseViewHolder helper, OrderInfoDetail.DetailBean.ProductsBean item) {

            ImageLoader.load(item.getImage(), (ImageView) helper.getView(R.id.iv_waitPayPic), false);

            TextView tv_waitPayTaoBaoPrice = helper.getView(R.id.tv_waitPayTaoBaoPrice);
            helper.setText(R.id.tv_waitPayTitle, item.getTitle());
            helper.setText(R.id.tv_waitPayPrice, item.getUnit_price() + "");
            helper.setText(R.id.tv_waitPayTaoBaoPrice, item.getUnit_original_price() + "");
            // setFlags on the next line replaces the whole flag set. The result is anti-aliased
            // text with a strike-through line, marking the original price.
            tv_waitPayTaoBaoPrice.getPaint().setAntiAlias(true);
            // 原价加删除线
            tv_waitPayTaoBaoPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);

            helper.setText(R.id.tv_waitPayNumber, item.getQty() + "");
            helper.setText(R.id.tv_waitPayDate, "创建订单时间:" + item.getCreatedate());
            TextView tv_waitRefundQty = (TextView) helper.getView(R.id.tv_waitRefundQty);
            TextView tv_waitWaitRefundQty = (TextView) helper.getView(R.id.tv_waitWaitRefundQty);

            int refundQty = item.getRefund_qty();
            int await_refundQty = item.getAwait_refund_qty();
            // Rows are recycled, so both refund labels set their visibility in both branches. For
            // example, refund_qty 2 with await_refund_qty 0 shows "(已完成退款数量2)" and hides the
            // pending label.
            if (refundQty == 0) {
                tv_waitRefundQty.setVisibility(View.GONE);
            } else {

                tv_waitRefundQty.setVisibility(View.VISIBLE);
                tv_waitRefundQty.setText("(已完成退款数量" + refundQty + ")");
            }
            if (await_refundQty == 0) {
                tv_waitWaitRefundQty.setVisibility(View.GONE);
            } else {
                tv_waitWaitRefundQty.setVisibility(View.VISIBLE);
                tv_waitWaitRefundQty.setText("(正在退款数量" + await_refundQty + ")");
            }

        }

    }


}
