/*
 * Shows a line chart of one stamp's values over the last seven days, under a title bar whose right
 * button either adds or cancels an attention for that stamp. createView inflates the layout,
 * builds the title bar, then requests the seven-day data. The response callback fills priceItems;
 * if it has points, styleChart configures the chart and calls updateChartData, which turns
 * priceItems into chart entries and x-axis labels in dayLabels. The x-axis formatter reads
 * dayLabels while drawing, so label i and entry i share an index. The add and cancel requests send
 * the login session id and the stamp id, then show the message taken from the response, or a
 * fallback, as a toast.
 */
package com.telralor.price.ui.financefragment;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.telralor.price.R;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BTCNewsFragment extends FragmentRoot
{
    /**
     * Sent as stamp_id in the chart, add and cancel requests; it stays empty when the no-argument
     * constructor is used.
     */
    private String stampId = "";
    private String title = "";
    /**
     * Only compared with 100 in showAttentionMenu, to choose between the add menu and the cancel
     * button.
     */
    private int mode;
    /**
     * Filled by the chart response callback and read by updateChartData; its order sets each
     * point's x index.
     */
    private ArrayList<PriceItem> priceItems = new ArrayList<>();
    private ArrayList<Entry> entries = new ArrayList<>();
    /**
     * Index i holds the day string of chart entry i; the x-axis formatter reads it on every
     * redraw.
     */
    private ArrayList<String>dayLabels = new ArrayList<>();
    private ArrayList<Float>valueList = new ArrayList<>();
    /**
     * One parsed point: value comes from the item's "value" key and day from its "cday" key.
     */
    private class PriceItem {
        private float value;
        private String day = "";
    }
    private View rootView;
    /**
     * With this constructor mode stays 0, so the title bar shows the cancel button rather than the
     * add menu.
     */
    public BTCNewsFragment() {
    }
    public BTCNewsFragment(String stampId, String title, int mode)
    {
        this.stampId = stampId;
        this.title = title;
        this.mode = mode;
    }
    @Override
    protected View createView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle)
    {
        // Must run before loadChartData, which looks up the chart inside rootView.
        this.rootView = layoutInflater.inflate(R.layout.fragment_btcnews, viewGroup, false);
        showAttentionMenu(this.title,this.stampId);
        loadChartData();
        return this.rootView;
    }
    private void loadChartData() {
        // Final so the anonymous callback can use the same chart once the response arrives.
        final LineChart mChart = this.rootView.findViewById(R.id.mLineChart);
        // Cleared before each request so a repeated load does not append new points after old
        // ones.
        this.priceItems.clear();
        this.dayLabels.clear();
        this.valueList.clear();
        String url = String.format("%s/market/last_seven_days_stamp_market", HttpRequest.BASE_URL);
        HttpRequest httpRequest = new HttpRequest(url, 0);
        httpRequest.addParam("stamp_id", this.stampId);
        httpRequest.send(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                // Reports the fragment's isActive state to HttpRequest for this pending request.
                return BTCNewsFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, final String text, final JSONObject object, final boolean isSuccess) {
                if (isSuccess) {
                    JsonUtils.getString(object, "prefix");
                    JSONArray jsonArray = null;
                    try {
                        // A missing items key makes get throw JSONException, caught below, so
                        // priceItems stays empty and the no-data branch runs; if a later item
                        // fails to parse, the points read before it are kept.
                        jsonArray = (JSONArray) object.get("items");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                PriceItem priceItem = new PriceItem();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                priceItem.value = JsonUtils.getFloat(jsonObject, "value");
                                priceItem.day = JsonUtils.getString(jsonObject, "cday");
                                priceItems.add(priceItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // With at least one point the chart is styled and filled; for example three
                    // items give entries at x = 0, 1 and 2.
                    if(priceItems!=null&&priceItems.size()>0){
                        styleChart(mChart);
                    }else{
                        // clear drops any earlier data, and notifyDataSetChanged plus invalidate
                        // redraw the empty chart with the no-data text and color set here.
                        mChart.clear();
                        mChart.notifyDataSetChanged();
                        mChart.setNoDataText("暂无最近七天数据~~~");
                        mChart.setNoDataTextColor(Color.parseColor("#FF666666"));
                        mChart.invalidate();
                    }
                }else{
                    // A failed request is shown the same way as a response with no items.
                    mChart.clear();
                    mChart.notifyDataSetChanged();
                    mChart.setNoDataText("暂无最近七天数据~~~");
                    mChart.setNoDataTextColor(Color.parseColor("#FF666666"));
                    mChart.invalidate();
                }
            }
        });
    }

    /**
     * Called only when priceItems has points. It sets up both axes and the legend, then loads the
     * data through updateChartData before starting animateX, so the animation plays over the new
     * entries.
     */
    private void styleChart(LineChart chart) {
        // no description text
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);

        // enable touch gestures
        chart.setTouchEnabled(true);

        // enable dragging, disable scaling
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        // force pinch zoom along both axis
        chart.setPinchZoom(true);
        XAxis xAxis;
        YAxis leftAxis;
        YAxis rightAxis;
        {   // // X-Axis Style // //

            xAxis = chart.getXAxis();
            xAxis.setDrawGridLines(true);
            xAxis.setDrawAxisLine(false);
            xAxis.setDrawLabels(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextSize(10f);
            // Starts the axis at 0, the x index of the first entry.
            xAxis.setAxisMinimum(0f);
            xAxis.setTextColor(Color.BLACK);
            xAxis.setLabelCount(6);
            xAxis.setAvoidFirstLastClipping(false);
            xAxis.setGridColor(Color.parseColor("#F4F4F8"));
            xAxis.setGridLineWidth(0.5f);
            xAxis.enableGridDashedLine(10f, 10f, 0f);
            // Maps an axis value to a day label by cutting it to an int index. For example, with
            // seven labels, 2.0 or 2.6 gives dayLabels.get(2), while 7.0, a negative value or an
            // empty list gives an empty string.
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                    int item = (int) value ;
                    int size = dayLabels.size();
                    if(size > 0){
                        if(item >= 0 && item < size){
                            return dayLabels.get((int) value) ;
                        }else{
                            return "";
                        }
                    }else{
                        return "";
                    }
                }
            });

        }

        {   // // Y-Axis Style // //
            leftAxis = chart.getAxisLeft();

            // Removes limit lines left on this chart's left axis by an earlier styling pass.
            leftAxis.removeAllLimitLines();
            leftAxis.enableGridDashedLine(10f,10f,0f);
            leftAxis.setDrawZeroLine(false);
            leftAxis.setDrawLimitLinesBehindData(true);
            rightAxis = chart.getAxisRight();
            rightAxis.setEnabled(false); // 把右边的Y坐标设为false
        }
        updateChartData(chart); // 给表格设置数据
        // Animates the data along the x axis over 500 ms.
        chart.animateX(500);
        com.github.mikephil.charting.components.Legend l = chart.getLegend();
        l.setForm(com.github.mikephil.charting.components.Legend.LegendForm.LINE);
        l.setEnabled(false);

        // Requests a redraw with the new styling and data.
        chart.invalidate();
    }

    /**
     * Rebuilds entries and dayLabels from priceItems in list order, so x is the list index and y
     * the value. For example, items (12.5, "d1") and (13.0, "d2") give entries (0, 12.5) and (1,
     * 13.0) and labels ["d1", "d2"].
     */
    private void updateChartData(LineChart chart) {
        this.entries.clear();
        this.dayLabels.clear();
        PriceItem tempItem;
        float value = 0;
        String day  ="";
        for (int i = 0; i < this.priceItems.size(); i++) {
             tempItem =  this.priceItems.get(i);
             value = tempItem.value;
             day = tempItem.day;

             dayLabels.add(day);
            // Each entry carries the load_logo drawable, but a newly built dataset turns icon
            // drawing off below.
            entries.add(new Entry(i, value, getResources().getDrawable(R.drawable.load_logo)));
        }

        final LineDataSet dataSet;

        // reuse the existing dataset if the chart already has one
        if (chart.getData() != null &&
                chart.getData().getDataSetCount() > 0) {
            ((LineDataSet) chart.getData()
                    .getDataSetByIndex(0)).setValues(entries);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            dataSet = new LineDataSet(entries, "DataSet 1");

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
            dataSet.setHighlightLineWidth(.5f);
            dataSet.enableDashedLine(10f,5f,0f);
            dataSet.setValueTextSize(10f);
            dataSet.setHighlightEnabled(true);
            dataSet.enableDashedHighlightLine(10f,5f,0f);
            dataSet.setDrawCircleHole(false);
            dataSet.setValueTextSize(9f);
            dataSet.setFormLineWidth(1f);
            dataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10f,5f},0));
            dataSet.setFormSize(12f);
            dataSet.setDrawFilled(true);

            // set color of filled area
            if (com.github.mikephil.charting.utils.Utils.getSDKInt() >= 18) {

                dataSet.setFillDrawable(ContextCompat.getDrawable(getActivity(), R.color.select_lv_light));
            } else {
                dataSet.setFillColor(Color.BLACK);
            }

            List<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);

            // create a data object with the datasets
            LineData data = new LineData(dataSets);

            // set data
            chart.setData(data);
        }
    }

    @Override
    public void onVisibilityChange(int i)
    {

    }
/* 添加标题的点击效果*/
    private void showAttentionMenu(String title, final String stampId) {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle(title);
        titleBar.showBackButton();
        titleBar.setRightVisible(true);
        if(mode==100){
            titleBar.setRightButton("添加关注", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu menuPop = new PopupMenu(getActivity(), v);
                    menuPop.getMenuInflater().inflate(R.menu.attention, menuPop.getMenu());
                    menuPop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.attention1:
                                    addAttention(stampId,1);
                                    break;
                                case R.id.attention2:
                                    addAttention(stampId,2);
                                    break;
                                case R.id.attention3:
                                    addAttention(stampId,3);
                                    break;
                                case R.id.attention4:
                                    addAttention(stampId,4);
                                    break;
                                // Menu ids other than the four attention items send no request.
                                default:
                                    break;
                            }
                            // The click is reported as not consumed, whichever item was chosen.
                            return false;
                        }
                    });
                    menuPop.show();
                }
            });
        }else{
            titleBar.setRightButton("取消关注", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelAttention(stampId);
                }
            });
        }



    }
    /**
     * Sends the session id, the stamp id and the type to the add-attention endpoint, then shows a
     * toast with the text HttpRequest.getMessage returns for the response, using a success or
     * error fallback string.
     */
    private void addAttention(String stampId,int type) {
        String url = String.format("%s/attention/add_attention", HttpRequest.BASE_URL);
        HttpRequest httpRequest = new HttpRequest(url, 1);
        httpRequest.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        httpRequest.addParam("stamp_id",stampId);
        // Concatenation turns the int into its decimal text, for example 3 becomes "3".
        httpRequest.addParam("type", type+"");
        httpRequest.submit(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                return BTCNewsFragment.this.isActive();
            }
            @Override
            public void onResult(Object tag, final String text, final JSONObject object, final boolean isSuccess) {
                if (isSuccess) {
                    String attention = HttpRequest.getMessage(object, text, "添加成功");
                    ToastUtil.show(getActivity(), attention);
                }else{
                    String attention = HttpRequest.getMessage(object, text, "未知错误");
                    ToastUtil.show(getActivity(), attention);
                }
            }
        });
    }
    /**
     * Same flow as addAttention but against the cancel endpoint, with its own success fallback
     * text.
     */
    private void cancelAttention(String stampId) {

        String url = String.format("%s/attention/cancel_attention", HttpRequest.BASE_URL);
        HttpRequest httpRequest = new HttpRequest(url, 1);
        httpRequest.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        httpRequest.addParam("stamp_id",stampId);
        // The cancel request sends type as an empty string.
        httpRequest.addParam("type", "");
        httpRequest.submit(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                return BTCNewsFragment.this.isActive();
            }
            @Override
            public void onResult(Object tag, final String text, final JSONObject object, final boolean isSuccess) {
                if (isSuccess) {
                    String attention = HttpRequest.getMessage(object, text, "取消成功");
                    ToastUtil.show(getActivity(), attention);
                }else{
                    String attention = HttpRequest.getMessage(object, text, "未知错误");
                    ToastUtil.show(getActivity(), attention);
                }
            }
        });
    }
}
