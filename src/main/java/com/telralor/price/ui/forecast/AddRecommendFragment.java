/*
 * Form for publishing a stamp recommendation. As on the forecast form, the stamp comes from a
 * search screen, the date from a dialog and a value is typed in, and a recommendation type is also
 * chosen from a dropdown. createView starts loadNavs, which fetches the type list; when its
 * callback runs, setupPotentialSpinner fills the dropdown with the titles, and selecting entry i
 * stores navItems[i].type. On publish, validateInput checks the shown texts, then submitRecommend
 * posts stamp id, date, type and the typed value with the session id, closing the screen on
 * success.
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
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.price.R;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.ui.attention.SearchAttentionStampFragment;
import com.telralor.price.ui.component.SuperAutoComplete;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*邮票发布-发布推荐*/
public class AddRecommendFragment extends FragmentRoot {

    /**
     * Sent to the search screen as its FRAGMENT_KEY extra.
     */
    public static final String SELECT_STAMP_TYPES_KEY = "SelectStampTypes_Key";
    /**
     * Request code that onActivityResult checks to recognise the search screen's reply.
     */
    public static final int REQUEST_SELECT_STAMP = 10;
    private View rootView;
    private TextView stampIdView;
    /**
     * Set from a successful search result and sent by submitRecommend; validateInput checks the
     * displayed text instead.
     */
    private String stampId;
    private EditText priceInput;
    private TextView dateView;
    private String recommendDate;
    private TextView detailPriceView;
    /**
     * Looked up in initViews; setupPotentialSpinner fills it once the nav request has completed.
     */
    private SuperAutoComplete potentialSpinner;
    /**
     * Set by the dropdown's selection listener and sent as r_type; it stays null until an item is
     * selected.
     */
    private String recommendType;
    /**
     * Filled in the same loop as navTitles, so index i of the titles shown in the dropdown matches
     * index i here, which the selection listener relies on.
     */
    private List<NavItem> navItems = new ArrayList<NavItem>();
    private List<String> navTitles = new ArrayList<String>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_recommend,container,false);
        initTitleBar();
        // The nav request starts before initViews runs; setupPotentialSpinner looks the view up
        // again itself, so it works whichever one finishes first.
        loadNavs();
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
        potentialSpinner = (SuperAutoComplete) rootView.findViewById(R.id.mScPotential);

        //发布推荐
        rootView.findViewById(R.id.tv_publishPrediaction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    submitRecommend();
                }
            }
        });
        //搜索邮票
        rootView.findViewById(R.id.tv_searchStamp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), SearchAttentionStampFragment.class.getName());
                intent.putExtra(SearchAttentionStampFragment.FRAGMENT_KEY, SELECT_STAMP_TYPES_KEY);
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

    private void submitRecommend() {
        String url = String.format("%s/recommend/add_recommend", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        request.addParam("stamp_id", this.stampId);
        request.addParam("r_date", this.recommendDate);
        request.addParam("r_type", this.recommendType);
        // The typed value is sent under the attack_potential parameter.
        request.addParam("attack_potential", this.priceInput.getText().toString());
        request.send(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                return AddRecommendFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String rawData, JSONObject json, boolean isSuccessed) {
                if (isSuccessed) {
                    String msg = HttpRequest.getMessage(json, rawData, "添加成功");
                    ToastUtil.show(getActivity(), msg);
                    // On success the activity closes; on failure the server message is shown and
                    // the form stays open for another try.
                    getActivity().finish();
                } else {
                    String msg = HttpRequest.getMessage(json, rawData, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }
            }
        });
    }
    /*日期选择器*/
    private void showDatePicker() {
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
                // DatePicker months are zero-based, hence the +1; recommendDate is always updated,
                // but the view is rewritten only when the picked date differs from the text shown
                // before.
                recommendDate = String.format("%04d-%02d-%02d", year, month + 1, day);
                if (recommendDate.equals(originDate) == false) {
                    dateView.setText(recommendDate);
                }
            }
        }, year, month, day);

        mDatePicker.setMessage("请选择日期");
        mDatePicker.show();
    }
    private boolean validateInput() {
        String stampId = this.stampIdView.getText().toString();
        String recommendDate = this.dateView.getText().toString();
        // The dropdown's visible text is checked, not recommendType; an empty text or 请选择 counts
        // as unset.
        String recommendType = this.potentialSpinner.getText().toString();
        String price = this.priceInput.getText().toString();

        if (stampId.length() == 0) {
            ToastUtil.show(AddRecommendFragment.this.getContext(), "请选择邮票编号");
            return false;
        }

        if ((recommendDate.length() == 0) || (recommendDate.equals("选择时间"))) {
            ToastUtil.show(AddRecommendFragment.this.getContext(), "请选择时间");
            return false;
        }

        if ((recommendType.length() == 0) || (recommendType.equals("请选择"))) {
            ToastUtil.show(AddRecommendFragment.this.getContext(), "请选择推荐类型");
            return false;
        }

        if (price.length() == 0) {
            ToastUtil.show(AddRecommendFragment.this.getContext(), "请输入预测价格");
            return false;
        }
        return true;
    }

    private void loadNavs() {
        // navItems is emptied before the request is sent; the callback appends to both lists.
        navItems.clear();
        String url = String.format("%s/recommend/recommend_navs", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(url, 0);
        request.send(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                return AddRecommendFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String rawData, JSONObject json, boolean isSuccessed) {
                if (isSuccessed) {
                    try {
                        // getJSONArray throws on a missing or non-array items key; the catch keeps
                        // the entries added so far.
                        JSONArray array = json.getJSONArray("items");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                NavItem item = new NavItem();
                                JSONObject itemJSON = array.getJSONObject(i);
                                item.title = JsonUtils.getString(itemJSON, "title");
                                item.type = JsonUtils.getString(itemJSON, "type");
                                navItems.add(item);
                                navTitles.add(item.title);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on failure too, so the dropdown is configured even when no types were
                // loaded.
                setupPotentialSpinner();
            }
        });
    }

    private void setupPotentialSpinner() {
        potentialSpinner = (SuperAutoComplete) rootView.findViewById(R.id.mScPotential);
        // Existing items are cleared before the title list is set, and all items are shown at once
        // rather than filtered by what is typed.
        potentialSpinner.clearItems();
        potentialSpinner.setShowAllListAlways(true);
        potentialSpinner.setItems(navTitles, null);
        potentialSpinner.setFocusable(false);
        potentialSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes navItems directly, which holds because titles and items were added in
                // the same order.
                NavItem curItem = navItems.get(i);
                recommendType = curItem.type;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /*标题栏 初始化*/
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("发布推荐");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            if (requestCode == REQUEST_SELECT_STAMP) {
                // A reply with null data, another request code, or a result other than OK leaves
                // the current selection unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    stampId = data.getStringExtra(SearchAttentionStampFragment.STAMP_ID_KEY);
                    String stampPrice = data.getStringExtra(SearchAttentionStampFragment.STAMP_PRICE_KEY);
                    stampIdView.setText(stampId);
                    detailPriceView.setText(stampPrice);
                }
            }

        }
    }
    @Override
    public void onVisibilityChange(int visibility) {

    }
    /*推荐类型项*/
    class NavItem {
        private String title = "";
        private String type = "";
    }

}
