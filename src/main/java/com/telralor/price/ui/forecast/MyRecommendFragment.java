/*
 * Shows the recommendation list for the id and type passed in the hosting activity's intent and
 * lets the user add a recommendation with an entered value, reloading the list after a successful
 * add. createView reads six intent extras, sets the title, starts the list request and then builds
 * the views. The reply callback refills the shared items list and calls bindRecommendList, which
 * attaches a new adapter and, when nothing came back, an empty view that depends on login state.
 * Adding goes from the publish button through an InputDialog to publishRecommendation, whose
 * success path calls loadRecommendList again; no header row is added.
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
 *  我的推荐
 */

public class MyRecommendFragment extends FragmentRoot {

    /**
     * Intent extra names read in createView; the caller supplies the object id, key,
     * recommendation type and date, list type and title under them.
     */
    static public String keyExtra = "MyRecommendFragment_Key";
    static public String idExtra = "MyRecommendFragment_ID";
    static public String rTypeExtra = "MyRecommendFragment_RType";
    static public String rDateExtra = "MyRecommendFragment_RDate";
    static public String typeExtra = "MyRecommendFragment_Type";
    static public String titleExtra = "MyRecommendFragment_Title";

    private View rootView;  //根布局
    private RecyclerView recyclerView;
    private RecommendAdapter adapter;   //RecyclerView的adapter
    private LinearLayoutManager layoutManager;  //线性布局的LayoutManager

    private String key = "";    //跳转过来的意图
    private String id = "";     //对象ID
    private String rType = "";  //推荐类型
    private String rDate = "";  //推荐的日期
    private String type = "";   //带入的类型
    private String title = "";  //对应的标题

    /**
     * One list instance is shared by every RecommendAdapter built in bindRecommendList and by the
     * list callback, which clears and refills it on each reply.
     */
    private List<RecommendItem> items = new ArrayList<>(); //我的推荐的对象集合

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_recommend, container, false);
        // Each value is taken from the activity's intent; an absent extra returns null and
        // overwrites the empty-string default.
        id = getActivity().getIntent().getStringExtra(idExtra);
        key = getActivity().getIntent().getStringExtra(keyExtra);
        rType = getActivity().getIntent().getStringExtra(rTypeExtra);
        rDate = getActivity().getIntent().getStringExtra(rDateExtra);
        type = getActivity().getIntent().getStringExtra(typeExtra);
        title = getActivity().getIntent().getStringExtra(titleExtra);
        initTitleBar(title);
        // The list request is started before initViews, and bindRecommendList uses recyclerView
        // and layoutManager, which initViews assigns, so the reply must be handled after
        // initViews.
        loadRecommendList();
        initViews();
        return rootView;
    }

    /**
     * 初始化View
     * 需在列表请求回调绑定数据之前完成
     */
    private void initViews() {
        // The ids mRVMyForeCast and tv_publishPrediaction are looked up in fragment_my_recommend,
        // the layout inflated in createView.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVMyForeCast);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));    //添加默认的分割线

        TextView tvPublishRecommendation = (TextView) rootView.findViewById(R.id.tv_publishPrediaction);
        tvPublishRecommendation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming the dialog sends the typed text unchanged as attack_potential;
                // cancelling leaves the list untouched.
                InputDialog recommendDialog = new InputDialog(getActivity(), "", new InputDialog.InputDialogListener() {
                    @Override
                    public void onConfirm(String text) {
                        publishRecommendation(text);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                recommendDialog.show(rootView);
            }
        });
    }

    /**
     * 添加推荐
     */
    private void publishRecommendation(String potential) {
        String url = String.format("%s/recommend/add_sub_recommend", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        // stamp_id carries the key extra, and r_date and r_type carry the date and type from the
        // intent, so the post uses the same values the screen was opened with.
        request.addParam("stamp_id", key);
        request.addParam("id", id);
        request.addParam("r_date", rDate);
        request.addParam("r_type", rType);
        request.addParam("attack_potential", potential);
        request.execute(new HttpRequest.ApiCallback() {
            @Override
            public boolean shouldProcess() {
                // onResult uses getActivity() and fragment fields, so reply handling is tied to
                // isActive() of this fragment.
                return MyRecommendFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String rawData, JSONObject json, boolean success) {
                if (success) {
                    // getMessage gets the json, the raw body and a default text; its result is
                    // toasted on both paths.
                    String message = HttpRequest.getMessage(json, rawData, "推荐成功");
                    ToastUtil.show(getActivity(), message);
                    // Reloads so the new recommendation appears, replacing items.
                    loadRecommendList();
                } else {
                    String message = HttpRequest.getMessage(json, rawData, "未知错误");
                    ToastUtil.show(getActivity(), message);
                }
            }
        });
    }



    /**
     * 加载我的推荐
     */
    private void loadRecommendList() {
        String url = String.format("%s/recommend/get_sub_recommend_list", HttpRequest.baseUrl);
        // The list is filtered by id and by the type extra; step, start and key are sent empty, so
        // no paging position goes out.
        HttpRequest request = new HttpRequest(url, 0);
        request.addParam("id", id);
        request.addParam("type", type);
        request.addParam("step", "");
        request.addParam("start", "");
        request.addParam("key", "");
        request.execute(new HttpRequest.ApiCallback() {
            @Override
            public boolean shouldProcess() {
                return MyRecommendFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String rawData, JSONObject json, boolean success) {
                // Clearing with the reply makes a reload replace the list rather than append to it.
                items.clear();
                if (success) {
                    JSONArray jsonArray;
                    try {
                        // JSONObject.getJSONArray throws JSONException when "items" is missing or
                        // no array, which leaves the list empty.
                        jsonArray = json.getJSONArray("items");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                RecommendItem item = new RecommendItem();
                                // If an element is not an object, getJSONObject throws; entries
                                // parsed before it stay, so a bad fifth entry leaves four items.
                                JSONObject object = jsonArray.getJSONObject(i);
                                // Reply keys map onto RecommendItem fields, for example
                                // "begin_price" into beginPrice and "attack_potential" into
                                // attackPotential; every value is stored as text.
                                item.image = JsonUtils.getString(object, "image");
                                item.price = JsonUtils.getString(object, "price");
                                item.nickName = JsonUtils.getString(object, "nick_name");
                                item.beginPrice = JsonUtils.getString(object, "begin_price");
                                item.attackPotential = JsonUtils.getString(object, "attack_potential");
                                item.rDate = JsonUtils.getString(object, "r_date");
                                item.bearishQty = JsonUtils.getString(object, "bearish_qty");
                                item.likeQty = JsonUtils.getString(object, "like_qty");
                                items.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // adapter is null before the first bind; afterwards this refreshes the attached
                // adapter, which shares items, just before bindRecommendList swaps in a new one.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();   //重新加载adapter
                }
                bindRecommendList();
            }
        });
    }

    /**
     * 绑定RecommendItem数据
     */
    private void bindRecommendList() {
        // Called on every reply, this creates a fresh RecommendAdapter over items and sets it on
        // recyclerView, replacing the old adapter and its empty view.
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecommendAdapter(R.layout.list_item_my_recommend, items);
        recyclerView.setAdapter(adapter);

        // Only a reply that yielded no items, such as a failed request or one without "items",
        // gets the empty view, which reuses the rv_my_forecast_empty layout.
        if (items != null && items.size() == 0) {
            View emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_my_forecast_empty, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            LinearLayout llLoginNoData = (LinearLayout) emptyView.findViewById(R.id.ll_loginNoData);
            LinearLayout llUnLoginNoData = (LinearLayout) emptyView.findViewById(R.id.ll_unLoginNoData);
            TextView tvQuitLogin = (TextView) emptyView.findViewById(R.id.tv_quitLogin);
            // With a session the plain no-data panel shows; without one the other panel shows and
            // tv_quitLogin opens NewLoginFragment via CommonFragmentActivity.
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
    }

    /**
     * 推荐项
     */
    class RecommendItem {
        /**
         * Fields start empty and are overwritten from each reply entry by loadRecommendList;
         * counts and prices are kept as strings.
         */
        private String image = "";
        private String nickName = "";  //用户名称
        private String beginPrice = ""; //当前价格
        private String price = ""; //发表时的价格
        private String rDate = "";  //发表时间
        private String attackPotential = "";    //攻击潜力指数
        private String bearishQty = ""; //多少人喊下跌
        private String likeQty = "";    //多少人喊上涨
        private String spareJ = "";
    }

    /**
     * 我的推荐适配器
     */
    class RecommendAdapter extends BaseQuickAdapter<RecommendItem, BaseViewHolder> {

        public RecommendAdapter(@LayoutRes int layoutResId, @Nullable List<RecommendItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RecommendItem item) {
            // beginPrice goes to tv_reCurentPrice and price to tv_reNewPrice, while likeQty fills
            // tv_reBelieve and bearishQty fills tv_reUnBelieve.
            helper.setText(R.id.tv_reName, item.nickName);
            helper.setText(R.id.tv_reCurentPrice, item.beginPrice);
            helper.setText(R.id.tv_reNewPrice, item.price);
            helper.setText(R.id.tv_reDate, item.rDate);
            helper.setText(R.id.tv_rePotential, item.attackPotential);
            helper.setText(R.id.tv_reBelieve, item.likeQty);
            helper.setText(R.id.tv_reUnBelieve, item.bearishQty);
        }
    }


    /**
     * 初始化TitleBar
     */
    private void initTitleBar(String title) {
        // Built from the hosting activity on each createView; title comes from the intent and may
        // be null.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle(title);
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    /**
     * Visibility changes do not reload; the list refreshes only in createView and after a
     * successful add.
     */
    @Override
    public void onVisibilityChange(int visibility) {
    }
}
