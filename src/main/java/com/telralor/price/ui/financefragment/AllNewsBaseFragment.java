/*
 * Shows a two-column staggered grid of coin listings fetched from the server, under a scrollable
 * tab strip whose tabs also come from the server. createView inflates the layout and starts two
 * independent requests: one for the tab entries and one for an initial list using a fixed category
 * and type "0". Selecting a tab copies that entry's category, subCategory and type into the
 * fragment's fields and reloads the list with them. Each list response builds a fresh adapter over
 * the souvenirs list, and tapping a cell opens a detail screen keyed by that item's serialNo. Both
 * request callbacks tie isValid to isActive().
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

/**
 * 全部资讯模块
 */
public class AllNewsBaseFragment extends FragmentRoot {

    private View rootView; // root view

    // 当前分类
    private String subCategory; // 二级分类
    /**
     * Assigned only in the tab listener; the first load from createView passes a literal category
     * instead of this field.
     */
    private String category; // 一级分类
    private String type; // 子分类名称
    private SouvenirAdapter adapter; // 纪念币适配器

    /**
     * Replaced only by a successful list response, so it stays null until the first success and
     * keeps the previous list after a failed reload.
     */
    private List<ArticleListBean> souvenirs; // 纪念币数据 Bean

    /**
     * Tab i is created from entry i, and the tab listener reads this list by tab position, so the
     * two orders must stay the same.
     */
    private List<NavItem> navItems = new ArrayList<AllNewsBaseFragment.NavItem>(); // TabLayout

    /**
     * TabLayout 模型
     */
    private class NavItem
    {
        /**
         * Every field starts as an empty string and is overwritten with JsonUtils.getString of the
         * matching JSON key.
         */
        private String title = "";
        private String type = "";       // 子分类名称
        private String subCategory = ""; // 二级分类
        private String category = "";    // 一级分类
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_all_news_base, container, false);

        // The two requests run side by side and neither waits on the other, so their responses can
        // arrive in either order.
        loadNavItems(); // 加载 NAV
        // Initial load before any tab is chosen: a fixed category, the subCategory field as it
        // stands, and type "0", which the request marks as all.
        loadSouvenirs("纪念币",subCategory, "0");
        return rootView;
    }

    /**
     * 纪念币
     * @param category 分类
     * @param subCategory 子分类
     */
    private void loadSouvenirs(String category,String subCategory,String type)
    {
        // Paired with showLoading(false, false) in the callback, which runs on success and failure
        // alike.
        showLoading(true, false);
        String url = String.format("%s/souvenir/get_souvenir_list", HttpRequest.baseUrl);
        HttpRequest httpRequest = new HttpRequest(url, 0);
        httpRequest.addParam("start", "");
        httpRequest.addParam("step", "");

        httpRequest.addParam("category", category);
        httpRequest.addParam("sub_category", subCategory);

        httpRequest.addParam("orderBy", "");
        httpRequest.addParam("direction", "");
        httpRequest.addParam("type", type);   // 子分类名称  0 为全部

        httpRequest.post(new HttpRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                // Ties the callback's validity to isActive(), so the request layer can tell
                // whether this fragment still accepts results.
                return AllNewsBaseFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String info, JSONObject json, boolean success) {
                // Only a successful response (success true) replaces the list. On failure the
                // earlier list is kept.
                if (success) {
                    // The response is parsed by ArticleListBean.parseItems, and only its subItems
                    // list is kept.
                    ArticleListBean souvenirListBean = new ArticleListBean();
                    souvenirListBean.parseItems(json);
                    souvenirs = souvenirListBean.subItems;
                }
                // Also reached on failure, so a failed reload redraws the list loaded earlier;
                // skipped only while no list has ever loaded.
                if (souvenirs != null) {
                    setupRecyclerView();
                }
                showLoading(false, false);
            }
        });
    }

    /**
     * 纪念币 RecyclerView 展示
     */
    private void setupRecyclerView()
    {
        RecyclerView mRVSouvenirCoin = (RecyclerView) rootView.findViewById(R.id.mRVSouvenirCoin);

        // A new adapter per response, bound to the current souvenirs list; the click listener
        // below indexes that same list, so positions match.
        adapter = new SouvenirAdapter(R.layout.list_item_souvenir_coin, souvenirs);
        mRVSouvenirCoin.setAdapter(adapter);
        mRVSouvenirCoin.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // setupRecyclerView runs after every load, so without this check another divider
        // decoration would be stacked on each tab change.
        if (mRVSouvenirCoin.getItemDecorationCount() == 0) {
            mRVSouvenirCoin.addItemDecoration(new LineItemDecoration());
        }

        // The empty view is set only for a list that loaded with zero items, not for one that
        // never loaded.
        if (souvenirs != null && souvenirs.size() == 0) {
            // Inflated without a parent, so its layout params are set explicitly on the next line
            // to fill the list area.
            View emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_empty, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            adapter.setEmptyView(emptyView);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Snackbar.make(v, "暂无数据", Snackbar.LENGTH_SHORT).show();
                }
            });
        }

        // 点击事件
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position comes from the adapter, which holds the same souvenirs list, so it
                // indexes this list directly.
                ArticleListBean item = souvenirs.get(position);
                // The detail screen is a SouvenirDetailFragment hosted by CommonFragmentActivity
                // and receives the item's serialNo as an extra.
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), SouvenirDetailFragment.class.getName());
                intent.putExtra(SouvenirDetailFragment.SOUVENIR_EXTRA_KEY, item.serialNo);
                startActivity(intent);
            }
        });
    }

    /**
     * 纪念币 Nav
     */
    private void loadNavItems()
    {
        // Cleared before the request so that a repeat call does not append a second copy of every
        // tab.
        navItems.clear();

        String url = String.format("%s/souvenir/souvenir_coin_navs", HttpRequest.baseUrl);
        HttpRequest httpRequest = new HttpRequest(url, 0);
        httpRequest.get(new HttpRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return AllNewsBaseFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String info, JSONObject json, boolean success) {
                if (success) {
                    try {
                        // json.get throws JSONException when "items" is missing, which the catch
                        // below logs.
                        JSONArray navItemArray = (JSONArray) json.get("items");
                        // An empty array adds nothing, so setupTabs then builds no tabs.
                        if (navItemArray != null && navItemArray.length() > 0) {
                            for (int i = 0; i < navItemArray.length(); i++) {
                                NavItem navItem = new NavItem();
                                JSONObject item = navItemArray.getJSONObject(i);
                                navItem.title = JsonUtils.getString(item, "title");
                                navItem.type = JsonUtils.getString(item, "type");
                                navItem.subCategory = JsonUtils.getString(item, "sub_category");
                                navItem.category = JsonUtils.getString(item, "category");
                                navItems.add(navItem);
                            }
                        }
                    } catch (JSONException e) {
                        // Entries parsed before the error stay in navItems and are still turned
                        // into tabs.
                        e.printStackTrace();
                    }
                }
                // Reached on failure as well, so the strip is rebuilt from whatever navItems
                // holds, possibly nothing.
                if (navItems != null) {
                    setupTabs();
                }
            }
        });
    }

    /**
     * 纪念币 Tab
     */
    private void setupTabs() {

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Removes tabs from any earlier call so the strip matches navItems exactly.
        tabLayout.removeAllTabs();
        for (int i = 0; i < navItems.size(); i++) {
            NavItem navItem = navItems.get(i);
            tabLayout.addTab(tabLayout.newTab().setText(navItem.title));
        }
        TabLayoutUtils.fixTabWidths(tabLayout);
        // Set after the tabs are added, so TabLayout's automatic selection of the first tab fires
        // no load and the list from createView stays until the user picks a tab.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                NavItem item = navItems.get(position);
                category = item.category;
                subCategory = item.subCategory;
                type = item.type;
                // Loads with the fields just assigned from the selected entry.
                loadSouvenirs(category,subCategory, type);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Tapping the tab already selected does nothing, so it does not reload the list.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onVisibilityChange(int new_state) {

    }

    class SouvenirAdapter extends BaseQuickAdapter<ArticleListBean, BaseViewHolder> {
        public SouvenirAdapter(@LayoutRes int layoutResId, @Nullable List<ArticleListBean> data) {
            super(layoutResId, data);
        }
        @Override
        protected void convert(BaseViewHolder helper, ArticleListBean item) {
            // Image, title, release date, price and face value come from the same ArticleListBean;
            // price fields get a currency sign in front.
            ImageHelper.displayImage(item.image, (ImageView) helper.getView(R.id.iv_productPic), false);
            helper.setText(R.id.tv_productTitle, item.title);
            helper.setText(R.id.tv_productDate, "发行日期:" + item.publishDate);
            helper.setText(R.id.tv_productPrice,"¥ " + item.price);
            helper.setText(R.id.tv_productFacePrice,"面值:¥ " + item.faresAmount);
        }
    }
}
