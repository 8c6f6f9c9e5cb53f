/*
 * Collects a simulated sale for one group: the chosen stamp supplied through setStamp, a quantity,
 * and a brokerage and a tax, each entered either as a per-mille rate or as an amount per unit. The
 * search button opens the stamp search screen for this group. The confirm button validates input,
 * converts both fees into totals and posts them with the stamp's price, name and id. A successful
 * post finishes the activity; a failure shows the error message.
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
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.framework.FragmentNavigator;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.ui.attention.SearchAttentionStampFragment;
import com.telralor.price.ui.bean.BasicInfo;
import com.telralor.price.ui.component.SuperAutoComplete;
import com.telralor.price.image2.NumberParser;

import org.json.JSONObject;

public class SimulationSellFragment  extends FragmentRoot implements View.OnClickListener {

    private View rootView;
    private BasicInfo selectedStamp;
    /**
     * Passed to the stamp search screen as its type.
     */
    private int searchType = 3;
    private TextView stampIdView;
    private TextView dateView;
    private EditText qtyInput;
    /**
     * Unit choices for both fee selectors. Index 0, per mille, is preselected, and onClick
     * compares the selector text against these exact strings.
     */
    private String[] units = {"‰", "人民币"};
    private String extraText;
    private SuperAutoComplete brokerageSelector;
    private SuperAutoComplete taxSelector;
    private EditText brokerageInput;
    private EditText taxInput;
    private String groupId;

    /**
     * The group id is fixed at construction and sent with both the search request and the sale.
     */
    public SimulationSellFragment(String groupId){
        this.groupId = groupId;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_simulation_sell, container, false);
        initToolbar();

        initViews();

        return rootView;
    }

    private void initViews(){
        final TextView confirm = (TextView) rootView.findViewById(R.id.tv_confirmSell);

        confirm.setOnClickListener(this);

        TextView search = (TextView) rootView.findViewById(R.id.tv_searchStamp);
        TextView chooseTime = (TextView) rootView.findViewById(R.id.tv_chooseTime);

        search.setOnClickListener(this);
        chooseTime.setOnClickListener(this);

        stampIdView = (TextView) rootView.findViewById(R.id.tv_stampID);
        TextView detailTitle = (TextView) rootView.findViewById(R.id.tv_detailTitle);
        TextView detailContent = (TextView) rootView.findViewById(R.id.tv_detailPrice);
        dateView = (TextView) rootView.findViewById(R.id.tv_selectDate);
        qtyInput = (EditText) rootView.findViewById(R.id.et_inputPreNum);

        brokerageSelector = (SuperAutoComplete) rootView.findViewById(R.id.super_saleyongjin);
        taxSelector = (SuperAutoComplete) rootView.findViewById(R.id.super_saleshuilv);

        brokerageInput = (EditText) rootView.findViewById(R.id.edt_yingkui_write_brokerage);
        taxInput = (EditText) rootView.findViewById(R.id.edt_yingkui_write_tax);

        brokerageSelector.initDropDown();
        taxSelector.initDropDown();

        brokerageSelector.setItems(units, null);
        taxSelector.setItems(units, null);

        brokerageSelector.selectIndex(0);
        taxSelector.selectIndex(0);

        // setStamp must run before the view is created for the chosen stamp to appear. Here title
        // holds the stamp id, extra the price and subtitle the name, matching how submitSale sends
        // them.
        if(selectedStamp != null){
            stampIdView.setText(selectedStamp.title);
            detailContent.setText(selectedStamp.extra);
            detailTitle.setText(selectedStamp.subtitle);
        }
    }

    /**
     * Reads the price, name and id from selectedStamp, so setStamp must have been called before
     * this runs.
     */
    private void submitSale(String qty, String brokerage, String tax){
        //下单
        final String simulationOrderUrl = String.format("%s/Simulate/sale", HttpRequest.BASE_URL);
        HttpRequest httpRequest = new HttpRequest(simulationOrderUrl,
                1);
        httpRequest.addParam("group_id", groupId);
        httpRequest.addParam("price", selectedStamp.extra);
        httpRequest.addParam("qty", qty);
        httpRequest.addParam("name", selectedStamp.subtitle);
        httpRequest.addParam("stamp_id", selectedStamp.title);
        httpRequest.addParam("brokerage", brokerage);
        httpRequest.addParam("tax", tax);
        httpRequest.send(new HttpRequest.ApiCallback() {
            @Override
            public boolean isViewActive() {
                return SimulationSellFragment.this.isActive();
            }

            @Override
            public void onResponse(Object tag, String text, JSONObject json, boolean success) {
                // On success the activity is finished; on failure the server's message, or the
                // fallback text, is shown as a toast.
                if (success) {
                    // 成功
                    getActivity().finish();
                } else {
                    String msg = HttpRequest.getErrorMessage(json, text, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }
            }
        });
    }

    private void initToolbar() {
        TitleBar tbTitleBar = new TitleBar(getActivity());
        tbTitleBar.setTitle("模拟交易");
        // The left icon finishes the whole activity instead of returning to an earlier fragment.
        tbTitleBar.setLeftIcon(R.drawable.home_back_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        tbTitleBar.setRightVisible(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_searchStamp://跳转到模拟选择邮币搜索页面
                SearchAttentionStampFragment searchAttentionStampFragment = new SearchAttentionStampFragment();
                searchAttentionStampFragment.setType(searchType);
                searchAttentionStampFragment.setGroupId(groupId);
                FragmentNavigator.gotoFragmentWithAnim(this, searchAttentionStampFragment, 0, false);
                break;
            case R.id.tv_confirmSell:
                // Fees are computed only after validation passes, so an empty quantity never
                // reaches the arithmetic below.
                if(validateInput()){
                    String qty = qtyInput.getText().toString();
                    String brokerageUnit = brokerageSelector.getText().toString();
                    String taxUnit = taxSelector.getText().toString();
                    String brokerageStr = brokerageInput.getText().toString();
                    String taxStr = taxInput.getText().toString();

                    // A fee stays null if the selector text matches neither unit string.
                    String brokerage = null;
                    if(brokerageUnit.equals("‰")){
                        // Per mille: price × rate × qty / 1000. For example, price 20, rate 3 and
                        // qty 50 give 20×3×50/1000 = 3.00.
                        brokerage = String.format("%.2f", NumberParser.parseFloat(selectedStamp.extra) * NumberParser.parseFloat(brokerageStr) * NumberParser.parseFloat(qty) / 1000);
                    } else if(brokerageUnit.equals("人民币")){
                        // Amount per unit: rate × qty. For example, 0.5 per unit with qty 40 gives
                        // 20.00.
                        brokerage = String.format("%.2f", NumberParser.parseFloat(brokerageStr) * NumberParser.parseFloat(qty));
                    }

                    String tax = null;
                    if(taxUnit.equals("‰")){
                        tax = String.format("%.2f", NumberParser.parseFloat(selectedStamp.extra) * NumberParser.parseFloat(taxStr) * NumberParser.parseFloat(qty) / 1000);
                    } else if(taxUnit.equals("人民币")) {
                        tax = String.format("%.2f", NumberParser.parseFloat(taxStr) * NumberParser.parseFloat(qty));
                    }

                    submitSale(qty, brokerage, tax);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when a stamp id is shown and the quantity is non-empty. The id counts as
     * unset when it is empty or still the "---" placeholder, and each failure shows its own toast.
     */
    private boolean validateInput() {
        boolean validation = false;
        String stamp = stampIdView.getText().toString();
        String qty = qtyInput.getText().toString();
        if(stamp.length() == 0 || stamp.equals("---")){
            ToastUtil.show(getContext(), "请选择邮票编号");
        } else if(qty.length() == 0){
            ToastUtil.show(getContext(), "请输入数量");
        } else {
            validation = true;
        }
        return validation;
    }

    @Override
    public void onVisibilityChange(int visibility) {
        initToolbar();
    }

    /**
     * Must be called before the view is created for initViews to display the stamp. The price,
     * name and id for submitSale are read from this object.
     */
    public void setStamp(BasicInfo stamp) {
        selectedStamp = stamp;
    }
}
