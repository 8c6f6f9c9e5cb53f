/*
 * Shows stamp topics in a two-column staggered grid and opens a topic's stamp list on tap.
 * createView runs initViews first, so topicRecycler and the refresh listener exist, and then
 * loadTopics requests topic_navs. The callback fills topicItems and only then creates the layout
 * manager, adapter and click listener, so the grid has no adapter until the first result arrives.
 * Each later result replaces them. Refresh and load-more only wait two seconds and close their
 * indicators.
 */
package com.telralor.price.ui.encyclopedia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题邮票
 */

public class NewTopicStampFragment extends FragmentRoot {
    private View rootView;
    /**
     * Found in initViews; the loadTopics callback sets its manager and adapter.
     */
    private RecyclerView topicRecycler;
    /**
     * Replaced by a new adapter on every topics result.
     */
    private TopicAdapter topicAdapter;
    /**
     * One grid cell; its constructor turns a relative image path into a full URL.
     */
    private class TopicItem {
        private String title = "";
        private String imageUrl = "";
        private String type = "";
        private String topicId = "";
        public TopicItem(String title, String imageUrl, String type, String topicId) {
            this.title = title;
            this.imageUrl = imageUrl;
            this.type = type;
            this.topicId = topicId;
            // A non-empty path that does not start with http gets imageBaseUrl and a slash in
            // front, so "a/b.jpg" becomes imageBaseUrl + "/a/b.jpg". An empty path, or one
            // starting with http, is kept as is. imageUrl must not be null, since length() is
            // called on it.
            if (imageUrl.length() > 0 && !imageUrl.startsWith("http")) {
                this.imageUrl = HttpRequest.imageBaseUrl + "/" + imageUrl;
            } else {
                this.imageUrl = imageUrl;
            }
        }
    }

    /**
     * Each TopicAdapter holds this list by reference, and the click handler indexes it by grid
     * position.
     */
    private List<TopicItem> topicItems = new ArrayList<>();

    /**
     * Binds a topic's title and picture into list_item_new_topic.
     */
    class TopicAdapter extends BaseQuickAdapter<TopicItem, BaseViewHolder> {
        public TopicAdapter(@LayoutRes int layoutResId, @Nullable List<TopicItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, NewTopicStampFragment.TopicItem item) {

            helper.setText(R.id.tv_topicTitle, item.title);
            String imgUrl = item.imageUrl;
            // Applies the same relative-path rule as TopicItem's constructor, this time to the
            // stored value at bind time.
            if (imgUrl.length() > 0 && !imgUrl.startsWith("http")) {
                imgUrl = HttpRequest.imageBaseUrl + "/" + imgUrl;
            }
            ImageHelper.displayImage(imgUrl, (ImageView) helper.getView(R.id.iv_topicPic), false);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_topic_stamp, container, false);
        // initViews must run first, since the topics callback uses topicRecycler.
        initViews();
        loadTopics();
        return rootView;
    }

    private void loadTopics() {
        // Emptied in place so repeated loads replace the items rather than append to them.
        topicItems.clear();
        String url = String.format("%s/stamp/topic_navs", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 0);
        request.execute(new HttpRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return NewTopicStampFragment.this.isActive();
            }

            @Override
            public void onResult(Object cbdata, String rawData, JSONObject jsonResponse, boolean bSuccess) {
                if (bSuccess) {
                    try {
                        // A missing items key throws JSONException, which is caught below. A
                        // non-object item ends the loop and keeps the rows already added.
                        JSONArray topicJsonArray = (JSONArray) jsonResponse.get("items");
                        if (topicJsonArray != null && topicJsonArray.length() > 0) {
                            for (int i = 0; i < topicJsonArray.length(); i++) {
                                JSONObject topicObject = topicJsonArray.getJSONObject(i);

                                String title = JsonUtils.getString(topicObject, "title");
                                String imageUrl = JsonUtils.getString(topicObject, "image");
                                String topicId = JsonUtils.getString(topicObject, "topic_id");
                                String type = JsonUtils.getString(topicObject, "type");
                                TopicItem topicItem = new TopicItem(title, imageUrl, type, topicId);

                                topicItems.add(topicItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs on failure too, so the grid always gets an adapter, possibly with no items.
                StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                staggeredGridLayoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
                topicRecycler.setLayoutManager(staggeredGridLayoutManager);
                topicAdapter = new TopicAdapter(R.layout.list_item_new_topic, topicItems);
                topicRecycler.setAdapter(topicAdapter);
                topicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The position indexes topicItems, the list this adapter was built on.
                        TopicItem topicItem = topicItems.get(position);
                        String topicId = topicItem.topicId;
                        String title = topicItem.title;
                        // Opens NewTopicStampListFragment in CommonFragmentActivity with the topic
                        // id and title as extras.
                        Intent intent = CommonFragmentActivity.createIntent(getActivity(), NewTopicStampListFragment.class.getName());
                        intent.putExtra(NewTopicStampListFragment.EXTRA_KEY, topicId);
                        intent.putExtra(NewTopicStampListFragment.EXTRA_KEY_TITLE, title);
                        startActivity(intent);
                    }
                });
                topicAdapter.openLoadAnimation(2);
            }
        });
    }

    private void initViews() {
        topicRecycler = (RecyclerView) rootView.findViewById(R.id.mRvTopic);
        // Kept in a final local so the delayed runnables can close it.
        final MaterialRefreshLayout refreshLayout = (MaterialRefreshLayout) rootView.findViewById(R.id.materialRefreshLayout);
        // Neither callback loads data. After 2000 ms, refresh shows a no-more-data toast and
        // closes, and load-more just closes.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener(){

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing to do once the fragment has left during the wait.
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "已经没有更多数据了", Toast.LENGTH_SHORT).show();
                        // 完成加载
                        refreshLayout.finishRefresh();
                    }
                }, 2000);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 完成加载
                        refreshLayout.finishRefreshLoadMore();
                    }
                }, 2000);
            }
        });
    }

    /**
     * FragmentRoot's visibility hook; nothing happens here.
     */
    @Override
    public void onVisibilityChange(int i) {

    }
}
