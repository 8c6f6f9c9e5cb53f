/*
 * Shows a tabbed, searchable list of price forecasts fetched from the server, with two vote
 * buttons on each row. createView builds five tabs, sends the first list request with type "0" and
 * an empty key, then sets up the RecyclerView and the search box. Each reply fills the shared
 * forecasts list, and refreshAdapter then builds a new ForecastAdapter over that list, with an
 * empty view and a footer. Tab changes and the search action both reload through loadForecasts,
 * and listRequest lets isAlive tell the newest request from earlier ones. The row buttons post
 * bearish or cancel requests and toast the server's message.
 */
package com.telralor.price.ui.analystdata;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.price.GlobalAttrStore;
import com.telralor.price.R;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.ui.NewLoginFragment;
import com.telralor.price.ui.component.CustomEditText;
import com.telralor.price.ui.component.TabLayoutUtils;
import com.telralor.price.ui.component.WrapContentLinearLayoutManager;
import com.telralor.price.ui.forecast.MyForecastFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行情分析师分析
 * 全部分析师分析
 */
public class AllAnlBaseFragment extends FragmentRoot {

    /**
     * Inflated in createView; every later view lookup goes through it.
     */
    private View rootView;
    /**
     * Assigned in initRecyclerView and used by refreshAdapter, so refreshAdapter needs
     * initRecyclerView to have run first.
     */
    private RecyclerView recyclerView;
    /**
     * Kept vertical and set on the RecyclerView again on every refreshAdapter call.
     */
    private WrapContentLinearLayoutManager layoutManager;
    /**
     * Null until the first refreshAdapter call, and replaced by a new instance on each later call.
     */
    private ForecastAdapter adapter;
    /**
     * The tab index is the "type" sent to the server: tab i sends the string "i", so "全部" at index
     * 2 sends "2".
     */
    private static final String[] tabTitles = new String[] {"最新", "最热", "全部", "新票", "结果"};
    /**
     * One shared list: cleared at the start of each load, filled by the reply, and passed to each
     * new ForecastAdapter. Item clicks and convert read it by position.
     */
    private List<ForecastItem> forecasts = new ArrayList<>();
    /** The newest list request. Replies to earlier ones are dropped. */
    private HttpRequest listRequest;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the host attaches the returned view; container only
        // supplies the layout params.
        rootView = inflater.inflate(R.layout.fragment_all_anl_base, container, false);
        // Tabs are built before the first load. Their listener is set only after all tabs are
        // added, so the automatic selection of the first tab does not start a second load.
        initTabs();
        // This first request is sent before initRecyclerView runs. Its reply reaches
        // refreshAdapter, which uses recyclerView and layoutManager.
        loadForecasts("0", "");
        initRecyclerView();
        return rootView;
    }

    /**
     * Wires the search box and adds a divider. The layout manager is created here but attached
     * only in refreshAdapter.
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVForecast);
        layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // final so the anonymous listener below can read it.
        final CustomEditText searchEdit = (CustomEditText) rootView.findViewById(R.id.mEtSearchForecast);
        // 搜索按钮
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Acts on the keyboard's search action or the Enter key-down. It returns true even for a
                // blank key, so the action is consumed but no search starts.
                if ((actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Trimmed before the check, so "  ab " searches for "ab" and a blank field
                    // starts nothing.
                    String searchKey = searchEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(searchKey)) {
                        searchForecasts(searchKey);
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Example: with the third tab shown and key "ab", this sends type "2" and key "ab". A tab
     * change later reloads with an empty key, so the search is dropped.
     */
    private void searchForecasts(String searchKey) {
        // Uses the tab shown, as onTabSelected does.
        loadForecasts(((TabLayout) rootView.findViewById(R.id.tabLayouts)).getSelectedTabPosition() + "", searchKey);
    }

    /**
     * Clears the list and notifies the current adapter before sending, so old rows go away while
     * the reply is pending. If the request fails, the list stays empty and the empty view appears.
     */
    private void loadForecasts(String type, String key) {
        forecasts.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        String cmd = String.format("%s/Forecast/get_price_forecast_list", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(cmd, 0);
        // Set before query so that isAlive can compare against it for this request's reply.
        listRequest = request;
        request.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        request.addParam("type", type);
        // step and start are always sent empty here.
        request.addParam("step", "");
        request.addParam("start", "");
        request.addParam("key", key);

        // Uses query, while the vote requests use submit.
        request.query(new HttpRequest.ApiCallback() {

            @Override
            public boolean isAlive() {
                // Example: if tab 1 is picked and then tab 3 before the first reply arrives,
                // listRequest points to the tab-3 request, so this returns false for the tab-1
                // reply.
                return AllAnlBaseFragment.this.isActive() && request == listRequest;
            }

            @Override
            public void onResult(Object tag, String rawData, JSONObject json, boolean success) {
                // Only a successful result refills the list.
                if (success) {
                    try {
                        // org.json's getJSONArray throws JSONException when "items" is absent or
                        // no array, and the catch below handles it. If an element fails mid-loop,
                        // the items already added stay in the list.
                        JSONArray items = json.getJSONArray("items");
                        // An empty array adds nothing, and refreshAdapter then shows the empty
                        // view.
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                // Each row is copied field by field into a new ForecastItem.
                                // Fields not read here keep their "" default.
                                ForecastItem item = new ForecastItem();
                                JSONObject obj = items.getJSONObject(i);
                                item.title = JsonUtils.getString(obj, "title");
                                item.id = JsonUtils.getString(obj, "id");
                                item.type = JsonUtils.getString(obj, "type");
                                item.stampId = JsonUtils.getString(obj, "stamp_id");
                                item.price = JsonUtils.getString(obj, "price");
                                item.targetPrice = JsonUtils.getString(obj, "target_price");
                                item.nickName = JsonUtils.getString(obj, "nick_name");
                                item.targetNetChange = JsonUtils.getString(obj, "target_net_change");
                                item.date = JsonUtils.getString(obj, "f_date");
                                item.likeQty = JsonUtils.getString(obj, "like_qty");
                                item.bearishQty = JsonUtils.getString(obj, "bearish_qty");
                                forecasts.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The old adapter is notified first, and refreshAdapter then replaces it with a
                // new one over the same list.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                refreshAdapter();
            }
        });
    }

    /**
     * Builds a new adapter each time it is called, so the click listener, empty view and footer
     * are set again. Each footer goes on a new adapter, so footers don't pile up. It needs
     * recyclerView to be set and the fragment to have an activity.
     */
    private void refreshAdapter() {
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ForecastAdapter(R.layout.list_item_new_forecast, forecasts);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                // The click position indexes into forecasts; the footer is not a data row.
                ForecastItem item = forecasts.get(position);
                // Opens MyForecastFragment in a CommonFragmentActivity, passing the item's id,
                // stampId, title and targetPrice as extras.
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), MyForecastFragment.class.getName());
                intent.putExtra(MyForecastFragment.idExtra, item.id);
                intent.putExtra(MyForecastFragment.keyExtra, item.stampId);
                intent.putExtra(MyForecastFragment.titleExtra, item.title);
                intent.putExtra(MyForecastFragment.priceExtra, item.targetPrice);
                startActivity(intent);
            }
        });
        // The empty view is set only when no rows came back. forecasts is never null, since it is
        // initialized when declared.
        if (forecasts != null && forecasts.size() == 0) {
            // Inflated with no parent, so its layout params are set by hand to fill the list area.
            View empty = getActivity().getLayoutInflater().inflate(R.layout.rv_forecast_empty, null);
            empty.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            LinearLayout loginNoData = (LinearLayout) empty.findViewById(R.id.ll_loginNoData);
            LinearLayout unLoginNoData = (LinearLayout) empty.findViewById(R.id.ll_unLoginNoData);
            TextView quitLogin = (TextView) empty.findViewById(R.id.tv_quitLogin);
            // Logged-in users see the plain no-data block. Other users see a block whose
            // tv_quitLogin opens NewLoginFragment.
            if (ServiceLocator.getLoginManager().isLoggedIn()) {
                // 已登录
                loginNoData.setVisibility(View.VISIBLE);
                unLoginNoData.setVisibility(View.GONE);
            } else {
                // 未登录
                loginNoData.setVisibility(View.GONE);
                unLoginNoData.setVisibility(View.VISIBLE);
                quitLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonFragmentActivity.start(getActivity(), NewLoginFragment.class.getName());
                    }
                });
            }
            adapter.setEmptyView(empty);
            // Tapping the empty area only shows a short snackbar and reloads nothing.
            empty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Snackbar.make(v, "暂无数据", Snackbar.LENGTH_SHORT).show();
                }
            });
        }
        // A new footer is inflated for every new adapter.
        final View footerView = getActivity().getLayoutInflater().inflate(R.layout.rv_footer, null);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter.addFooterView(footerView);
    }

    private void initTabs() {
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        // Removing all tabs first keeps a repeat call from adding a second set of five.
        tabLayout.removeAllTabs();
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        TabLayoutUtils.fixTabWidths(tabLayout);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int nowSelectedPosition = tab.getPosition();
                // The index is stored as a string, the form it is sent in as "type".
                GlobalAttrStore.saveWithExpiry("ForeCastType", nowSelectedPosition + "", -1L);
                // A tab change always reloads with an empty search key.
                loadForecasts(nowSelectedPosition + "", "");
            }

            // Reselecting the current tab does nothing, so it does not reload.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    /**
     * Posts the id with the session id through submit. On success it only re-notifies the adapter.
     * The items are not changed, so the counts shown stay as loaded until the next reload. The
     * toast text comes from getResultMessage with a default string.
     */
    private void cancelBearish(String id) {
        String cmd = String.format("%s/Forecast/cancel_bearish_price_forecast", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(cmd, 1);
        request.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        request.addParam("id", id);

        request.submit(new HttpRequest.ApiCallback() {

            @Override
            public boolean isAlive() {
                // Checks only that the fragment is active, unlike the list request, so several
                // vote replies can each be handled.
                return AllAnlBaseFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String rawData, JSONObject json, boolean success) {
                if (success) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    String msg = HttpRequest.getResultMessage(json, rawData, "有可能");
                    ToastUtil.show(getActivity(), msg);
                } else {
                    String errMsg = HttpRequest.getResultMessage(json, rawData, "未知错误");
                    ToastUtil.show(getActivity(), errMsg);
                }
            }
        });
    }

    /**
     * Same flow as cancelBearish, but aimed at the bearish_price_forecast endpoint; the row's
     * tv_unBelieve button calls it.
     */
    private void markBearish(String id) {
        String cmd = String.format("%s/Forecast/bearish_price_forecast", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(cmd, 1);
        request.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        request.addParam("id", id);

        request.submit(new HttpRequest.ApiCallback() {

            @Override
            public boolean isAlive() {
                return AllAnlBaseFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String rawData, JSONObject json, boolean success) {
                if (success) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    String msg = HttpRequest.getResultMessage(json, rawData, "有可能");
                    ToastUtil.show(getActivity(), msg);
                } else {
                    String errMsg = HttpRequest.getResultMessage(json, rawData, "未知错误");
                    ToastUtil.show(getActivity(), errMsg);
                }
            }
        });
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Runs on every visibility value, rebuilding the adapter and then notifying the new one.
        // It needs recyclerView to be set.
        refreshAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Every field starts as "", so a field the reply lacks shows as empty text in the row.
     */
    class ForecastItem {
        private String id = "";
        private String subtitle = "";
        private String type = "";
        private String stampId = "";
        private String date = "";
        private String remark = "";
        private String targetPrice = "";
        private String extra = "";
        private String status = "";
        private String bearishQty = "";
        private String likeQty = "";
        private String source = "";
        private String nickName = "";
        private String price = "";
        private String title = "";
        private String targetNetChange = "";

    }

    /**
     * An inner class, so convert can read forecasts and call the fragment's vote methods.
     */
    class ForecastAdapter extends BaseQuickAdapter<ForecastItem, BaseViewHolder> {

        public ForecastAdapter(@LayoutRes int layoutResId, @Nullable List<ForecastItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ForecastItem item) {
            helper.setText(R.id.tv_forecastTitle, item.title);
            helper.setText(R.id.tv_currentPrice, item.price);
            // Example: targetPrice "120" and targetNetChange "+5%" display as "目标价:120 +5%".
            helper.setText(R.id.tv_targetPrice, "目标价:" + item.targetPrice + " " + item.targetNetChange);
            helper.setText(R.id.tv_forecastDate, "预测价:" + "到" + item.date);
            helper.setText(R.id.tv_forecastName, item.nickName);
            // The counts are shown as received, with "人" appended; for example, "8" becomes "8人".
            helper.setText(R.id.tv_believeNum, item.likeQty + "人");
            helper.setText(R.id.tv_unBelieveNum, item.bearishQty + "人");
            // No header is added, so a row's layout position matches its index in forecasts.
            int positionAdapter = helper.getLayoutPosition();
            ForecastItem forecastItem = forecasts.get(positionAdapter);
            // Captured per bind. Recycled views get fresh listeners on each bind, so a click
            // always acts on the row's current forecast.
            final String forecastId = forecastItem.id;
            helper.getView(R.id.tv_believe).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelBearish(forecastId);
                }
            });
            helper.getView(R.id.tv_unBelieve).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markBearish(forecastId);
                }
            });
        }
    }
}
