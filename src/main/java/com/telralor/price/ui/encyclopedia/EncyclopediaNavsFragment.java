/*
 * Shows a two-pane stamp encyclopedia: a left list of years loaded from the year_navs endpoint,
 * and a right, paged list of stamps for the chosen year loaded from get_stamp_list_by_year. Year,
 * sort field and sort direction are kept in GlobalAttrStore under LeftYearType, orderByType and
 * orderSort. Year taps, sort buttons, pull-to-refresh and load-more all read the last choice from
 * there before they call loadStamps. Every stamp load goes through loadStamps: pageStart decides
 * whether it empties rightModels first, and lastStart carries the paging cursor from one reply to
 * the next. rightModels backs the RightAdapter and is also the list handed to the detail screen.
 */
package com.telralor.price.ui.encyclopedia;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.price.GlobalAttrStore;
import com.telralor.price.R;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.image2.ImageHelper;
import com.telralor.price.ui.bean.RightModel;
import com.telralor.price.ui.component.LineItemDecoration;
import com.telralor.price.ui.component.WrapContentLinearLayoutManager;
import com.telralor.price.ui.wikipedia.WikipediaDetailAllBaseFragment;
import com.cjj.MaterialRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百科左右导航栏界面
 */
public class EncyclopediaNavsFragment extends FragmentRoot {
    private View rootView;
    private RecyclerView leftList;
    private RecyclerView rightList;
    private RightAdapter rightAdapter;
    /**
     * Backing list of the YearAdapter; loadYearNavs clears it and refills it in place from the
     * reply.
     */
    private List<YearNav> yearNavs = new ArrayList<>();
    /**
     * Backing list of RightAdapter, changed in place by loadStamps; the adapter holds this same
     * instance, so it must be mutated rather than replaced.
     */
    private List<RightModel> rightModels = new ArrayList<>();
    /**
     * Passed to refreshLayout.setLoadMore once in setupRightList; the load-more handler later sets
     * it to false.
     */
    private boolean loadMore = true;
    /**
     * Cursor taken from "last_start" in each successful stamp response. Load-more passes it back as
     * start. Refresh, sort changes and year taps pass "" instead.
     */
    private String lastStart = "";
    private MaterialRefreshLayout refreshLayout;
    /**
     * Load-more sets it; refresh, sort changes and year taps reset it. loadStamps reads it to decide
     * whether to clear rightModels before requesting.
     */
    private int pageStart = 0;  //0刷新  1加载更多
    /**
     * Counts the times loadStamps cleared rightModels. A reply to a request made before the latest
     * clear is dropped, so rows of an earlier year, sort or refresh never join the new list.
     */
    private int clearCount = 0;
    /**
     * Header label that year taps set to the tapped year followed by a fixed text.
     */
    private TextView dateText;

    private RadioButton priceRadio,dateRadio;
    /**
     * The index in this array is the position passed to applySort: 0 for rbPrice, 1 for rbDate.
     */
    private int[] sortIds = new int[] {R.id.rbPrice, R.id.rbDate};

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_encyclopedia_navs, container, false);
        setupTitleBar();

        // initViews looks its views up in rootView, so it must run after the inflate above.
        initViews();

        return rootView;
    }

    private void initViews() {
        leftList = (RecyclerView) rootView.findViewById(R.id.mRvLeftView);
        rightList = (RecyclerView) rootView.findViewById(R.id.mRvRightView);
        refreshLayout = (MaterialRefreshLayout) rootView.findViewById(R.id.materialRefreshLayout);

        //左侧年份列表
        loadYearNavs();

        //右侧表单列表
        GlobalAttrStore.saveWithExpiry("LeftYearType", "2018", -1);
        // The first load asks for year 2018, newest publish_date first, from cursor ""
        // (lastStart's initial value); the line above stores the same year so later refreshes and
        // the detail screen reuse it.
        loadStamps("2018", lastStart, "publish_date", "DESC");
        // rightAdapter is created only here, after the first request is sent, which is why
        // loadStamps checks it for null before notifying.
        setupRightList();
    }

    //右侧邮票列表
    private void setupRightList() {
        rightAdapter = new RightAdapter(R.layout.list_item_right, rightModels);
        rightList.setAdapter(rightAdapter);
        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rightList.setLayoutManager(manager);
        rightList.addItemDecoration(new LineItemDecoration());
        // The empty view is attached only while no rows are present; on the first call that holds,
        // since the first loadStamps ran with pageStart 0 and cleared the list.
        if(null != rightModels && rightModels.size()==0){
            View view = getActivity().getLayoutInflater().inflate(R.layout.rv_empty, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            rightAdapter.setEmptyView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the empty view reloads both lists from the first page, with the year
                    // fixed at "2018" as in the first load.
                    loadYearNavs();
                    loadStamps("2018", "", "publish_date", "DESC");

                }
            });

        }
        refreshLayout.setLoadMore(loadMore);
        refreshLayout.setMaterialRefreshListener(new com.cjj.MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // Posts the reload 3000 ms later, on a Handler bound to the thread that calls
                // onRefresh.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing to do once the fragment has left during the wait.
                        if (getActivity() == null) return;
                        // pageStart 0 makes loadStamps clear the rows and bump clearCount, so a
                        // load-more reply still in flight is dropped.
                        pageStart = 0;
                        // Year and sort field come from GlobalAttrStore, so refresh and load-more
                        // follow the last year tap and sort choice.
                        String year = GlobalAttrStore.getValue("LeftYearType");
                        String orderBy = GlobalAttrStore.getValue("orderByType");
                        loadStamps(year, "", orderBy, GlobalAttrStore.getValue("orderSort"));
                        //加载一下数据
                        rightAdapter.notifyDataSetChanged();
                        refreshLayout.finishRefresh();
                        Toast.makeText(getActivity(), "已经没有更多数据了", Toast.LENGTH_SHORT).show();
                    }
                }, 3000);
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        loadMore = false;
                        // Set to 1 so loadStamps keeps the current rows and appends the page after
                        // lastStart. It stays 1 until a refresh, sort or year tap resets it.
                        pageStart = 1;
                        String year = GlobalAttrStore.getValue("LeftYearType");
                        String orderBy = GlobalAttrStore.getValue("orderByType");
                        // Sends the cursor from the last reply that arrived, and the reply's items
                        // are appended after the rows already shown.
                        loadStamps(year, lastStart, orderBy, GlobalAttrStore.getValue("orderSort"));

                        // The load-more spinner is closed right after the request is sent, not
                        // when its reply comes back.
                        refreshLayout.finishRefreshLoadMore();
                    }
                }, 3000);
            }
        });
        rightAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String year = GlobalAttrStore.getValue("LeftYearType");
                // The detail screen gets the tapped stamp's id and title, the stored year and the
                // whole current list.
                RightModel model = rightModels.get(position);
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), WikipediaDetailAllBaseFragment.class.getName());
                intent.putExtra(WikipediaDetailAllBaseFragment.KEY, model.stampId);
                intent.putExtra(WikipediaDetailAllBaseFragment.KEY_TITLE, model.title);
                intent.putExtra(WikipediaDetailAllBaseFragment.KEY_YEAR, year);
                // The cast holds because rightModels is created as an ArrayList; its elements are
                // written into the Intent as Parcelables.
                intent.putParcelableArrayListExtra(WikipediaDetailAllBaseFragment.KEY_DATA, (ArrayList<? extends Parcelable>) rightModels);
                startActivity(intent);
            }
        });
        //添加头部布局
        rightAdapter.openLoadAnimation(2);
        // A header row holding the year label and the two sort buttons is inflated and placed
        // above the stamp rows.
        View view = getActivity().getLayoutInflater().inflate(R.layout.rv_header, null);
        dateText = (TextView)view.findViewById(R.id.tv_selectDate);
        RadioGroup rgSort = (RadioGroup)view.findViewById(R.id.rgAllSort);
        priceRadio = (RadioButton)view.findViewById(R.id.rbPrice);
        dateRadio = (RadioButton)view.findViewById(R.id.rbDate);
        rgSort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Maps the checked button id to its index in sortIds; an id not in the array
                // matches nothing and triggers no sort.
                for (int i = 0; i < sortIds.length; i++) {
                    if (sortIds[i] == checkedId) {
                        switchSort(i);
                        break;
                    }
                }
            }
        });
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        rightAdapter.addHeaderView(view);
    }

    private void switchSort(int position) {
        applySort(position);
    }
    /**
     * Both positions sort by publish_date: position 0 stores DESC and position 1 stores ASC, then
     * reloads the first page of the stored year from cursor "". The checked button gets the
     * highlight drawable and white text, and the other loses its background and turns grey. Any
     * other position only resets pageStart.
     */
    private void applySort(int position) {
        // Reset first so that loadStamps clears the rows instead of appending to them.
        pageStart = 0;
        if (position == 0) {
            GlobalAttrStore.saveWithExpiry("orderByType", "publish_date", -1);
            GlobalAttrStore.saveWithExpiry("orderSort", "DESC", -1);
            // The order is stored before loading, so later refresh and load-more calls reuse it.
            loadStamps(GlobalAttrStore.getValue("LeftYearType"), "", "publish_date", "DESC");
            priceRadio.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            priceRadio.setTextColor(Color.WHITE);
            dateRadio.setTextColor(Color.parseColor("#979797"));
            dateRadio.setBackground(null);
        } else if (position == 1) {
            GlobalAttrStore.saveWithExpiry("orderByType", "publish_date", -1);
            GlobalAttrStore.saveWithExpiry("orderSort", "ASC", -1);
            loadStamps(GlobalAttrStore.getValue("LeftYearType"), "", "publish_date", "ASC");
            priceRadio.setBackground(null);
            dateRadio.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            dateRadio.setTextColor(Color.WHITE);
            priceRadio.setTextColor(Color.parseColor("#979797"));
        }

    }
    //加载邮票列表
    private void loadStamps(String year, String start, String orderBy, String direction) {
        // Sends one page request; a reply that is still current appends its items to rightModels
        // and stores its last_start as the next cursor. The loading indicator opened here is
        // closed in the callback.
        showLoading(true, false);
        // With pageStart 0 the rows are dropped at once, before the reply, so the list stays empty
        // while the request runs. The adapter is told at once, so the list never shows rows that
        // are gone.
        if(pageStart == 0){
            rightModels.clear();
            clearCount++;
            if(null != rightAdapter){
                rightAdapter.notifyDataSetChanged();
            }
        }
        // Taken after any clear above, so this request's own clear never makes it stale. Example:
        // clearCount is 3 and a year tap clears, so it becomes 4 and the snapshot is 4; a sort
        // change then clears to 5, and shouldContinue for the year request compares 4 with 5 and
        // returns false.
        final int clearsBefore = clearCount;
        String url = String.format("%s/stamp/get_stamp_list_by_year", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(url, 0);
        request.addParam("start", start);
        request.addParam("step", "");
        request.addParam("orderBy", orderBy);
        request.addParam("direction", direction);
        request.addParam("year", year);    //年份

        request.send(new HttpRequest.ApiCallback() {
            @Override
            public boolean shouldContinue() {
                // isActive() stops replies once the fragment is gone; the count comparison is the
                // staleness test.
                return EncyclopediaNavsFragment.this.isActive() && clearsBefore == clearCount;
            }

            @Override
            public void onResponse(Object data, String rawData, JSONObject response, boolean success) {
                if (success) {
                    try {
                        //重新赋值
                        lastStart = JsonUtils.getString(response, "last_start");

                        // A reply with no "items" key throws JSONException, caught below;
                        // lastStart has already been updated by then, but no rows are added.
                        JSONArray items = (JSONArray) response.get("items");
                        // An empty items array leaves the rows unchanged, so a load-more past the
                        // last page adds nothing.
                        if (null != items && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                RightModel model = new RightModel();
                                JSONObject item = items.getJSONObject(i);
                                model.title = JsonUtils.getString(item, "title");
                                model.image = JsonUtils.getString(item, "image");
                                model.publishDate = JsonUtils.getString(item, "publish_date");
                                model.stampId = JsonUtils.getString(item, "stamp_id");
                                model.price = JsonUtils.getString(item, "price");
                                model.commentQty = JsonUtils.getString(item, "comment_qty");
                                model.likeQty = JsonUtils.getString(item, "like_qty");
                                model.readQty = JsonUtils.getString(item, "read_qty");
                                model.shareQty = JsonUtils.getString(item, "share_qty");
                                model.faresAmount = JsonUtils.getString(item, "fares_amount");
                                // Rows are always appended, so with pageStart 1 the new page
                                // follows the rows already shown.
                                rightModels.add(model);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after failed replies as well as successful ones, closing the indicator
                // opened at the start of loadStamps.
                showLoading(false, false);
                //加载一下数据
                if(null != rightAdapter){
                    rightAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    //左侧年份表单
    private void loadYearNavs() {
        // Requests the year list and rebuilds the left pane at once: a new YearAdapter over
        // yearNavs is attached below without waiting for the reply, and the reply fills yearNavs
        // in place.
        yearNavs.clear();
        String url = String.format("%s/stamp/year_navs", HttpRequest.BASE_URL);
        new HttpRequest(url, 0).send(new HttpRequest.ApiCallback() {
            @Override
            public boolean shouldContinue() {
                return EncyclopediaNavsFragment.this.isActive();
            }

            @Override
            public void onResponse(Object data, String rawData, JSONObject response, boolean success) {
                if (success) {
                    try {
                        //导航信息
                        JSONArray items = (JSONArray) response.get("items");
                        if (null != items && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                YearNav yearNav = new YearNav();
                                JSONObject item = items.getJSONObject(i);
                                yearNav.title = JsonUtils.getString(item, "title");
                                yearNav.type = JsonUtils.getString(item, "type");
                                yearNav.year = JsonUtils.getString(item, "year");
                                yearNavs.add(yearNav);
                            }
                        }
                        // leftList.getAdapter() is the YearAdapter attached further down in this
                        // method, which wraps yearNavs.
                        leftList.getAdapter().notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Layout manager and adapter are set right after sending, while yearNavs is still empty.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        leftList.setLayoutManager(manager);

        YearAdapter yearAdapter = new YearAdapter(R.layout.list_item_left, yearNavs);
        leftList.setAdapter(yearAdapter);

        leftList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        yearAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The year field is both the value that is stored and sent and the text shown on
                // the row.
                String year = yearNavs.get(position).year;
                //年份选择保存在数据池中
                GlobalAttrStore.saveWithExpiry("LeftYearType", year, -1);
                String orderBy = GlobalAttrStore.getValue("orderByType");
                String orderSort = GlobalAttrStore.getValue("orderSort");
                // A year tap starts from the first page: the rows are cleared and the cursor sent
                // is "".
                pageStart = 0;
                loadStamps(year, "", orderBy, orderSort);

                dateText.setText(year + "全部邮票");
            }
        });
    }

    /**
     * Each row shows only the entry's year; the title and type fields are parsed but not bound.
     */
    private class YearAdapter extends BaseQuickAdapter<YearNav, BaseViewHolder> {

        private YearAdapter(@LayoutRes int layoutResId, @Nullable List<YearNav> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, YearNav item) {
            helper.setText(R.id.tv_date, item.year);
        }
    }


    /**
     * Binds one stamp row: the image through ImageHelper, the title, and the price, face value and
     * publish date, each after a fixed label.
     */
    private class RightAdapter extends BaseQuickAdapter<RightModel, BaseViewHolder> {

        public RightAdapter(@LayoutRes int layoutResId, @Nullable List<RightModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RightModel item) {
            ImageHelper.displayImage(item.image, (ImageView) helper.getView(R.id.iv_pic), false);
            helper.setText(R.id.tv_encycloTitle, item.title);
            // The price string from the reply is shown as received, between a fixed prefix and
            // suffix.
            helper.setText(R.id.tv_encycloPrice, "市场估价："+item.price+"元");
            helper.setText(R.id.tv_encycloFacePrice, "邮票面值：" + item.faresAmount);
            helper.setText(R.id.tv_encycloDate, "发行日期："+ item.publishDate);
        }
    }

    /**
     * One entry of the year_navs reply; only year is read after parsing.
     */
    private class YearNav {
        private String title = "";
        private String type = "";
        private String year = "";
    }

    /**
     * Builds a TitleBar with an empty title, no background, and both the left icon and the right
     * side hidden.
     */
    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.hideBackground();

        titleBar.setLeftIconVisible(false);
        titleBar.setRightVisible(false);
    }


    /**
     * Visibility changes trigger no work in this fragment.
     */
    @Override
    public void onVisibilityChange(int visibility) {

    }



}
