/*
 * Form for publishing a price forecast for one stamp. The user picks a stamp on a search screen
 * started for a result, picks a date in a dialog and types a price, then submits. onActivityResult
 * stores the chosen stamp id and shows its price, and the date dialog stores the formatted date.
 * The publish button runs validateInput before submitForecast posts these fields with the login
 * session id. On success the server message is shown and the activity closes; on failure the
 * message is shown and the form stays open.
 */
package com.telralor.price.ui.forecast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.price.R;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.ui.attention.SearchAttentionStampFragment;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/*邮票发布-发布预测*/
public class AddForecastFragment extends FragmentRoot {
    private View rootView;
    /**
     * Sent to the search screen as its FRAGMENT_KEY extra.
     */
    public static final String SELECT_STAMP_TYPES_KEY = "SelectStampTypes_Key";
    /**
     * Request code that onActivityResult checks to recognise the search screen's reply.
     */
    public static final int REQUEST_SELECT_STAMP = 10;
    private TextView stampIdView;
    /**
     * Set from a successful search result; submitForecast sends this field, while validateInput
     * checks the displayed text instead.
     */
    private String stampId;
    private EditText priceInput;
    private TextView dateView;
    /**
     * Set by the date dialog as a four-digit year, two-digit month and two-digit day joined by
     * hyphens.
     */
    private String forecastDate;
    private TextView detailPriceView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_forecast,container,false);
        initTitleBar();
        initViews();
        return rootView;
    }


    private void initViews() {
        //选择邮票
        stampIdView = (TextView) rootView.findViewById(R.id.et_stampID);
        //输入预测价格
        priceInput = (EditText) rootView.findViewById(R.id.et_inputPrePrice);
        //邮票的详细价格
        detailPriceView = (TextView) rootView.findViewById(R.id.tv_detailPrice);
        //发布预测
        rootView.findViewById(R.id.tv_publishPrediaction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless all three shown fields pass validation.
                if (validateInput()) {
                    submitForecast();
                }
            }
        });
        //搜索邮票
        rootView.findViewById(R.id.tv_searchStamp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), SearchAttentionStampFragment.class.getName());
                intent.putExtra(SearchAttentionStampFragment.FRAGMENT_KEY, SELECT_STAMP_TYPES_KEY);
                // Started from the fragment so that the reply comes back to this fragment's
                // onActivityResult with REQUEST_SELECT_STAMP.
                startActivityForResult(intent, REQUEST_SELECT_STAMP);
            }
        });

        dateView = (TextView) rootView.findViewById(R.id.tv_selectDate);
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
    }

    private void submitForecast() {
        String url = String.format("%s/Forecast/add_price_forecast", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(url, 1);
        // The session id is read from the login manager when the request is sent.
        request.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        request.addParam("stamp_id", this.stampId);
        request.addParam("f_date", this.forecastDate);
        // The price is sent as the raw input text; it is never parsed as a number.
        request.addParam("price", this.priceInput.getText().toString());
        request.send(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                return AddForecastFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String rawData, JSONObject json, boolean isSuccessed) {
                if (isSuccessed) {
                    String msg = HttpRequest.getMessage(json, rawData, "添加成功");
                    ToastUtil.show(getActivity(), msg);
                    getActivity().finish();
                } else {
                    String msg = HttpRequest.getMessage(json, rawData, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }
            }
        });
    }

    private boolean validateInput() {
        // Reads the visible texts rather than the stampId and forecastDate fields, and stops at
        // the first empty one with a toast that names it.
        String stampId = stampIdView.getText().toString();
        String forecastDate = dateView.getText().toString();
        String price = priceInput.getText().toString();
        //选择邮票
        if (stampId.length() == 0) {
            ToastUtil.show(AddForecastFragment.this.getContext(), "请选择邮票编号");
            return false;
        }
        //选择时间
        if ((forecastDate.length() == 0) || (forecastDate.equals("选择时间"))) {
            ToastUtil.show(AddForecastFragment.this.getContext(), "请选择时间");
            return false;
        }
        //输入价格
        if (price.length() == 0) {
            ToastUtil.show(AddForecastFragment.this.getContext(), "请输入预测价格");
            return false;
        }
        return true;
    }


    /*-------------标题栏-------------*/
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("发布预测");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A reply with null data, another request code, or a result other than OK leaves the
        // current selection unchanged.
        if (data != null) {
            if (requestCode == REQUEST_SELECT_STAMP) {
                if (resultCode == Activity.RESULT_OK) {
                    stampId = data.getStringExtra(SearchAttentionStampFragment.STAMP_ID_KEY);
                    String stampPrice = data.getStringExtra(SearchAttentionStampFragment.STAMP_PRICE_KEY);
                    stampIdView.setText(stampId);
                    detailPriceView.setText(stampPrice);
                }
            }

        }
    }
    /*日期选择器*/
    private void showDatePicker() {
        // The dialog always opens on today's date, not on the date shown; the text shown before
        // opening is kept for the comparison below.
        final String originDate = dateView.getText().toString();
        int year;
        int month;
        int day;
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(new Date());
        year = rightNow.get(Calendar.YEAR);
        month = rightNow.get(Calendar.MONTH);
        day = rightNow.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePicker = new DatePickerDialog(this.getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are zero-based, hence the +1: month 0 is written as 01.
                forecastDate = String.format("%04d-%02d-%02d", year, month + 1, day);
                // forecastDate is always updated, but the view is rewritten only when the picked
                // date differs from the text shown before the dialog opened.
                if (forecastDate.equals(originDate) == false) {
                    dateView.setText(forecastDate);
                }
            }
        }, year, month, day);

        mDatePicker.setMessage("请选择日期");
        mDatePicker.show();
    }
    @Override
    public void onVisibilityChange(int visibility) {

    }

}
