/*
 * Shows one simulated trading group. The group and stamp ids arrive as activity intent extras, a
 * request fetches that group's info, and the reply is parsed into SimulationGroup objects that
 * each hold SimulationDeal entries. Only the first parsed group fills the header views and,
 * through DealListAdapter, the deal list. The parsed deals list is shared by the response
 * callback, the adapter and the buy/sell click handler, which hands that first group to the next
 * screen. The title bar's delete button posts a group deletion and closes the activity when it
 * succeeds.
 */
package com.telralor.price.ui.simulationofcoin.simulationtypes;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telralor.price.R;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.framework.FragmentNavigator;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.ui.component.ListViewVScrollView;
import com.telralor.price.ui.simulationofcoin.SimulationFormatter;
import com.telralor.price.image2.NumberParser;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimulationDetailFragment extends FragmentRoot implements View.OnClickListener{

    /**
     * Intent extra key for the group id; createView reads it from the hosting activity's intent.
     */
    public static String KEY_EXTRA = "SimulationDetailFragment_Key";
    /**
     * Intent extra key for the stamp id; it is sent with the group id on both the load and delete
     * requests.
     */
    public static String STAMP_KEY_EXTRA = "SimulationDetailFragment_StampKey";

    private View rootView;

    private TextView bidView;
    private TextView nowPriceView;
    private TextView brokerageView;
    private TextView taxView;
    private TextView costView;
    private TextView newPriceView;
    private TextView floatPercentView;
    private TextView percentView;

    private String groupId = "";
    private String stampId = "";
    private ListViewVScrollView listView;

    /**
     * Groups parsed from the latest response. The list is cleared before each load, and every read
     * of an element uses index 0.
     */
    private List<SimulationGroup> deals = new ArrayList<SimulationGroup>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_simulation_detail, container, false);

        // Both ids are read before loadGroupDetail because they become its request parameters; a
        // missing extra yields null.
        groupId = getActivity().getIntent().getStringExtra(KEY_EXTRA);
        stampId = getActivity().getIntent().getStringExtra(STAMP_KEY_EXTRA);

        initToolbar();

        // Views must be bound before the request is sent, because the response callback writes
        // straight into them.
        initViews();

        loadGroupDetail();

        return rootView;
    }

    private void initViews(){
        bidView = (TextView) rootView.findViewById(R.id.tv_detail_bid);
        nowPriceView = (TextView) rootView.findViewById(R.id.tv_detail_now_price);
        brokerageView = (TextView) rootView.findViewById(R.id.tv_detail_total_brokerage);
        taxView = (TextView) rootView.findViewById(R.id.tv_detail_total_tax);
        costView = (TextView) rootView.findViewById(R.id.tv_detail_cost);
        newPriceView = (TextView) rootView.findViewById(R.id.tv_detail_new_price);
        floatPercentView = (TextView) rootView.findViewById(R.id.tv_detail_float_accumulative_percent);
        percentView = (TextView) rootView.findViewById(R.id.tv_detail_accumulative_percent);

        listView = (ListViewVScrollView) rootView.findViewById(R.id.mLVDetail);

        TextView buy = (TextView) rootView.findViewById(R.id.tv_simulationBuy);
        TextView sell = (TextView) rootView.findViewById(R.id.tv_simulationSell);

        buy.setOnClickListener(this);
        sell.setOnClickListener(this);
    }

    private void loadGroupDetail(){
        // Clearing first means a failed request or an empty reply leaves deals empty, so the
        // display block in the callback is skipped.
        deals.clear();
        //请求交易详情数据
        final String tradeDetailShowUrl = String.format("%s/Simulate/get_group_info_by_stamp_id", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(tradeDetailShowUrl, 1);
        request.addParam("group_id", groupId);
        request.addParam("stamp_id", stampId);
        request.send(new HttpRequest.ApiCallback() {
            @Override
            public boolean isViewActive() {
                // Reports this fragment's active state to HttpRequest through the callback.
                return SimulationDetailFragment.this.isActive();
            }

            @Override
            public void onResponse(Object tag, String text, JSONObject json, boolean success) {
                if (success) {
                    JSONArray items;
                    JSONObject obj;
                    try {
                        // If the reply has no items key, json.get throws JSONException; it is
                        // caught below and no groups are added.
                        items = (JSONArray) json.get("items");
                        if (items != null && items.length() > 0) {//组
                            for (int i = 0; i < items.length(); i++) {
                                obj = items.getJSONObject(i);
                                SimulationGroup group = new SimulationGroup();
                                group.netChange = JsonUtils.getFloat(obj, "net_change");
                                group.name = JsonUtils.getString(obj, "name");
                                group.stampId = JsonUtils.getString(obj, "stamp_id");
                                group.newPrice = JsonUtils.getString(obj, "new_price");
                                group.totalBrokerage = JsonUtils.getString(obj, "total_brokerage");
                                group.totalTax = JsonUtils.getString(obj, "total_tax");
                                group.costPrice = JsonUtils.getString(obj, "cost_price");
                                group.nowPrice = JsonUtils.getString(obj, "now_price");
                                group.floatCostPrice = JsonUtils.getString(obj, "float_cost_price");
                                group.floatNowPrice = JsonUtils.getString(obj, "float_now_price");
                                group.useQty = JsonUtils.getString(obj, "use_qty");
                                group.accumulativePrice = JsonUtils.getFloat(obj, "accumulative_price");
                                group.accumulativePercent = JsonUtils.getFloat(obj, "accumulative_percent");
                                group.floatAccumulativePrice = JsonUtils.getFloat(obj, "float_accumulative_price");
                                group.floatAccumulativePercent = JsonUtils.getFloat(obj, "float_accumulative_percent");
                                group.cost = JsonUtils.getString(obj, "cost");
                                // Each group carries its own nested items array of individual buy
                                // and sell deals.
                                JSONArray jsonArray = JsonUtils.getJsonArray(obj, "items");
                                // A group with no deal entries keeps deals empty.
                                if (jsonArray != null && jsonArray.length() > 0) {//组里交易数据
                                    group.deals = new ArrayList<SimulationDeal>();
                                    for (int n = 0; n < jsonArray.length(); n++) {
                                        // obj is reassigned to the nested deal after all of the
                                        // group's fields are read, so the group is not affected;
                                        // the next outer iteration reloads obj from items.
                                        obj = jsonArray.getJSONObject(n);

                                        SimulationDeal deal = new SimulationDeal();
                                        deal.netChange = JsonUtils.getFloat(obj, "net_change");
                                        deal.mnId = JsonUtils.getString(obj, "mnid");
                                        deal.uuid = JsonUtils.getString(obj, "uuid");
                                        deal.name = JsonUtils.getString(obj, "name");
                                        deal.stampId = JsonUtils.getString(obj, "stamp_id");
                                        deal.groupId = JsonUtils.getString(obj, "group_id");
                                        deal.dealType = JsonUtils.getString(obj, "deal_type");
                                        deal.price = JsonUtils.getString(obj, "price");
                                        deal.qty = JsonUtils.getString(obj, "qty");
                                        deal.brokerage = JsonUtils.getString(obj, "brokerage");
                                        deal.tax = JsonUtils.getString(obj, "tax");
                                        deal.createDate = JsonUtils.getString(obj, "createdate");
                                        deal.costPrice = JsonUtils.getString(obj, "cost_price");
                                        deal.newPrice = JsonUtils.getString(obj, "new_price");
                                        deal.nowPrice = JsonUtils.getString(obj, "now_price");
                                        deal.holdPrice = JsonUtils.getString(obj, "hold_price");
                                        group.deals.add(deal);
                                    }
                                }
                                // The group is added only after its deals are filled, so a
                                // JSONException inside the nested loop drops that group entirely.
                                deals.add(group);
                            }
                        }
                    } catch (JSONException e) {
                        // Parsing stops at the first bad entry, but groups added before it stay in
                        // deals and are still shown below.
                        e.printStackTrace();
                    }
                }
                // This check also runs after failed responses. The adapter is attached only when
                // at least one group exists, which DealListAdapter.getCount needs because it reads
                // deals.get(0).
                if(deals.size() > 0){
                    DealListAdapter adapter = new DealListAdapter();
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    // Only the first group is rendered, even when the reply holds several.
                    SimulationGroup firstGroup = deals.get(0);

                    bidView.setText(firstGroup.name);

                    // A positive netChange picks the first color; zero or a negative value picks
                    // the second.
                    if(firstGroup.netChange > 0){
                        newPriceView.setTextColor(Color.parseColor("#0A674A"));
                    } else {
                        newPriceView.setTextColor(Color.parseColor("#008B00"));
                    }
                    nowPriceView.setText(SimulationFormatter.format(firstGroup.nowPrice));
                    brokerageView.setText(SimulationFormatter.format(firstGroup.totalBrokerage));
                    // Total tax is shown exactly as received, while the other amounts go through
                    // SimulationFormatter.
                    taxView.setText(firstGroup.totalTax);
                    costView.setText(SimulationFormatter.format(firstGroup.cost));
                    newPriceView.setText(SimulationFormatter.format(firstGroup.newPrice));
                    NumberFormat.getPercentInstance();
                    // A percent of exactly 0 falls into the else branch and gets circle_shape8,
                    // the same as a negative one.
                    if(firstGroup.floatAccumulativePercent > 0){
                        floatPercentView.setBackgroundResource(R.drawable.circle_shape7);
                    } else {
                        floatPercentView.setBackgroundResource(R.drawable.circle_shape8);
                    }
                    if(firstGroup.accumulativePercent > 0){
                        percentView.setBackgroundResource(R.drawable.circle_shape7);
                    } else {
                        percentView.setBackgroundResource(R.drawable.circle_shape8);
                    }
                    // The floats are turned into text by string concatenation, so 12.5 shows as
                    // 12.5 and a whole 3 shows as 3.0.
                    floatPercentView.setText(firstGroup.floatAccumulativePercent + "");
                    percentView.setText(firstGroup.accumulativePercent + "");
                }
            }
        });
    }

    /**
     * Builds a new TitleBar on every call. onVisibilityChange calls this again, so the title, back
     * button and delete button are reapplied whenever visibility changes.
     */
    private void initToolbar() {
        TitleBar tbTitleBar = new TitleBar(getActivity());
        tbTitleBar.setTitle("模拟详情");
        tbTitleBar.showBackButton();

        tbTitleBar.setRightVisible(true);
        tbTitleBar.setRightButton("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteGroup();
            }
        });
    }

    /**
     * Deletes the group using the same group and stamp ids that were used to load it.
     */
    private void deleteGroup(){
        final String groupDelUrl = String.format("%s/Simulate/del_group_by_id", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(groupDelUrl, 1);
        request.addParam("group_id", groupId);
        request.addParam("stamp_id", stampId);
        request.send(new HttpRequest.ApiCallback() {
            @Override
            public boolean isViewActive() {
                return SimulationDetailFragment.this.isActive();
            }

            @Override
            public void onResponse(Object tag, String text, JSONObject json, boolean success) {
                // On success the hosting activity is finished, which closes this detail screen. On
                // failure the server's error message, or the fallback text, is shown as a toast.
                if (success) {
                    // 成功
                    getActivity().finish();
                } else {
                    String msg = HttpRequest.getErrorMessage(json, text, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both branches pass groupId to the target fragment. The first group is passed only once
        // data has loaded; a tap before the response arrives skips setStamp.
        switch (view.getId()){
            case R.id.tv_simulationBuy://指定买入
                DesignateBuyFragment designateBuyFragment = new DesignateBuyFragment();
                designateBuyFragment.setGroupId(groupId);

                if(deals.size() > 0) {
                    designateBuyFragment.setStamp(deals.get(0));
                }

                FragmentNavigator.gotoFragmentWithAnim(this, designateBuyFragment,
                        0, false);
                break;
            case R.id.tv_simulationSell://指定卖出
                DesignateSellFragment designateSellFragment = new DesignateSellFragment();
                designateSellFragment.setGroupId(groupId);

                if(deals.size() > 0) {
                    designateSellFragment.setStamp(deals.get(0));
                }

                FragmentNavigator.gotoFragmentWithAnim(this, designateSellFragment,
                        0, false);
                break;
            default:
                break;
        }
    }

    /**
     * Holds one group's totals from the response. Amounts stay as the strings received and are
     * formatted when shown, while netChange and the percents are floats compared against zero to
     * pick colors and backgrounds.
     */
    public class SimulationGroup {
        public float netChange;
        public String name;                    // 名称
        public String stampId;                 // 邮票编号
        public String newPrice;                //最新价
        public String totalBrokerage;          //总手续费
        public String totalTax;                //总印花税
        public String costPrice;               //成本价
        public String nowPrice;                //市价
        public String floatCostPrice;          //浮动盈亏(以最新价计算)
        public String floatNowPrice;           //浮动盈亏(以市价计算)
        public String reserved1;               // 预留
        public String reserved2;               // 预留
        public String useQty;
        public float accumulativePrice;               // 总累计邮币金额
        public float accumulativePercent;             // 累计收益率
        public float floatAccumulativePrice;           // 浮动总累计邮币金额
        public float floatAccumulativePercent;        // 浮动累计收益率
        public String cost;        //持仓成本

        /**
         * Starts as an empty list, so a group whose reply has no nested items still has a usable,
         * empty deals list.
         */
        public ArrayList<SimulationDeal> deals = new ArrayList<SimulationDeal>();
    }

    /**
     * One buy or sell record within a group, filled from a nested items entry; the list adapter
     * displays only createDate, dealType, qty and price.
     */
    public class SimulationDeal {
        public float netChange;
        public String mnId;                // 模拟ID
        public String uuid;
        public String name;                // 名称
        public String stampId;             // 邮票编号
        public String groupId;             // 组id
        public String dealType;            // 交易类型: 1为买入, 2为卖出
        public String price;               // 邮币价格
        public String qty;                 // 买入/卖出数量
        public String brokerage;           // 佣金
        public String tax;                 // 印花税
        public String createDate;          //创建交易日期
        public String costPrice;           // 成本价
        public String newPrice;            // 最新价
        public String nowPrice;            // 市价
        public String holdPrice;
    }

    /**
     * Lists the deals of deals.get(0) by reading the outer list directly rather than a copy, so it
     * may only be attached once deals is non-empty.
     */
    class DealListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            SimulationGroup firstGroup = deals.get(0);
            return firstGroup.deals.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            DealItemViewHolder holder;
            // A new row is inflated only when there is no recycled view; recycled rows reuse the
            // holder stored in their tag, which avoids repeated findViewById calls.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_coin_detail_show_child_item, null);
                holder = new DealItemViewHolder();
                holder.createDateView = (TextView) view.findViewById(R.id.tv_detail_createdate);
                holder.dealTypeView = (TextView) view.findViewById(R.id.tv_detail_deal_type);
                holder.qtyView = (TextView) view.findViewById(R.id.tv_detail_qty);
                holder.priceView = (TextView) view.findViewById(R.id.tv_detail_price);
                view.setTag(holder);
            } else {
                holder = (DealItemViewHolder) view.getTag();
            }
            SimulationGroup firstGroup = deals.get(0);
            SimulationDeal dealData = firstGroup.deals.get(i);
            // Keeps the first 11 characters of createDate, for example a 10-character date plus
            // the character after it. A shorter string makes substring throw.
            String date = dealData.createDate.substring(0, 11);
            holder.createDateView.setText(date);

            // A dealType of "1" is labelled as a buy and "2" as a sell; any other value sets no
            // text here.
            if (dealData.dealType.equals("1")) {
                holder.dealTypeView.setText("买入");
            } else if (dealData.dealType.equals("2")) {
                holder.dealTypeView.setText("卖出");
            }
            // The quantity is parsed and shown with two decimals, so "5" displays as 5.00.
            holder.qtyView.setText(String.format("%.2f", NumberParser.parseFloat(dealData.qty)));
            holder.priceView.setText(SimulationFormatter.format(dealData.price));

            return view;
        }
    }

    /**
     * Caches the four text views of one deal row so getView can refill a recycled row without
     * looking them up again.
     */
    public class DealItemViewHolder {
        public TextView createDateView;
        public TextView dealTypeView;
        public TextView qtyView;
        public TextView priceView;
    }

    /**
     * Rebuilds the toolbar so this screen's title and delete button are shown again when
     * visibility changes.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        initToolbar();
    }
}
