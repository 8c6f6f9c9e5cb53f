/*
 * Lets the user search stamps by a typed keyword or by tapping a preset label, lists the server's
 * matches and acts on the row the user picks. Both input paths go through searchStamps, which
 * empties the shared stamps list, bumps the search counter and sends the request; the reply fills
 * stamps and builds a new adapter over it. What a tap does is decided first by source, read from
 * the hosting activity's intent, and then by type and groupId, which are set through setType and
 * setGroupId.
 */
package com.telralor.price.ui.attention;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.price.R;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentNavigator;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.ui.bean.BasicInfo;
import com.telralor.price.ui.component.LineItemDecoration;
import com.telralor.price.ui.simulationofcoin.minesearchview.ClickBackListener;
import com.telralor.price.ui.simulationofcoin.minesearchview.ClickEdtBackListener;
import com.telralor.price.ui.simulationofcoin.minesearchview.ClickSearchListener;
import com.telralor.price.ui.simulationofcoin.minesearchview.FlowLayout;
import com.telralor.price.ui.simulationofcoin.minesearchview.SearchView;
import com.telralor.price.ui.simulationofcoin.simulationtypes.AddMyMonitorFragment;
import com.telralor.price.ui.simulationofcoin.simulationtypes.SimulationBuyFragment;
import com.telralor.price.ui.simulationofcoin.simulationtypes.SimulationSellFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAttentionStampFragment extends FragmentRoot {

    private FlowLayout mFlowLayout;
    /**
     * Each entry becomes a tappable label in fillLabels, and its text is sent unchanged as the
     * search keyword.
     */
    private String[] labels = new String[]{"小本票", "个性化", "编年邮票", "邮票年册", "老纪特", "J/T字邮票", "纪念", "其他邮票"};
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private StampListAdapter adapter;
    /**
     * Result extra keys under which the picked stamp's id and price go back to the calling
     * activity.
     */
    public static String STAMP_ID_KEY = "StampIDKey";
    public static String STAMP_PRICE_KEY = "StampPriceKey";
    public static String FRAGMENT_KEY = "SearchAttentionStampFragment_Key";
    /**
     * Values 1, 2 and 3 open the buy, monitor and sell screens on a tap; the default 0 and any
     * other value return the stamp to the caller instead.
     */
    private int type;
    private String groupId;
    private LineItemDecoration decoration;
    /**
     * One list instance is passed to every adapter built in searchStamps and is also read by the
     * item click handler, so a tapped position indexes into the latest results.
     */
    private List<BasicInfo> stamps = new ArrayList<>();
    /**
     * Intent extra naming the screen that opened this one; the value NewHomePageFragment makes
     * item taps open the detail page instead of the type-based flow.
     */
    public static String SOURCE_KEY = "SearchAttentionStampFragment_Which";
    private String source = "";
    private View rootView;
    // Counts searches, so only the reply to the latest one fills the list.
    private int searchRequest;

    /**
     * The inflater is stored before initFlowLayout because fillLabels inflates each label with it;
     * source is null when the intent lacks the extra, which the click handler allows for.
     */
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_search_attention_stamp, container, false);
        source = getActivity().getIntent().getStringExtra(SOURCE_KEY);
        setupTitleBar();
        initFlowLayout();
        bindSearchView();
        return rootView;
    }

    private void bindSearchView() {
        SearchView searchView = (SearchView) rootView.findViewById(R.id.search_view);
        searchView.setOnClickBack(new ClickBackListener() {
            @Override
            public void onClickBack() {
                getActivity().finish();
            }
        });
        searchView.setOnClickSearch(new ClickSearchListener() {
            @Override
            public void onClickSearch(String keywords) {
                searchStamps(keywords);
            }
        });
        // Emptying the search box hides the results; recyclerView stays null until the first reply
        // arrives, hence the null check.
        searchView.setOnClickEdtBack(new ClickEdtBackListener() {
            @Override
            public void onClickEdtBack(String values) {
                if (values == null || values.length() <= 0) {
                    if (recyclerView != null) {
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    // 搜索邮票
    private void searchStamps(final String keyword) {
        // The same list instance backs every adapter built below. It is emptied before the request
        // so a response adds only its own items, and the reply to an earlier search is dropped.
        stamps.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Example: a search gets requestNo 1; if another search starts before its reply,
        // searchRequest becomes 2, so the first callback's isActive returns false.
        final int requestNo = ++searchRequest;
        String url = String.format("%s/stamp/search_stamp", HttpRequest.baseUrl);
        HttpRequest req = new HttpRequest(url, 0);
        req.addParam("key", keyword);
        req.execute(new HttpRequest.ApiCallback() {
            // Reports the callback inactive once the fragment is no longer active or a newer
            // search has advanced the counter.
            @Override
            public boolean isActive() {
                return SearchAttentionStampFragment.this.isActive() && requestNo == searchRequest;
            }

            @Override
            public void onResponse(Object tag, String text, JSONObject jsonResult, boolean isExpectedCode) {
                if (isExpectedCode) {
                    try {
                        // get throws JSONException when items is absent; that is caught below and
                        // leaves stamps empty.
                        JSONArray listJson = (JSONArray) jsonResult.get("items");
                        BasicInfo info;
                        if (listJson != null) {
                            if (listJson.length() > 0) {
                                for (int i = 0; i < listJson.length(); i++) {
                                    JSONObject json = listJson.getJSONObject(i);
                                    info = new BasicInfo();
                                    // Fields are stored under these BasicInfo names: category in
                                    // imageUrl, stamp id in title, stamp title in subtitle and
                                    // price in extra; the adapter and click handler read them by
                                    // the same names.
                                    info.imageUrl = JsonUtils.getString(json, "category");
                                    info.title = JsonUtils.getString(json, "stamp_id");
                                    info.subtitle = JsonUtils.getString(json, "title");
                                    info.extra = JsonUtils.getString(json, "price");
                                    stamps.add(info);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On an unexpected code the user sees a toast, and the code below still shows
                    // the list with whatever stamps holds, which is empty after the clear.
                    String description = HttpRequest.getErrorMessage(jsonResult, text, "未知错误");
                    ToastUtil.show(getActivity(), description);
                }
                // Runs for both outcomes: the list view is shown and a new adapter over stamps is
                // set on every reply, so a failed search shows an empty list.
                recyclerView = (RecyclerView) rootView.findViewById(R.id.mSearchListView);
                recyclerView.setVisibility(View.VISIBLE);
                final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                adapter = new StampListAdapter(R.layout.list_item_search_stamp, stamps);
                recyclerView.setAdapter(adapter);
                // A single decoration instance is created once and added to the list only once.
                if (decoration == null) {
                    decoration = new LineItemDecoration();
                }
                // The same RecyclerView is looked up on each reply, so this check keeps later
                // replies from adding the line decoration again.
                if (recyclerView.getItemDecorationCount() == 0) {
                    recyclerView.addItemDecoration(decoration);
                }
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapterBase, View view, int position) {
                        // The source check comes first, so a search opened from
                        // NewHomePageFragment ignores type and groupId.
                        if (source != null && source.equals("NewHomePageFragment")) {
                            BasicInfo stamp = stamps.get(position);
                            Intent intent = CommonFragmentActivity
                                    .createIntent(getActivity(), AttentionDetailAllBaseFragment.class.getName());

                            intent.putExtra(AttentionDetailAllBaseFragment.EXTRA_KEY, stamp.title);//邮票编号
                            intent.putExtra(AttentionDetailAllBaseFragment.EXTRA_TITLE_KEY, stamp.subtitle);//邮票标题
                            intent.putExtra(AttentionDetailAllBaseFragment.EXTRA_IS_ATTENTION, 100);
                            startActivity(intent);
                        } else {
                            if (type == 1) {//购买
                                BasicInfo stamp = stamps.get(position);
                                SimulationBuyFragment fragment = new SimulationBuyFragment(groupId);
                                fragment.setStamp(stamp);
                                FragmentNavigator.gotoFragmentWithAnim(SearchAttentionStampFragment.this, fragment, 0, false);
                            } else if (type == 2) {//监控
                                BasicInfo stamp = stamps.get(position);
                                AddMyMonitorFragment fragment = new AddMyMonitorFragment();
                                fragment.setStamp(stamp);
                                fragment.setGroupId(groupId);
                                FragmentNavigator.gotoFragmentWithAnim(SearchAttentionStampFragment.this, fragment, 0, false);
                            } else if (type == 3) {//出售
                                BasicInfo stamp = stamps.get(position);
                                SimulationSellFragment fragment = new SimulationSellFragment(groupId);
                                fragment.setStamp(stamp);
                                FragmentNavigator.gotoFragmentWithAnim(SearchAttentionStampFragment.this, fragment, 0, false);
                            } else {// 把所选邮票的编号和价格回传给上一个界面
                                BasicInfo stamp = stamps.get(position);
                                Intent intent = new Intent();
                                intent.putExtra(STAMP_ID_KEY, stamp.title);//邮票编号
                                intent.putExtra(STAMP_PRICE_KEY, stamp.extra);//邮票价格
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            }
                        }
                    }
                });

            }
        });
    }

    private void initFlowLayout() {
        mFlowLayout = (FlowLayout) rootView.findViewById(R.id.flowlayout);
        fillLabels();
    }

    private void fillLabels() {
        for (int i = 0; i < labels.length; i++) {
            // Inflated against mFlowLayout for its layout params but not attached until addView
            // below.
            TextView label = (TextView) inflater.inflate(R.layout.search_label_tv, mFlowLayout, false);
            label.setText(labels[i]);
            // Captured per label so each click searches its own text.
            final String hotWord = label.getText().toString();
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchStamps(hotWord);
                }
            });
            mFlowLayout.addView(label);
        }
    }

    // 1为购买 2为监控 3为出售
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Passed on to the buy, monitor and sell screens when a row is tapped; it is not checked for
     * null here.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    private void setupTitleBar() {
        TitleBar tbar = new TitleBar(getActivity());
        tbar.setTitle("搜索邮票");
        tbar.showBackButton();
        // The cancel button finishes the hosting activity, as the search view's back action does.
        tbar.setRightButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * The title bar is built again each time visibility changes, the same way createView builds
     * it.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        setupTitleBar();
    }

    /**
     * Binds one row: subtitle to tv_title, imageUrl (holding the category) to tv_subTitle, and
     * title (holding the stamp id) to tv_date.
     */
    class StampListAdapter extends BaseQuickAdapter<BasicInfo, BaseViewHolder> {

        public StampListAdapter(@LayoutRes int layoutResId, @Nullable List<BasicInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, BasicInfo item) {
            holder.setText(R.id.tv_title, item.subtitle);
            holder.setText(R.id.tv_subTitle, item.imageUrl);
            holder.setText(R.id.tv_date, item.title);
        }
    }
}
