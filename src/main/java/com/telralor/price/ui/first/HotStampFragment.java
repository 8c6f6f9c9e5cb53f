/*
 * Shows a paged, vertically scrolling list of hot stamps from the server's hot_stamps endpoint,
 * with a like toggle on each row and a tap that opens the detail screen. createView builds the
 * title bar, starts the first request with cursor "0", then wires up the RecyclerView and the
 * pull-to-refresh layout. The request callback appends parsed RightModel rows to the stamps list
 * that the adapter was given, and stores the server's last_start value as the cursor for the next
 * page. pageMode decides whether a request first clears stamps (0) or appends to it (1).
 */
package com.telralor.price.ui.first;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 热门邮票
* */
public class HotStampFragment extends FragmentRoot {
    private MaterialRefreshLayout refreshLayout;
    private View rootView;
    private RecyclerView recyclerView;
    private HotStampAdapter adapter;
    /**
     * The adapter is built on this list, so adding or clearing entries here changes what the rows
     * show once notifyDataSetChanged runs.
     */
    private List<RightModel> stamps = new ArrayList<>();
    /**
     * Passed to setLoadMore when the refresh layout is set up; it starts true, and the load-more
     * callback sets it to true again.
     */
    private boolean loadMore = true;
    /**
     * Paging cursor sent as the start parameter; it begins at "0" and is overwritten by each
     * successful response's last_start value.
     */
    private String lastStart = "0";
    /**
     * 0 means the next loadHotStamps call clears stamps before it sends the request; 1 means new
     * rows are appended. It starts at 0, and the two refresh callbacks switch it.
     */
    private int pageMode = 0;
    /**
     * Ids of the stamps liked on this screen, so each row keeps its own like state.
     */
    private Set<String> collected = new HashSet<>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hot_stamp, container, false);
        initTitleBar();
        // The request is sent before initRecycler creates the adapter. If the callback runs that
        // early, the null check there skips the notify, and the adapter built later on the same
        // list still shows the rows already added.
        loadHotStamps(lastStart);
        initRecycler();
        initRefresh();
        return rootView;
    }
    /*下拉刷新控件加载*/
    private void initRefresh() {
        refreshLayout = (MaterialRefreshLayout) rootView.findViewById(R.id.materialRefreshLayout);
        refreshLayout.setLoadMore(loadMore);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout layout) {
                // After 2000 ms the refresh callback resets pageMode to 0 and redraws the current
                // list. It sends no request, so the rows stay as they were.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageMode = 0;
                        adapter.notifyDataSetChanged();
                        refreshLayout.finishRefresh();
                    }
                }, 2000);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout layout) {
                // After 2000 ms the next page is requested from lastStart with pageMode 1, so rows
                // are appended. finishRefreshLoadMore runs right after the request is sent, not
                // when its response arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMore = true;
                        pageMode = 1;
                        loadHotStamps(lastStart);
                        refreshLayout.finishRefreshLoadMore();
                    }
                }, 2000);
            }
        });
    }
    /*初始化数据模块*/
    private void loadHotStamps(String start) {
        // The list is cleared when the request is sent, not when the reply arrives, so in pageMode
        // 0 it is already empty while the request is pending.
        if (pageMode == 0) {
            stamps.clear();
        }
        String urlStr = String.format("%s/home/hot_stamps", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(urlStr, 0);
        // Example: the first call sends start=0 and step=20; if the reply carries last_start "20",
        // the next load-more sends start=20.
        request.addParam("start", start);
        request.addParam("step", "20");
        request.send(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                return HotStampFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String text, JSONObject json, boolean isSuccessed) {
                if (isSuccessed) {
                    JSONArray array = null;
                    try {
                        // The cursor is updated before items are read, so a response with an empty
                        // items array still moves it.
                        lastStart = JsonUtils.getString(json, "last_start");
                        // A missing items key makes get throw JSONException, which is caught
                        // below. Rows parsed before a failure inside the loop stay in the list.
                        array = (JSONArray) json.get("items");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                RightModel item = new RightModel();
                                JSONObject itemJSON = array.getJSONObject(i);
                                item.title = JsonUtils.getString(itemJSON, "title");
                                item.imageUrl = JsonUtils.getString(itemJSON, "image");
                                item.stampId = JsonUtils.getString(itemJSON, "stamp_id");
                                item.price = JsonUtils.getString(itemJSON, "price");
                                item.publishDate = JsonUtils.getString(itemJSON, "publish_date");
                                item.faresAmount = JsonUtils.getString(itemJSON, "fares_amount");
                                stamps.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The notify runs even when the request fails, so a failed pageMode 0 load shows
                // the already-cleared list as empty.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
    /*recyclerView加载模块*/
    private void initRecycler() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRvHotView);
        // The adapter is handed the stamps field, the same list that loadHotStamps fills.
        adapter =new HotStampAdapter(R.layout.list_item_hot_stamp,stamps);
        recyclerView.setAdapter(adapter);
        //配置方向
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new LineItemDecoration());//设置分隔线

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position is used directly as an index into stamps, the list the adapter was
                // given.
                RightModel item = stamps.get(position);
                Intent intent = CommonFragmentActivity.createIntent(HotStampFragment.this.getActivity(), WikipediaDetailAllBaseFragment.class.getName());
                intent.putExtra(WikipediaDetailAllBaseFragment.KEY, item.stampId);
                intent.putExtra(WikipediaDetailAllBaseFragment.KEY_TITLE, item.title);
                // The whole current list is sent along with the tapped stamp's id and title. The
                // cast holds because stamps is always the ArrayList created with the field.
                intent.putExtra(WikipediaDetailAllBaseFragment.KEY_DATA, (Serializable)stamps);
                startActivity(intent);
            }

        });
        //开启动画效果
        adapter.openLoadAnimation(5);
    }
    /**
     * Posts the stamp id to the like endpoint with sendQuietly. The empty callback ignores the
     * result, so the icon and the collected set are not reverted if the request fails.
     */
    private void likeStamp(String stampId) {
        String urlStr = String.format("%s/stamp/like", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(urlStr, 1);
        request.addParam("stamp_id", stampId);
        request.sendQuietly(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                return HotStampFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String text, JSONObject json, boolean isSuccessed) {
            }
        });
    }
    /*网络访问 请求数据*/
    private void sendLike(String stampid) {
        // Builds and sends the same like request as likeStamp, with the same empty callback.
        String urlStr = String.format("%s/stamp/like", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(urlStr, 1);
        request.addParam("stamp_id", stampid);
        request.sendQuietly(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                return HotStampFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String text, JSONObject json, boolean isSuccessed) {
            }
        });
    }
    @Override
    public void onVisibilityChange(int visibility) {

    }
    /*适配器
    * rv适配器对应布局为 R.layout.list_item_hot_stamp
    *控制rv子项控件显示 数据更新*/
    private class HotStampAdapter extends BaseQuickAdapter<RightModel, BaseViewHolder> {

        public HotStampAdapter(@LayoutRes int
                                            layoutResId, @Nullable List<RightModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final RightModel item) {
            // Each bind rewrites every text and the image of the reused row view, so no value from
            // a previous stamp stays visible.
            helper.setText(R.id.tv_title, item.title);
            helper.setText(R.id.tv_facePrice, "邮票面值：" + item.faresAmount);
            helper.setText(R.id.tv_price, "市场估价：" + item.price);
            helper.setText(R.id.tv_date, "发行日期：" + item.publishDate);
            //显示图片
            ImageHelper.displayImage(item.imageUrl, (ImageView) helper.getView(R.id.iv_pic),false);
            //点赞
            final ImageView collectIcon = (ImageView) helper.getView(R.id.iv_picCollect);
            final String stampId = item.stampId;
            // The icon is set from collected on every bind because row views are reused; without
            // this a recycled row would keep the previous stamp's icon. A new listener is attached
            // each time so that a click acts on this row's stampId.
            collectIcon.setImageResource(collected.contains(stampId) ? R.drawable.collect_icon : R.drawable.uncollect_icon);
            collectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click flips the like state of this row's stamp only. Only the like direction
                    // sends a request; unliking changes the icon alone.
                    if (!collected.contains(stampId)){
                        collectIcon.setImageResource(R.drawable.collect_icon);
                        collected.add(stampId);
                        likeStamp(stampId);
                    }else {
                        collectIcon.setImageResource(R.drawable.uncollect_icon);
                        collected.remove(stampId);
                    }
                }
            });
        }


    }
    /**
     * Ten string fields, each initialised to an empty string.
     */
    class StampDetails {
        private String title = "";
        private String imageUrl = "";
        private String stampId = "";
        private String price = "";
        private String publishDate = "";
        private String faresAmount = "";
        private String category = "";
        private String series = "";
        private String issuer = "";
        private String description = "";
    }
    /*--------工具模块(标题栏)---------*/
    private void initTitleBar() {
        // The back icon closes the hosting activity. The right button is hidden, with an empty
        // label and a listener with an empty body.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("热门邮票");
        // 返回按钮
        titleBar.setLeftIcon(R.drawable.home_back_right, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //退出当前页面
                getActivity().finish();

            }
        });
        // 右边的按钮
        titleBar.setRightVisible(false);
        titleBar.setRightButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
