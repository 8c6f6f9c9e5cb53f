/*
 * Shows two lists: topic names from topic_navs in mRvLeftView, and the stamps of the chosen topic
 * in mRvRightView. createView starts the nav request, requests stamps for topic id "1" and sets up
 * the stamp list. Tapping a nav entry reloads the stamp list for that topic. stampList is shared
 * with its adapter and replaced on each load, and stampRequests lets only the newest stamp reply
 * through. Tapping a stamp opens the encyclopedia detail screen with its id, title, year and the
 * whole list.
 */
package com.telralor.price.ui.encyclopedia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.price.R;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.image2.ImageHelper;
import com.telralor.price.ui.bean.RightModel;
import com.telralor.price.ui.component.LineItemDecoration;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicStampFragment extends FragmentRoot {
    private View rootView;
    /**
     * Filled by the topic_navs callback. Nav tap positions index into it.
     */
    private List<TopicStampFragment.TopicNavItem> navItems = new ArrayList<>();
    /**
     * Backing list of stampAdapter. It is replaced on each topic load and indexed by tap position.
     */
    private List<RightModel> stampList = new ArrayList<>();
    private TopicStampFragment.TopicStampAdapter stampAdapter;
    private boolean loadMoreEnabled = true;
    /**
     * Counts the stamp requests. Only the reply to the latest one is taken, so two quick topic taps
     * don't fill the list with both topics.
     */
    private int stampRequests = 0;

    public TopicStampFragment() {
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_topic_stamp, container, false);
        this.loadTopicNavs();
        // Topic id "1" is loaded before any nav tap, and before setupStampList creates the
        // adapter. So this first call skips the early notify, and its callback finds the adapter
        // when it runs.
        this.loadStampsByTopic("1");
        this.setupStampList();
        return this.rootView;
    }

    @Override
    public void onVisibilityChange(int visible) {
    }

    private void setupStampList() {
        RecyclerView recyclerView = (RecyclerView) this.rootView.findViewById(R.id.mRvRightView);
        this.stampAdapter = new TopicStampFragment.TopicStampAdapter(R.layout.list_item_right_topic, this.stampList);
        final MaterialRefreshLayout refreshLayout = (MaterialRefreshLayout) this.rootView.findViewById(R.id.materialRefreshLayout);
        // A span count of 1 gives a single column of rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this.getActivity(), 1));
        recyclerView.setAdapter(this.stampAdapter);
        recyclerView.addItemDecoration(new LineItemDecoration());
        refreshLayout.setLoadMore(this.loadMoreEnabled);
        // Both refresh directions only finish after a delay; no further data is requested.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing to do once the fragment has left during the wait.
                        if (TopicStampFragment.this.getActivity() == null) return;
                        Toast.makeText(TopicStampFragment.this.getActivity(), "已经没有更多数据了", Toast.LENGTH_SHORT).show();
                        refreshLayout.finishRefresh();
                    }
                }, 2000L);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TopicStampFragment.this.loadMoreEnabled = false;
                        refreshLayout.finishRefreshLoadMore();
                    }
                }, 2000L);
            }
        });
        this.stampAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // position indexes stampList directly, because the adapter shows that same list.
                RightModel stampInfo = TopicStampFragment.this.stampList.get(position);
                Intent i = CommonFragmentActivity.createIntent(TopicStampFragment.this.getActivity(), EncyclopediaAllBaseFragment.class.getName());
                i.putExtra(EncyclopediaAllBaseFragment.extraKey, stampInfo.stampId);
                i.putExtra(EncyclopediaAllBaseFragment.extraTitle, stampInfo.title);
                // The year extra is the first four characters of publishDate, so publishDate must
                // hold at least four characters for substring to succeed.
                i.putExtra(EncyclopediaAllBaseFragment.extraYear, stampInfo.publishDate.substring(0, 4));
                // The whole list for the current topic is sent along with the chosen stamp. The
                // cast holds because stampList is an ArrayList.
                i.putExtra(EncyclopediaAllBaseFragment.extraData, (Serializable) TopicStampFragment.this.stampList);
                TopicStampFragment.this.startActivity(i);
            }
        });
        this.stampAdapter.openLoadAnimation(2);
    }

    /**
     * Same request as the single-topic screen. It clears the stamps first and tells the adapter, so
     * choosing another topic replaces the list rather than extending it. The loading indicator is
     * hidden in every outcome of the latest request.
     */
    private void loadStampsByTopic(String topicId) {
        this.showLoading(true, false);
        this.stampList.clear();
        // Null on the first call from createView, which runs before setupStampList.
        if (this.stampAdapter != null) {
            // Notified at once, so the previous topic's rows disappear while the new request runs.
            this.stampAdapter.notifyDataSetChanged();
        }
        // The pre-increment gives this request the new counter value. Example: the createView call
        // gets 1, and taps on topics A then B get 2 and 3. Once B has started, A's callback sees 2
        // != 3.
        final int requestNumber = ++this.stampRequests;
        String url = String.format("%s/stamp/get_stamp_list_by_topic", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(url, 0);
        request.addParam("start", "");
        request.addParam("step", "");
        request.addParam("orderBy", "price");
        request.addParam("direction", "");
        request.addParam("topic_id", topicId);
        request.execute(new HttpRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                // A request counts as active only while the fragment is active and no newer stamp
                // request has started.
                return TopicStampFragment.this.isActive() && requestNumber == TopicStampFragment.this.stampRequests;
            }

            @Override
            public void onResult(Object userData, String rawData, JSONObject json, boolean bStatusSucc) {
                // On failure nothing is added, so the list stays empty from the clear at the start
                // of the load.
                if (bStatusSucc) {
                    try {
                        // get throws JSONException when "items" is missing, which is caught below.
                        // A bad entry mid-loop leaves the stamps read before it in the list.
                        JSONArray secArray = (JSONArray) json.get("items");
                        if (secArray != null && secArray.length() > 0) {
                            for (int i = 0; i < secArray.length(); ++i) {
                                RightModel stampInfo = new RightModel();
                                JSONObject stampObj = secArray.getJSONObject(i);
                                // Unlike the single-topic screen, fares_amount is not read here;
                                // this adapter shows no face value.
                                stampInfo.title = JsonUtils.getString(stampObj, "title");
                                stampInfo.image = JsonUtils.getString(stampObj, "image");
                                stampInfo.publishDate = JsonUtils.getString(stampObj, "publish_date");
                                stampInfo.stampId = JsonUtils.getString(stampObj, "stamp_id");
                                stampInfo.price = JsonUtils.getString(stampObj, "price");
                                stampInfo.commentQty = JsonUtils.getString(stampObj, "comment_qty");
                                stampInfo.likeQty = JsonUtils.getString(stampObj, "like_qty");
                                stampInfo.readQty = JsonUtils.getString(stampObj, "read_qty");
                                stampInfo.shareQty = JsonUtils.getString(stampObj, "share_qty");
                                TopicStampFragment.this.stampList.add(stampInfo);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Notified even when nothing was added, so a failed or empty reply leaves an empty
                // right list.
                if (TopicStampFragment.this.stampAdapter != null) {
                    TopicStampFragment.this.stampAdapter.notifyDataSetChanged();
                }

                TopicStampFragment.this.showLoading(false, false);
            }
        });
    }

    private void loadTopicNavs() {
        // Looked up once and captured by the callback. That list gets its layout manager, adapter
        // and divider only when the reply arrives.
        final RecyclerView recyclerView = (RecyclerView) this.rootView.findViewById(R.id.mRvLeftView);
        // Cleared before the request. The callback appends to it.
        this.navItems.clear();
        String url = String.format("%s/stamp/topic_navs", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(url, 0);
        // Sent without parameters.
        request.execute(new HttpRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                // Nav requests carry no counter, unlike stamp requests. In the shown code only
                // createView starts one.
                return TopicStampFragment.this.isActive();
            }

            @Override
            public void onResult(Object userData, String rawData, JSONObject json, boolean bStatusSucc) {
                if (bStatusSucc) {
                    try {
                        JSONArray secArray = (JSONArray) json.get("items");
                        if (secArray != null && secArray.length() > 0) {
                            for (int i = 0; i < secArray.length(); ++i) {
                                TopicStampFragment.TopicNavItem item = new TopicStampFragment.TopicNavItem();
                                JSONObject stampObj = secArray.getJSONObject(i);
                                item.title = JsonUtils.getString(stampObj, "title");
                                item.image = JsonUtils.getString(stampObj, "image");
                                item.topicId = JsonUtils.getString(stampObj, "topic_id");
                                item.type = JsonUtils.getString(stampObj, "type");
                                TopicStampFragment.this.navItems.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs on success and failure alike. On failure the left list still gets an
                // adapter, over an empty list.
                LinearLayoutManager manager = new LinearLayoutManager(TopicStampFragment.this.getActivity());
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(manager);
                final BaseQuickAdapter adapter = new TopicStampFragment.TopicNavAdapter(R.layout.list_item_left_topic, TopicStampFragment.this.navItems);
                recyclerView.setAdapter(adapter);
                // One decoration is added per callback, that is, once per loadTopicNavs call.
                recyclerView.addItemDecoration(new DividerItemDecoration(TopicStampFragment.this.getActivity(), DividerItemDecoration.VERTICAL));
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                        // Each tap starts a new stamp load. If taps come in quick succession,
                        // stampRequests makes the last one win.
                        String topicId = TopicStampFragment.this.navItems.get(position).topicId;
                        TopicStampFragment.this.loadStampsByTopic(topicId);
                    }
                });
            }
        });
    }

    /**
     * Holds stamp fields, each defaulting to an empty string.
     */
    class StampInfo {
        private String stampId = "";
        private String title = "";
        private String price = "";
        private String publishDate = "";
        private String likeQty = "";
        private String shareQty = "";
        private String commentQty = "";
        private String readQty = "";
        private String faceAmount = "";
        private String image = "";

        StampInfo() {
        }
    }

    /**
     * One left-list entry from topic_navs. Only title is shown and only topicId is read on tap;
     * image and type are stored as parsed.
     */
    private class TopicNavItem {
        private String title = "";
        private String image = "";
        private String type = "";
        private String topicId = "";

        private TopicNavItem() {
        }
    }

    /**
     * Binds a stamp row on list_item_right_topic: the image, the title, the price behind a Chinese
     * price label, and publishDate as received.
     */
    class TopicStampAdapter extends BaseQuickAdapter<RightModel, BaseViewHolder> {
        public TopicStampAdapter(@LayoutRes int layoutResId, @Nullable List<RightModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RightModel item) {
            ImageView imageView = (ImageView) helper.getView(R.id.iv_pic);
            ImageHelper.displayImage(item.image, imageView, true);
            helper.setText(R.id.tv_topicTitle, item.title);
            helper.setText(R.id.tv_topicPrice, "价格：" + item.price);
            helper.setText(R.id.tv_topicDate, item.publishDate);
        }
    }

    /**
     * Binds a nav entry to list_item_left_topic by setting its title text only.
     */
    class TopicNavAdapter extends BaseQuickAdapter<TopicStampFragment.TopicNavItem, BaseViewHolder> {

        public TopicNavAdapter(@LayoutRes int layoutResId, @Nullable List<TopicStampFragment.TopicNavItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TopicStampFragment.TopicNavItem item) {
            helper.setText(R.id.tv_title, item.title);
        }
    }
}
