/*
 * Shows a capital-flow ranking screen with three tabs: market-wide daily funds, the net inflow
 * list and the net outflow list. createView builds the tabs and the list, then loads the tab at
 * tabIndex, which starts at 0. Each load clears the shared flowItems list, requests the endpoint
 * for the current tab, parses the items array into FundFlowItem rows and notifies the adapter,
 * which renders that same list object. Selecting a tab installs a fresh adapter over the list and
 * reloads.
 */
package com.telralor.price.ui.ranking;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.price.R;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.ui.component.TabLayoutUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 资金面排行榜
public class FundInOrOutFragment extends FragmentRoot {
    private View rootView;
    /**
     * Tab order matters: positions 0, 1 and 2 map to the three endpoints chosen in loadFunds.
     */
    private static final String[] tabTitles = {"大盘资金", "资金净流入榜", "资金净流出榜"};
    private int tabIndex;
    private FundFlowAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * One list is shared by every adapter this fragment creates; loadFunds empties and refills it
     * in place, so the current adapter sees new rows after notifyDataSetChanged.
     */
    private List<FundFlowItem> flowItems = new ArrayList<>();


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_fund_in_or_out, container, false);
        // Tabs are built before the list, but their listener touches recyclerView and adapter only
        // when a tab is tapped, and by then initRecyclerView has set both.
        this.initTabs();
        this.initRecyclerView();

        this.loadFunds(this.tabIndex);
        return rootView;
    }


    private void loadFunds(int tabIndex) {
        // The list is cleared before the request, but the screen shows the change only at the next
        // notify, which comes in the callback.
        flowItems.clear();
        this.showLoading(true, false);
        String url = "";
        // The tab index picks the endpoint: 0 gives daily market funds, 1 the top net inflow and 2
        // the top net outflow.
        if (tabIndex == 0) {
            url = String.format("%s/pifa/toplist_pifa/get_fund_day", HttpRequest.baseUrl);
        } else if (tabIndex == 1) {
            url = String.format("%s/pifa/toplist_pifa/get_top_fund_in", HttpRequest.baseUrl);
        } else if (tabIndex == 2) {
            url = String.format("%s/pifa/toplist_pifa/get_top_fund_out", HttpRequest.baseUrl);
        }

        HttpRequest request = new HttpRequest(url, 0);
        request.execute(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                // Hands the fragment's isActive() state to the request so it can tell whether the
                // screen is still there.
                return FundInOrOutFragment.this.isActive();
            }

            @Override
            public void onResult(Object sender, String rawData, JSONObject joResult, boolean bSuccess) {
                // On failure nothing is added, so the list stays empty after the notify below.
                if (bSuccess) {
                    try {
                        // getJSONArray throws JSONException when "items" is absent or no array;
                        // the catch below leaves the list empty in that case.
                        JSONArray items = joResult.getJSONArray("items");
                        // An empty array adds no rows; each object becomes one row built from
                        // curdate, flowinto and outflow.
                        if (items != null && items.length() > 0) {
                            FundFlowItem flowItem;
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject object = items.getJSONObject(i);
                                flowItem = new FundFlowItem();
                                flowItem.date = JsonUtils.getString(object, "curdate");
                                flowItem.inflow = JsonUtils.getFloat(object, "flowinto");
                                flowItem.outflow = JsonUtils.getFloat(object, "outflow");
                                flowItems.add(flowItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // This runs on success and on failure, so either way the list is refreshed and the
                // loading indicator is hidden.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                showLoading(false, false);
            }
        });
    }


    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVFund);
        adapter = new FundFlowAdapter(R.layout.list_item_fund_ranking, flowItems);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(divider);
        // On first creation the list is still empty here because loading starts after this method,
        // so the empty view is attached; tapping it shows a short snackbar saying there is no
        // data.
        if (flowItems != null && flowItems.size() == 0) {
            View empty = getActivity().getLayoutInflater().inflate(R.layout.rv_empty, null);
            empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            adapter.setEmptyView(empty);
            empty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Snackbar.make(v, "暂无数据", Snackbar.LENGTH_SHORT).show();
                }
            });
        }

        // Row taps are accepted but do nothing.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
            }
        });
    }


    class FundFlowAdapter extends BaseQuickAdapter<FundFlowItem, BaseViewHolder> {
        public FundFlowAdapter(@LayoutRes int layoutResId, @Nullable List<FundFlowItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FundFlowItem item) {
            helper.setText(R.id.tv_date, item.date);
            float inflow = item.inflow;
            float outflow = item.outflow;
            // The total is the sum of both fields. For example, inflow 12.5 and outflow 3.0 give
            // the text 15.5, because the values go through plain float-to-string conversion.
            float total = inflow + outflow;
            helper.setText(R.id.tv_in, inflow + "");
            helper.setText(R.id.tv_out, (outflow) + "");
            helper.setText(R.id.tv_total, (total) + "");
        }
    }


    class FundFlowItem {
        /**
         * The date defaults to an empty string and both amounts default to 0 until parsed values
         * are assigned.
         */
        private String date = "";
        private float inflow;
        private float outflow;
    }


    private void initTabs() {
        TabLayout tabLayout = (TabLayout) this.rootView.findViewById(R.id.tabLayouts);
        tabLayout.removeAllTabs();
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        TabLayoutUtils.fixTabWidths(tabLayout);
        // The listener is attached after all tabs are added, so the selection TabLayout makes
        // while adding the first tab does not start a second load; createView loads tab 0 itself.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                tabIndex = position;
                // A new adapter over the same flowItems replaces the old one, and because the
                // field is reassigned before loading, the callback notifies this new adapter.
                adapter = new FundFlowAdapter(R.layout.list_item_fund_ranking, flowItems);
                recyclerView.setAdapter(adapter);
                loadFunds(tabIndex);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    @Override
    public void onVisibilityChange(int type) {

    }
}
