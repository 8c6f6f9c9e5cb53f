/*
 * Shows the detail of one refund request and lets the buyer act on it. createView inflates the
 * layout, sets up the title bar and views, and at once requests the refund detail for the id given
 * to setRefundId, so that setter has to run before the view is created. The reply is parsed with
 * Gson into ChargeBackDetailData. Its products fill the list behind ProductAdapter, its shop
 * address is kept for the two follow-up screens, and its state picks which action buttons show.
 * Button clicks either post a cancel or customer-service request, or open SendBackFragment or
 * LookBackLogisticsFragment with the refund id and the kept address.
 */
package com.telralor.price.ui.shopping;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.price.R;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.util.ImageLoader;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.ui.bean.ChargeBackDetailData;
import com.telralor.price.ui.bean.OrderInfo;
import com.telralor.price.ui.component.SpaceItemDecoration;
import com.telralor.price.ui.component.WrapContentLinearLayoutManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChargeBackDetailFragment  extends FragmentRoot implements View.OnClickListener {

    private LayoutInflater inflater;

    private TextView waitPayState;

    private TextView sellerState;

    private TextView orderLossCause;

    private TextView recName;

    private TextView revPhone;

    private TextView recDetailAddress;

    private TextView orderNum;

    private LinearLayout discountView;

    private TextView rebackOrderButton;

    private TextView applyCustomerButton;

    private TextView sendBackButton;

    private TextView sendBackConfirmButton;

    private OrderInfo.ItemsBean item;
    /**
     * Backing list shared with every ProductAdapter built in initProductList. The adapter gets
     * this same list object, so loadDetail fills it in place instead of replacing it.
     */
    private List<ChargeBackDetailData.DetailBean.ProductsBean> products = new ArrayList<>();

    /**
     * Sent as order_id by applyCustomer only, and set only through setOrderId.
     */
    private String orderId;
    /**
     * Sent as refund_id by loadDetail and cancelRefund, and passed as an extra to both follow-up
     * screens.
     */
    private String refundId;
    /**
     * Address from the last successful detail reply, or null before one arrives or when the reply
     * has none. While it is null, the follow-up intents carry no receiver, phone or address
     * extras.
     */
    private ChargeBackDetailData.DetailBean.ShopAddrInfoBean shopAddrInfo;


    private View rootView;

    /**
     * initViews must run before loadDetail because the request callback writes into the views it
     * looks up.
     */
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_charge_back_detail, container, false);
        initTitleBar();
        initViews();
        loadDetail();
        return rootView;
    }

    /**
     * Called from loadDetail's callback after every reply, failed ones included. Each call builds
     * a fresh adapter over the shared products list, so the list shows whatever that list holds at
     * that moment.
     */
    private void initProductList() {
        RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.mRvWaitPayDetail);
        ProductAdapter mAdapter = new ProductAdapter(R.layout.list_item_wait_pay_subtype, products);

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Turned off so the list does not scroll on its own inside the page and moves with the
        // enclosing layout.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration());
    }

    /**
     * All four action buttons share this fragment as their click listener, and onClick tells them
     * apart by view id.
     */
    private void initViews() {
        sellerState = (TextView) rootView.findViewById(R.id.tv_sellerState);
        orderLossCause = (TextView) rootView.findViewById(R.id.tv_orderLossCause);

        recName = (TextView) rootView.findViewById(R.id.tv_recName);
        revPhone = (TextView) rootView.findViewById(R.id.tv_revPhone);
        recDetailAddress = (TextView) rootView.findViewById(R.id.tv_recDetailAddress);

        orderNum = (TextView) rootView.findViewById(R.id.tv_orderNum);
        waitPayState = (TextView) rootView.findViewById(R.id.tv_waitPayState);
        discountView =  (LinearLayout) rootView.findViewById(R.id.ll_discountView);
        rebackOrderButton = (TextView) rootView.findViewById(R.id.tv_rebackOrder);
        applyCustomerButton = (TextView) rootView.findViewById(R.id.tv_applyCustomer);
        sendBackButton = (TextView) rootView.findViewById(R.id.tv_sendBack);
        sendBackConfirmButton = (TextView) rootView.findViewById(R.id.tv_sendBackConfirm);

        rebackOrderButton.setOnClickListener(this);
        applyCustomerButton.setOnClickListener(this);
        sendBackButton.setOnClickListener(this);
        sendBackConfirmButton.setOnClickListener(this);
    }

    /**
     * Empties products before the request goes out, so a failed or empty reply leaves the list
     * with no rows instead of the previous ones.
     */
    private void loadDetail() {
        products.clear();
        String url = String.format("%s/order_buyer/refund_detail", HttpRequest.SERVER_URL);
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("refund_id", refundId);

        request.execute(new HttpRequest.RequestCallback() {
            @Override
            public boolean isValid() {
                return ChargeBackDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String result, JSONObject responseJson, boolean success) {
                // Only a successful reply is parsed. When it fails, or when the parsed data or its
                // detail is null, no view is rebound and only the product list is rebuilt.
                if(success)
                {
                    Gson gson = new Gson();
                    ChargeBackDetailData detailData = gson.fromJson(result, ChargeBackDetailData.class);
                  if(detailData != null)
                  {
                      ChargeBackDetailData.DetailBean detailBeans = detailData.getDetail();
                      if(detailBeans != null)
                      {
                          List<ChargeBackDetailData.DetailBean.ProductsBean> fileProducts = detailBeans.getProducts();
                          // A null or empty product list adds nothing, so the list shows no rows.
                          if(fileProducts!=null && fileProducts.size() > 0) {
                              for (int i = 0; i < fileProducts.size(); ++i) {
                                  ChargeBackDetailData.DetailBean.ProductsBean content = fileProducts.get(i);
                                  products.add(content);
                            }
                              }
                          // Overwritten on every parsed detail, even with null, so the follow-up
                          // screens never get an address from an earlier reply.
                          shopAddrInfo = detailBeans.getShop_addr_info();
                          bindOrderId(detailBeans);
                          bindState( detailBeans );
                          bindEmpty(detailBeans);
                      }
                  }

                }
                // Runs outside the success check, so the list is rebuilt after every reply.
                initProductList();

            }
        });

    }



    /**
     * Maps the refund state to the buttons. State 0 shows cancel and customer service, 1 shows
     * only send-back, 2 shows only view-logistics, and 3 or any other value hides all four. For
     * example, state 2 leaves only sendBackConfirmButton visible. The status text is cleared in
     * every branch.
     */
    private void bindState(ChargeBackDetailData.DetailBean detailBean) {

        int state = detailBean.getState();
        switch (state){

            case 0:
                waitPayState.setText("");
                rebackOrderButton.setVisibility(View.VISIBLE);
                applyCustomerButton.setVisibility(View.VISIBLE);
                sendBackButton.setVisibility(View.GONE);
                sendBackConfirmButton.setVisibility(View.GONE);
                break;
            case 1:
                waitPayState.setText("");
                rebackOrderButton.setVisibility(View.GONE);
                applyCustomerButton.setVisibility(View.GONE);
                sendBackButton.setVisibility(View.VISIBLE);
                sendBackConfirmButton.setVisibility(View.GONE);
                break;
            case 2:
                waitPayState.setText("");
                rebackOrderButton.setVisibility(View.GONE);
                applyCustomerButton.setVisibility(View.GONE);
                sendBackButton.setVisibility(View.GONE);
                sendBackConfirmButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                waitPayState.setText("");
                rebackOrderButton.setVisibility(View.GONE);
                applyCustomerButton.setVisibility(View.GONE);
                sendBackButton.setVisibility(View.GONE);
                sendBackConfirmButton.setVisibility(View.GONE);
                break;
            default:
                waitPayState.setText("");
                rebackOrderButton.setVisibility(View.GONE);
                applyCustomerButton.setVisibility(View.GONE);
                sendBackButton.setVisibility(View.GONE);
                sendBackConfirmButton.setVisibility(View.GONE);
                break;
        }

        String refund_money_title = detailBean.getRefund_money_title();
        // A null or empty title falls back to a fixed text, so the label is never left blank.
        if(TextUtils.isEmpty(refund_money_title))
        {
            sellerState.setText("卖家正在处理");
        }else {
            sellerState.setText(refund_money_title);
        }

        String loss_fee = detailBean.getLoss_fee();
        String loss_fee_cause = detailBean.getLoss_fee_cause();
        // The loss line shows only when both the fee and the cause are non-empty. Its text is the
        // cause followed directly by the fee, so a cause of "Loss:" and a fee of "5" read
        // "Loss:5".
        if (TextUtils.isEmpty(loss_fee) || TextUtils.isEmpty(loss_fee_cause))
        {
            orderLossCause.setVisibility(View.GONE);
        }else{
            orderLossCause.setVisibility(View.VISIBLE);
            orderLossCause.setText(loss_fee_cause + loss_fee);
        }

    }

    private void bindEmpty(ChargeBackDetailData.DetailBean detailBean)
    {
    }
    private void bindOrderId(ChargeBackDetailData.DetailBean detailBean) {


        // Joining with a string turns the order id into text whatever type the getter returns.
        orderNum.setText(detailBean.getOrder_id()+"");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.tv_rebackOrder:
                //撤销
                cancelRefund( );
                break;
            case R.id.tv_applyCustomer:
                //客服
                applyCustomer( );
                break;
            case R.id.tv_sendBack:
                //退货
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), SendBackFragment.class.getName());
                // The send-back screen needs the refund id to know which refund the return belongs
                // to.
                intent.putExtra(SendBackFragment.KEY_REFUND_ID, refundId);
                // Address extras are added only once a detail reply has supplied an address.
                if(shopAddrInfo !=null)
                {
                    intent.putExtra(SendBackFragment.KEY_RECEIVE_USER, shopAddrInfo.getReceive_user());
                    intent.putExtra(SendBackFragment.KEY_PHONE, shopAddrInfo.getPhone());
                    intent.putExtra(SendBackFragment.KEY_ADDRESS, shopAddrInfo.getAddress());
                }
                startActivity(intent);
                break;
            case R.id.tv_sendBackConfirm:
                //查看物流
                Intent bintent = CommonFragmentActivity.createIntent(getActivity(), LookBackLogisticsFragment.class.getName());
                // Gets the same extras as the send-back screen, under the logistics screen's own
                // keys.
                bintent.putExtra(LookBackLogisticsFragment.KEY_REFUND_ID, refundId);
                if(shopAddrInfo !=null)
                {
                    bintent.putExtra(LookBackLogisticsFragment.KEY_RECEIVE_USER, shopAddrInfo.getReceive_user());
                    bintent.putExtra(LookBackLogisticsFragment.KEY_PHONE, shopAddrInfo.getPhone());
                    bintent.putExtra(LookBackLogisticsFragment.KEY_ADDRESS, shopAddrInfo.getAddress());
                }
                startActivity(bintent);
                break;
            default:
                break;
        }

    }

    /**
     * Posts order_id to the customer-intervention endpoint. On success it shows the server's
     * message and closes the host activity. On failure it shows the message and keeps the screen
     * open.
     */
    private void applyCustomer() {
        String url = String.format("%s/order/apply_mall_kefu_intervene", HttpRequest.SERVER_URL);
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("order_id", orderId);
        request.execute(new HttpRequest.RequestCallback() {
            @Override
            public boolean isValid() {
                return ChargeBackDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String result, JSONObject responseJson, boolean success) {

                if(success)
                {
                   String msg = HttpRequest.getResponseMessage(responseJson,result,"");
                    ToastUtil.show(getContext(), msg);
                    getActivity().finish();
                }
                else
                {
                    String msg = HttpRequest.getResponseMessage(responseJson,result,"");
                    ToastUtil.show(getContext(), msg);
                }

            }
        });
    }

    /**
     * Same flow as applyCustomer, but posts refund_id to the cancel endpoint, so a successful
     * cancel also closes the screen.
     */
    private void cancelRefund( ) {

        String url = String.format("%s/order_buyer/cancel_apply_refund", HttpRequest.SERVER_URL);
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("refund_id", refundId);
        request.execute(new HttpRequest.RequestCallback() {
            @Override
            public boolean isValid() {
                return ChargeBackDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String result, JSONObject responseJson, boolean success) {

                if(success)
                {
                    String msg = HttpRequest.getResponseMessage(responseJson,result,"");
                    ToastUtil.show(getContext(), msg);
                    getActivity().finish();
                }
                else
                {
                    String msg = HttpRequest.getResponseMessage(responseJson,result,"");
                    ToastUtil.show(getContext(), msg);
                }

            }
        });
    }


    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Only stores the item. Nothing shown in this class reads it.
     */
    public void setItem(OrderInfo.ItemsBean item) {
        this.item = item;
    }

    /**
     * Builds a TitleBar over the host activity on each call, with a back button and the right-hand
     * area hidden.
     */
    private void initTitleBar() {
        final TitleBar helper = new TitleBar(getActivity());
        helper.setTitle("");
        helper.showBackButton();
        helper.setRightVisible(false);

    }



    /**
     * For any mode, rebuilds the title bar and reloads the whole detail, so changes made on a
     * follow-up screen appear when this one is shown again.
     */
    @Override
    public void onVisibilityChange(int mode) {
        initTitleBar();
        loadDetail();
    }

    /**
     * Must be called before the fragment's view is created, because createView sends the detail
     * request straight away.
     */
    public void setRefundId(String refundId) {
        this.refundId = refundId;
    }


    /**
     * Binds one refunded product per row of the shared subtype layout.
     */
    class ProductAdapter extends BaseQuickAdapter<ChargeBackDetailData.DetailBean.ProductsBean, BaseViewHolder> {

        public ProductAdapter(@LayoutRes int layoutResId, @Nullable List<ChargeBackDetailData.DetailBean.ProductsBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ChargeBackDetailData.DetailBean.ProductsBean item) {

            ImageLoader.load(item.getImage(), (ImageView) helper.getView(R.id.iv_waitPayPic), false);
            TextView taoBaoTextView = (TextView) helper.getView(R.id.tv_waitPayTaoBaoPrice);
            helper.setText(R.id.tv_waitPayTitle, item.getTitle());
            // Joining with an empty string turns the numeric price into text for setText.
            helper.setText(R.id.tv_waitPayPrice, "" + item.getUnit_price());

            helper.setText(R.id.tv_waitPayTaoBaoPrice, "" + item.getUnit_original_price());
            // original price is shown struck through
            taoBaoTextView.getPaint().setAntiAlias(true);
            // setFlags replaces the whole flag set, so these two are the only paint flags left on
            // the original-price text.
            taoBaoTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            helper.setText(R.id.tv_waitPayNumber, "" + item.getQty());
            helper.setText(R.id.tv_waitPayDate, "创建订单时间:" + item.getCreatedate());
            TextView refund_qtyView = (TextView) helper.getView(R.id.tv_waitRefundQty);
            TextView wait_refundQtyView = (TextView) helper.getView(R.id.tv_waitWaitRefundQty);

            int refund_qty = item.getRefund_qty();
            int await_refund_qty = item.getAwait_refund_qty();

            // A zero count hides its label. For example, refund_qty 2 shows the label with 2
            // inside the brackets, and await_refund_qty 0 hides the second label.
            if (refund_qty == 0) {
                refund_qtyView.setVisibility(View.GONE);
            } else {
                refund_qtyView.setVisibility(View.VISIBLE);
                refund_qtyView.setText("(已完成退款数量" + refund_qty + ")");
            }
            if (await_refund_qty == 0) {
                wait_refundQtyView.setVisibility(View.GONE);
            } else {
                wait_refundQtyView.setVisibility(View.VISIBLE);
                wait_refundQtyView.setText("(正在退款数量" + await_refund_qty + ")");
            }
        }
    }

}
