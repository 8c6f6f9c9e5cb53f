/*
 * Builds the home screen from seven requests, all started in turn from createView, each finished
 * in its own callback. Most loaders clear a private list field, parse an array from the response
 * ("items", or "banner" for banners) into small item objects, then call a matching show method
 * that binds that list to a view found under rootView. Stamp lists open StampFirstDetailFragment
 * with the clicked item's stampId, banners open their click URL, and three of the four tab views
 * open other fragment screens. The index chart shares state across fillChartData and the x-axis
 * formatter, which reads the day labels fillChartData stores.
 */
package com.telralor.price.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.price.R;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.image2.CommonUtils;
import com.telralor.price.image2.ImageHelper;
import com.telralor.price.ui.component.MyTextView;
import com.telralor.price.ui.financefragment.StampFirstDetailFragment;
import com.telralor.price.ui.first.HotStampFragment;
import com.telralor.price.ui.shopping.ShopingCarTypeFragment;
import com.telralor.price.ui.shopping.ShoppingCarFragment;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home page. It fills the banner, platform messages, the seven-day index chart, the issue notice,
 * and the recent, forecast and recommended stamp lists. View clicks are handled for the tabs, and
 * OnBannerClick(int) is handled for banner clicks.
 */
public class FirstFragment extends FragmentRoot implements View.OnClickListener, com.youth.banner.listener.OnBannerListener {
    /* 轮播图 */
    private ArrayList<BannerAd> banners = new ArrayList<>();

    /**
     * Inflates the layout into rootView before anything else, because the tab binding and every
     * loader look up their views through that field. The loaders are only started here; each fills
     * its view from its request callback, not from this method. Returns the same rootView object
     * that the callbacks keep using.
     */
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_first, null);
        setupTitleBar();// 设置标题栏属性
        bindTabClicks(); // 绑定Tab点击事件
        loadBanners(); // 加载图片轮播
        loadMessages(); // 加载系统消息
        loadChart(); // 加载指数表
        loadNotice(); // 加载预告
        loadRecentStamps(); // 加载最新邮票数据
        loadForecast(); // 加载预测走势数据
        loadRecommend(); // 加载推荐排行榜数据
        return rootView;
    }

    // 加载推荐排行榜数据
    private void loadRecommend() {
        // Results are appended to this same field, so clearing first keeps items from an earlier
        // load out of the new list.
        recommendItems.clear();
        String path = String.format("%s/home/recommend", HttpRequest.API_HOST);
        HttpRequest req = new HttpRequest(path, 0);
        req.execute(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                return FirstFragment.this.isActive();
            }

            @Override
            public void onResult(Object obj, String msg, JSONObject jo, boolean successful) {
                // On failure nothing is parsed, but showRecommend still runs below, so the list is
                // bound even when empty.
                if (successful) {
                    try {
                        // JSONObject.get throws JSONException when "items" is missing, and
                        // getJSONObject throws for a non-object element; the catch ends the loop
                        // there and keeps the items added so far.
                        JSONArray ja = (JSONArray) jo.get("items");
                        if (ja != null && ja.length() > 0) {
                            for (int i = 0; i < ja.length(); i++) {
                                RecommendItem item = new RecommendItem();
                                JSONObject itemJo = ja.getJSONObject(i);
                                // Each field is read by JsonUtils.getString under the response key
                                // shown; the item's other fields keep their "" defaults.
                                item.attackPotential = JsonUtils.getString(itemJo, "attack_potential");// 潜力值
                                item.id = JsonUtils.getString(itemJo, "id");
                                item.rType = JsonUtils.getString(itemJo, "r_type");
                                item.stampId = JsonUtils.getString(itemJo, "stamp_id");
                                item.price = JsonUtils.getString(itemJo, "price");// 当前价
                                item.targetPrice = JsonUtils.getString(itemJo, "target_price");// 预测价
                                item.nickName = JsonUtils.getString(itemJo, "nick_name");
                                item.rDate = JsonUtils.getString(itemJo, "r_date");
                                item.createDate = JsonUtils.getString(itemJo, "createdate");
                                item.image = JsonUtils.getString(itemJo, "image");
                                item.title = JsonUtils.getString(itemJo, "title");// 标题
                                recommendItems.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after both success and failure, so the list is always set up with whatever
                // items were parsed.
                showRecommend();
            }
        });
    }

    // 显示推荐
    private void showRecommend() {
        // Builds a new horizontal layout manager, decoration and adapter on each call, all over
        // the shared recommendItems list.
        RecyclerView mRVRecommend = rootView.findViewById(R.id.mRVRecommend);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Turns off nested scrolling for this horizontal list, so it does not take part in nested
        // scrolling with an enclosing parent.
        mRVRecommend.setNestedScrollingEnabled(false);
        mRVRecommend.setLayoutManager(linearLayoutManager);
        // Gives each item 10 pixels of space on its left, right and bottom; see SpacingDecoration.
        mRVRecommend.addItemDecoration(new SpacingDecoration(10));
        RecommendAdapter recommendAdapter = new RecommendAdapter(R.layout.list_item_recommend_first, recommendItems);
        mRVRecommend.setAdapter(recommendAdapter);
        recommendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                // The adapter was built over recommendItems itself, so position i here is the item
                // the adapter drew at that position.
                RecommendItem item = recommendItems.get(i);
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), StampFirstDetailFragment.class.getName());
                intent.putExtra(StampFirstDetailFragment.extraKey, item.stampId);
                startActivity(intent);
            }
        });
    }

    /**
     * Filled by loadRecommend and read by RecommendAdapter and the click handler in showRecommend;
     * both hold this same list object.
     */
    private ArrayList<RecommendItem> recommendItems = new ArrayList<>();

    // 推荐加条目
    private class RecommendItem {
        /**
         * Holds one recommendation as raw strings from the response; loadRecommend sets eleven of
         * these fields and the six spare ones keep "".
         */
        private String id = "";
        private String spareC = "";
        private String rType = "";
        private String stampId = "";
        private String rDate = ""; // 推荐发布日期
        private String spareG = "";
        private String targetPrice = "";
        private String spareI = "";
        private String createDate = "";
        private String spareK = "";
        private String spareL = "";
        private String spareM = "";
        private String nickName = "";
        private String price = ""; // 目前价格
        private String attackPotential = ""; // 目前潜力
        private String image = ""; // 图片路径
        private String title = "";
    }

    /**
     * Filled by loadForecast and shown by ForecastAdapter; the click handler in showForecast reads
     * it by position.
     */
    private ArrayList<ForecastItem> forecastItems = new ArrayList<>();

    // 加载预测走势数据
    private void loadForecast() {
        // Same pattern as loadRecommend: clear, request, parse the "items" array, then show
        // whatever was parsed.
        forecastItems.clear();
        String path = String.format("%s/home/hot_forecast_price", HttpRequest.API_HOST);
        HttpRequest req = new HttpRequest(path, 0);
        req.execute(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                return FirstFragment.this.isActive();
            }

            @Override
            public void onResult(Object obj, String msg, JSONObject jo, boolean successful) {
                if (successful) {
                    try {
                        // A missing "items" key or a non-object element raises JSONException,
                        // which ends parsing and keeps the items already added.
                        JSONArray ja = (JSONArray) jo.get("items");
                        if (ja != null && ja.length() > 0) {
                            for (int i = 0; i < ja.length(); i++) {
                                ForecastItem item = new ForecastItem();
                                JSONObject itemJo = ja.getJSONObject(i);
                                item.title = JsonUtils.getString(itemJo, "title");// 邮票名称
                                item.id = JsonUtils.getString(itemJo, "id");
                                item.type = JsonUtils.getString(itemJo, "type");
                                item.stampId = JsonUtils.getString(itemJo, "stamp_id");
                                item.price = JsonUtils.getString(itemJo, "price");// 当前价
                                item.targetPrice = JsonUtils.getString(itemJo, "target_price");// 目标价
                                item.nickName = JsonUtils.getString(itemJo, "nick_name");
                                item.targetNetChange = JsonUtils.getString(itemJo, "target_net_change");
                                item.fDate = JsonUtils.getString(itemJo, "f_date");
                                item.createDate = JsonUtils.getString(itemJo, "createdate");
                                item.image = JsonUtils.getString(itemJo, "image");
                                forecastItems.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Called on failure too, so the forecast list is bound even when it is empty.
                showForecast();
            }
        });
    }

    // 展示预测走势
    private void showForecast() {
        // Each call binds a fresh adapter to forecastItems, with the same horizontal setup and
        // 10-pixel spacing as the recommend list.
        RecyclerView mRVPrediaction = rootView.findViewById(R.id.mRVPrediaction);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRVPrediaction.setNestedScrollingEnabled(false);
        mRVPrediaction.setLayoutManager(linearLayoutManager);
        mRVPrediaction.addItemDecoration(new SpacingDecoration(10));
        ForecastAdapter forecastAdapter = new ForecastAdapter(R.layout.list_item_forecast_first, forecastItems);
        mRVPrediaction.setAdapter(forecastAdapter);
        forecastAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                // Position i maps straight to forecastItems, the list the adapter was built on,
                // and the item's stampId is handed to the detail screen.
                ForecastItem item = forecastItems.get(i);
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), StampFirstDetailFragment.class.getName());
                intent.putExtra(StampFirstDetailFragment.extraKey, item.stampId);
                startActivity(intent);
            }
        });
    }

    // 加载即将发布的预告数据
    private void loadNotice() {
        // Looked up before the request so the callback can write to it; the anonymous class
        // captures this effectively final local.
        MyTextView mScrollTextView = rootView.findViewById(R.id.tv_foreShowContent);
        String path = String.format("%s/home/issued_notice", HttpRequest.API_HOST);
        HttpRequest req = new HttpRequest(path, 0);
        req.executeSimple(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                return FirstFragment.this.isActive();
            }

            @Override
            public void onResult(Object obj, String msg, JSONObject jo, boolean successful) {
                // Unlike the list loaders, this one reads its fields straight from the response
                // object, not from an "items" array.
                if (successful) {
                    String year = JsonUtils.getString(jo, "stamp_year");
                    String name = JsonUtils.getString(jo, "title");
                    // The notice text is written twice in a row, each copy ending in "......"; a
                    // stamp_year of "A" and a title of "B" give "A年-B......A年-B......".
                    mScrollTextView.setText(year + "年-" + name + "......" + year + "年-" + name + "......");
                } else {
                    // On failure the view shows a fixed placeholder text instead of a notice.
                    mScrollTextView.setText("暂无待发行的预告~~~");
                }
            }
        });
    }

    /**
     * Points parsed from the last response, in response order; fillChartData turns them into chart
     * entries and day labels.
     */
    private ArrayList<IndexPoint> indexPoints = new ArrayList<>();
    /**
     * Chart entries rebuilt from indexPoints by fillChartData; when the chart already holds a data
     * set, this list is passed to it through setValues.
     */
    private ArrayList<Entry> yVals = new ArrayList<>();
    /**
     * Day labels at the same positions as the entry x values, so label k belongs to the entry with
     * x = k; the x-axis formatter reads this list.
     */
    private ArrayList<String> indexX = new ArrayList<>();
    private ArrayList<Float> indexY = new ArrayList<>();

    // 加载指数走势
    private void loadChart() {
        // Found before the request so the callback can use it in both the data and the no-data
        // branches.
        LineChart mLineChart = rootView.findViewById(R.id.mLineChart);
        // Clears the parsed points and labels before the request; the chart entries themselves are
        // cleared later in fillChartData.
        indexPoints.clear();
        indexX.clear();
        indexY.clear();
        String path = String.format("%s/home/last_seven_days_index", HttpRequest.API_HOST);
        HttpRequest req = new HttpRequest(path, 0);
        req.execute(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                return FirstFragment.this.isActive();
            }

            @Override
            public void onResult(Object obj, String msg, JSONObject jo, boolean successful) {
                if (successful) {

                    String prefix = JsonUtils.getString(jo, "prefix");
                    try {
                        JSONArray ja = (JSONArray) jo.get("items");
                        if (ja != null && ja.length() > 0) {
                            for (int i = 0; i < ja.length(); i++) {
                                IndexPoint point = new IndexPoint();
                                JSONObject itemJo = ja.getJSONObject(i);
                                // Each point takes a float from "value" and a day string from
                                // "cday".
                                point.value = JsonUtils.getFloat(itemJo, "value");
                                point.day = JsonUtils.getString(itemJo, "cday");
                                indexPoints.add(point);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // With at least one point the chart is styled and filled; with none, or after
                    // a failed request below, it shows the no-data text instead.
                    if (indexPoints != null && indexPoints.size() > 0) {
                        // 如果有数据就走势
                        styleChart(mLineChart);
                    } else {
                        // 没有数据就显示没有数据
                        mLineChart.clear();
                        mLineChart.notifyDataSetChanged();
                        mLineChart.setNoDataText("暂无最近七天数据~~~");
                        mLineChart.setNoDataTextColor(Color.parseColor("#FF666666"));
                        mLineChart.invalidate();
                    }

                } else {
                    // Same no-data display as the empty case above. clear() removes the chart's
                    // data, so a later successful load finds no data set and fillChartData builds
                    // a new styled one.
                    mLineChart.clear();
                    mLineChart.notifyDataSetChanged();
                    mLineChart.setNoDataText("暂无最近七天数据~~~");
                    mLineChart.setNoDataTextColor(Color.parseColor("#FF666666"));
                    mLineChart.invalidate();
                }
            }

        });
    }

    // 控制折线子样式的填充
    private void styleChart(LineChart mChart) {
        // Sets fixed styling, installs the label formatter, then calls fillChartData, so the
        // formatter and the labels it reads are in place before the final invalidate redraws the
        // chart.
        mChart.setDrawGridBackground(false); // 是否显示网格的背景
        mChart.getDescription().setEnabled(false); // 是否显示描述
        // enable touch gestures
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true); // 是否能移动拖拽
        // Scaling is turned off while dragging stays on.
        mChart.setScaleEnabled(false); // 是否能继续扩大
        mChart.setPinchZoom(true);
        com.github.mikephil.charting.components.XAxis xLabel = mChart.getXAxis();
        xLabel.setDrawGridLines(true);
        xLabel.setDrawAxisLine(false);
        xLabel.setDrawLabels(true);
        xLabel.setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);// 设置刻度的位置
        xLabel.setTextSize(10f);
        // The axis starts at 0, the x value of the first entry, because fillChartData uses each
        // point's list index as its x.
        xLabel.setAxisMinimum(0f);
        xLabel.setTextColor(Color.BLACK);
        // Asks for six labels along the axis; the chart picks which x values get one, and the
        // formatter below names each.
        xLabel.setLabelCount(6);
        xLabel.setAvoidFirstLastClipping(false);
        xLabel.setGridColor(Color.parseColor("#F4F4F8"));
        xLabel.setGridLineWidth(0.5f);
        xLabel.enableGridDashedLine(10f, 10f, 0f);
        // 横轴标签取对应的日期
        xLabel.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                // Truncates the axis value to an index into indexX. With seven days, 2.6 gives
                // index 2 and the third day's label; 7 or more is past the end and gives "". A
                // value between -1 and 0 also truncates to 0.
                int index = (int) value;
                int listSize = indexX.size();
                // An empty indexX, as before the first fill, makes every label "".
                if (listSize > 0) {
                    if (index >= 0 && index < listSize) {
                        return indexX.get((int) value);
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }
            }
        });

        com.github.mikephil.charting.components.YAxis leftAxis = mChart.getAxisLeft();
        // The left axis keeps its default range, with dashed grid lines and no zero line; the
        // right axis is hidden so values show on one side only.
        leftAxis.removeAllLimitLines();
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLimitLinesBehindData(true);
        com.github.mikephil.charting.components.YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);
        // 刷新重新绘制数据
        fillChartData(mChart);
        // Animates the x direction over 500 ms once the data is set.
        mChart.animateX(500);
        // 设置图例所有的子项
        com.github.mikephil.charting.components.Legend l = mChart.getLegend();
        l.setForm(com.github.mikephil.charting.components.Legend.LegendForm.LINE);
        // The legend form is set, but the legend itself is turned off.
        l.setEnabled(false);
        // 重新加载布局
        mChart.invalidate();

    }

    // 重新加载数据
    private void fillChartData(LineChart mChart) {
        // Rebuilds entries and labels together from indexPoints, so indexX and the entries stay
        // the same length with matching positions.
        yVals.clear();// 点的集合
        indexX.clear();
        for (int i = 0; i < indexPoints.size(); i++) {
            IndexPoint point = indexPoints.get(i);
            float y = point.value;
            String x = point.day;
            indexX.add(x);
            // Entry x is the index i, not a date; the day string goes to indexX at the same
            // position. The icon passed here is not drawn by a set built below, because that set
            // turns icons off.
            yVals.add(new Entry(i, y, getResources().getDrawable(R.drawable.load_logo))); // 每个点带一个图标
        }
        // If the chart already holds data with at least one set, the first set is refilled in
        // place. Otherwise a new styled set is built. The cast expects the existing set to be the
        // LineDataSet created in the else branch.
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            ((LineDataSet) mChart.getData().getDataSetByIndex(0)).setValues(yVals);// 添加数据
            // After setValues, both the data and the chart are told of the change so their ranges
            // are recomputed before drawing.
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            // Builds the first data set with a cubic-bezier dashed line, a filled area, circles at
            // each point and no value text; later loads reuse it while the chart still holds data.
            LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
            set1.setDrawIcons(false);
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setColor(Color.parseColor("#0A674A"));
            set1.setCircleColor(Color.parseColor("#0A674A"));
            set1.setHighLightColor(Color.parseColor("#FF475F"));
            set1.setDrawValues(false);
            set1.setDrawCircles(true);
            set1.setCircleColorHole(Color.parseColor("#0A674A"));
            set1.setLineWidth(1f);
            set1.setCircleRadius(3f);
            set1.setHighlightLineWidth(0.5f);
            set1.enableDashedLine(10f, 5f, 0f);
            set1.setValueTextSize(10f);
            set1.setHighlightEnabled(true);
            set1.enableDashedHighlightLine(10f, 5f, 0f);
            set1.setDrawCircleHole(false);
            set1.setValueTextSize(9f);
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(12f);
            set1.setDrawFilled(true);
            // Uses a fill drawable on API 18 and above and a plain black fill color below that.
            if (com.github.mikephil.charting.utils.Utils.getSDKInt() >= 18) {
                // fill drawable only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.color.select_lv_light);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(Color.BLACK);
            }

            ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> dataSets = new ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet>(); // 新建一个集合
            dataSets.add(set1);// 把折线添加到集合
            // Wraps the single set in LineData and attaches it; the caller's animateX and
            // invalidate then draw it.
            LineData data = new LineData(dataSets);
            mChart.setData(data);
        }
    }

    // 加载最新数据
    private void loadRecentStamps() {
        // Clears the recent list before the request so a reload does not append to old items.
        recentItems.clear();
        String path = String.format("%s/home/new_issued_stamp", HttpRequest.API_HOST);
        HttpRequest req = new HttpRequest(path, 0);
        req.execute(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                return FirstFragment.this.isActive();
            }

            @Override
            public void onResult(Object obj, String msg, JSONObject jo, boolean successful) {
                if (successful) {
                    try {
                        // Reads four fields per stamp; a JSONException ends the loop and keeps the
                        // items added so far.
                        JSONArray ja = (JSONArray) jo.get("items");
                        if (ja != null && ja.length() > 0) {
                            for (int i = 0; i < ja.length(); i++) {
                                RecentStampItem item = new RecentStampItem();
                                JSONObject itemJo = ja.getJSONObject(i);
                                item.price = JsonUtils.getString(itemJo, "price");// 价格
                                item.image = JsonUtils.getString(itemJo, "image");
                                item.title = JsonUtils.getString(itemJo, "title");// 名称
                                item.stampId = JsonUtils.getString(itemJo, "stamp_id");
                                recentItems.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on success and failure alike, so the recent list is always bound.
                showRecentStamps();
            }
        });
    }

    // 显示最新数据
    private void showRecentStamps() {
        // Same horizontal list setup and 10-pixel spacing as the forecast and recommend lists.
        RecyclerView recyclerView = rootView.findViewById(R.id.mRVRecent);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(linearLayoutManager); //设置布局管理器
        recyclerView.addItemDecoration(new SpacingDecoration(10));
        // The adapter is kept in recentAdapter, while the forecast and recommend adapters stay
        // local to their show methods.
        recentAdapter = new RecentAdapter(R.layout.list_item_recent, recentItems);
        recyclerView.setAdapter(recentAdapter);
        recentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                // Position i indexes recentItems, the list given to the adapter, and the item's
                // stampId goes to the detail screen.
                RecentStampItem item = recentItems.get(i);
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), StampFirstDetailFragment.class.getName());
                intent.putExtra(StampFirstDetailFragment.extraKey, item.stampId);
                startActivity(intent);
            }
        });
    }

    // 绑定tab
    private void bindTabClicks() {
        // The casts expect each of the four tab ids to be a LinearLayout in fragment_first.
        LinearLayout mOneTabLinear = (LinearLayout) rootView.findViewById(R.id.ll_firstOneTab);
        LinearLayout mTwoTabLinear = (LinearLayout) rootView.findViewById(R.id.ll_firstTwoTab);
        LinearLayout mThreeTabLinear = (LinearLayout) rootView.findViewById(R.id.ll_firstThreeTab);
        LinearLayout mFourTabLinear = (LinearLayout) rootView.findViewById(R.id.ll_firstFourTab);

        // All four tabs share this fragment as their listener, so onClick tells them apart by view
        // id.
        mOneTabLinear.setOnClickListener(this);
        mTwoTabLinear.setOnClickListener(this);
        mThreeTabLinear.setOnClickListener(this);
        mFourTabLinear.setOnClickListener(this);
    }

    /**
     * Filled by loadRecentStamps and shared with recentAdapter.
     */
    private ArrayList<RecentStampItem> recentItems = new ArrayList<>();
    private RecentAdapter recentAdapter;

    // 最新数据条目
    private class RecentStampItem {
        /**
         * loadRecentStamps sets price, title, image and stampId; spareF keeps "".
         */
        private String price = "";
        private String title = "";
        private String image = "";
        private String stampId = "";
        private String spareF = "";
    }


    // 加载平台消息
    private ArrayList<MessageItem> messages = new ArrayList<>();

    private void loadMessages() {
        // Clears old messages so showMessages walks only this load's results.
        messages.clear();
        String path = String.format("%s/home/platform_msg", HttpRequest.API_HOST);
        HttpRequest req = new HttpRequest(path, 0);
        req.executeSimple(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                return FirstFragment.this.isActive();
            }

            @Override
            public void onResult(Object obj, String msg, JSONObject jo, boolean successful) {
                if (successful) {
                    try {
                        // Each message takes its title and body from "msg_title" and
                        // "msg_content"; a JSONException stops parsing, keeping the messages added
                        // so far.
                        JSONArray ja = (JSONArray) jo.get("items");
                        if (ja != null && ja.length() > 0) {
                            for (int i = 0; i < ja.length(); i++) {
                                MessageItem item = new MessageItem();
                                JSONObject itemJo = ja.getJSONObject(i);
                                item.title = JsonUtils.getString(itemJo, "msg_title");
                                item.content = JsonUtils.getString(itemJo, "msg_content");
                                messages.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Called after failure too; with an empty list it adds no views.
                showMessages();
            }
        });
    }

    /**
     * Only title and content are set by loadMessages; the remaining fields keep "".
     */
    private class MessageItem {
        private String title = "";
        private String content = "";
        private String spareD = "";
        private String spareE = "";
        private String spareF = "";
        private String spareG = "";
        private String spareH = "";
    }

    // 最新滚动消息
    private void showMessages() {
        // Inflates one item_opration_detail view per message and appends it to the flipper in list
        // order, so the flipper's children follow response order.
        ViewFlipper flipper = (ViewFlipper) rootView.findViewById(R.id.flipper);
        for (int i = 0; i < messages.size(); i++) {
            MessageItem item = messages.get(i);
            // Inflated with a null parent; addView below then gives it the flipper's default
            // layout params.
            View view = View.inflate(getContext(), R.layout.item_opration_detail, null);
            TextView title = (TextView) view.findViewById(R.id.tv_operationName);
            TextView content = (TextView) view.findViewById(R.id.tv_operationContent);
            title.setText(item.title);
            content.setText(item.content);
            flipper.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

    }

    // 图片轮播图
    private void loadBanners() {
        // Clears old banners so the banner list and the image list built from it match only the
        // latest response.
        banners.clear();
        // Reads a JSON file from RES_HOST rather than an API path under API_HOST.
        String path = String.format("%s/json/ads/price_banner.json", HttpRequest.RES_HOST);
        HttpRequest req = new HttpRequest(path, 0);
        req.executeSimple(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                return FirstFragment.this.isActive();
            }

            @Override
            public void onResult(Object obj, String msg, JSONObject jo, boolean successful) {
                if (successful) {
                    try {
                        // Walks the "banner" array and keeps entries only from blocks whose "type"
                        // is "top"; blocks of any other type are skipped.
                        JSONArray adsJa = (JSONArray) jo.get("banner");
                        if (adsJa != null && adsJa.length() > 0) {
                            for (int i = 0; i < adsJa.length(); i++) {
                                JSONObject adJo = adsJa.getJSONObject(i);
                                String type = JsonUtils.getString(adJo, "type");
                                if (type.equals("top")) {
                                    // adJo.get throws JSONException if "datas" is missing; the
                                    // catch below then ends all banner parsing, keeping the
                                    // banners added so far.
                                    JSONArray itemsJa = (JSONArray) adJo.get("datas");
                                    for (int j = 0; j < itemsJa.length(); ++j) {
                                        JSONObject itemJo = itemsJa.getJSONObject(j);

                                        String title = JsonUtils.getString(itemJo, "title");
                                        String clickUrl = JsonUtils.getString(itemJo, "click_url");
                                        String image = JsonUtils.getString(itemJo, "image");
                                        // BannerAd turns the image path into a full URL; see its
                                        // constructor.
                                        BannerAd banner = new BannerAd(title, clickUrl, image);
                                        banners.add(banner);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Called even on failure, so the banner starts with whatever images were parsed,
                // possibly none.
                showBanners();
            }
        });
    }

    private void showBanners() {
        Banner mBanner = (Banner) rootView.findViewById(R.id.banner);
        // Each image path in the list is loaded through BannerImageLoader.
        mBanner.setImageLoader(new BannerImageLoader());
        // One image per banner, in banners order, so the position given to OnBannerClick indexes
        // banners directly. A banner with no image still adds its "" URL, which keeps that match.
        ArrayList<String> images = new ArrayList<String>();
        if (banners != null && banners.size() > 0) {
            for (int i = 0; i < banners.size(); ++i) {
                images.add(banners.get(i).imageUrl);
            }
        }
        mBanner.setImages(images);
        // Circle indicators centered, a depth-page transition, and auto play with a 3000 ms delay
        // between pages.
        mBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        mBanner.setIndicatorGravity(BannerConfig.CENTER);
        mBanner.setBannerAnimation(com.youth.banner.Transformer.DepthPage);
        mBanner.setDelayTime(3000);
        mBanner.isAutoPlay(true);
        // This fragment receives banner clicks through OnBannerClick(int).
        mBanner.setOnBannerListener(this);
        mBanner.start();
    }

    @Override
    public void OnBannerClick(int i) {
        // Position i comes from the banner widget and matches banners because showBanners built
        // the images from it in order.
        BannerAd banner = banners.get(i);
        String clickUrl = banner.clickUrl;
        // An empty click URL means tapping the banner does nothing.
        if (clickUrl.length() > 0) {
            CommonUtils.openUrl(getActivity(), this, clickUrl);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Opens a screen by fragment class name through CommonFragmentActivity for the first,
        // second and fourth tab; ll_firstThreeTab has no case and falls to default.
        switch (v.getId()) {
            case R.id.ll_firstOneTab:

                intent = CommonFragmentActivity.createIntent(getActivity(), ShopingCarTypeFragment.class.getName());
                startActivity(intent);
                break;
            case R.id.ll_firstTwoTab:
                intent = CommonFragmentActivity.createIntent(getActivity(), ShoppingCarFragment.class.getName());
                startActivity(intent);
                break;
            case R.id.ll_firstFourTab:
                intent = CommonFragmentActivity.createIntent(getActivity(), HotStampFragment.class.getName());
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    public void onVisibilityChange(int newVisibility) {
        // Reapplies the title bar settings whenever the fragment's visibility changes.
        setupTitleBar();
    }

    private void setupTitleBar() {
        // Creates a TitleBar from the host activity on each call, then sets an empty title and
        // hides the background, the left icon and the right side.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.hideBackground();
        titleBar.setLeftIconVisible(false);
        titleBar.setRightVisible(false);
    }


    /**
     * One chart point: value becomes the entry's y, and day becomes the x-axis label at the same
     * index.
     */
    private class IndexPoint {
        private float value;
        private String day = "";
    }

    /**
     * Holds one top banner. imageUrl is filled only when the image string is non-empty; otherwise
     * it keeps "".
     */
    class BannerAd {
        public String title = "";
        public String imageUrl = "";
        private String clickUrl = "";

        public BannerAd(String title, String clickUrl, String image) {
            this.title = title;
            this.clickUrl = clickUrl;

            // Examples: "ads/a.png" becomes RES_HOST + "/ads/a.png"; a value starting with "http",
            // which includes "https", is used as is; "" leaves imageUrl as "".
            if (image.length() > 0) {
                if (!image.startsWith("http")) {
                    this.imageUrl = HttpRequest.RES_HOST + "/" + image;
                } else {
                    this.imageUrl = image;
                }
            }
        }
    }

    /**
     * Set in createView and read by bindTabClicks, every show method, and loadChart and loadNotice
     * for their view lookups.
     */
    private View rootView;

    /**
     * Receives the entries of the images list from showBanners, which holds Strings, so the cast
     * to String holds for those paths.
     */
    class BannerImageLoader extends com.youth.banner.loader.ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            ImageHelper.displayImage((String) path, imageView, true);
        }
    }

    // 设置行间和列间距
    public class SpacingDecoration extends RecyclerView.ItemDecoration {


        /**
         * Spacing in pixels, applied by getItemOffsets.
         */
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Left, right and bottom get the spacing and top stays 0; in a horizontal list
            // neighbours end up 10 + 10 = 20 pixels apart.
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
        }
    }

    class RecommendAdapter extends BaseQuickAdapter<RecommendItem, BaseViewHolder> {
        public RecommendAdapter(@LayoutRes int resId, @Nullable List<RecommendItem> list) {
            super(resId, list);
        }

        @Override
        protected void convert(BaseViewHolder holder, RecommendItem item) {
            ImageView mPic = holder.getView(R.id.iv_recommendPic);
            ImageHelper.displayImage(item.image, mPic, false);
            holder.setText(R.id.tv_recommendName, item.title);
            // The tv_recommendPrice view gets attackPotential rather than price or targetPrice.
            holder.setText(R.id.tv_recommendPrice, item.attackPotential);
        }
    }

    class ForecastAdapter extends BaseQuickAdapter<ForecastItem, BaseViewHolder> {
        public ForecastAdapter(@LayoutRes int resId, @Nullable List<ForecastItem> list) {
            super(resId, list);
        }

        @Override
        protected void convert(BaseViewHolder holder, ForecastItem item) {
            ImageView mPic = holder.getView(R.id.iv_prePic);
            ImageHelper.displayImage(item.image, mPic, false);
            holder.setText(R.id.tv_preName, item.title);
            // The tv_prePrice view gets targetPrice, the forecast value, rather than the current
            // price.
            holder.setText(R.id.tv_prePrice, item.targetPrice);
        }
    }

    // 预测加条目
    private class ForecastItem {
        /**
         * Holds one forecast as raw strings; loadForecast sets eleven of these fields and the six
         * spare ones keep "".
         */
        private String id = "";
        private String spareC = "";
        private String type = "";
        private String stampId = "";
        private String fDate = ""; // 预测日期
        private String spareG = "";
        private String targetPrice = ""; // 预测价
        private String spareI = "";
        private String createDate = "";
        private String spareK = "";
        private String spareL = "";
        private String spareM = "";
        private String nickName = "";
        private String price = "";
        private String title = ""; // 邮票名称
        private String image = "";
        private String targetNetChange = "";
    }


    class RecentAdapter extends BaseQuickAdapter<RecentStampItem, BaseViewHolder> {
        public RecentAdapter(@LayoutRes int resId, @Nullable List<RecentStampItem> list) {
            super(resId, list);
        }

        @Override
        protected void convert(BaseViewHolder holder, RecentStampItem item) {// 设置适配器的data信息
            ImageView recentImagePic = holder.getView(R.id.iv_recentPic);
            ImageHelper.displayImage(item.image, recentImagePic, false);
            holder.setText(R.id.tv_recentName, item.title);
            // Shows the stamp's image, title and price from the item loadRecentStamps built.
            holder.setText(R.id.tv_recentPrice, item.price);
        }
    }
}
