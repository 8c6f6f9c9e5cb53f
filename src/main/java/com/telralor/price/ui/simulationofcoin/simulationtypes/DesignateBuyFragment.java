/*
 * Shows a simulated buy form for a coin passed in as a SimulationGroup. Its ID, name and current
 * price are displayed as text, while the user enters a quantity plus brokerage and tax, each with
 * a unit. Confirm checks only that a quantity was entered, converts each fee into a two-decimal
 * amount, and posts a buy at the coin's current price to the Simulate/buy endpoint. The host
 * activity closes on success. setStamp has to be called before the view is created, because
 * bindViews reads the stamp directly.
 */
package com.telralor.price.ui.simulationofcoin.simulationtypes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.price.R;
import com.telralor.price.image2.NumberParser;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.ui.component.SuperAutoComplete;

import org.json.JSONObject;

/**
 * description ：模拟买入
 */
public class DesignateBuyFragment extends FragmentRoot {


    /**
     * Supplies stampId, name and nowPrice. nowPrice is both the displayed price and the base for
     * per-mille fees.
     */
    private SimulationDetailFragment.SimulationGroup stamp;
    private String groupId; //监控组的id

    private View rootView;
    private EditText qtyInput;
    private SuperAutoComplete brokerageSelect;
    private SuperAutoComplete taxSelect;
    private EditText brokerageInput;
    private EditText taxInput;
    /**
     * Unit choices for both fee dropdowns: per mille of the trade value, or a flat yuan amount per
     * unit.
     */
    private String[] units = {"‰", "人民币"};

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_designate_buy,container,false);
        setupTitleBar();
        bindViews();
        return rootView;
    }

    private void bindViews() {
        //模拟币id
        TextView stampIDView = (TextView) rootView.findViewById(R.id.tv_stampID);
        //模拟币详情title
        TextView stampTitleView = (TextView) rootView.findViewById(R.id.tv_detailTitle);
        //模拟币价格
        TextView priceView = (TextView) rootView.findViewById(R.id.tv_detailPrice);
        //预买数量
        qtyInput = (EditText) rootView.findViewById(R.id.et_inputPreNum);

        // The stamp is dereferenced without a null check, so setStamp must run before createView.
        stampIDView.setText(stamp.stampId);
        stampTitleView.setText(stamp.name);
        priceView.setText(stamp.nowPrice);


        brokerageSelect = (SuperAutoComplete) rootView.findViewById(R.id.super_saleyongjin);
        taxSelect = (SuperAutoComplete) rootView.findViewById(R.id.super_saleshuilv);
        brokerageInput = (EditText) rootView.findViewById(R.id.edt_yingkui_write_brokerage);//输入软件佣金
        taxInput = (EditText) rootView.findViewById(R.id.edt_yingkui_write_tax);

        brokerageSelect.initDropDown();
        taxSelect.initDropDown();

        brokerageSelect.setItems(units, null);
        taxSelect.setItems(units, null);

        // Both dropdowns start on per mille, so an untouched form computes fees that way.
        brokerageSelect.selectIndex(0);
        taxSelect.selectIndex(0);

        //确定
        View confirmBuyView = rootView.findViewById(R.id.tv_confirmBuy);
        confirmBuyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //数量为空时，不再处理
                if (!validateQty()) return;

                //数量
                String qty = qtyInput.getText().toString();
                String yongjinUnitStr = brokerageSelect.getText().toString();
                String shuilvUnitStr = taxSelect.getText().toString();

                String brokerageStr = brokerageInput.getText().toString();
                String taxStr = taxInput.getText().toString();

                String brokerage = null;
                String tax = null;

                // Per mille: nowPrice × rate × qty / 1000, so 20 × 3 × 50 / 1000 gives 3.00. The
                // yuan unit instead multiplies the rate by qty.
                if (yongjinUnitStr.equals("‰")) {
                    Float brokerageValue = NumberParser.toFloat(stamp.nowPrice) * NumberParser.toFloat(brokerageStr) * NumberParser.toFloat(qty) / 1000;
                    brokerage = String.format("%.2f", brokerageValue);

                } else if (yongjinUnitStr.equals("人民币")) {
                    Float brokerageValue = NumberParser.toFloat(brokerageStr) * NumberParser.toFloat(qty);
                    brokerage = String.format("%.2f", brokerageValue);
                }

                // Tax follows the same two formulas with its own unit and rate. An unmatched unit
                // leaves it null.
                if (shuilvUnitStr.equals("‰")) {
                    Float pTax = (NumberParser.toFloat(stamp.nowPrice)) * NumberParser.toFloat(taxStr) * NumberParser.toFloat(qty) / 1000;
                    tax = String.format("%.2f", pTax);
                } else if (shuilvUnitStr.equals("人民币")) {
                    Float gTax = NumberParser.toFloat(taxStr) * NumberParser.toFloat(qty);
                    tax = String.format("%.2f", gTax);
                }
                //提交购买
                submitBuy(qty, brokerage, tax);
            }
        });

    }

    /**
     * 提交购买
     */
    private void submitBuy(String qty, String buyBrokerage, String buyTax) {
        String url = String.format("%s/Simulate/buy", HttpRequest.SERVER_URL);
        HttpRequest request = new HttpRequest(url, 1);
        // The price sent is stamp.nowPrice, so the trade is recorded at the coin's current price
        // and not at any typed value.
        request.addParam("group_id", groupId);
        request.addParam("price", stamp.nowPrice); //取模拟币现价
        request.addParam("qty", qty);
        request.addParam("name", stamp.name);
        request.addParam("stamp_id", stamp.stampId);
        request.addParam("brokerage",buyBrokerage);
        request.addParam("tax", buyTax);
        request.execute(new HttpRequest.ApiCallback() {
            @Override
            public boolean shouldDeliver() {
                return DesignateBuyFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String text, JSONObject response, boolean isSuccess) {
                // Success finishes the host activity; failure shows the server's message or the
                // 未知错误 default.
                if (isSuccess) {
                    getActivity().finish();
                } else {
                    String msg = HttpRequest.getErrorMessage(response, text, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }
            }
        });
    }

    /**
     * Returns false and shows a toast when the quantity text is empty; any non-empty text is
     * accepted.
     */
    private boolean validateQty() {
        boolean ret = true;

        String qtyStr = qtyInput.getText().toString();
        if (qtyStr.length() == 0) {
            ToastUtil.show(getContext(), "请输入数量");
            ret = false;
        }

        return ret;
    }

    private void setupTitleBar() {

        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("模拟买入");// 标题
        titleBar.setLeftIcon(R.drawable.home_back_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon routes through the activity's back handling instead of finishing
                // it outright.
                getActivity().onBackPressed();
            }
        });
        titleBar.setRightVisible(false);// 不显示搜索 添加 图标
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Reapplies this screen's title bar on every visibility change, whatever the visibility
        // value is.
        setupTitleBar();
    }

    public void setGroupId(String id) {
        groupId = id;
    }

    public void setStamp(SimulationDetailFragment.SimulationGroup st) {
        stamp = st;
    }
}
