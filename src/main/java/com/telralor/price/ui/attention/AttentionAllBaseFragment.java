/*
 * Shows a tabbed screen where four tabs list the stamps the user follows, by attention type 1 to
 * 4, and a fifth shows a simulated asset summary with its holdings. Tab selections and visibility
 * changes start HTTP requests. Their callbacks refill attentionItems or simulationItems, the lists
 * the two adapters are built over, and then rebuild or rebind the matching RecyclerView. The asset
 * summary request must succeed first because it supplies groupId, which the holdings request, the
 * detail screen and the add-monitor screen all take. Each callback's isValid ties it to isActive
 * and, for the two lists, also to the latest request number.
 */
package com.telralor.price.ui.attention;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;
import com.telralor.price.R;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.image2.ImageHelper;
import com.telralor.price.image2.NumberParser;
import com.telralor.price.ui.NewLoginFragment;
import com.telralor.price.ui.component.LineItemDecoration;
import com.telralor.price.ui.component.TabLayoutUtils;
import com.telralor.price.ui.component.WrapContentLinearLayoutManager;
import com.telralor.price.ui.simulationofcoin.SimulationFormatter;
import com.telralor.price.ui.simulationofcoin.simulationtypes.AddMyMonitorFragment;
import com.telralor.price.ui.simulationofcoin.simulationtypes.SimulationDetailFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注
 */

public class AttentionAllBaseFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * One followed stamp as parsed by loadAttentionList. Its fields start as empty strings, and
     * that method overwrites title, stampId, price, publishDate, image and faresAmount with
     * JsonUtils.getString results.
     */
    class StampItem {
        private String faresAmount = "";
        private String image = "";
        private String stampId = "";
        private String title = "";
        private String price = "";
        private String publishDate = "";
        private String remark = "";
        private String memo = "";
        private String note = "";
        private String comment = "";

    }

    /**
     * One holding in the simulated portfolio, filled by loadSimulationList. accumulativePrice and
     * accumulativePercent are floats because SimulationAdapter compares them with zero to pick a
     * text colour. The other figures stay strings and go through SimulationFormatter or
     * NumberParser when shown.
     */
    class SimulationItem {

        public String name = "";
        public String stampId = "";
        public String newPrice = "";
        public String costPrice = "";
        public String nowPrice = "";
        public String remark = "";
        public String memo = "";
        public String floatCostPrice = "";
        public String floatNowPrice = "";
        public String note = "";
        public String cysPrice = "";
        public String useQty = "";
        public String comment = "";
        public String qty = "";
        public float accumulativePrice;
        public float accumulativePercent;
        public String floatAccumulativePrice = "";
        public String floatAccumulativePercent = "";
        public String cost = "";
        public float netChange;

    }

    private View rootView;
    /**
     * Six summary views of the asset panel, found in bindViews and written by loadMyAssetInfo
     * whether its request succeeds or fails.
     */
    private TextView nowPriceView, cysPriceView, accumulativePriceView, accumulativePercentView, floatAccumulativePriceView, floatAccumulativePercentView;
    /**
     * Container of the asset panel; tab selection toggles it against attentionList so that only
     * one of the two is visible.
     */
    private LinearLayout monitorView;
    private List<StampItem> attentionItems = new ArrayList<>();
    private List<SimulationItem> simulationItems = new ArrayList<>();

    /**
     * Tab indexes 0 to 3 map to attention types 1 to 4, and index 4 maps to the asset panel, as
     * set out in onTabSelected.
     */
    private static final String[] tabTitles = new String[]{"关注 1", "关注 2", "关注 3", "关注 4", "我的资产"};
    private RecyclerView attentionList;
    /**
     * Created once in bindViews and set on attentionList again by every setupAttentionList call.
     */
    private WrapContentLinearLayoutManager attentionLayoutManager;
    /**
     * Replaced with a new instance on each setupAttentionList call; loadAttentionList notifies
     * whichever instance is current when it clears the list.
     */
    private AttentionTypeAdapter typeAdapter;
    /**
     * Shared divider for the holdings list, created lazily in setupSimulationList.
     */
    private LineItemDecoration decoration;
    /**
     * Created once, on the first setupSimulationList call, over simulationItems; later loads
     * change that list in place and notify this adapter.
     */
    private SimulationAdapter simulationAdapter;
    /**
     * Set from the last asset-info response that succeeded; null until then. Passed on to
     * the detail and add-monitor screens.
     */
    private String groupId;
    // Count the attention and asset list requests, so only the reply to the latest one fills its
    // list.
    private int attentionRequest;
    private int simulationRequest;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated first because every later step here looks up its views in rootView.
        rootView = inflater.inflate(R.layout.fragment_attention_all_base, container, false);
        setupTabs();
        activateSimulation();
        // Type 1 is loaded directly because setupTabs adds the tabs before it attaches its
        // listener, so the first tab's initial selection triggers no load.
        loadAttentionList(1);
        // Must run before setupAttentionList, which binds the layout manager and adapter only once
        // attentionList and attentionLayoutManager have been found.
        bindViews();
        setupAttentionList();
        return rootView;
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Runs on every visibility change: it rebuilds the attention adapter over the current
        // items and reloads the asset summary whichever tab is selected, and that reload in turn
        // reloads the holdings.
        setupAttentionList();
        if (typeAdapter != null) {
            typeAdapter.notifyDataSetChanged();
        }
        loadMyAssetInfo();
    }

    private void activateSimulation() {
        String path = String.format("%s/simulate/activate", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(path, 0);
        request.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        request.send(new HttpRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return AttentionAllBaseFragment.this.isActive();
            }

            @Override
            public void onResponse(Object tag, String text, JSONObject json, boolean success) {
                if (success) {
                    JsonUtils.getString(json, "balance");
                    JsonUtils.getValue(json, "status");
                }
            }
        });
    }

    /**
     * The list is cleared before the request goes out, so it stays empty until the response
     * arrives; the reply to an earlier request is dropped.
     */
    private void loadSimulationList(String groupId) {
        simulationItems.clear();
        if (simulationAdapter != null) {
            simulationAdapter.notifyDataSetChanged();
        }
        // Numbering works as in loadAttentionList. Each asset reply that succeeds starts a new
        // holdings request, so only the newest one fills the list.
        final int requestNo = ++simulationRequest;
        String path = String.format("%s/Simulate/get_group_list", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(path, 1);
        request.addParam("group_id", groupId);
        request.send(new HttpRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return AttentionAllBaseFragment.this.isActive() && requestNo == simulationRequest;
            }

            @Override
            public void onResponse(Object tag, String text, JSONObject json, boolean success) {
                if (success) {
                    try {
                        // JSONObject.get throws JSONException when items is absent, and the catch
                        // below then leaves the list empty. An entry that fails getJSONObject ends
                        // the loop but keeps the entries added before it.
                        JSONArray items = (JSONArray) json.get("items");

                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); ++i) {
                                JSONObject item = items.getJSONObject(i);
                                SimulationItem newItem = new SimulationItem();
                                newItem.netChange = JsonUtils.getFloat(item, "net_change");
                                newItem.name = JsonUtils.getString(item, "name");
                                newItem.stampId = JsonUtils.getString(item, "stamp_id");
                                newItem.newPrice = JsonUtils.getString(item, "new_price");
                                newItem.costPrice = JsonUtils.getString(item, "cost_price");
                                newItem.nowPrice = JsonUtils.getString(item, "now_price");
                                newItem.floatCostPrice = JsonUtils.getString(item, "float_cost_price");
                                newItem.floatNowPrice = JsonUtils.getString(item, "float_now_price");
                                newItem.cysPrice = JsonUtils.getString(item, "cys_price");
                                newItem.useQty = JsonUtils.getString(item, "use_qty");
                                newItem.qty = JsonUtils.getString(item, "qty");

                                // Parsed as floats rather than strings for the sign checks in
                                // SimulationAdapter.convert.
                                newItem.accumulativePrice = JsonUtils.getFloat(item, "accumulative_price");
                                newItem.accumulativePercent = JsonUtils.getFloat(item, "accumulative_percent");

                                newItem.floatAccumulativePrice = JsonUtils.getString(item, "float_accumulative_price");
                                newItem.floatAccumulativePercent = JsonUtils.getString(item, "float_accumulative_percent");
                                newItem.cost = JsonUtils.getString(item, "cost");
                                simulationItems.add(newItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs even on failure, so an empty list still gets its empty view.
                setupSimulationList();
            }
        });
    }

    /**
     * Called after every holdings reply. The layout manager, touch helper, listeners and, for an
     * empty list, the empty view are set again on each call. The adapter and the divider are
     * created only once, and the adapter is set on the RecyclerView only when it is first created.
     */
    private void setupSimulationList() {
        RecyclerView monitorList = rootView.findViewById(R.id.mRVMonitor);
        WrapContentLinearLayoutManager monitorLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        monitorLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        monitorList.setLayoutManager(monitorLayoutManager);
        if (simulationAdapter == null) {
            simulationAdapter = new SimulationAdapter(R.layout.list_item_simulation, simulationItems);
            monitorList.setAdapter(simulationAdapter);
        }
        if (decoration == null) {
            decoration = new LineItemDecoration();
        }
        // Checking the count keeps repeated calls from stacking a second divider on the list.
        if (monitorList.getItemDecorationCount() == 0) {
            monitorList.addItemDecoration(decoration);
        }

        // The callback drives the adapter's drag-and-swipe support through ItemTouchHelper;
        // enableSwipeItem below turns swiping on.
        ItemDragAndSwipeCallback callback = new ItemDragAndSwipeCallback(simulationAdapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(monitorList);

        simulationAdapter.enableSwipeItem();
        simulationAdapter.setOnItemSwipeListener(new OnItemSwipeListener() {
            @Override
            public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            @Override
            public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {
            }

            @Override
            public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
            }
        });
        simulationAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes simulationItems, the list the adapter was built over.
                // groupId is written just before any holdings load starts, so a listed item always
                // comes with a group id from a successful asset reply.
                String stampId = simulationItems.get(position).stampId;
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), SimulationDetailFragment.class.getName());
                intent.putExtra(SimulationDetailFragment.KEY_EXTRA, groupId);
                intent.putExtra(SimulationDetailFragment.STAMP_KEY_EXTRA, stampId);
                startActivity(intent);
            }
        });

        // The empty view is set only for an empty list; BaseQuickAdapter shows it while its data
        // is empty, and tapping it shows a short Snackbar.
        if (simulationItems != null && simulationItems.size() == 0) {
            View emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_empty, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            simulationAdapter.setEmptyView(emptyView);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Snackbar.make(view, "暂无数据", Snackbar.LENGTH_SHORT).show();
                }
            });
        }


    }

    /**
     * Finds the views used by later steps. attentionList gets its divider here, only once, while
     * the layout manager is only created here and attached by setupAttentionList.
     */
    private void bindViews() {
        nowPriceView = rootView.findViewById(R.id.tv_sim_now_price);
        cysPriceView = rootView.findViewById(R.id.tv_sim_cys_price);
        accumulativePriceView = rootView.findViewById(R.id.tv_sim_accumulative_price);
        accumulativePercentView = rootView.findViewById(R.id.tv_sim_accumulative_percent);
        floatAccumulativePriceView = rootView.findViewById(R.id.tv_sim_float_accumulative_price);
        floatAccumulativePercentView = rootView.findViewById(R.id.tv_sim_float_accumulative_percent);
        monitorView = rootView.findViewById(R.id.ll_monitorView);

        LinearLayout addView = rootView.findViewById(R.id.ll_addMonitor);
        // Routes taps on the add-monitor row to onClick, which passes groupId on.
        addView.setOnClickListener(this);

        attentionList = rootView.findViewById(R.id.mRVAttention);

        attentionLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        attentionLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        attentionList.addItemDecoration(new LineItemDecoration());
    }

    /**
     * type is the attention type, 1 to 4, sent as the "type" parameter; tab index 2, for
     * example, sends "3". The list is cleared at once and refilled only on success, but
     * setupAttentionList runs either way. The reply to an earlier request is dropped.
     */
    private void loadAttentionList(int type) {
        attentionItems.clear();
        if (typeAdapter != null) {
            typeAdapter.notifyDataSetChanged();
        }
        // The load in createView takes number 1. Tapping the second tab and then the third takes 2
        // and 3, so a late reply to request 2 fails isValid because 2 != 3.
        final int requestNo = ++attentionRequest;
        String path = String.format("%s/attention/attention_list", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(path, 1);
        request.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        // The type is sent as text, so 3 becomes "3".
        request.addParam("type", type + "");
        request.addParam("step", "");
        request.addParam("start", "");
        request.sendList(new HttpRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return AttentionAllBaseFragment.this.isActive() && requestNo == attentionRequest;
            }

            @Override
            public void onResponse(Object tag, String text, JSONObject json, boolean success) {

                if (success) {
                    try {
                        // A missing items key throws JSONException here; the catch leaves the list
                        // empty, and setupAttentionList then shows the empty view.
                        JSONArray items = (JSONArray) json.get("items");

                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); ++i) {
                                StampItem stampItem = new StampItem();
                                JSONObject item = items.getJSONObject(i);
                                stampItem.title = JsonUtils.getString(item, "title");
                                stampItem.stampId = JsonUtils.getString(item, "stamp_id");
                                stampItem.price = JsonUtils.getString(item, "price");
                                stampItem.publishDate = JsonUtils.getString(item, "publish_date");
                                stampItem.image = JsonUtils.getString(item, "image");
                                stampItem.faresAmount = JsonUtils.getString(item, "fares_amount");
                                attentionItems.add(stampItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                setupAttentionList();
            }
        });
    }

    /**
     * Builds a new adapter on every call, over the same attentionItems list. The null checks skip
     * binding while attentionList or its layout manager has not yet been found.
     */
    private void setupAttentionList() {
        if (attentionLayoutManager != null) {
            if (attentionList != null) {
                attentionList.setLayoutManager(attentionLayoutManager);
            }
        }

        typeAdapter = new AttentionTypeAdapter(R.layout.list_item_attention_types, attentionItems);
        if (attentionList != null) {
            attentionList.setAdapter(typeAdapter);
        }

        typeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes attentionItems; the detail screen receives the stamp id and
                // title under its two extra keys.
                StampItem item = attentionItems.get(position);
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), AttentionDetailAllBaseFragment.class.getName());
                intent.putExtra(AttentionDetailAllBaseFragment.EXTRA_KEY, item.stampId);
                intent.putExtra(AttentionDetailAllBaseFragment.EXTRA_TITLE_KEY, item.title);
                startActivity(intent);
            }
        });

        // For an empty list, the empty view shows one of two panels depending on login state. Only
        // the logged-out panel wires its button, which opens the login screen.
        if (attentionItems != null && attentionItems.size() == 0) {
            View emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_attention_empty, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            LinearLayout loginNoDataView = emptyView.findViewById(R.id.ll_loginNoData);
            LinearLayout unLoginNoDataView = emptyView.findViewById(R.id.ll_unLoginNoData);
            TextView loginButtonView = emptyView.findViewById(R.id.tv_quitLogin);
            if (ServiceLocator.getLoginManager().isLoggedIn()) {
                // 登录了
                loginNoDataView.setVisibility(View.VISIBLE);
                unLoginNoDataView.setVisibility(View.GONE);
            } else {
                loginNoDataView.setVisibility(View.GONE);
                unLoginNoDataView.setVisibility(View.VISIBLE);
                loginButtonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonFragmentActivity.start(getActivity(), NewLoginFragment.class.getName());
                    }
                });
            }

            typeAdapter.setEmptyView(emptyView);
            // Tapping anywhere on the empty view shows the same short Snackbar as the empty
            // holdings list.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Snackbar.make(view, "暂无数据", Snackbar.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Clears any tabs the layout already holds, then adds the five titles in scrollable mode.
     */
    private void setupTabs() {
        TabLayout tabLayouts = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        tabLayouts.setTabMode(TabLayout.MODE_SCROLLABLE);

        tabLayouts.removeAllTabs();
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayouts.addTab(tabLayouts.newTab().setText(tabTitles[i]));
        }

        TabLayoutUtils.fixTabWidths(tabLayouts);

        tabLayouts.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions 0 to 3 reload the list of type position + 1, show it and hide the
                // asset panel. Any other position, which here is only 4, loads the asset summary
                // and swaps the two views the other way.
                final int position = tab.getPosition();
                if (position == 0) {
                    loadAttentionList(1);
                    attentionList.setVisibility(View.VISIBLE);
                    monitorView.setVisibility(View.GONE);
                } else if (position == 1) {
                    loadAttentionList(2);
                    attentionList.setVisibility(View.VISIBLE);
                    monitorView.setVisibility(View.GONE);
                } else if (position == 2) {
                    loadAttentionList(3);
                    attentionList.setVisibility(View.VISIBLE);
                    monitorView.setVisibility(View.GONE);
                } else if (position == 3) {
                    loadAttentionList(4);
                    attentionList.setVisibility(View.VISIBLE);
                    monitorView.setVisibility(View.GONE);
                } else {
                    loadMyAssetInfo();
                    attentionList.setVisibility(View.GONE);
                    monitorView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Tapping the tab that is already selected does not reload anything.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * On success, this stores groupId, fills the summary views and only then loads the
     * holdings, so loadSimulationList always gets the group id from this same response. Otherwise
     * the six summary views show "0.00", while groupId and the holdings list stay as they were.
     */
    private void loadMyAssetInfo() {
        String path = String.format("%s/Simulate/get_my_asset_info", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(path, 1);
        request.send(new HttpRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return AttentionAllBaseFragment.this.isActive();
            }

            @Override
            public void onResponse(Object tag, String text, JSONObject json, boolean success) {
                if (success) {
                    groupId = JsonUtils.getString(json, "group_id");
                    JsonUtils.getString(json, "name");
                    JsonUtils.getString(json, "balance");
                    JsonUtils.getString(json, "initial_balance");
                    JsonUtils.getString(json, "createdate");
                    JsonUtils.getString(json, "type");
                    JsonUtils.getString(json, "cost_price");
                    String nowPrice = JsonUtils.getString(json, "now_price");
                    String cysPrice = JsonUtils.getString(json, "cys_price");
                    String floatAccumulativePrice = JsonUtils.getString(json, "float_accumulative_price");
                    String accumulativePercent = JsonUtils.getString(json, "accumulative_percent");
                    String accumulativePrice = JsonUtils.getString(json, "accumulative_price");
                    String floatAccumulativePercent = JsonUtils.getString(json, "float_accumulative_percent");

                    // Prices go through SimulationFormatter, while the two percentages are shown
                    // as the server sent them.
                    nowPriceView.setText(SimulationFormatter.formatPrice(nowPrice));
                    cysPriceView.setText(SimulationFormatter.formatCysPrice(cysPrice));
                    floatAccumulativePriceView.setText(SimulationFormatter.formatPrice(floatAccumulativePrice));
                    floatAccumulativePercentView.setText(floatAccumulativePercent);
                    accumulativePriceView.setText(SimulationFormatter.formatPrice(accumulativePrice));
                    accumulativePercentView.setText(accumulativePercent);

                    loadSimulationList(groupId);

                } else {
                    nowPriceView.setText("0.00");
                    cysPriceView.setText("0.00");
                    floatAccumulativePriceView.setText("0.00");
                    floatAccumulativePercentView.setText("0.00");
                    accumulativePriceView.setText("0.00");
                    accumulativePercentView.setText("0.00");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the add-monitor row is handled. groupId stays null until an asset reply has
        // succeeded, and it is passed on as it is.
        int id = v.getId();
        switch (id) {
            case R.id.ll_addMonitor:
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), AddMyMonitorFragment.class.getName());
                intent.putExtra(AddMyMonitorFragment.EXTRA_KEY, groupId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Binds a StampItem to a row: the image goes through ImageHelper, followed by the title and
     * three texts, each prefixed with its fixed label.
     */
    class AttentionTypeAdapter extends BaseQuickAdapter<StampItem, BaseViewHolder> {

        public AttentionTypeAdapter(@LayoutRes int layoutResId, @Nullable List<StampItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, StampItem item) {
            ImageHelper.displayImage(item.image, (ImageView) helper.getView(R.id.iv_attentionPic), false);
            helper.setText(R.id.tv_attentionTitle, item.title);
            helper.setText(R.id.tv_attentionFacePrice, "邮票面值：" + item.faresAmount);
            helper.setText(R.id.tv_attentionPrice, "市场估价：" + item.price);
            helper.setText(R.id.tv_attentionDate, "发行日期：" + item.publishDate);
        }

    }

    /**
     * Swipe-capable adapter for the holdings; swiping is switched on in setupSimulationList.
     */
    class SimulationAdapter extends BaseItemDraggableAdapter<SimulationItem, BaseViewHolder> {
        public SimulationAdapter(int layoutResId, @Nullable List<SimulationItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, SimulationItem item) {
            helper.setText(R.id.tv_item_bid, item.name);
            helper.setText(R.id.tv_item_name, item.stampId);
            helper.setText(R.id.tv_item_now_price, SimulationFormatter.formatPrice(item.nowPrice));
            helper.setText(R.id.tv_item_new_price, SimulationFormatter.formatPrice(item.newPrice));
            helper.setText(R.id.tv_item_cost, SimulationFormatter.formatPrice(item.cost));
            // %.2f prints two decimals, so 3.0 shows as 3.00.
            helper.setText(R.id.tv_item_use_qty, String.format("%.2f", NumberParser.parse(item.useQty)));
            // 累计盈亏
            if (item.accumulativePrice > 0) {
                helper.setTextColor(R.id.tv_item_accumulative_price, Color.RED);
            } else {
                helper.setTextColor(R.id.tv_item_accumulative_price, Color.parseColor("#008B00"));
            }
            // 累计盈亏百分比
            if (item.accumulativePercent > 0) {
                helper.setTextColor(R.id.tv_item_accumulative_percent, Color.RED);
            } else {
                helper.setTextColor(R.id.tv_item_accumulative_percent, Color.parseColor("#008B00"));
            }

            helper.setText(R.id.tv_item_accumulative_price, SimulationFormatter.formatPrice(NumberParser.format(item.accumulativePrice)));
            // The percent is the float's own text, so 12.5f shows as 12.5, with no percent sign
            // and no rounding.
            helper.setText(R.id.tv_item_accumulative_percent, item.accumulativePercent + "");
        }
    }
}
