/*
 * Shows souvenir items in a two-column staggered grid under a scrollable row of category tabs
 * loaded from the server. createView starts two independent requests: one for the tab entries, and
 * a first list load for a fixed category with type "0" and the subCategory field not yet set.
 * Selecting a tab copies that entry's category, subCategory and type into fields and reloads the
 * list. Each list response that leaves items non-null rebuilds the grid adapter in setupList over
 * the shared items field, which the click handler also indexes.
 */
package com.telralor.price.ui.financefragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.price.R;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.image2.ImageHelper;
import com.telralor.price.ui.bean.ArticleListBean;
import com.telralor.price.ui.component.LineItemDecoration;
import com.telralor.price.ui.component.TabLayoutUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllMiningBaseFragment extends FragmentRoot {
    private View rootView;
    /**
     * Holds the filter values of the last selected tab. They are null until a tab is selected, so
     * the first load passes a null sub_category.
     */
    private String subCategory;
    private String category;
    private String type;
    /**
     * Holds the last parsed list and keeps it across failed loads.
     */
    private List<ArticleListBean> items;
    private List<MiningNavItem> navItems = new ArrayList<>();
    private SouvenirAdapter adapter;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_all_mining_base, container, false);

        loadNavs();
        loadSouvenirs("纸钞", subCategory, "0");
        return rootView;
    }

    private void loadSouvenirs(String category, String subCategory, String type) {
        // The callback hides the indicator again on success and failure alike, so each call pairs
        // one show with one hide.
        showLoading(true, false);
        String url = String.format("%s/souvenir/get_souvenir_list", HttpRequest.BASE_URL);
        HttpRequest httpRequest = new HttpRequest(url, 0);
        // start, step, orderBy and direction go out empty on every load, and only category,
        // sub_category and type change between calls.
        httpRequest.addParam("start", "");
        httpRequest.addParam("step", "");
        httpRequest.addParam("category", category);
        httpRequest.addParam("sub_category", subCategory);
        httpRequest.addParam("orderBy", "");
        httpRequest.addParam("direction", "");
        httpRequest.addParam("type", type);
        httpRequest.requestWithParams(new HttpRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return AllMiningBaseFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String text, JSONObject obj, boolean success) {
                if (success) {
                    ArticleListBean articleListBean = new ArticleListBean();
                    articleListBean.parseItems(obj);
                    items = articleListBean.subItems;
                }
                // On failure items keeps its previous value, so setupList redraws the last list.
                // If no load has succeeded yet, items is null and only the loading indicator is
                // hidden.
                if (items != null) {
                    setupList();
                }
                showLoading(false, false);
            }
        });
    }

    /**
     * Creates a new adapter over the current items on each call and attaches it to the same
     * RecyclerView.
     */
    private void setupList() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVPaperCoin);
        adapter = new SouvenirAdapter(R.layout.list_item_paper_coin, items);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The RecyclerView survives reloads, so the divider is added only once instead of one more
        // per load.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new LineItemDecoration());
        }
        // When the result is empty, the adapter shows the inflated empty layout filling the list
        // area, and tapping that layout shows a Snackbar.
        if (items != null && items.size() == 0) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.rv_empty, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            adapter.setEmptyView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Snackbar.make(v, "暂无数据", Snackbar.LENGTH_SHORT).show();
                }
            });
        }
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Position indexes the items field, which is the list this adapter was built on
                // until the next load replaces both.
                ArticleListBean entity = items.get(position);
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), SouvenirDetailFragment.class.getName());
                // Passes only the item's serial number to the detail screen, under the key it
                // defines.
                intent.putExtra(SouvenirDetailFragment.SOUVENIR_EXTRA_KEY, entity.serialNo);
                startActivity(intent);
            }
        });
    }

    /**
     * navItems is cleared before the request because the callback only appends, so a failed
     * request ends with no tabs.
     */
    private void loadNavs() {
        navItems.clear();
        String url = String.format("%s/souvenir/souvenir_banknote_navs", HttpRequest.BASE_URL);
        HttpRequest httpRequest = new HttpRequest(url, 0);
        httpRequest.request(new HttpRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return AllMiningBaseFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String text, JSONObject obj, boolean success) {
                if (success) {
                    try {
                        JSONArray navs = (JSONArray) obj.get("items");
                        if (navs != null && navs.length() > 0) {
                            for (int i =0; i < navs.length(); i++) {
                                MiningNavItem navItem = new MiningNavItem();
                                JSONObject jsonObject = navs.getJSONObject(i);
                                navItem.title = JsonUtils.getString(jsonObject, "title");
                                // Keeps type as a string because it goes straight back into the
                                // list request as a parameter.
                                navItem.type = JsonUtils.getString(jsonObject, "type");
                                navItem.subCategory = JsonUtils.getString(jsonObject, "sub_category");
                                navItem.category = JsonUtils.getString(jsonObject, "category");
                                navItems.add(navItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after any response. With an empty navItems, setupTabs clears the row and
                // adds nothing.
                if (navItems != null) {
                    setupTabs();
                }
            }
        });
    }

    /**
     * Tabs are added in navItems order, so a tab's position equals its entry's index.
     */
    private void setupTabs() {
        TabLayout tabLayouts = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        // Scrollable mode lets a long row of entries scroll sideways instead of squeezing each
        // tab.
        tabLayouts.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayouts.removeAllTabs();
        for (int i = 0; i < navItems.size(); i++) {
            MiningNavItem navItem = navItems.get(i);
            tabLayouts.addTab(tabLayouts.newTab().setText(navItem.title));
        }
        TabLayoutUtils.fixTabWidths(tabLayouts);
        // The listener is set after addTab has already selected the first tab, so that selection
        // triggers no load, and the initial list comes from createView. Reselecting the current
        // tab does not reload either.
        tabLayouts.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                MiningNavItem navItem = navItems.get(position);
                category = navItem.category;
                subCategory = navItem.subCategory;
                type = navItem.type;
                loadSouvenirs(category, subCategory, type);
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
    public void onVisibilityChange(int state) {

    }

    private class MiningNavItem {
        private String title = "";
        private String type = "";
        private String subCategory = "";
        private String category = "";
    }

    class SouvenirAdapter extends BaseQuickAdapter<ArticleListBean, BaseViewHolder> {

        public SouvenirAdapter(@LayoutRes int layoutResId, @Nullable List<ArticleListBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ArticleListBean item) {
            ImageHelper.displayImage(item.image, (ImageView) helper.getView(R.id.iv_productPic), false);
            helper.setText(R.id.tv_productTitle, item.title);
            helper.setText(R.id.tv_productDate, "发行日期:" + item.publishDate);
            // Each text field is shown after a fixed label prefix, and the price fields get a
            // currency sign, so a price of 12 shows as "¥ 12".
            helper.setText(R.id.tv_productPrice, "¥ " + item.price);
            helper.setText(R.id.tv_productFacePrice, "面值:¥ " + item.faresAmount);
        }
    }
}
