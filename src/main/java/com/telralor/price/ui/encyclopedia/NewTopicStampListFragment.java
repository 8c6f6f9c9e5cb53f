/*
 * Shows the stamps of one topic as a single-column list. The topic id and title come from extras
 * on the hosting activity's intent; createView reads them, sets up the title bar, starts the
 * request and only then builds the list. The request's callback fills stampList, which the adapter
 * is built on, and then notifies the adapter. Tapping a row opens a detail screen with that stamp
 * and the whole list. Pull to refresh and load more only wait and close their indicators, with no
 * new request.
 */
package com.telralor.price.ui.encyclopedia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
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
import com.telralor.price.framework.TitleBar;
import com.telralor.price.image2.ImageHelper;
import com.telralor.price.ui.bean.RightModel;
import com.telralor.price.ui.component.LineItemDecoration;
import com.telralor.price.ui.wikipedia.WikipediaDetailAllBaseFragment;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTopicStampListFragment extends FragmentRoot {
    /**
     * Names of the intent extras a caller must set on the activity's intent: EXTRA_KEY holds the
     * topic id sent as topic_id, and EXTRA_KEY_TITLE holds the title bar text. Both are public,
     * static and not final.
     */
    public static String EXTRA_KEY = "NewTopicStampListFragment_Key";
    public static String EXTRA_KEY_TITLE = "NewTopicStampListFragment_KeyTitle";
    private View rootView;
    private NewTopicStampListFragment.NewTopicStampAdapter adapter;
    /**
     * The adapter is built on this list. loadStampsByTopic clears and refills it, and the click
     * handler reads it by position, so list order and adapter positions must stay the same.
     */
    private List<RightModel> stampList = new ArrayList<>();
    /**
     * Read once in initViews to switch load-more on the layout. The load-more callback later sets
     * it to false.
     */
    private boolean loadMoreEnabled = true;
    /**
     * Overwritten in createView by the intent extra, which is null when the caller left that extra
     * out.
     */
    private String topicId = "";
    private String topicTitle = "";

    public NewTopicStampListFragment() {
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_new_topic_stamp_list, container, false);
        // Needs an attached activity. Both values come from the activity's intent, not from
        // fragment arguments.
        this.topicId = this.getActivity().getIntent().getStringExtra(EXTRA_KEY);
        this.topicTitle = this.getActivity().getIntent().getStringExtra(EXTRA_KEY_TITLE);
        this.setupTitleBar(this.topicTitle);
        // Runs before initViews creates the adapter, so the reply can arrive while the adapter
        // field is still null.
        this.loadStampsByTopic(this.topicId);
        this.initViews();
        return this.rootView;
    }

    @Override
    public void onVisibilityChange(int visible) {
    }

    private void initViews() {
        RecyclerView mRvTopicList = (RecyclerView) this.rootView.findViewById(R.id.mRvTopicList);
        this.adapter = new NewTopicStampListFragment.NewTopicStampAdapter(R.layout.list_item_right_topic, this.stampList);
        final MaterialRefreshLayout refreshLayout = (MaterialRefreshLayout) this.rootView.findViewById(R.id.materialRefreshLayout);
        // A GridLayoutManager with a span count of 1 lays rows out one per line, like a vertical
        // list.
        mRvTopicList.setLayoutManager(new GridLayoutManager(this.getActivity(), 1));
        mRvTopicList.setAdapter(this.adapter);
        mRvTopicList.addItemDecoration(new LineItemDecoration());
        refreshLayout.setLoadMore(this.loadMoreEnabled);
        // Both refresh directions only finish after a delay; no further data is requested.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing to do once the fragment has left during the wait.
                        if (NewTopicStampListFragment.this.getActivity() == null) return;
                        // The toast tells the user there is no more data. It appears on every pull
                        // to refresh, just before the indicator closes.
                        Toast.makeText(NewTopicStampListFragment.this.getActivity(), "已经没有更多数据了", Toast.LENGTH_SHORT).show();
                        refreshLayout.finishRefresh();
                    }
                }, 2000L);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NewTopicStampListFragment.this.loadMoreEnabled = false;
                        refreshLayout.finishRefreshLoadMore();
                    }
                }, 2000L);
            }
        });
        this.adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes stampList directly, because the adapter shows that same list in
                // the same order.
                RightModel stampInfo = NewTopicStampListFragment.this.stampList.get(position);
                Intent i = CommonFragmentActivity.createIntent(NewTopicStampListFragment.this.getActivity(), WikipediaDetailAllBaseFragment.class.getName());
                i.putExtra(WikipediaDetailAllBaseFragment.KEY, stampInfo.stampId);
                i.putExtra(WikipediaDetailAllBaseFragment.KEY_TITLE, stampInfo.title);
                // The cast holds because stampList is an ArrayList. The detail screen receives
                // every stamp of the topic, along with the chosen id and title.
                i.putExtra(WikipediaDetailAllBaseFragment.KEY_DATA, (Serializable) NewTopicStampListFragment.this.stampList);
                NewTopicStampListFragment.this.startActivity(i);
            }
        });
        this.adapter.openLoadAnimation(2);
    }

    private void loadStampsByTopic(String topicId) {
        // Shows the loading indicator. onResult hides it again whether or not the request
        // succeeded.
        this.showLoading(true, false);
        // Old entries are removed before the request, so the reply replaces them rather than
        // adding to them.
        this.stampList.clear();
        // Only orderBy and topic_id carry values. start, step and direction are sent as empty
        // strings.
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
                return NewTopicStampListFragment.this.isActive();
            }

            @Override
            public void onResult(Object userData, String rawData, JSONObject json, boolean bStatusSucc) {
                // On failure nothing is added, so the list stays empty from the clear above. The
                // adapter is still notified and the loader hidden.
                if (bStatusSucc) {
                    try {
                        // get throws JSONException when "items" is missing, which is caught below.
                        // If an entry is not an object, getJSONObject throws mid-loop and the
                        // stamps read before it stay in the list.
                        JSONArray secArray = (JSONArray) json.get("items");
                        if (secArray != null && secArray.length() > 0) {
                            for (int i = 0; i < secArray.length(); ++i) {
                                RightModel stampInfo = new RightModel();
                                JSONObject stampObj = secArray.getJSONObject(i);
                                stampInfo.title = JsonUtils.getString(stampObj, "title");
                                // fares_amount is stored as faresAmount and feeds the face-value
                                // line in the adapter.
                                stampInfo.faresAmount = JsonUtils.getString(stampObj, "fares_amount");
                                stampInfo.image = JsonUtils.getString(stampObj, "image");
                                stampInfo.publishDate = JsonUtils.getString(stampObj, "publish_date");
                                stampInfo.stampId = JsonUtils.getString(stampObj, "stamp_id");
                                stampInfo.price = JsonUtils.getString(stampObj, "price");
                                stampInfo.commentQty = JsonUtils.getString(stampObj, "comment_qty");
                                stampInfo.likeQty = JsonUtils.getString(stampObj, "like_qty");
                                stampInfo.readQty = JsonUtils.getString(stampObj, "read_qty");
                                stampInfo.shareQty = JsonUtils.getString(stampObj, "share_qty");
                                NewTopicStampListFragment.this.stampList.add(stampInfo);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Needed because the request starts before initViews builds the adapter. It is
                // notified even when nothing was added, so a failed reply shows an empty list.
                if (NewTopicStampListFragment.this.adapter != null) {
                    NewTopicStampListFragment.this.adapter.notifyDataSetChanged();
                }

                NewTopicStampListFragment.this.showLoading(false, false);
            }
        });
    }

    private void setupTitleBar(String topicTitle) {
        // The title bar is built from the activity and configured here. It is not kept in a field.
        TitleBar titleBar = new TitleBar(this.getActivity());
        titleBar.setTitle(topicTitle);
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    /**
     * Binds each RightModel to list_item_right_topic: the image, the title, the face value and the
     * estimated price (with a yuan suffix), and the issue date, each behind a Chinese label.
     */
    class NewTopicStampAdapter extends BaseQuickAdapter<RightModel, BaseViewHolder> {
        public NewTopicStampAdapter(@LayoutRes int layoutResId, @Nullable List<RightModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RightModel item) {
            ImageView imageView = (ImageView) helper.getView(R.id.iv_pic);
            ImageHelper.displayImage(item.image, imageView, true);
            helper.setText(R.id.tv_topicTitle, item.title);
            helper.setText(R.id.tv_topicFacePrice, "邮票面值：" + item.faresAmount);
            helper.setText(R.id.tv_topicPrice, "市场估价：" + item.price + "元");
            helper.setText(R.id.tv_topicDate, "发行日期:" + item.publishDate);
        }
    }
}
