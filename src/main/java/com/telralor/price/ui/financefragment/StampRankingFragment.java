/*
 * Shows four stamp ranking lists behind a TabLayout, each fetched from its own market endpoint and
 * shown in a RecyclerView. createView builds the tabs and loads the first ranking; selecting a tab
 * stores its index in selectedTab, swaps in a fresh adapter and loads again. loadRankings refills
 * the shared items list from the JSON reply and then rebuilds the list view, whether the request
 * succeeded or not. selectedTab is read both to drop replies for tabs no longer shown and by the
 * adapter to choose which value column and header label to show.
 */
package com.telralor.price.ui.financefragment;

import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.price.R;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.image2.ImageHelper;
import com.telralor.price.ui.component.TabLayoutUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StampRankingFragment extends FragmentRoot {

    /**
     * Tab order here is the index order used by loadRankings and RankingAdapter.convert.
     */
    private static final String[] tabTitles = {"涨幅榜", "跌幅榜", "成交额榜", "成交量榜"};
    private View rootView;
    private TextView typeText;
    /**
     * Shared with every adapter created below, so clearing it also empties the list they show.
     */
    private List<StampItem> items = new ArrayList<>();
    private RankingAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Starts at 0, so the first load fetches the first tab.
     */
    private int selectedTab;
    private int[] rankingIcons = new int[]{
            R.drawable.first_ranking_rise,
            R.drawable.first_ranking_down,
            R.drawable.first_ranking_value,
            R.drawable.first_ranking_volume
    };

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stamp_ranking, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVRanking);
        setupTabs();
        loadRankings(selectedTab);
        return rootView;
    }

    private void loadRankings(final int tabIndex) {
        // Clearing first means each reply fills the list from scratch rather than appending to the
        // last tab's rows.
        items.clear();
        showLoading(true, false);

        String endpoint = "";
        // The index picks the endpoint, e.g. tab 2 gives baseUrl followed by
        // /market/stamp_volume_amount_list; the four tabs supply only indices 0 to 3.
        if (tabIndex == 0) {
            endpoint = String.format("%s/market/rising_stamp_list", HttpRequest.baseUrl);
        } else if (tabIndex == 1) {
            endpoint = String.format("%s/market/drop_stamp_list", HttpRequest.baseUrl);
        } else if (tabIndex == 2) {
            endpoint = String.format("%s/market/stamp_volume_amount_list", HttpRequest.baseUrl);
        } else if (tabIndex == 3) {
            endpoint = String.format("%s/market/stamp_volume_qty_list", HttpRequest.baseUrl);
        }

        HttpRequest request = new HttpRequest(endpoint, 0);
        request.send(new HttpRequest.ApiCallback() {
            @Override
            public boolean shouldContinue() {
                // A reply for a tab that is no longer selected would add its rows to the list of
                // the tab now shown.
                return StampRankingFragment.this.isActive() && tabIndex == selectedTab;
            }

            @Override
            public void onResponse(Object tag, String text, JSONObject json, boolean success) {
                if (success) {
                    try {
                        // The rows are read from the JSONObject passed as the third parameter. A
                        // missing "items" key throws JSONException, which is caught below and
                        // leaves the list empty.
                        JSONArray itemsArray = (JSONArray) json.get("items");
                        if (itemsArray != null && itemsArray.length() > 0) {
                            for (int i = 0; i < itemsArray.length(); i++) {
                                // Each row's fields are copied as strings except net_change, read
                                // as a float for the sign test in convert.
                                JSONObject itemObj = itemsArray.getJSONObject(i);
                                StampItem item = new StampItem();
                                item.stampId = JsonUtils.getString(itemObj, "stamp_id");
                                item.price = JsonUtils.getString(itemObj, "price");
                                item.netChange = JsonUtils.getFloat(itemObj, "net_change");
                                item.title = JsonUtils.getString(itemObj, "title");
                                item.imageUrl = JsonUtils.getString(itemObj, "image");
                                item.volumeQty = JsonUtils.getString(itemObj, "volume_qty");
                                item.volume = JsonUtils.getString(itemObj, "volume");
                                items.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs on failure too, so a failed request ends with the empty view and the
                // loading indicator hidden.
                StampRankingFragment.this.setupRecyclerView();
                StampRankingFragment.this.showLoading(false, false);
            }
        });
    }


    private void setupRecyclerView() {
        // Views are looked up again and a new adapter is made on each reply, bound to the same
        // items list.
        typeText = (TextView) rootView.findViewById(R.id.tv_type);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVRanking);
        adapter = new StampRankingFragment.RankingAdapter(R.layout.list_item_ranking, items);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // 设置分割线
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        // Checked so repeated replies do not stack one divider on top of another.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(itemDecoration);
        }

        // 设置adapter的空布局
        if (items != null && items.size() == 0) {
            View rvEmpty = getActivity().getLayoutInflater().inflate(R.layout.rv_empty, null);
            rvEmpty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            adapter.setEmptyView(rvEmpty);
            rvEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Snackbar.make(v, "暂无数据", Snackbar.LENGTH_SHORT).show();
                }
            });
        }
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter listAdapter, View view, int position) {
                // 跳转查看详情
                StampItem item = items.get(position);
                Intent intent = CommonFragmentActivity.createIntent(getActivity(),StampFirstDetailFragment.class.getName());
                // Only the stamp id is passed; the detail screen is started through
                // CommonFragmentActivity with the detail fragment's class name.
                intent.putExtra(StampFirstDetailFragment.extraKey,item.stampId);

                startActivity(intent);
            }
        });
    }

    private void setupTabs() {
        TabLayout mTabLayout = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        // Clears old tabs so a second call to createView does not duplicate them.
        mTabLayout.removeAllTabs();
        for (int i = 0; i < tabTitles.length; i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(tabTitles[i]));
        }
        TabLayoutUtils.fixTabWidths(mTabLayout);

        // Attached after the tabs are added: addTab selects the first tab on its own, and with no
        // listener yet this does not start a second load alongside the one in createView.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();

                // A new adapter over the current items is set before loading, so the list stops
                // using the previous tab's adapter before the reload.
                adapter = new StampRankingFragment.RankingAdapter(R.layout.list_item_ranking, items);
                recyclerView.setAdapter(adapter);

                loadRankings(selectedTab);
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
    public void onVisibilityChange(int visibility) {

    }

    /**
     * Only stampId, price, netChange, title, imageUrl, volumeQty and volume are filled by
     * loadRankings; every string starts as "" and netChange as 0.
     */
    class StampItem {
        private String name = "";
        private String code = "";
        private String stampId = "";
        private String date = "";
        private String category = "";
        private String subtitle = "";
        private String price = "";
        private String volume = "";
        private String unit = "";
        private String currency = "";
        private String title = "";
        private String imageUrl = "";
        private float netChange;
        private String volumeQty = "";
    }


    class RankingAdapter extends BaseQuickAdapter<StampItem, BaseViewHolder> {

        public RankingAdapter(@LayoutRes int layoutResId, @Nullable List<StampItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, StampItem item) {
            // 设置标签
            helper.setText(R.id.tv_stampName, item.title);
            // tv_stampDate receives the stamp id.
            helper.setText(R.id.tv_stampDate, item.stampId);
            // selectedTab picks the value column and sets the shared tv_type header on every bind:
            // tabs 0 and 1 show price, tab 2 volume, any other volumeQty.
            if (selectedTab == 0 || selectedTab == 1) {
                typeText.setText("最新价");
                helper.setText(R.id.tv_stampPrice, item.price);
            } else if (selectedTab == 2) {
                typeText.setText("成交额");
                helper.setText(R.id.tv_stampPrice, item.volume);
            } else {
                typeText.setText("成交量");
                helper.setText(R.id.tv_stampPrice, item.volumeQty);
            }

            // 图片
            ImageView imageView = (ImageView) helper.getView(R.id.iv_stampImage);
            ImageHelper.displayImage(item.imageUrl, imageView, false);
            // For netChange 2.5 the badge reads "2.5%" on circle_shape7; 0 or -1.2 fall to
            // circle_shape8, so zero is styled like a fall.
            float percent = item.netChange;
            helper.setText(R.id.tv_stampRiseOrDown, percent + "%");
            // 涨跌背景
            if (percent > 0) {
                helper.getView(R.id.tv_stampRiseOrDown).setBackgroundResource(R.drawable.circle_shape7);
            } else {
                helper.getView(R.id.tv_stampRiseOrDown).setBackgroundResource(R.drawable.circle_shape8);
            }
        }
    }
}
