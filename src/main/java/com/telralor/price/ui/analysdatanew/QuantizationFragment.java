/*
 * Shows a tab bar of recommendation categories and a list of recommendation items fetched from the
 * server, with keyword search and two vote buttons per item. createView sends two requests: one
 * for the tab list, whose reply rebuilds the tabs, and one for the items of type "0", whose reply
 * fills recommends and builds a new RecommendAdapter. Selecting a tab stores its type in
 * recommendType and reloads the list; a search reloads it with that type and the typed keyword.
 * Every list load goes through loadRecommends, which records its request in listRequest so only
 * the newest reply is applied. Tapping an item opens MyRecommendFragment with the item's fields,
 * and the vote buttons post to the server and show the reply as a toast.
 */
package com.telralor.price.ui.analysdatanew;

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
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.ui.NewLoginFragment;
import com.telralor.price.ui.component.CustomEditText;
import com.telralor.price.ui.component.TabLayoutUtils;
import com.telralor.price.ui.component.WrapContentLinearLayoutManager;
import com.telralor.price.ui.forecast.MyRecommendFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuantizationFragment extends FragmentRoot {
    /**
     * Shared by the list reply, the adapter and the click handlers; cleared at the start of every
     * list load and filled in place by the reply.
     */
    private List<RecommendItem> recommends = new ArrayList<>();
    /**
     * Tab entries in tab order; a selected tab's position indexes this list.
     */
    private List<RecommendNav> navs = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecommendAdapter recommendAdapter;
    /**
     * Created once in initViews and reused each time setupAdapter attaches a new adapter.
     */
    private WrapContentLinearLayoutManager layoutManager;
    private View rootView;
    /**
     * The type of the tab shown: "0", which the first load passes, until a tab is selected.
     */
    private String recommendType = "0";
    /** The newest list request. Replies to earlier ones are dropped. */
    private HttpRequest listRequest;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both requests are sent before initViews runs; setupAdapter reads recyclerView and
        // layoutManager, which initViews sets, so the list reply must arrive after initViews.
        this.rootView = inflater.inflate(R.layout.fragment_quantization,container,false);
        loadNavs();
        loadRecommends("0","");
        initViews();
        return rootView;
    }

    private void loadNavs() {
        // Cleared before the request, so a failed reply leaves no old tabs; setupTabs still runs
        // and builds an empty tab bar.
        navs.clear();
        String url = String.format("%s/recommend/recommend_navs", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(url, 0);
        request.send(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                return QuantizationFragment.this.isActive();
            }

            @Override
            public void onResult(Object ackData, String ackJson, JSONObject json, boolean anSuccess) {
                if (anSuccess) {
                    try {
                        // A response without an "items" array throws JSONException, which is
                        // caught. The tabs are then rebuilt from whatever navs holds.
                        JSONArray jsonArray = json.getJSONArray("items");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                RecommendNav nav = new RecommendNav();
                                JSONObject obj = jsonArray.getJSONObject(i);
                                // Each nav keeps its title for the tab text and its type for the
                                // list request's type parameter.
                                nav.title = JsonUtils.getString(obj, "title");
                                nav.type = JsonUtils.getString(obj, "type");
                                QuantizationFragment.this.navs.add(nav);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                setupTabs();
            }
        });
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVRecommendPre);
        // The layout manager is set on the RecyclerView only in setupAdapter, together with each
        // new adapter.
        layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.addItemDecoration(new DividerItemDecoration(
                getActivity(), DividerItemDecoration.VERTICAL));

        final CustomEditText searchEdit = (CustomEditText)rootView.findViewById(R.id.mEtSearchRecommend);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action or an Enter key-down is consumed. Other actions return false
                // and fall through to default handling.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        // A blank or whitespace-only keyword is ignored, but the action is still
                        // consumed, so the list stays as it is.
                        String searchKey = searchEdit.getText().toString().trim();
                        if (!TextUtils.isEmpty(searchKey)) {
                            searchRecommends(searchKey);
                        }
                        return true;
                    }

                }
                return false;
            }
        });

    }

    private void searchRecommends(String keyWord) {
        // A search uses the type of the tab shown.
        loadRecommends(recommendType, keyWord);
    }

    /**
     * The parameter recommendType shadows the field; this method never changes the field, which
     * only a tab selection sets.
     */
    private void loadRecommends(String recommendType, String key) {
        // The old rows are cleared and the current adapter told at once, so the list shows empty
        // while the request is pending.
        recommends.clear();
        if (recommendAdapter != null){
            recommendAdapter.notifyDataSetChanged();
        }
        String url = String.format("%s/recommend/get_recommend_list", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(url, 0);
        // Stored before sending, so this request becomes the one every pending callback's isAlive
        // compares against.
        listRequest = request;
        request.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        request.addParam("type", recommendType);
        request.addParam("step", "");
        request.addParam("start", "");
        // Tab changes and the first load pass an empty key; only a search passes text.
        request.addParam("key", key);

        request.send(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                // Example: load type "0", then select another tab before the reply; the first
                // callback sees request != listRequest and returns false.
                return QuantizationFragment.this.isActive() && request == listRequest;
            }

            @Override
            public void onResult(Object ackData, String ackJson, JSONObject json, boolean anSuccess) {
                if (anSuccess) {
                    try {
                        // A missing items array throws JSONException, caught below; recommends
                        // then stays empty and setupAdapter shows the empty view.
                        JSONArray jsonArray = json.getJSONArray("items");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                RecommendItem item = new RecommendItem();
                                JSONObject obj = jsonArray.getJSONObject(i);
                                item.attackPotential = JsonUtils.getString(obj, "attack_potential");
                                item.id = JsonUtils.getString(obj, "id");
                                item.title = JsonUtils.getString(obj, "title");
                                item.rType = JsonUtils.getString(obj, "r_type");
                                item.stampId = JsonUtils.getString(obj, "stamp_id");
                                item.price = JsonUtils.getString(obj, "price");
                                item.targetPrice = JsonUtils.getString(obj, "target_price");
                                item.nickName = JsonUtils.getString(obj, "nick_name");
                                item.rDate = JsonUtils.getString(obj, "r_date");
                                item.createDate = JsonUtils.getString(obj, "createdate");
                                item.hotQty = JsonUtils.getString(obj, "hot_qty");
                                item.likeQty = JsonUtils.getString(obj, "like_qty");
                                item.bearishQty = JsonUtils.getString(obj, "bearish_qty");
                                QuantizationFragment.this.recommends.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The adapter from the previous load is told about the new data, then setupAdapter
                // replaces it with a new adapter over the same list.
                if (recommendAdapter != null){
                    recommendAdapter.notifyDataSetChanged();
                }
                setupAdapter();
            }
        });
    }

    private void setupAdapter() {
        // Runs after every list reply, so each reply gets a fresh adapter, click listener, empty
        // view and footer.
        recyclerView.setLayoutManager(layoutManager);
        recommendAdapter = new RecommendAdapter(R.layout.list_item_new_recommend, recommends);
        recyclerView.setAdapter(recommendAdapter);
        // 设置item的点击事件
        recommendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position comes from the adapter's click callback and indexes recommends
                // directly.
                RecommendItem item = recommends.get(position);

                Intent intent = CommonFragmentActivity.createIntent(getActivity(), MyRecommendFragment.class.getName());
                intent.putExtra(MyRecommendFragment.idExtra, item.id);
                intent.putExtra(MyRecommendFragment.keyExtra, item.stampId);
                intent.putExtra(MyRecommendFragment.rTypeExtra, item.rType);
                intent.putExtra(MyRecommendFragment.rDateExtra, item.rDate);
                // The type passed on is the field recommendType at tap time, not a value stored in
                // the item.
                intent.putExtra(MyRecommendFragment.typeExtra, recommendType);
                intent.putExtra(MyRecommendFragment.titleExtra, item.title);
                startActivity(intent);
            }
        });

        // The empty view is built only when the reply left the list empty; which layout shows
        // depends on login state read at this moment.
        if (recommends != null && recommends.size() == 0) {
            View emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_forecast_empty, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            //登录与未登录时的显示
            LinearLayout loginNoDataLayout = (LinearLayout) emptyView.findViewById(R.id.ll_loginNoData);
            LinearLayout unLoginNoDataLayout = (LinearLayout) emptyView.findViewById(R.id.ll_unLoginNoData);

            TextView quitLoginView = (TextView) emptyView.findViewById(R.id.tv_quitLogin);
            boolean isLogin = ServiceLocator.getLoginManager().isLoggedIn();
            if (isLogin) {
                loginNoDataLayout.setVisibility(View.VISIBLE);
                unLoginNoDataLayout.setVisibility(View.GONE);

            } else {
                loginNoDataLayout.setVisibility(View.GONE);
                unLoginNoDataLayout.setVisibility(View.VISIBLE);
                // Only the logged-out layout gets a handler, which opens the login screen.
                quitLoginView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonFragmentActivity.start(getActivity(), NewLoginFragment.class.getName());
                    }
                });
            }


            recommendAdapter.setEmptyView(emptyView);
            // Taps elsewhere on the empty view show a short Snackbar.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Snackbar.make(v, "暂无数据", Snackbar.LENGTH_SHORT).show();
                }
            });
        }

        // Added on every call, each time to the adapter just created.
        View footerView = getActivity().getLayoutInflater().inflate(R.layout.rv_footer, null);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recommendAdapter.addFooterView(footerView);

    }

    private void setupTabs() {
        TabLayout tabLayout = (TabLayout)rootView.findViewById(R.id.tabLayouts);
        // More than three navs scroll; up to three share the bar width. Example: 4 navs give
        // MODE_SCROLLABLE, 3 give MODE_FIXED.
        if (navs != null && navs.size() > 3){
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        // Iterate over navs and create tabs dynamically
        tabLayout.removeAllTabs();
        // Tabs were removed just above, so repeated replies don't stack tabs; adding in navs order
        // keeps a tab's position equal to its index in navs.
        for (int i = 0; i < navs.size(); i++) {
            RecommendNav nav = navs.get(i);
            tabLayout.addTab(tabLayout.newTab().setText(nav.title));
        }
        TabLayoutUtils.fixTabWidths(tabLayout);

        // The listener is set after the tabs are added, so on the first build adding tabs does not
        // run it; a later call replaces the listener set here before.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Keeps the type so a later keyword search uses this tab, then reloads with no
                // keyword.
                RecommendNav nav = navs.get(position);
                recommendType = nav.type;
                // The selected type is also stored in GlobalAttrStore under the key
                // "RecommendType".
                GlobalAttrStore.saveWithExpiry("RecommendType",recommendType,-1L);
                loadRecommends(recommendType,"");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }


    /**
     * 预测列表项
     */

    class RecommendItem {

        // 预测id
        private String id = "";

        // 预测标题
        private String title = "";

        // 预测者id
        private String userId = "";


        // 预测类型
        private String rType = "";


        /**
         * Sent to MyRecommendFragment under keyExtra when the item is tapped.
         */
        private String stampId = "";

        // 预测日期
        private String rDate = "";

        // 预测描述
        private String remark = "";

        // 预测目标价
        private String targetPrice = "";

        // 预测图片
        private String imageUrl = "";

        // 创建日期
        private String createDate = "";

        // 预测不相信数
        private String bearishQty = "";


        // 预测相信数
        private String likeQty = "";

        // 预测热度
        private String hotQty = "";

        // 用户昵称
        private String nickName = "";

        /**
         * price and attackPotential are shown as row text; every field defaults to an empty string
         * until the reply sets it.
         */
        private String price = "";
        private String attackPotential = "";
    }

    /**
     * Binds one RecommendItem per row and wires its two vote buttons to that item's id.
     */
    class RecommendAdapter extends BaseQuickAdapter<RecommendItem, BaseViewHolder> {

        public RecommendAdapter(@LayoutRes int layoutResId, @Nullable List<RecommendItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(final BaseViewHolder baseViewHolder, RecommendItem item) {
            baseViewHolder.setText(R.id.tv_recommendTitle,item.title);
            baseViewHolder.setText(R.id.tv_recommendPrice,item.price);
            baseViewHolder.setText(R.id.tv_potencialPrice,"潜力价:" + item.attackPotential);
            baseViewHolder.setText(R.id.tv_recommendDate,"预测价:" +"到" + item.rDate);
            baseViewHolder.setText(R.id.tv_recommendName,item.nickName);
            baseViewHolder.setText(R.id.tv_believeNum, item.likeQty+"人");
            baseViewHolder.setText(R.id.tv_unBelieveNum, item.bearishQty+"人");
            int position = baseViewHolder.getLayoutPosition();
            // The id is read from recommends at the holder's layout position when the row is
            // bound, and both click handlers keep it.
            final String id = recommends.get(position).id;

            View believeTv = baseViewHolder.getView(R.id.tv_believe);
            believeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The believe button cancels a bearish mark; the unbelieve button adds one.
                    cancelBearish(id);
                }
            });

            View unBelieveTv = baseViewHolder.getView(R.id.tv_unBelieve);
            unBelieveTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markBearish(id);
                }
            });

        }
    }

    /**
     * One tab: the title shown and the type sent with list requests when that tab is selected.
     */
    class RecommendNav{
        //标题
        private String title = "";
        //接口用参数
        private String type = "";
    }

    /**
     * Posts the item id with the session id and shows, as a toast, the text HttpRequest.getMessage
     * returns for the reply, with one default argument for success and another for failure.
     */
    private void cancelBearish(String id) {
        String url = String.format("%s/recommend/cancel_bearish_recommend", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        request.addParam("id", id);

        // The reply only shows a toast; the list and its counts are not reloaded.
        request.submit(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                return QuantizationFragment.this.isActive();
            }

            @Override
            public void onResult(Object ackData, String ackJson, JSONObject json, boolean anSuccess) {
                if (anSuccess) {
                    String msg = HttpRequest.getMessage(json, ackJson, "有可能");
                    ToastUtil.show(getActivity(), msg);
                } else {
                    String msg = HttpRequest.getMessage(json, ackJson, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }
            }
        });
    }
    /**
     * Same flow as cancelBearish, sent to the bearish_recommend endpoint instead.
     */
    private void markBearish(String id) {
        String url = String.format("%s/recommend/bearish_recommend", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        request.addParam("id", id);

        request.submit(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                return QuantizationFragment.this.isActive();
            }

            @Override
            public void onResult(Object ackData, String ackJson, JSONObject json, boolean anSuccess) {
                if (anSuccess) {
                    String msg = HttpRequest.getMessage(json, ackJson, "有可能");
                    ToastUtil.show(getActivity(), msg);
                } else {
                    String msg = HttpRequest.getMessage(json, ackJson, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }
            }
        });
    }
}
