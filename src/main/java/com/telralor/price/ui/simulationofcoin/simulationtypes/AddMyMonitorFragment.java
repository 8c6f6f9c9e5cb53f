/*
 * Builds a form that records an asset in a monitoring group. The user can open a stamp search
 * screen, edit the price, pick a buy date, enter a quantity, and enter brokerage and tax figures,
 * each with a unit. createView reads the group id from the host activity's intent, then sets up
 * the title bar and the views. The stamp handed in through setStamp prefills the form and is read
 * again on confirm. Confirm runs validateInput first, then turns each fee into a money amount from
 * its chosen unit. addAsset then posts everything to the add_asset endpoint and closes the
 * activity on success.
 */
package com.telralor.price.ui.simulationofcoin.simulationtypes;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.price.R;
import com.telralor.price.image2.NumberParser;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.FragmentNavigator;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.ui.attention.SearchAttentionStampFragment;
import com.telralor.price.ui.bean.BasicInfo;
import com.telralor.price.ui.component.SuperAutoComplete;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * description ：添加资产
 */
public class AddMyMonitorFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Intent extra key under which the host activity passes the monitoring group id; createView
     * reads it with this key.
     */
    public static String EXTRA_KEY = "AddMyMonitorFragment_Key";

    private View rootView;
    /**
     * Selected coin: title fills the ID view and is sent as stamp_id, subtitle is shown and sent
     * as name, and extra is the price string used both to prefill the price field and as the base
     * for per-mille fees. It is null until setStamp is called, and addAsset dereferences it
     * without a check.
     */
    private BasicInfo stamp;

    private TextView stampIdView, selectDateView;
    private EditText priceInput, preNumInput;
    /**
     * Set only in the date picker callback, as a zero-padded year-month-day string, and sent as
     * buy_date.
     */
    private String buyDate;

    private String groupId;//监控组的id

    private SuperAutoComplete brokerageSelect;
    private SuperAutoComplete taxSelect;
    private EditText brokerageInput;
    private EditText taxInput;
    /**
     * Unit choices shared by both fee dropdowns. Index 0 means per mille of the trade value and
     * index 1 means a flat yuan amount per unit. The confirm handler compares the selected text
     * against these exact strings.
     */
    private String[] units = {"‰", "人民币"};

    /**
     * Passed unchanged to SearchAttentionStampFragment.setType each time the search button is
     * tapped.
     */
    private int searchType = 2;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_my_monitor,container,false);
        // The group id comes from the intent extra, so it replaces whatever setGroupId stored
        // before the view was created.
        groupId = getActivity().getIntent().getStringExtra(EXTRA_KEY);

        setupTitleBar();
        bindViews();
        return rootView;
    }

    /**
     * Looks up every view and registers this fragment as the click listener for confirm, search
     * and choose-date. It prefills the coin fields when a stamp is present, and keeps an estimated
     * total in step with the quantity field.
     */
    private void bindViews() {
        TextView comfirmBuyView = (TextView) rootView.findViewById(R.id.tv_confirmBuy);//确认购买
        TextView searchBtnView = (TextView) rootView.findViewById(R.id.tv_searchStamp);//查询
        TextView chooseDateView = (TextView) rootView.findViewById(R.id.tv_chooseTime);//选择时间
        comfirmBuyView.setOnClickListener(this);
        searchBtnView.setOnClickListener(this);
        chooseDateView.setOnClickListener(this);

        //模拟币id
        stampIdView = (TextView) rootView.findViewById(R.id.tv_stampID);
        //模拟币详情title
        TextView stampTitleView = (TextView) rootView.findViewById(R.id.tv_detailTitle);
        //模拟币价格
        priceInput = (EditText) rootView.findViewById(R.id.tv_detailPrice);
        //选择购买时间
        selectDateView = (TextView) rootView.findViewById(R.id.tv_selectDate);
        //预买数量
        preNumInput = (EditText) rootView.findViewById(R.id.et_inputPreNum);

        brokerageSelect = (SuperAutoComplete) rootView.findViewById(R.id.super_saleyongjin);
        taxSelect = (SuperAutoComplete) rootView.findViewById(R.id.super_saleshuilv);

        brokerageInput = (EditText) rootView.findViewById(R.id.edt_yingkui_write_brokerage);//输入软件佣金
        taxInput = (EditText) rootView.findViewById(R.id.edt_yingkui_write_tax);

        brokerageSelect.initDropDown();
        taxSelect.initDropDown();

        brokerageSelect.setItems(units, null);
        taxSelect.setItems(units, null);

        // Both selectors start on index 0, so an untouched form computes brokerage and tax as per
        // mille.
        brokerageSelect.selectIndex(0);
        taxSelect.selectIndex(0);


        // Prefill happens only when a stamp was supplied; otherwise the views keep their layout
        // text.
        if (stamp!=null){
            stampIdView.setText(stamp.title);
            priceInput.setText(stamp.extra);
            stampTitleView.setText(stamp.subtitle);
        }


        //手动输入数量，预估花费增加
        TextView totalMonyeView = (TextView) rootView.findViewById(R.id.tv_totalPrice);
        // Only afterTextChanged does work; it runs after every edit of the quantity field.
        preNumInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                String priceStr = priceInput.getText().toString().trim();
                String preNumStr = preNumInput.getText().toString().trim();


                // The total is refreshed only when the price is non-empty, and only on quantity
                // edits, since the price field has no watcher. For example, price "2.5" and
                // quantity "4" give 10.0, shown as "10.0" because the float is joined with an
                // empty string.
                if (!TextUtils.isEmpty(priceStr)) {
                    float prePrice = NumberParser.toFloat(priceStr) * NumberParser.toFloat(preNumStr);
                    totalMonyeView.setText(prePrice + "");
                }
            }
        });

    }

    /**
     * 添加资产
     * @param preNum 数量
     * @param buyBrokerage 买入佣金
     * @param buyTax 买入佣金税
     * @param buyPrice 买入价格
     */
    private void addAsset(String preNum, String buyBrokerage, String buyTax, String buyPrice) {
        String url = String.format("%s/Simulate/add_asset", HttpRequest.SERVER_URL);
        HttpRequest request = new HttpRequest(url, 1);
        // Sends the group id, the price as typed, the quantity, the stamp's subtitle and title,
        // the picked date, and the fee amounts already rounded to two decimals.
        request.addParam("group_id", groupId);
        request.addParam("price", buyPrice);
        request.addParam("qty", preNum);
        request.addParam("name", stamp.subtitle);
        request.addParam("stamp_id", stamp.title);
        request.addParam("buy_date",buyDate);
        request.addParam("brokerage",buyBrokerage);
        request.addParam("tax", buyTax);
        request.execute(new HttpRequest.ApiCallback() {
            @Override
            public boolean shouldDeliver() {
                // Answers with isActive(), tying delivery of the result to this fragment still
                // being active.
                return AddMyMonitorFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String text, JSONObject response, boolean isSuccess) {
                // Success closes the whole host activity. Failure keeps the form open and shows
                // the server's message, or 未知错误 as the default passed to getErrorMessage.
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
     * The back icon finishes the activity outright, and the right-side icons are hidden.
     */
    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("添加资产");// 标题
        titleBar.setLeftIcon(R.drawable.home_back_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        titleBar.setRightVisible(false);// 不显示搜索 添加 图标
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    @Override
    public void onClick(View v) {


        // One listener serves the search, date and confirm views, dispatched by view id.
        switch (v.getId())    {
            case R.id.tv_searchStamp:
                //查找邮票

                SearchAttentionStampFragment attentionStampFragment = new SearchAttentionStampFragment();
                attentionStampFragment.setType(searchType);
                // The group id reaches the search fragment through setGroupId.
                attentionStampFragment.setGroupId(groupId);
                FragmentNavigator.gotoFragmentWithAnim(this, attentionStampFragment, 0, false);

                break;
            case R.id.tv_chooseTime:

                //选择时间
                showDatePicker();

                break;
            case R.id.tv_confirmBuy:
                //确认购买
                //有一个为空，不可点确认
                if (!validateInput()) return;
                //输入的预买数量
                String preNumStr = preNumInput.getText().toString();
                //输入购买价
                String buyPriceStr = priceInput.getText().toString();


                // The dropdown texts decide how each fee number is read; they are compared against
                // the units array strings.
                String yongjinUnitStr = brokerageSelect.getText().toString();
                String shuilvUnitStr = taxSelect.getText().toString();

                String brokerageStr = brokerageInput.getText().toString();
                String taxStr = taxInput.getText().toString();

                // Each stays null if its dropdown shows text other than the two units, and is then
                // passed to addAsset as null.
                String brokerage = null;
                String tax = null;

                // Per mille: stamp.extra × rate × quantity / 1000. For example, price 10, rate 2
                // and quantity 100 give 10 × 2 × 100 / 1000 = 2.00. The base is stamp.extra, not
                // the text in priceInput.
                if (yongjinUnitStr.equals("‰")) {
                    Float brokerageValue = NumberParser.toFloat(stamp.extra) * NumberParser.toFloat(brokerageStr) * NumberParser.toFloat(preNumStr) / 1000;
                    brokerage = String.format("%.2f", brokerageValue);

                } else if (yongjinUnitStr.equals("人民币")) {
                    // Flat amount per unit times quantity; for example, 0.5 yuan × 100 gives
                    // 50.00.
                    Float brokerageValue = NumberParser.toFloat(brokerageStr) * NumberParser.toFloat(preNumStr);
                    brokerage = String.format("%.2f", brokerageValue);
                }

                // Tax uses the same two formulas as brokerage, with its own rate field and unit
                // dropdown.
                if (shuilvUnitStr.equals("‰")) {
                    Float pTax = (NumberParser.toFloat(stamp.extra)) * NumberParser.toFloat(taxStr) * NumberParser.toFloat(preNumStr) / 1000;
                    tax = String.format("%.2f", pTax);
                } else if (shuilvUnitStr.equals("人民币")) {
                    Float gTax = NumberParser.toFloat(taxStr) * NumberParser.toFloat(preNumStr);
                    tax = String.format("%.2f", gTax);
                }

                //提交添加资产
                addAsset(preNumStr, brokerage, tax, buyPriceStr);

                break;
        }
    }


    /**
     * 显示选择日期的dialog
     */
    private void showDatePicker() {
        // Keeps the text shown before the dialog opens, so the view is rewritten only when the
        // picked date differs.
        final String oldStr = selectDateView.getText().toString();

        // The dialog opens on today's date, taken from the device clock in the default time zone.
        Calendar cal = Calendar.getInstance();
        Date date = new Date();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int yr, int mth, int day) {
                //mth 需要+ 1
                String str = String.format("%04d-%02d-%02d", yr, mth + 1, day);
                // buyDate is updated on every pick, even when the shown text stays the same. The
                // picker's month is zero-based, so picking March arrives as 2 and is formatted as
                // 03.
                buyDate = str;


                if (!str.equals(oldStr)) {
                    selectDateView.setText(str);
                }
            }
        }, year, month, day);

        dialog.setMessage("请选择日期");
        dialog.show();
    }

    /**
     * 判断输入是否合法
     */
    private boolean validateInput() {
        // Checks stamp ID, price, date and quantity in that order and shows a toast only for the
        // first failure. "---" counts as empty for the ID and date views. Price and quantity are
        // only checked for being non-empty.
        boolean bRet = false;

        String stampIdStr = stampIdView.getText().toString();
        String priceStr = priceInput.getText().toString();
        String dateStr = selectDateView.getText().toString();
        String preNumStr = preNumInput.getText().toString();

        if (stampIdStr.length() == 0 || stampIdStr.equals("---")) {
            ToastUtil.show(getContext(), "请选择邮票编号");

        } else if (priceStr.length() == 0) {
            ToastUtil.show(getContext(), "请输入价格");

        } else if (dateStr.length() == 0 || dateStr.equals("---")) {
            ToastUtil.show(getContext(), "请选择时间");

        } else if (preNumStr.length() == 0) {
            ToastUtil.show(getContext(), "请输入数量");

        } else {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Must be called before createView for the form to prefill, and before confirm, since the fee
     * math and addAsset read the stamp's fields.
     */
    public void setStamp(BasicInfo stamp) {
        this.stamp = stamp;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

}
