/*
 * Shows a simulated sale form that mirrors the buy form. The coin's ID, name and current price
 * come from the SimulationGroup set through setStamp, and the user enters a quantity with
 * brokerage and tax in a chosen unit. Confirm checks that a quantity exists, computes each fee as
 * a two-decimal amount, and posts a sale at the coin's current price to the Simulate/sale
 * endpoint. The host activity finishes on success. setStamp must be called before createView,
 * because bindViews reads the stamp without a check.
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
 * description ：模拟卖出
 */
public class DesignateSellFragment extends FragmentRoot {


    /**
     * Holds stampId, name and nowPrice; nowPrice is shown as the price and is the base for
     * per-mille fees.
     */
    private SimulationDetailFragment.SimulationGroup stamp;
    private String groupId;//监控组的id

    private View rootView;
    private EditText qtyInput;
    private SuperAutoComplete brokerageSelect;
    private SuperAutoComplete taxSelect;
    private EditText brokerageInput;
    private EditText taxInput;
    /**
     * Both fee dropdowns offer per mille of the trade value and a flat yuan amount per unit.
     */
    private String[] units = {"‰", "人民币"};

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_designate_sell,container,false);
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
        //数量
        qtyInput = (EditText) rootView.findViewById(R.id.et_inputPreNum);

        // Fails on a null stamp, so setStamp has to come before the view is created.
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

        brokerageSelect.selectIndex(0);
        // Per mille is preselected for both fees.
        taxSelect.selectIndex(0);
        //确认卖出
        View confirmBuyView = rootView.findViewById(R.id.tv_confirmBuy);
        confirmBuyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //数量为空时，不再进行下一步
                if (!validateQty()) return;

                String qty = qtyInput.getText().toString();
                //单位
                String yongjinUnitStr = brokerageSelect.getText().toString();
                String shuilvUnitStr =  taxSelect.getText().toString();

                String brokerageStr = brokerageInput.getText().toString();
                String taxStr = taxInput.getText().toString();

                String brokerage = null;
                String tax = null;

                // Per mille: nowPrice × rate × qty / 1000, so price 8, rate 5 and qty 200 give
                // 8.00. The yuan unit instead gives rate × qty.
                if (yongjinUnitStr.equals("‰")) {
                    Float brokerageValue = NumberParser.toFloat(stamp.nowPrice) * NumberParser.toFloat(brokerageStr) * NumberParser.toFloat(qty) / 1000;
                    brokerage = String.format("%.2f", brokerageValue);

                } else if (yongjinUnitStr.equals("人民币")) {
                    Float brokerageValue = NumberParser.toFloat(brokerageStr) * NumberParser.toFloat(qty);
                    brokerage = String.format("%.2f", brokerageValue);
                }

                // Tax uses the same formulas with its own dropdown. Text matching neither unit
                // leaves it null.
                if (shuilvUnitStr.equals("‰")) {
                    Float pTax = (NumberParser.toFloat(stamp.nowPrice)) * NumberParser.toFloat(taxStr) * NumberParser.toFloat(qty) / 1000;
                    tax = String.format("%.2f", pTax);
                } else if (shuilvUnitStr.equals("人民币")) {
                    Float gTax = NumberParser.toFloat(taxStr) * NumberParser.toFloat(qty);
                    tax = String.format("%.2f", gTax);
                }

                //提交卖出请求
                submitSell(qty, brokerage, tax);
            }
        });
    }

    /**
     * 提交卖出请求
     */
    private void submitSell(String qty, String saleBrokerage, String saleTax) {
        String url = String.format("%s/Simulate/sale", HttpRequest.SERVER_URL);
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("group_id", groupId);
        // The sale is sent at the stamp's current price, together with the quantity and the fee
        // amounts already rounded to two decimals.
        request.addParam("price", stamp.nowPrice);
        request.addParam("qty", qty);
        request.addParam("name", stamp.name);
        request.addParam("stamp_id", stamp.stampId);
        request.addParam("brokerage",saleBrokerage);
        request.addParam("tax", saleTax);
        request.execute(new HttpRequest.ApiCallback() {
            @Override
            public boolean shouldDeliver() {
                // Answers with isActive(), tying delivery of the result to this fragment still
                // being active.
                return DesignateSellFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String text, JSONObject response, boolean isSuccess) {
                // On success the host activity closes. On failure the form stays open, with a
                // toast of the server's message or 未知错误.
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
     * Toasts and returns false only when the quantity field is empty.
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
        titleBar.setTitle("模拟卖出");// 标题
        titleBar.setLeftIcon(R.drawable.home_back_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is handled by the activity's back handling rather than a direct finish.
                getActivity().onBackPressed();
            }
        });
        titleBar.setRightVisible(false);// 不显示搜索 添加 图标
    }

    public void setGroupId(String id) {
        groupId = id;
    }

    public void setStamp(SimulationDetailFragment.SimulationGroup st) {
        stamp = st;
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Rebuilds this screen's title bar on each visibility change, regardless of the value.
        setupTitleBar();
    }
}
