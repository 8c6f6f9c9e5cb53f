/*
 * Shows one stamp's details across four tabs (basic information, an image carousel, a seven-day
 * price chart and the stamp's series list) and pages through a list of stamps passed in the
 * launching Intent. createView reads the stamp id, title and list from the Intent, builds the
 * title bar, tabs and view references, then starts the detail and chart requests. The detail reply
 * fills the text fields and the banner, then starts the topic request with the topic id it
 * carries; the chart reply fills chartPoints, from which the chart's labels and entries are
 * rebuilt. Previous and Next move pageIndex through stampList and repeat the same loads and title
 * bar setup for the new stamp. Each load's reply is dropped once the fragment is inactive or a
 * newer request of that kind has been made.
 */
package com.telralor.price.ui.wikipedia;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.price.R;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.image2.ImageHelper;
import com.telralor.price.ui.bean.RightModel;
import com.telralor.price.ui.bean.StampDetailBean;
import com.telralor.price.ui.component.LineItemDecoration;
import com.telralor.price.ui.component.ImageCarouselView;
import com.telralor.price.ui.component.TabLayoutUtils;
import com.telralor.price.ui.component.WrapContentLinearLayoutManager;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the Previous and Next pager buttons itself, and receives banner image taps to
 * open a full-screen preview of the current stamp's images.
 */
public class WikipediaDetailAllBaseFragment extends FragmentRoot implements View.OnClickListener, OnBannerListener {
    /**
     * Callers put these extras into the Intent that starts the host activity; createView reads
     * them from getActivity().getIntent(), not from the fragment's arguments.
     */
    public static String KEY = "EncyclopediaAllBaseFragment_Key";    //邮票ID
    public static String KEY_TITLE = "EncyclopediaAllBaseFragment_KeyTitle";    //当前邮票标题
    public static String KEY_YEAR = "EncyclopediaAllBaseFragment_KeyYear";    //当前邮票年份
    public static String KEY_DATA = "EncyclopediaAllBaseFragment_KeyData";    //整个邮票数据列表

    private View rootView;
    private TextView pageNumText, dateText, valuationPriceText, faceValueText, publishNumText, printManufactureText, designerText,
            specificationText, versionsText, toothHoleText, contentText;
    private TextView titleText;
    private Button prevButton, nextButton;
    private int selectedIndex = 0;
    private String stampTitle = "", stampYear = "", stampId = "";
    private List<RightModel> stampList = null;
    /**
     * pageIndex is the shown stamp's position in stampList. pageSize is 1, so the page count
     * equals the list size; for example, a list of 5 stamps pages from "1/5" to "5/5".
     */
    int pageIndex = 0, pageSize = 1;
    private ImageView thumbnailView;
    private StampDetailBean stampDetail;
    private ScrollView detailScrollView;
    private Banner banner;
    /**
     * Taken from the latest detail reply; both the banner and the tap preview read it, so they
     * show the same images in the same order.
     */
    private ArrayList<StampDetailBean.StampImage> stampImages = null;
    private LineChart lineChart;
    /**
     * chartPoints holds the chart reply's rows. chartLabels and chartEntries are rebuilt from it
     * on each successful reply, and the x-axis formatter reads chartLabels by index.
     */
    private ArrayList<ChartPoint> chartPoints = new ArrayList<>();
    private ArrayList<Entry> chartEntries = new ArrayList<>();
    private ArrayList<String> chartLabels = new ArrayList<>();
    private ArrayList<Float> chartValues = new ArrayList<>();
    private RecyclerView topicRecyclerView;
    /**
     * TopicAdapter is built over this same list object, so clearing or adding to it changes what
     * the shown list holds.
     */
    private List<RightModel> topicList = new ArrayList<>();
    /**
     * Count the detail, topic and chart requests. Only the reply to the latest of each is taken, so
     * paging on quickly neither shows the skipped stamp nor adds its rows or points to the shown ones.
     */
    private int detailRequests = 0, topicRequests = 0, chartRequests = 0;
    /**
     * The order matters: onTabSelected maps positions 0 to 3 to the detail scroll view, banner,
     * chart and series list in this order.
     */
    private static final String[] TAB_TITLES = {"基本信息", "邮票欣赏", "价格行情", "所属系列"};

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment framework adds the returned
        // view itself.
        rootView = inflater.inflate(R.layout.fragment_wikipedia_detail_all_base, container, false);

        // 从Intent中获取邮票信息
        stampId = getActivity().getIntent().getStringExtra(KEY);
        stampTitle = getActivity().getIntent().getStringExtra(KEY_TITLE);
        stampYear = getActivity().getIntent().getStringExtra(KEY_YEAR);
        // When the extra is absent this is null, and all paging (page number, pager buttons,
        // Previous/Next) is skipped.
        stampList = getActivity().getIntent().getParcelableArrayListExtra(KEY_DATA);

        // 显示标题和关注按钮
        if (stampId != null) {
            setupTitleBar(stampTitle, stampId);
        }

        // The tab listener reads the view fields only when a tab is tapped, so running it before
        // bindViews is enough.
        setupTabs();
        // Must run before the paging block and before any reply arrives, because both write to
        // pageNumText, the buttons and the detail views.
        bindViews();
        if (stampList != null) {
            // Finds the passed stamp's position. If the id occurs more than once the last match
            // wins; if it is absent, pageIndex stays 0.
            for (int i = 0; i < stampList.size(); i++) if (stampList.get(i).stampId.equals(stampId)) pageIndex = i;
            // For example, a stamp found at index 2 in a list of 7 shows "3/7".
            pageNumText.setText((pageIndex + 1) + "/" + (int) Math.ceil((double) stampList.size() / pageSize));
            updatePagerButtons();
        }

        // Without a stamp id nothing is requested, so the tabs stay as the layout defines them.
        if (stampId != null) {
            loadStampDetail(stampId); // 加载邮票详情
            loadLastSevenDays(stampId);
        }

        return rootView;
    }

    /**
     * Binds each series entry to a row of list_item_right_topic, prefixing face value and market
     * estimate with their Chinese labels.
     */
    class TopicAdapter extends BaseQuickAdapter<RightModel, BaseViewHolder> {

        public TopicAdapter(@LayoutRes int layoutResId, @Nullable List<RightModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RightModel item) {
            ImageHelper.displayImage(item.image, (ImageView) helper.getView(R.id.iv_pic), true);
            helper.setText(R.id.tv_topicTitle, item.title);
            helper.setText(R.id.tv_topicFacePrice, "邮票面值：" + item.faresAmount);
            helper.setText(R.id.tv_topicPrice, "市场估价：" + item.price);
            helper.setText(R.id.tv_topicDate, item.publishDate);
        }
    }

    private void loadTopicList(String topicId) {
        // Old rows are dropped before the request so they never mix with the next stamp's topic
        // list, and the shown list is told at once.
        topicList.clear();
        if (topicRecyclerView.getAdapter() != null) topicRecyclerView.getAdapter().notifyDataSetChanged();
        final int requestNumber = ++topicRequests;
        String url = String.format("%s/stamp/get_stamp_list_by_topic", HttpRequest.baseUrl);
        HttpRequest req = new HttpRequest(url, 0);
        req.addParam("start", "");
        req.addParam("step", "");
        req.addParam("orderBy", "price");
        req.addParam("direction", "");
        req.addParam("topic_id", topicId);
        req.get(new HttpRequest.ApiCallback() {
            @Override
            public boolean shouldHandle() {
                // requestNumber was captured when this request started. A later loadTopicList call
                // raises topicRequests, so this reply then fails the check and is ignored.
                return WikipediaDetailAllBaseFragment.this.isActive() && requestNumber == topicRequests;
            }

            @Override
            public void onResponse(Object tag, String rawData, JSONObject rsp, boolean success) {
                if (success) {
                    try {
                        // If "items" is missing, rsp.get throws a JSONException. The catch only
                        // logs it, topicList stays empty, and setupTopicList then shows the empty
                        // view.
                        JSONArray items = (JSONArray) rsp.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                RightModel model = new RightModel();
                                JSONObject contentObj = items.getJSONObject(i);
                                model.title = JsonUtils.getString(contentObj, "title");
                                model.faresAmount = JsonUtils.getString(contentObj, "fares_amount");
                                model.image = JsonUtils.getString(contentObj, "image");
                                model.publishDate = JsonUtils.getString(contentObj, "publish_date");
                                model.stampId = JsonUtils.getString(contentObj, "stamp_id");
                                model.price = JsonUtils.getString(contentObj, "price");

                                model.commentQty = JsonUtils.getString(contentObj, "comment_qty");
                                model.likeQty = JsonUtils.getString(contentObj, "like_qty");
                                model.readQty = JsonUtils.getString(contentObj, "read_qty");
                                model.shareQty = JsonUtils.getString(contentObj, "share_qty");

                                // Rows are appended to the list that was cleared when the request
                                // started, so only this reply's rows end up in it.
                                topicList.add(model);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs on failure too, so a failed request still rebuilds the list with the empty
                // view and the topic header.
                setupTopicList();
            }
        });
    }

    /**
     * Builds a new adapter over topicList on every topic reply and adds a header showing the topic
     * name from the latest stampDetail. It therefore depends on a detail reply having arrived
     * first, which loadStampDetail ensures by starting the topic load only after it.
     */
    private void setupTopicList() {
        topicRecyclerView = rootView.findViewById(R.id.mRvTopicView);
        TopicAdapter adapter = new TopicAdapter(R.layout.list_item_right_topic, topicList);
        topicRecyclerView.setAdapter(adapter);

        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        topicRecyclerView.setLayoutManager(manager);

        topicRecyclerView.addItemDecoration(new LineItemDecoration());

        // topicList is never null, because the field is initialised and only ever cleared, so this
        // checks only whether the reply brought any rows.
        if (topicList != null && topicList.size() == 0) {
            View mEmptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_empty, null);
            mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            adapter.setEmptyView(mEmptyView);
            mEmptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        // The header is inflated without a parent, so its layout params are set explicitly before
        // it is added.
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.rv_header, null);
        TextView tvDate = headerView.findViewById(R.id.tv_selectDate);
        tvDate.setText(stampDetail.topic);

        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter.addHeaderView(headerView);
    }

    /**
     * 最近7天邮票行情
     *
     */
    private void loadLastSevenDays(String stampId) {
        // Points and labels are dropped before the request, so until the new reply arrives the
        // axis formatter finds no labels and returns empty strings.
        chartPoints.clear();
        chartLabels.clear();
        chartValues.clear();
        // Same latest-request check as the topic load: only the reply to the most recent chart
        // request is handled.
        final int requestNumber = ++chartRequests;

        String url = String.format("%s/market/last_seven_days_stamp_market", HttpRequest.baseUrl);
        HttpRequest req = new HttpRequest(url, 0);
        req.addParam("stamp_id", stampId);
        req.get(new HttpRequest.ApiCallback() {
            @Override
            public boolean shouldHandle() {
                return WikipediaDetailAllBaseFragment.this.isActive() && requestNumber == chartRequests;
            }

            @Override
            public void onResponse(Object tag, String rawData, JSONObject rsp, boolean success) {
                if (success) {

                    JsonUtils.getString(rsp, "prefix");
                    try {
                        // A missing "items" key throws and is logged, which leaves chartPoints
                        // empty and leads to the no-data branch below.
                        JSONArray items = (JSONArray) rsp.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                ChartPoint point = new ChartPoint();
                                JSONObject contentObj = items.getJSONObject(i);

                                point.price = JsonUtils.getFloat(contentObj, "value");
                                point.date = JsonUtils.getString(contentObj, "cday");

                                chartPoints.add(point);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // With at least one point the chart is styled and given data. Otherwise it is
                    // cleared so that it draws the no-data message instead of the previous stamp's
                    // line.
                    if (chartPoints != null && chartPoints.size() > 0) {
                        styleChart(lineChart);
                    } else {
                        lineChart.clear();
                        lineChart.notifyDataSetChanged();
                        lineChart.setNoDataText("暂无最近七天数据~~~");
                        lineChart.setNoDataTextColor(Color.parseColor("#FF666666"));
                        lineChart.invalidate();
                    }

                } else {
                    // A failed request ends the same way as a reply with no rows.
                    lineChart.clear();
                    lineChart.notifyDataSetChanged();
                    lineChart.setNoDataText("暂无最近七天数据~~~");
                    lineChart.setNoDataTextColor(Color.parseColor("#FF666666"));
                    lineChart.invalidate();
                }
            }
        });
    }

    /**
     * Reapplies the axis, legend and interaction settings on every successful chart reply, then
     * pushes the data and animates the line in over 500 ms.
     */
    private void styleChart(LineChart chart) {
        chart.setDrawGridBackground(false); // 网格背景
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(true);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);// 设置X轴显示内容的位置
        xAxis.setTextSize(10f);
        // Entries are placed at x = 0, 1, 2, ..., so the axis starts at the first point.
        xAxis.setAxisMinimum(0f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setLabelCount(6);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setGridColor(Color.parseColor("#F4F4F8"));
        xAxis.setGridLineWidth(0.5f);
        xAxis.enableGridDashedLine(10f,10f,0f);

        // Maps an x position to its day label by truncating to an index; for example, with 7 days
        // a label at 2.5 reads chartLabels[2], and a position of 7 or more, or a negative one,
        // gets "".
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int index = (int) value;
                int count = chartLabels.size();
                String result = "";
                if (count > 0) {
                    if (index >= 0 && index < count) {
                        result = chartLabels.get(index);
                    } else {
                        result = "";
                    }
                }

                return result;
            }
        });

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLimitLinesBehindData(true);

        YAxis rightAxis = chart.getAxisRight();// 右侧Y轴显示
        rightAxis.setEnabled(false);

        // Data is set only after the axes are configured, and animateX runs after the data exists
        // so there is something to animate.
        updateChartData(chart);

        chart.animateX(500);

        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setEnabled(false);
        chart.invalidate();
    }

    /**
     * Rebuilds labels and entries from chartPoints with x equal to the list index, so the x-axis
     * formatter's index lookup matches each point. It then either swaps the values of the existing
     * data set or creates a styled one.
     */
    private void updateChartData(LineChart chart) {
        chartEntries.clear();
        chartLabels.clear();
        for (int i = 0; i < chartPoints.size(); i++) {
            ChartPoint point = chartPoints.get(i);
            float y = point.price;
            String xTime = point.date;

            chartLabels.add(xTime);
            // The drawable is attached to each entry, but new data sets are created with
            // setDrawIcons(false), so it is not drawn.
            chartEntries.add(new Entry(i, y, getResources().getDrawable(R.drawable.load_logo)));
        }

        // After the first reply the styled data set is kept and only its values are replaced.
        // lineChart.clear() in the no-data path removes it, so the next reply creates and styles a
        // new one.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            ((LineDataSet) chart.getData().getDataSetByIndex(0)).setValues(chartEntries);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            LineDataSet dataSet = new LineDataSet(chartEntries, "DataSet 1");
            dataSet.setDrawIcons(false);
            dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            dataSet.setColor(Color.parseColor("#0A674A"));
            dataSet.setCircleColor(Color.parseColor("#0A674A"));
            dataSet.setHighLightColor(Color.parseColor("#FF475F"));
            dataSet.setDrawValues(false);
            dataSet.setDrawCircles(true);
            dataSet.setCircleColorHole(Color.parseColor("#0A674A"));
            dataSet.setLineWidth(1f);
            dataSet.setCircleRadius(3f);
            dataSet.setHighlightLineWidth(0.5f);
            dataSet.enableDashedLine(10f, 5f, 0f);
            dataSet.setValueTextSize(10f);
            dataSet.setHighlightEnabled(true);
            dataSet.enableDashedHighlightLine(10f, 5f, 0f);
            dataSet.setDrawCircleHole(false);
            dataSet.setValueTextSize(9f);
            dataSet.setFormLineWidth(1f);
            dataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            dataSet.setFormSize(12f);
            dataSet.setDrawFilled(true);
            // In MPAndroidChart, fill drawables are used only from API level 18; older devices get
            // a solid fill colour instead.
            if (Utils.getSDKInt() >= 18) {
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.color.select_lv_light);
                dataSet.setFillDrawable(drawable);
            } else {
                dataSet.setFillColor(Color.BLACK);
            }
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(dataSet);
            LineData data = new LineData(dataSets);
            chart.setData(data);
        }
    }

    /**
     * 加载邮票详情
     */
    private void loadStampDetail(String id) {
        String url = String.format("%s/stamp/get_stamp_detail", HttpRequest.baseUrl);
        HttpRequest req = new HttpRequest(url, 0);
        req.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        req.addParam("stamp_id", id);
        // Taken after the request is built and before it is sent, so every call, including rapid
        // paging, gets a number higher than all earlier detail requests.
        final int requestNumber = ++detailRequests;

        req.get(new HttpRequest.ApiCallback() {
            @Override
            public boolean shouldHandle() {
                return WikipediaDetailAllBaseFragment.this.isActive() && requestNumber == detailRequests;
            }

            @Override
            public void onResponse(Object tag, String rawData, JSONObject rsp, boolean success) {
                if (success) {

                    // Only a non-null reply replaces stampDetail and stampImages; otherwise the
                    // fields below are refilled from the detail already held.
                    if (rsp != null && rsp != JSONObject.NULL) {
                        stampDetail = new StampDetailBean();
                        stampDetail.parseDetail(rsp);

                        stampImages = stampDetail.images;
                    }

                    ImageHelper.displayImage(stampDetail.thumbnail, thumbnailView, true);
                    titleText.setText(stampDetail.title);
                    dateText.setText(stampDetail.publishDate);
                    valuationPriceText.setText(stampDetail.price);
                    faceValueText.setText(stampDetail.faresAmount);
                    publishNumText.setText(stampDetail.quantity);
                    printManufactureText.setText(stampDetail.printery);
                    designerText.setText(stampDetail.designer);
                    specificationText.setText(stampDetail.specification);
                    versionsText.setText(stampDetail.versions);
                    toothHoleText.setText(stampDetail.toothHole);
                    contentText.setText(stampDetail.content);
                }

                // Runs whether or not the request succeeded, so the banner is rebuilt from
                // whatever stampImages currently holds.
                setupBanner();
                // The topic request needs topicId from the detail, so it is chained here rather
                // than started alongside the detail and chart loads. Without any detail yet there
                // is no topic to load.
                if (stampDetail != null) loadTopicList(stampDetail.topicId);
            }
        });
    }

    /**
    * 初始化邮票图片轮播
    *
    */
    private void setupBanner() {
        // Looks up the same view that bindViews already stored, then replaces its loader, images
        // and titles for the current stamp.
        banner = rootView.findViewById(R.id.banner);
        //设置图片加载器
        banner.setImageLoader(new BannerImageLoader());
        List<String> images = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        if(stampImages != null) {
            for (int i = 0; i < stampImages.size(); i++) {
                StampDetailBean.StampImage image = stampImages.get(i);
                String url = image.url;
                String type = image.type;
                String value = image.fares;

                images.add(url);
                // Each title joins the image's type and fares with a space, for example a type "A"
                // with fares "80" gives "A 80".
                titles.add(type + " " + value);
            }
        }

        // images and titles are filled in the same loop, so the title at each index belongs to the
        // image at that index.
        banner.setImages(images);

        banner.setBannerTitles(titles);
        banner.setBannerStyle(BannerConfig.NUM_INDICATOR_TITLE);

        banner.setIndicatorGravity(BannerConfig.RIGHT);
        banner.setBannerAnimation(com.youth.banner.Transformer.DepthPage);
        // Slides change every 3000 ms while auto-play is on.
        banner.setDelayTime(3000);
        banner.isAutoPlay(true);
        //设置图片点击事件
        banner.setOnBannerListener(this);

        // The setters above only record settings; start applies them and shows the new images.
        banner.start();
    }
    @Override
    public void OnBannerClick(int position) {
        ArrayList<String> urls = new ArrayList<>();
        for (StampDetailBean.StampImage image : stampImages) urls.add(image.url);
        ImageCarouselView.previewImageList(this, urls, position, true);
    }

    /**
     * 初始化控件
     *
     */
    private void bindViews() {
        pageNumText = rootView.findViewById(R.id.tv_num);
        prevButton = rootView.findViewById(R.id.pre_pager);
        prevButton.setOnClickListener(this);
        nextButton = rootView.findViewById(R.id.nex_pager);
        nextButton.setOnClickListener(this);

        detailScrollView = rootView.findViewById(R.id.sv_detailInfo);

        lineChart = rootView.findViewById(R.id.mLineChart);
        banner = rootView.findViewById(R.id.banner);
        topicRecyclerView = rootView.findViewById(R.id.mRvTopicView);

        thumbnailView = rootView.findViewById(R.id.iv_thumbnail);
        titleText = rootView.findViewById(R.id.tv_title);
        dateText = rootView.findViewById(R.id.tv_date);
        valuationPriceText = rootView.findViewById(R.id.tv_valuationPrice);
        faceValueText = rootView.findViewById(R.id.tv_faceValue);
        publishNumText = rootView.findViewById(R.id.tv_publishNum);
        printManufactureText = rootView.findViewById(R.id.tv_printManufacture);
        designerText = rootView.findViewById(R.id.tv_designer);
        specificationText = rootView.findViewById(R.id.tv_specification);
        versionsText = rootView.findViewById(R.id.tv_versions);
        toothHoleText = rootView.findViewById(R.id.tv_toothHole);
        contentText = rootView.findViewById(R.id.tv_content);
    }

    /**
     * 初始化Tab
     *
     */
    private void setupTabs() {
        TabLayout tabLayout = rootView.findViewById(R.id.tabLayouts);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Cleared first so that only the four titles below are present, in TAB_TITLES order.
        tabLayout.removeAllTabs();
        TabLayout.Tab tab = null;
        for (int i = 0; i < TAB_TITLES.length; i++) {
            tab = tabLayout.newTab().setText(TAB_TITLES[i]);
            tabLayout.addTab(tab);
        }

        TabLayoutUtils.fixTabWidths(tabLayout);
        // 切换Tab时只显示对应的内容区域
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                if (position == 0) {
                    detailScrollView.setVisibility(View.VISIBLE);
                    banner.setVisibility(View.GONE);
                    lineChart.setVisibility(View.GONE);
                    topicRecyclerView.setVisibility(View.GONE);
                } else if (position == 1) {
                    detailScrollView.setVisibility(View.GONE);
                    lineChart.setVisibility(View.GONE);
                    banner.setVisibility(View.VISIBLE);
                    topicRecyclerView.setVisibility(View.GONE);
                } else if (position == 2) {
                    detailScrollView.setVisibility(View.GONE);
                    banner.setVisibility(View.GONE);
                    lineChart.setVisibility(View.VISIBLE);
                    topicRecyclerView.setVisibility(View.GONE);
                }else {
                    detailScrollView.setVisibility(View.GONE);
                    banner.setVisibility(View.GONE);
                    lineChart.setVisibility(View.GONE);
                    topicRecyclerView.setVisibility(View.VISIBLE);
                }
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pre_pager:
                previousPage();
                break;
            case R.id.nex_pager:
                nextPage();
                break;
            default:
                break;
        }
    }

    /**
     * Moves to the next stamp and repeats the detail and chart loads, title bar and page number
     * for it. It relies on updatePagerButtons disabling Next at the last stamp to keep pageIndex
     * inside stampList.
     */
    private void nextPage() {
        pageIndex++;
        if(stampList != null) {
            RightModel stamp = stampList.get(pageIndex);
            // 加载邮票详情
            String id = stamp.stampId;
            String title = stamp.title;
            loadStampDetail(id);
            loadLastSevenDays(id);

            // Rebuilt so the follow menu is bound to the new stamp's id.
            setupTitleBar(title, id);

            pageNumText.setText((pageIndex + 1) + "/" + (int) Math.ceil((double) stampList.size() / pageSize));
            updatePagerButtons();
        }
    }

    private void previousPage() {
        // Buttons are refreshed from the new index before the bound check, so reaching index 0
        // disables Previous. Without a stamp list there is nothing to page or refresh.
        pageIndex--;
        if (stampList != null) updatePagerButtons();

        // Loads only while the new index is a real position; the title bar and page number are
        // updated only inside this block.
        if(pageIndex >= 0 && stampList != null) {
            RightModel stamp = stampList.get(pageIndex);
            // 加载邮票详情
            String id = stamp.stampId;
            String title = stamp.title;
            loadStampDetail(id);
            loadLastSevenDays(id);

            setupTitleBar(title, id);

            pageNumText.setText((pageIndex + 1) + "/" + (int) Math.ceil((double) stampList.size() / pageSize));
        }
    }

    /**
     * Enables Previous only above index 0 and Next only while more than one page remains. For
     * example, with 5 stamps, index 3 leaves 5 − 3 = 2 remaining and Next stays enabled, while
     * index 4 leaves 1 and Next is disabled. It expects stampList to be non-null.
     */
    private void updatePagerButtons() {
        if (pageIndex <= 0) {
            prevButton.setEnabled(false);
        } else {
            prevButton.setEnabled(true);
        }

        int remain = stampList.size() - (pageIndex * pageSize);
        if (remain <= pageSize) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    /**
     * One day of the chart reply: price comes from "value" and the axis label from "cday".
     */
    private class ChartPoint {
        private float price;
        private String date = "";
    }

    /**
     * Puts the stamp title, a back button and a follow button on the title bar. stampId is
     * captured by the menu listener, so each stamp change calls this again to aim the follow
     * request at the new stamp.
     */
    private void setupTitleBar(String title, final String stampId) {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle(title);
        titleBar.showBackButton();
        //设置右上角按钮
        titleBar.setRightVisible(true);
        titleBar.setRightButton("关注", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getActivity(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.attention, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    // The four menu items send follow types 1 to 4 for the stamp captured when the
                    // title bar was built.
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.attention1:
                                addAttention(stampId, 1);
                                break;
                            case R.id.attention2:
                                addAttention(stampId, 2);
                                break;
                            case R.id.attention3:
                                addAttention(stampId, 3);
                                break;
                            case R.id.attention4:
                                addAttention(stampId, 4);
                                break;
                        }
                        // Returning false reports the menu click as not consumed.
                        return false;
                    }
                });
                popup.show();
            }
        });
    }

    /**
     * Sends a follow request for the stamp with the chosen type and the current session id, then
     * toasts the server's message.
     */
    private void addAttention(String stampId, int type) {
        String url = String.format("%s/attention/add_attention", HttpRequest.baseUrl);
        HttpRequest req = new HttpRequest(url, 1);
        req.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        req.addParam("stamp_id", stampId);
        req.addParam("type", "" + type);
        req.post(new HttpRequest.ApiCallback() {
            @Override
            public boolean shouldHandle() {
                // Unlike the loads, this has no request counter, so every follow request still
                // active when its reply arrives shows its own toast.
                return WikipediaDetailAllBaseFragment.this.isActive();
            }
            @Override
            public void onResponse(Object tag, String rawData, JSONObject rsp, boolean success) {
                if (success) {
                    // Uses the response's message when there is one, falling back to "added
                    // successfully" on success or "unknown error" on failure.
                    String message = HttpRequest.getResponseMessage(rsp, rawData, "添加成功");
                    ToastUtil.showToast(getActivity(), message);
                } else {
                    String message = HttpRequest.getResponseMessage(rsp, rawData, "未知错误");
                    ToastUtil.showToast(getActivity(), message);
                }
            }
        });
    }

    /**
     * Visibility changes need no handling here; loading starts in createView and on paging.
     */
    @Override
    public void onVisibilityChange(int visibility) {}

    class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // The banner hands back the entries of the images list built in setupBanner, which are
            // URL strings, so the cast holds for them.
            String value = (String) path;
            ImageHelper.displayImage(value, imageView, true);
        }
    }
}
