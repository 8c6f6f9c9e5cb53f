/*
 * Shows the simulated trading screen for a chosen group: a scrollable tab per group, that group's
 * summary figures and a list of its coin holdings, plus buttons to add a group and to open buy or
 * sell pages. The chosen group id lives in CoinPrefs and is mirrored in currentGroupId. createView
 * reads it, tab selection writes it, and the item click and visibility handlers read it again.
 * Three requests feed the screen: the group names rebuild groupList and the tabs, the group info
 * fills the summary views, and the group's coin list refills itemList and then rebuilds the
 * adapter. Views are bound before any request starts, because every reply handler writes to them.
 */
package com.telralor.price.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.price.R;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.image2.NumberParser;
import com.telralor.price.ui.component.LineItemDecoration;
import com.telralor.price.ui.component.TabLayoutUtils;
import com.telralor.price.ui.component.WrapContentLinearLayoutManager;
import com.telralor.price.ui.coininfo.CoinPrefs;
import com.telralor.price.ui.simulationofcoin.SimulationFormatter;
import com.telralor.price.ui.simulationofcoin.simulationtypes.SimulationBuyOrSellerFragment;
import com.telralor.price.ui.simulationofcoin.simulationtypes.SimulationDetailFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the add-group, buy and sell buttons and for the two buttons
 * inside the add-group dialog, dispatching in onClick by view id.
 */
public class NewCoinBaseFragment extends FragmentRoot implements View.OnClickListener {
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Replaced by a new dialog on each showAddGroupDialog call; the close and confirm handlers act
     * on the latest one, so they are only reached after that method has run.
     */
    private Dialog addGroupDialog;

    /**
     * Backs the coin list adapter; cleared at the start of each coin list request and refilled by
     * its reply, and item clicks index it by adapter position.
     */
    private List<CoinItem> itemList;
    /**
     * Points at the text field of the most recent add-group dialog; read by validateGroupName and
     * by the confirm click.
     */
    private EditText groupNameEdit;
    private SimulationAdapter adapter;
    /**
     * Rebuilt from the group-name reply; each entry's name labels a tab, and its groupId is what
     * gets stored when that tab is picked.
     */
    private List<GroupItem> groupList;

    /**
     * Summary views written by loadGroupInfo; they stay null until bindViews runs.
     */
    private TextView nowPriceText;
    private TextView cysPriceText;
    private TextView accumulativePriceText;
    private TextView accumulativePercentText;
    private TextView floatAccumulativePriceText;
    private TextView floatAccumulativePercentText;
    private TextView totalBalanceText;
    private TextView balanceText;

    /**
     * Id of the group whose data is shown; empty until read from CoinPrefs, and an empty id is
     * still sent as group_id by the first requests in createView.
     */
    private String currentGroupId = "";
    // Counts coin list requests, so only the reply to the latest one fills the list.
    private int listRequest;

    /**
     * Both lists are created once here and afterwards only cleared and refilled, so each new
     * adapter and each tab listener refer to these same list objects.
     */
    public NewCoinBaseFragment() {
        itemList = new ArrayList<>();
        groupList = new ArrayList<>();
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_coin_base, container, false);

        // 读取当前分组ID
        currentGroupId = CoinPrefs.getChooseGroup();

        // 初始化UI
        setupToolbar();
        // Must come before the loads below, since their reply handlers write to the views bound
        // here.
        bindViews();
        // The tab list and the group data load in parallel: the summary and coin list follow the
        // stored group id, which may be empty on first run, and setupTabs selects that group's tab.
        loadGroupNames();
        loadGroupInfo(currentGroupId);
        loadGroupList(currentGroupId);

        return rootView;
    }

    /**
     * Fetches the coin holdings of one group. Clearing itemList before the request means a failed
     * or empty reply leaves the list empty, and setupRecyclerView then shows the empty view.
     */
    private void loadGroupList(final String groupId) {
        itemList.clear();
        // Pre-increment gives this call a number one above every earlier call; a second call
        // before the reply raises listRequest, so the first callback's isActive then returns
        // false.
        final int requestNo = ++listRequest;

        // Paired with showLoading(false, false) in the reply, which runs whether or not the
        // request succeeded.
        showLoading(true, false);

        String url = String.format("%s/Simulate/get_group_list", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("group_id", groupId);
        request.execute(new HttpRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return NewCoinBaseFragment.this.isActive() && requestNo == listRequest;
            }

            @Override
            public void onResponse(Object tag, String sResponse, JSONObject response, boolean bSuccess) {
                if (bSuccess) {
                    try {
                        // org.json's get throws JSONException when items is absent, and the catch
                        // below absorbs it; elements parsed before a failure stay, so if the third
                        // element is not an object the first two remain.
                        JSONArray jsonArray = (JSONArray) response.get("items");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                CoinItem item = new CoinItem();
                                // netChange, accumulativePrice and accumulativePercent are kept as
                                // floats because the adapter compares the last two with zero; the
                                // other fields stay strings and are formatted at display time.
                                item.netChange = JsonUtils.getFloat(jsonObject, "net_change");

                                item.coinName = JsonUtils.getString(jsonObject, "name");
                                item.stampId = JsonUtils.getString(jsonObject, "stamp_id");
                                item.newPrice = JsonUtils.getString(jsonObject, "new_price");
                                item.costPrice = JsonUtils.getString(jsonObject, "cost_price");
                                item.nowPrice = JsonUtils.getString(jsonObject, "now_price");
                                item.floatCostPrice = JsonUtils.getString(jsonObject, "float_cost_price");
                                item.floatNowPrice = JsonUtils.getString(jsonObject, "float_now_price");
                                item.cysPrice = JsonUtils.getString(jsonObject, "cys_price");
                                item.useQty = JsonUtils.getString(jsonObject, "use_qty");
                                item.qty = JsonUtils.getString(jsonObject, "qty");
                                item.accumulativePrice = JsonUtils.getFloat(jsonObject, "accumulative_price");
                                item.accumulativePercent = JsonUtils.getFloat(jsonObject, "accumulative_percent");
                                item.floatAccumulativePrice = JsonUtils.getString(jsonObject, "float_accumulative_price");
                                item.floatAccumulativePercent = JsonUtils.getString(jsonObject, "float_accumulative_percent");
                                item.cost = JsonUtils.getString(jsonObject, "cost");

                                itemList.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs on failure too, building a fresh adapter over whatever itemList holds.
                setupRecyclerView();
                showLoading(false, false);
            }
        });
    }

    /**
     * 获取模拟交易基本信息
     */
    private void loadSimulateInfo() {
        String url = String.format("%s/simulate/simulate_info", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        request.executeSilently(new HttpRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return NewCoinBaseFragment.this.isActive();
            }

            @Override
            public void onResponse(Object tag, String sResponse, JSONObject response, boolean bSuccess) {
                if (bSuccess) {
                    String balance = JsonUtils.getString(response, "balance");
                    int zhuanghuiState = JsonUtils.getInt(response, "activate_state");
                } else {
                    String sMsg = HttpRequest.getErrorMessage(response, sResponse, "未知错误");
                    ToastUtil.showToast(getActivity(), sMsg);
                }
            }
        });
    }


    //加载当前组的信息
    private void loadGroupInfo(final String groupId) {
        // Fills the six summary views for one group; it does not touch itemList, so the tab
        // handler calls it alongside loadGroupList.
        String url = String.format("%s/Simulate/get_group_info", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("group_id", groupId);
        request.execute(new HttpRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                // Unlike loadGroupList, this check carries no request number, so a reply is not
                // told apart from the reply of a later call.
                return NewCoinBaseFragment.this.isActive();
            }

            @Override
            public void onResponse(Object tag, String sResponse, JSONObject response, boolean bSuccess) {
                // A failed request resets the figures to 0.00, so the previous group's numbers do
                // not stay on screen.
                if (!bSuccess) {
                    // 请求失败时显示默认值
                    nowPriceText.setText("0.00");
                    cysPriceText.setText("0.00");
                    floatAccumulativePriceText.setText("0.00");
                    floatAccumulativePercentText.setText("0.00");
                    accumulativePriceText.setText("0.00");
                    accumulativePercentText.setText("0.00");
                } else {
                    String floatCostPrice = JsonUtils.getString(response, "float_cost_price");
                    String floatNowPrice = JsonUtils.getString(response, "float_now_price");
                    String costPrice = JsonUtils.getString(response, "cost_price");
                    String nowPrice = JsonUtils.getString(response, "now_price");
                    String cysPrice = JsonUtils.getString(response, "cys_price");
                    String accumulativePrice = JsonUtils.getString(response, "accumulative_price");
                    String accumulativePercent = JsonUtils.getString(response, "accumulative_percent");
                    String floatAccumulativePrice = JsonUtils.getString(response, "float_accumulative_price");
                    String floatAccumulativePercent = JsonUtils.getString(response, "float_accumulative_percent");


                    nowPriceText.setText(SimulationFormatter.formatPrice(nowPrice));
                    // The cys figure uses formatCysPrice while the other prices use formatPrice;
                    // both percentages are shown exactly as received.
                    cysPriceText.setText(SimulationFormatter.formatCysPrice(cysPrice));
                    floatAccumulativePriceText.setText(SimulationFormatter.formatPrice(floatAccumulativePrice));
                    floatAccumulativePercentText.setText(floatAccumulativePercent);
                    accumulativePriceText.setText(SimulationFormatter.formatPrice(accumulativePrice));
                    accumulativePercentText.setText(accumulativePercent);
                }
            }
        });
    }

    private void setupRecyclerView() {
        // Called after each coin list reply; the view lookup, a new adapter and a new layout
        // manager happen every time.
        recyclerView = rootView.findViewById(R.id.mRVSimulation);
        adapter = new SimulationAdapter(R.layout.list_item_simulation, itemList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // The divider is the one thing kept across calls, so this guard stops a second
        // LineItemDecoration from stacking up on each reload.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new LineItemDecoration());
        }

        // Only an empty list gets the empty view; tapping it shows a short notice instead of
        // retrying the load.
        if (itemList != null && itemList.size() == 0) {
            View emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_empty, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // RV中添加空布局
            adapter.setEmptyView(emptyView);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Snackbar.make(view, "暂无数据", Snackbar.LENGTH_SHORT).show();
                }
            });
        }

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Re-reads the stored group rather than relying on the field, then sends it with
                // the row's stampId to the detail page.
                currentGroupId = CoinPrefs.getChooseGroup();

                // position comes from the adapter, whose data is itemList, so it indexes the same
                // list.
                CoinItem coinItem = itemList.get(position);
                String stampId = coinItem.stampId;

                Intent intent = CommonFragmentActivity.createIntent(getActivity(), SimulationDetailFragment.class.getName());
                intent.putExtra(SimulationDetailFragment.KEY_EXTRA, currentGroupId);//组id
                intent.putExtra(SimulationDetailFragment.STAMP_KEY_EXTRA, stampId);//币种
                startActivity(intent);
            }
        });
    }

    private void bindViews() {
        // 绑定事件
        rootView.findViewById(R.id.tv_add_group).setOnClickListener(this);
        TextView simulationBuyText = (TextView) rootView.findViewById(R.id.tv_simulationBuy);
        TextView simulationSellText = (TextView) rootView.findViewById(R.id.tv_simulationSell);
        simulationBuyText.setOnClickListener(this);
        simulationSellText.setOnClickListener(this);

        nowPriceText = (TextView) rootView.findViewById(R.id.tv_sim_now_price);
        cysPriceText = (TextView) rootView.findViewById(R.id.tv_sim_cys_price);
        accumulativePriceText = (TextView) rootView.findViewById(R.id.tv_sim_accumulative_price);
        accumulativePercentText = (TextView) rootView.findViewById(R.id.tv_sim_accumulative_percent);
        floatAccumulativePriceText = (TextView) rootView.findViewById(R.id.tv_sim_float_accumulative_price);
        floatAccumulativePercentText = (TextView) rootView.findViewById(R.id.tv_sim_float_accumulative_percent);
        totalBalanceText = (TextView) rootView.findViewById(R.id.tv_sim_total_blance);
        balanceText = (TextView) rootView.findViewById(R.id.tv_sim_blance);
    }

    /**
     * 获取所有的分组
     */
    private void loadGroupNames() {
        // groupList order must match tab order, because a tab's position is used as an index into
        // this list. It is emptied only in the reply, so the tabs shown meanwhile still index it.
        String url = String.format("%s/Simulate/get_group_name_list", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 1);
        request.execute(new HttpRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return NewCoinBaseFragment.this.isActive();
            }

            @Override
            public void onResponse(Object tag, String sResponse, JSONObject response, boolean bSuccess) {
                // groupList is cleared even on failure, so a failed request leaves zero tabs once
                // setupTabs runs.
                groupList.clear();
                if (bSuccess) {
                    try {
                        // Same parsing rules as the coin list: a missing items key or a bad
                        // element ends the loop, and the groups read so far are kept.
                        JSONArray jsonArray = (JSONArray) response.get("items");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                GroupItem item = new GroupItem();
                                item.name = JsonUtils.getString(jsonObject, "name");
                                item.type = JsonUtils.getString(jsonObject, "type");
                                item.groupId = JsonUtils.getString(jsonObject, "group_id");
                                item.balance = JsonUtils.getString(jsonObject, "balance");
                                item.initialBalance = JsonUtils.getString(jsonObject, "initial_balance");
                                groupList.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Also reached after a group is added, so the tab strip is rebuilt from scratch
                // each time.
                setupTabs();
            }
        });
    }

    /**
     * 分组标签页
     */
    private void setupTabs() {
        TabLayout tabLayouts = rootView.findViewById(R.id.tabLayouts);
        tabLayouts.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Removing all tabs first keeps the tab count equal to groupList.size(), which
        // onTabSelected relies on when indexing.
        tabLayouts.removeAllTabs();
        for (int i = 0; i < groupList.size(); i++) {
            GroupItem item = groupList.get(i);
            TabLayout.Tab tab = tabLayouts.newTab().setText(item.name);
            // The second argument selects the tab whose id equals the current group; with a stored
            // id of 7 and groups 3 and 7, the second tab starts selected.
            tabLayouts.addTab(tab, item.groupId.equals(currentGroupId));
        }
        TabLayoutUtils.fixTabWidths(tabLayouts);
        // Only the tab of the shown group is selected, none while no stored group matches, so
        // tapping any other tab loads it. The listener is attached only after the tabs exist, so
        // on the first build that selection does not trigger reloads. setOnTabSelectedListener
        // replaces the listener set on the previous rebuild.
        tabLayouts.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The position maps straight into groupList because setupTabs added the tabs in
                // list order.
                int position = tab.getPosition();
                GroupItem item = groupList.get(position);
                currentGroupId = item.groupId;
                // Saving to CoinPrefs lets onVisibilityChange, the item click and the next
                // createView pick up this group.
                CoinPrefs.saveChooseGroup(currentGroupId);

                loadGroupInfo(currentGroupId);
                // adapter is null until the first coin list reply has built it.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Starting a new list request also marks any list reply still pending for the
                // previous tab as inactive.
                loadGroupList(currentGroupId);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * 条目滑动到前台的时候
     *
     * @param visibility 可见状态
     */
    @Override
    public void onVisibilityChange(int visibility) {
        // Only the summary is refreshed; the tabs and coin list keep what they last loaded, and an
        // empty stored id skips the request.
        currentGroupId = CoinPrefs.getChooseGroup();
        if (!TextUtils.isEmpty(currentGroupId)) {
            loadGroupInfo(currentGroupId);
        }
    }

    private void setupToolbar() {
        // Configures a TitleBar with an empty title, no background and neither side control
        // visible.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.hideBackground();

        titleBar.setLeftIconVisible(false);
        titleBar.setRightVisible(false);
    }

    /**
     * 弹出添加组合dialog
     */
    private void showAddGroupDialog() {
        // A new dialog and view are made on every call, and groupNameEdit is repointed to the new
        // text field.
        addGroupDialog = new Dialog(getContext(), R.style.BottomDialog);
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_add_group_popwnd, null);

        ImageView closePopWnd = dialogView.findViewById(R.id.img_close_add);
        // The close and confirm buttons also use the fragment's onClick.
        closePopWnd.setOnClickListener(this);
        groupNameEdit = dialogView.findViewById(R.id.edt_add_group_name);
        TextView groupNameSure = dialogView.findViewById(R.id.tv_add_group_sure);
        groupNameSure.setOnClickListener(this);

        addGroupDialog.setContentView(dialogView);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = addGroupDialog.getWindow();
        params.copyFrom(window.getAttributes());
        // The window spans the full screen width while its height follows the content; the copied
        // attributes keep the style's other window settings.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        addGroupDialog.show();
        window.setAttributes(params);
    }

    // Click

    @Override
    public void onClick(View view) {
        // Dispatches on view id; the two dialog cases are only reachable while a dialog built by
        // showAddGroupDialog is showing.
        switch (view.getId()) {
            case R.id.tv_add_group: {
                // 弹出对话框
                showAddGroupDialog();
                break;
            }
            case R.id.img_close_add:
                //隐藏dialog
                addGroupDialog.dismiss();
                break;
            case R.id.tv_add_group_sure: {
                // 添加分组
                if (validateGroupName()) {
                    addGroup(groupNameEdit.getText().toString());
                }
                break;
            }
            case R.id.tv_simulationBuy:
                openSimulationPage(SimulationBuyOrSellerFragment.TYPE_BUY);
                break;
            case R.id.tv_simulationSell:
                openSimulationPage(SimulationBuyOrSellerFragment.TYPE_SELL);
                break;
            default:
                break;
        }
    }

    /**
     * 添加组合
     *
     * @param groupName string
     */
    private void addGroup(String groupName) {
        // On success the dialog closes and the group names reload, which rebuilds the tabs without
        // selecting the new group. On failure the dialog stays open and a toast shows the server
        // message, or a default text when there is none.
        String url = String.format("%s/Simulate/add_group", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("name", groupName);
        request.execute(new HttpRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return NewCoinBaseFragment.this.isActive();
            }

            @Override
            public void onResponse(Object tag, String sResponse, JSONObject response, boolean bSuccess) {
                if (bSuccess) {
                    addGroupDialog.dismiss();
                    loadGroupNames();
                } else {
                    String sMsg = HttpRequest.getErrorMessage(response, sResponse, "未知错误");
                    ToastUtil.showToast(getActivity(), sMsg);
                }
            }
        });
    }

    /**
     * @return 组合名称是否非空
     */
    private boolean validateGroupName() {
        boolean pass = true;
        // Only a zero length fails, so a name made only of spaces passes.
        if (groupNameEdit.getText().toString().length() == 0) {
            ToastUtil.showToast(getContext(), "组合名称不能为空!");
            pass = false;
        }
        return pass;
    }

    /**
     * 跳转到组合买卖页面
     *
     * @param type :买卖类型，具体参照SimulationBuyOrSellerFragment
     */
    private void openSimulationPage(int type) {
        // Sends the field currentGroupId, not the stored value, together with the buy or sell
        // type.
        Intent intent = CommonFragmentActivity.createIntent(getActivity(), SimulationBuyOrSellerFragment.class.getName());
        intent.putExtra(SimulationBuyOrSellerFragment.extraPageType, type);//类型：买或卖
        intent.putExtra(SimulationBuyOrSellerFragment.extraKey, currentGroupId);
        startActivity(intent);
    }


    /**
     * The parser sets only name, type, groupId, balance and initialBalance; the tabs read name and
     * groupId.
     */
    class GroupItem {
        private String name = "";
        private String type = "";
        private String groupId = "";
        private String note = "";
        private String tag = "";
        private String balance = "";
        private String initialBalance = "";
        private String label = "";
        private String extraInfo = "";
    }

    /**
     * loadGroupList never sets unit, remark, code or extraValue, so they keep their empty
     * defaults.
     */
    class CoinItem {
        public String coinName = "";
        public String stampId = "";
        public String newPrice = "";
        public String costPrice = "";
        public String nowPrice = "";
        public String unit = "";
        public String remark = "";
        public String floatCostPrice = "";
        public String floatNowPrice = "";
        public String code = "";
        public String cysPrice = "";
        public String useQty = "";
        public String extraValue = "";
        public float netChange;
        public String qty = "";
        public float accumulativePrice;
        public float accumulativePercent;
        public String floatAccumulativePrice = "";
        public String floatAccumulativePercent = "";
        public String cost = "";

    }

    /**
     * Binds one CoinItem per row; a new instance is built after each coin list reply.
     */
    class SimulationAdapter extends BaseQuickAdapter<CoinItem, BaseViewHolder> {

        public SimulationAdapter(@LayoutRes int layoutResId, @Nullable List<CoinItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CoinItem item) {
            helper.setText(R.id.tv_item_bid, item.coinName);
            // The stampId goes into the view named tv_item_name, and the coin name into
            // tv_item_bid.
            helper.setText(R.id.tv_item_name, item.stampId);
            helper.setText(R.id.tv_item_now_price, SimulationFormatter.formatPrice(item.nowPrice));
            helper.setText(R.id.tv_item_new_price, SimulationFormatter.formatPrice(item.newPrice));
            helper.setText(R.id.tv_item_cost, SimulationFormatter.formatPrice(item.cost));
            // Formats to two decimals in the default locale, so a parsed 3.456 shows as 3.46.
            helper.setText(R.id.tv_item_use_qty, String.format("%.2f", NumberParser.parse(item.useQty)));

            // Strictly positive values are red, and zero or negative values are dark green, so 0.0
            // shows green. The percent check below follows the same rule.
            if (item.accumulativePrice > 0) {
                helper.setTextColor(R.id.tv_item_accumulative_price, Color.RED);
            } else {
                helper.setTextColor(R.id.tv_item_accumulative_price, Color.parseColor("#008B00"));

            }
            if (item.accumulativePercent > 0) {
                helper.setTextColor(R.id.tv_item_accumulative_percent, Color.RED);
            } else {
                helper.setTextColor(R.id.tv_item_accumulative_percent, Color.parseColor("#008B00"));
            }
            helper.setText(R.id.tv_item_accumulative_price, SimulationFormatter.formatPrice(NumberParser.normalize(item.accumulativePrice)));
            // Float concatenation prints Java's shortest form, so 12.5f gives 12.5 and 3f gives
            // 3.0.
            helper.setText(R.id.tv_item_accumulative_percent, item.accumulativePercent + "");

        }

    }
}
