/*
 * Form for recording a simulated purchase of one stamp within a group. The stamp is supplied
 * through setStamp, and initViews copies its title, price and subtitle into labels only if it is
 * already set. The user enters a quantity plus brokerage and tax, each in either per-mille or a
 * fixed amount in yuan per unit. On confirm, the input is validated, both fees are converted to
 * absolute amounts, and the result is posted to the Simulate/buy endpoint. Success closes the
 * activity; failure shows the server's error in a toast.
 */
package com.telralor.price.ui.simulationofcoin.simulationtypes;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.price.R;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.FragmentNavigator;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.image2.NumberParser;
import com.telralor.price.ui.attention.SearchAttentionStampFragment;
import com.telralor.price.ui.bean.BasicInfo;
import com.telralor.price.ui.component.SuperAutoComplete;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

//模拟交易 - 模拟买入(页面一)
public class SimulationBuyFragment extends FragmentRoot implements TextView.OnClickListener {

    private View rootView;
    private TextView stampIdText;

    private TextView selectDateText;
    private EditText preNumInput;
    private SuperAutoComplete brokerageRate;
    private SuperAutoComplete taxRate;
    private EditText brokerageInput;
    private EditText taxInput;


    /**
     * Set through setStamp. submitBuy sends extra as the price, subtitle as the name and title as
     * stamp_id.
     */
    private BasicInfo stamp;

    /**
     * Handed to the stamp search screen through setType when the user opens it.
     */
    private int pageType = 1;          //界面类型
    /**
     * Index 0 is per-mille and index 1 is yuan. onClick compares the dropdown text to these exact
     * strings to choose the fee formula.
     */
    private String[] units = {"‰","人民币"};
    private String selectedDate;
    /**
     * Sent as group_id in the buy request and passed on to the search screen.
     */
    private String groupId;

    public SimulationBuyFragment(String groupId) {
        this.groupId = groupId;
    }


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_simulation_buy, container, false);
        setupToolbar();
        initViews();
        return rootView;
    }

    private void setupToolbar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("模拟交易");
        titleBar.setLeftIcon(R.drawable.home_back_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        titleBar.setRightVisible(false);
    }

    private void initViews() {
        TextView confirmBuy = (TextView) rootView.findViewById(R.id.tv_confirmBuy);
        confirmBuy.setOnClickListener(this);
        TextView searchStamp = (TextView) rootView.findViewById(R.id.tv_searchStamp);
        TextView chooseDate = (TextView) rootView.findViewById(R.id.tv_chooseTime);
        searchStamp.setOnClickListener(this);
        chooseDate.setOnClickListener(this);
        stampIdText = (TextView) rootView.findViewById(R.id.tv_stampID);
        TextView detailTitleText = (TextView) rootView.findViewById(R.id.tv_detailTitle);
        TextView detailPriceText = (TextView) rootView.findViewById(R.id.tv_detailPrice);
        selectDateText = (TextView) rootView.findViewById(R.id.tv_selectDate);
        preNumInput = (EditText) rootView.findViewById(R.id.et_inputPreNum);
        brokerageRate = (SuperAutoComplete) rootView.findViewById(R.id.super_saleyongjin);
        taxRate = (SuperAutoComplete) rootView.findViewById(R.id.super_saleshuilv);
        brokerageInput = (EditText) rootView.findViewById(R.id.edt_yingkui_write_brokerage);
        taxInput = (EditText) rootView.findViewById(R.id.edt_yingkui_write_tax);

        brokerageRate.initDropDown();
        taxRate.initDropDown();
        brokerageRate.setItems(units, null);
        taxRate.setItems(units, null);
        // Both dropdowns start on per-mille.
        brokerageRate.selectIndex(0);
        taxRate.selectIndex(0);


        // Without a stamp the labels keep their layout text, and validateInput then treats an
        // empty or "---" id as not chosen.
        if (stamp != null){
            stampIdText.setText(stamp.title);
            detailPriceText.setText(stamp.extra);
            detailTitleText.setText(stamp.subtitle);
        }
    }


    // 提交模拟买入: group_id, price(价格), qty(数量), name(名称), stamp_id(邮票id), brokerage(佣金), tax(税)
    private void submitBuy(String qty, String brokerage, String tax) {
        String url = String.format("%s/Simulate/buy", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("group_id", groupId);
        request.addParam("price", stamp.extra);
        request.addParam("qty", qty);
        request.addParam("name", stamp.subtitle);
        request.addParam("stamp_id", stamp.title);
        request.addParam("brokerage", brokerage);
        request.addParam("tax", tax);
        request.execute(new HttpRequest.ApiCallback() {

            @Override
            public boolean isActive() {
                // Delegates to the fragment so HttpRequest can check whether this page is still
                // active before delivering the result.
                return SimulationBuyFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String text, JSONObject jsonData, boolean success) {
                if (success) {
                    //交易成功，退出当前界面
                    getActivity().finish();
                } else {
                    // Falls back to "未知错误" when neither the JSON nor the raw text yields a
                    // message.
                    String errMsg = HttpRequest.getErrorMessage(jsonData, text, "未知错误");
                    ToastUtil.show(getActivity(), errMsg);
                }
            }

        });

    }


    @Override
    public void onVisibilityChange(int visibility) {
        // The title bar is rebuilt every time this page's visibility changes.
        setupToolbar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_searchStamp://搜索邮票
                //跳转到搜索关注列表邮票
                SearchAttentionStampFragment searchAttentionStampFragment = new SearchAttentionStampFragment();
                searchAttentionStampFragment.setType(pageType);
                searchAttentionStampFragment.setGroupId(groupId);
                FragmentNavigator.gotoFragmentWithAnim(this, searchAttentionStampFragment, 0, false);
                break;
            case R.id.tv_chooseTime://选择时间
                showDatePicker();
                break;
            case R.id.tv_confirmBuy://确认买入
                if (validateInput()) {
                    String preNum = preNumInput.getText().toString();
                    String yongJinUnit = brokerageRate.getText().toString();
                    String shuiShouUnit = taxRate.getText().toString();
                    String yongJinNum = brokerageInput.getText().toString();
                    String shuiShouNum = taxInput.getText().toString();

                    // Each fee stays null when its dropdown text matches neither unit string, and
                    // is then passed to submitBuy as null.
                    String yongJinFin = null;
                    String shuiShouFin = null;
                    if (yongJinUnit.equals("‰")) {
                        // Per-mille fee is price × rate × quantity / 1000. For example, price 50,
                        // rate 3 and quantity 100 give 50 × 3 × 100 / 1000 = 15.00.
                        float yongJin = NumberParser.toFloat(stamp.extra) * NumberParser.toFloat(yongJinNum) * NumberParser.toFloat(preNum) / 1000;
                        yongJinFin = String.format("%.2f", yongJin);
                    } else if (yongJinUnit.equals("人民币")) {
                        // Yuan fee is the per-unit amount times quantity. For example, 0.5 and 100
                        // give 50.00; the stamp price is not used.
                        float yongJin = NumberParser.toFloat(yongJinNum) * NumberParser.toFloat(preNum);
                        yongJinFin = String.format("%.2f", yongJin);
                    }
                    if (shuiShouUnit.equals("‰")) {
                        // Tax follows the same per-mille formula as brokerage, using the tax rate
                        // field.
                        float shuiShou = NumberParser.toFloat(stamp.extra) * NumberParser.toFloat(shuiShouNum) * NumberParser.toFloat(preNum) / 1000;
                        shuiShouFin = String.format("%.2f", shuiShou);
                    } else if (shuiShouUnit.equals("人民币")) {
                        float shuiShou = NumberParser.toFloat(shuiShouNum) * NumberParser.toFloat(preNum);
                        shuiShouFin = String.format("%.2f", shuiShou);
                    }
                    // The quantity is sent exactly as typed; only the two fees are reformatted, to
                    // two decimal places.
                    submitBuy(preNum, yongJinFin, shuiShouFin);
                }
                break;
        }
    }

    private void showDatePicker() {
        // Captured before the dialog opens, so onDateSet can compare the new choice against it.
        final String prevSelDate = selectDateText.getText().toString();

        // The dialog opens on today's date.
        Calendar calNow = Calendar.getInstance();
        calNow.setTime(new Date());
        final int nYear = calNow.get(Calendar.YEAR);
        final int nMonth = calNow.get(Calendar.MONTH);
        final int nDay = calNow.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this.getContext(), new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, hence the +1. Month 0 and day 5 produce the
                // MM-DD part 01-05.
                selectedDate = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth);
                // selectedDate is always updated, but the label is rewritten only when the chosen
                // date differs from the old text.
                if (!selectedDate.equals(prevSelDate)) {
                    selectDateText.setText(selectedDate);
                }
            }

        }, nYear, nMonth, nDay);

        dialog.setMessage("请选择日期");
        dialog.show();
    }

    /**
     * Checks the stamp label first and then the quantity. The first failure shows a toast and
     * returns false. The quantity is checked only for being non-empty, not for being a number.
     */
    private boolean validateInput() {
        boolean ret = false;

        String stampId = stampIdText.getText().toString();
        String preNum = preNumInput.getText().toString();

        if (stampId.length() == 0 || stampId.equals("---")) {
            ToastUtil.show(getContext(), "请选择邮票编号");
        } else if (preNum.length() == 0) {
            ToastUtil.show(getContext(), "请输入数量");
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * initViews reads the stamp only when the view is built. Setting it later changes what
     * submitBuy sends but does not refresh the labels.
     */
    public void setStamp(BasicInfo stamp) {
        this.stamp = stamp;
    }
}
