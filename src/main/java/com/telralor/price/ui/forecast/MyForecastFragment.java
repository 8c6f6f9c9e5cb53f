/*
 * Shows a list of forecasts fetched for the id passed in the hosting activity's intent, lets the
 * user post a new forecast price, and reloads the list after a successful post. createView reads
 * the intent extras, sets the title, starts the list request and then builds the views. The
 * request callback parses the reply into the shared items list and calls bindForecastList, which
 * attaches a fresh adapter, an empty view when nothing came back, and a header showing the price
 * passed in. Posting goes from the publish button through an InputDialog to publishForecast, whose
 * success path calls loadForecastList again.
 */
package com.telralor.price.ui.forecast;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.price.R;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.ui.NewLoginFragment;
import com.telralor.price.ui.component.InputDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的预测
 */
public class MyForecastFragment extends FragmentRoot {

    /**
     * Intent extra names read by createView; a caller puts the key, title, forecast id and price
     * under these names before starting the hosting activity.
     */
    static public String keyExtra = "MyForecastFragment_Key";
    static public String titleExtra = "MyForecastFragment_Title";
    static public String idExtra = "MyForecastFragment_ID";
    static public String priceExtra = "MyForecastFragment_Price";

    private View rootView;  //根布局
    private RecyclerView recyclerView;
    private ForecastAdapter adapter;    //RecyclerView的adapter
    private LinearLayoutManager layoutManager;  //线性布局管理器

    private String key;     //跳转过来的意图key
    private String id = ""; //预测ID
    private String title = "";  //标题名
    private String price; //跟帖上一级传递过来的价格
    /**
     * Shared by the adapter and the list callback: each load clears and refills this same list,
     * and every adapter built in bindForecastList is handed this instance.
     */
    private List<ForecastItem> items = new ArrayList<>();   //预测的对象集合


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_forecast, container, false);
        // Values come from the hosting activity's intent, not fragment arguments; a missing extra
        // yields null, which replaces the empty-string defaults of the fields above.
        key = getActivity().getIntent().getStringExtra(keyExtra);
        title = getActivity().getIntent().getStringExtra(titleExtra);
        id = getActivity().getIntent().getStringExtra(idExtra);
        price = getActivity().getIntent().getStringExtra(priceExtra);
        initTitleBar(title);
        // The request starts before initViews runs, and bindForecastList reads recyclerView and
        // layoutManager, so the reply has to be handled after initViews has assigned them.
        loadForecastList();
        initViews();
        return rootView;
    }

    /**
     * 初始化各种View
     * 需在列表请求回调绑定数据之前完成
     */
    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVMyForeCast);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The layout manager is only created here; it is attached to recyclerView later, in
        // bindForecastList.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));    //添加默认的分割线

        TextView tvPublishPrediaction = (TextView) rootView.findViewById(R.id.tv_publishPrediaction);
        tvPublishPrediaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a text-entry dialog anchored on rootView; confirming passes the typed text
                // unchanged to publishForecast as the price, while cancelling does nothing.
                InputDialog priceDialog = new InputDialog(getActivity(), "", new InputDialog.InputDialogListener() {
                    @Override
                    public void onConfirm(String text) {
                        publishForecast(text);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                priceDialog.show(rootView);
            }
        });
    }

    /**
     * 发布预测价格
     */
    private void publishForecast(String price) {
        String url = String.format("%s/Forecast/add_sub_price_forecast", HttpRequest.baseUrl);
        // The session id from the login manager identifies the poster, and id ties the new
        // forecast to the same forecast id that loadForecastList queries.
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        request.addParam("stamp_id", "");
        request.addParam("id", id);
        request.addParam("f_date", "");
        request.addParam("price", price);
        request.execute(new HttpRequest.ApiCallback() {
            @Override
            public boolean shouldProcess() {
                // onResult below calls getActivity() and touches fragment fields, so this ties
                // reply handling to whether the fragment is still active.
                return MyForecastFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String rawData, JSONObject json, boolean success) {
                if (success) {
                    // getMessage receives the json, the raw body and a default text; whatever
                    // string it returns is shown in a toast, on both the success and the failure
                    // path.
                    String message = HttpRequest.getMessage(json, rawData, "推荐成功");
                    ToastUtil.show(getActivity(), message);
                    // Reloads so the new forecast shows up. This repeats the whole load, including
                    // replacing items.
                    loadForecastList();
                } else {
                    String message = HttpRequest.getMessage(json, rawData, "未知错误");
                    ToastUtil.show(getActivity(), message);
                }
            }
        });
    }

    /**
     * 加载我的预测
     */
    private void loadForecastList() {
        String url = String.format("%s/Forecast/get_sub_price_forecast_list", HttpRequest.baseUrl);
        // The list is queried by the forecast id alone; type, step, start and key go out as empty
        // strings, so no paging position is passed.
        HttpRequest request = new HttpRequest(url, 0);
        request.addParam("id", id);
        request.addParam("type", "");
        request.addParam("step", "");
        request.addParam("start", "");
        request.addParam("key", "");
        request.execute(new HttpRequest.ApiCallback() {
            @Override
            public boolean shouldProcess() {
                return MyForecastFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String rawData, JSONObject json, boolean success) {
                // Clearing with the reply makes each load replace the list instead of appending to it.
                items.clear();
                if (success) {
                    JSONArray jsonArray;
                    try {
                        // JSONObject.getJSONArray throws JSONException when "items" is absent or no
                        // array. That lands in the catch and leaves the list empty.
                        jsonArray = json.getJSONArray("items");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ForecastItem item = new ForecastItem();
                                // getJSONObject throws JSONException for an element that is not an
                                // object; items added before it stay, so a reply whose third entry
                                // is bad shows the first two.
                                JSONObject object = jsonArray.getJSONObject(i);
                                // Reply keys map onto ForecastItem fields here, for example
                                // "f_date" into forecastDate and "createdate" into createDate.
                                item.title = JsonUtils.getString(object, "title");
                                item.forecastId = JsonUtils.getString(object, "id");
                                item.type = JsonUtils.getString(object, "type");
                                item.stampId = JsonUtils.getString(object, "stamp_id");
                                item.price = JsonUtils.getString(object, "price");
                                item.targetPrice = JsonUtils.getString(object, "target_price");
                                item.nickName = JsonUtils.getString(object, "nick_name");
                                item.targetNetChange = JsonUtils.getString(object, "target_net_change");
                                item.forecastDate = JsonUtils.getString(object, "f_date");
                                item.createDate = JsonUtils.getString(object, "createdate");
                                items.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // On the first load adapter is still null; on later loads this refreshes the
                // adapter already attached, which shares items, just before bindForecastList
                // replaces it.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();   //重新加载adapter
                }
                bindForecastList();
            }
        });
    }

    /**
     * 绑定ForecastItem数据
     */
    private void bindForecastList() {
        // Runs on every reply, so each load builds a new ForecastAdapter over the same items list
        // and sets it on recyclerView, replacing the previous adapter together with its header and
        // empty view.
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ForecastAdapter(R.layout.list_item_my_forecast, items);
        recyclerView.setAdapter(adapter);

        // The empty view is only built when the reply produced no items, for example after a
        // failed request or a reply without "items".
        if (items != null && items.size() == 0) {
            View emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_my_forecast_empty, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            LinearLayout llLoginNoData = (LinearLayout) emptyView.findViewById(R.id.ll_loginNoData);
            LinearLayout llUnLoginNoData = (LinearLayout) emptyView.findViewById(R.id.ll_unLoginNoData);
            TextView tvQuitLogin = (TextView) emptyView.findViewById(R.id.tv_quitLogin);
            // Logged-in users see the plain no-data panel; others see a panel whose tv_quitLogin
            // opens NewLoginFragment through CommonFragmentActivity.
            if (ServiceLocator.getLoginManager().isLoggedIn()) {
                llLoginNoData.setVisibility(View.VISIBLE);
                llUnLoginNoData.setVisibility(View.GONE);
            } else {
                llLoginNoData.setVisibility(View.GONE);
                llUnLoginNoData.setVisibility(View.VISIBLE);
                tvQuitLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonFragmentActivity.start(getActivity(), NewLoginFragment.class.getName());
                    }
                });
            }

            if (adapter != null) {
                adapter.setEmptyView(emptyView);
                // The Snackbar is anchored on the empty view that was tapped.
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Snackbar.make(v, "暂无数据", Snackbar.LENGTH_SHORT).show();
                    }
                });
            }
        }
        adapter.openLoadAnimation(2);

        // A header is added to each newly built adapter, so after any reload the list still
        // carries exactly one header, showing the price extra from the intent.
        View forecastHeader = getActivity().getLayoutInflater().inflate(R.layout.rv_header_my_forecast, null);
        TextView tvForecastSubTargetPrice = (TextView) forecastHeader.findViewById(R.id.tv_forecastSubTargetPrice);
        tvForecastSubTargetPrice.setText(price);
        forecastHeader.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter.addHeaderView(forecastHeader);
    }


    /**
     * 预测的对象
     */
    class ForecastItem {

        /**
         * Values start as empty strings and loadForecastList overwrites them with
         * JsonUtils.getString for each reply entry; everything, prices and dates included, is kept
         * as text.
         */
        private String title = "";   //标题
        private String forecastDate = "";   //预测时间节点
        private String price = "";          //发表时的价格
        private String targetPrice = "";   //预测目标价格
        private String targetNetChange = ""; //预估涨跌幅度
        private String nickName = "";   //用户名称
        private String createDate = ""; //发表时间

        private String forecastId = ""; //预测ID
        private String spareC = "";
        private String type = "";
        private String stampId = "";
        private String spareG = "";
        private String spareI = "";
        private String spareK = "";
        private String spareL = "";
        private String spareM = "";

    }

    /**
     * 我的预测适配器
     */
    class ForecastAdapter extends BaseQuickAdapter<ForecastItem, BaseViewHolder> {

        public ForecastAdapter(@LayoutRes int layoutResId, @Nullable List<ForecastItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ForecastItem item) {
            // Wraps the nickname in a prefix and suffix, so nickname "abc" reads "粉丝：abc预测";
            // target price, creation date and target net change fill the other three views.
            helper.setText(R.id.tv_detailNickName, "粉丝：" + item.nickName + "预测");
            helper.setText(R.id.tv_detailPrice, item.targetPrice);
            helper.setText(R.id.tv_detailTime, item.createDate);
            helper.setText(R.id.tv_detailRatio, item.targetNetChange);
        }
    }


    /**
     * 初始化TitleBar
     */
    private void initTitleBar(String title) {
        // Built from the hosting activity each time createView runs; title is the intent extra and
        // may be null.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle(title);
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    /**
     * Nothing is refreshed on visibility changes; the list reloads only in createView and after a
     * successful post.
     */
    @Override
    public void onVisibilityChange(int visibility) {
    }

}
