/*
 * Builds a stamp browser with a row of type tabs, a left list of years and a right list of stamps.
 * createView sets up the views and starts three separate requests: type navs, year navs, and
 * stamps for an empty year. Each callback checks isActive through isValid, fills one of the
 * fragment's lists (typeNavs, yearNavs, mDatas) that an adapter reads directly, and then redraws.
 * Choosing a tab swaps in a new RightNavAdapter whose type fixes the row layout for every row,
 * while mDatas stays as loaded. Pull-to-refresh and load-more only wait two seconds and then close
 * their indicators.
 */
package com.telralor.price.ui.encyclopedia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.price.GlobalAttrStore;
import com.telralor.price.R;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.image2.ImageHelper;
import com.telralor.price.ui.bean.RightModel;
import com.telralor.price.ui.component.LineItemDecoration;
import com.telralor.price.ui.financefragment.FullScreenVideoView;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮票百科
 */

public class EncyclopediaNewNavsFragment extends FragmentRoot {

    /**
     * Inflated in createView; the tab callback finds its TabLayout through this view, so it must
     * be set before that callback runs.
     */
    private View rootView;
    private RecyclerView mLeftRecycler;
    private RecyclerView mRightRecycler;
    private MaterialRefreshLayout materialRefreshLayout;
    private RightNavAdapter rightNavAdapter;
    /**
     * Created in createView and attached only to the right list. The left list gets its own
     * manager, since one LayoutManager can serve only one RecyclerView. This manager stays in
     * place when a tab swaps the adapter.
     */
    private LinearLayoutManager linearLayoutManager;
    /**
     * Starts at 1, so the first right adapter uses stamp rows; selecting a tab replaces it with
     * that tab's type from the server.
     */
    private int currentType = 1;
    /**
     * Filled by the type-nav callback in server order, so a tab's position is also its index here.
     */
    private List<TypeNavItem> typeNavs = new ArrayList<>();
    /**
     * The left adapter holds this list by reference, so it is cleared and refilled in place rather
     * than reassigned.
     */
    private List<YearNavItem> yearNavs = new ArrayList<>();
    /**
     * Rows of the right list, shared with every RightNavAdapter; a stamp load clears and refills
     * it, and tab changes leave it untouched.
     */
    private List<RightModel> mDatas = new ArrayList<>();
    /**
     * Read when initRightList turns the load-more footer on or off.
     */
    private boolean isFootView = true;

    /**
     * One left row from year_navs; every field is a string that defaults to empty, and only year
     * is displayed.
     */
    private class YearNavItem {
        private String title = "";
        private String type = "";
        private String year = "";
    }

    /**
     * One tab from stamp_type_navs; title becomes the tab text and type picks the RightNavAdapter
     * layout.
     */
    private class TypeNavItem {
        private String title = "";
        private int type;
        private String category = "";
    }

    /**
     * Holder for type 4 and any unknown type; it binds nothing.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for type 3; it binds nothing.
     */
    class AiTabViewHolder extends RecyclerView.ViewHolder {
        public AiTabViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for type 2; it only looks up video_view in list_item_right_two.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        private final FullScreenVideoView video_view;

        public VideoViewHolder(View itemView) {
            super(itemView);
            video_view = (FullScreenVideoView) itemView.findViewById(R.id.video_view);
        }
    }

    /**
     * Holder for type 1, holding the four views that onBindViewHolder fills from a RightModel.
     */
    class StampViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iv_pic;
        private final TextView tv_encycloTitle;
        private final TextView tv_encycloPrice;
        private final TextView tv_encycloDate;
        public StampViewHolder(View itemView) {
            super(itemView);
            iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
            tv_encycloTitle = (TextView) itemView.findViewById(R.id.tv_encycloTitle);
            tv_encycloPrice = (TextView) itemView.findViewById(R.id.tv_encycloPrice);
            tv_encycloDate = (TextView) itemView.findViewById(R.id.tv_encycloDate);
        }
    }

    /**
     * One holder type for every row, chosen by type at construction rather than by viewType per
     * position. Changing the type therefore needs a new adapter, which is what onTabSelected does.
     */
    class RightNavAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Fixed for this adapter's life; onCreateViewHolder and onBindViewHolder both branch on
         * it.
         */
        private int type;

        public RightNavAdapter(int type) {
            this.type = type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Branches on type and ignores viewType. Types 1 and 2 get their own layouts; 3 and 4
            // share the tab-row layout.
            if (type == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_right, parent, false);
                return new StampViewHolder(view);
            } else if (type == 2) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_right_two, parent, false);
                return new VideoViewHolder(view);
            } else if (type == 3) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item__ai_new_tab, parent, false);
                return new AiTabViewHolder(view);
            } else if (type == 4) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item__ai_new_tab, parent, false);
                return new EmptyViewHolder(view);
            }

            // Any other type, for example 0 or 5, falls through to the same tab-row layout and
            // empty holder as type 4.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item__ai_new_tab, parent, false);
            return new EmptyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // These casts match the holders created for the same type in onCreateViewHolder. The
            // two branches must stay in step, or the cast throws ClassCastException.
            if (type == 1) {
                // The position indexes mDatas, the same list that getItemCount counts.
                final RightModel rightModel = mDatas.get(position);
                StampViewHolder stampViewHolder = (StampViewHolder) holder;

                ImageHelper.displayImage(rightModel.image, stampViewHolder.iv_pic, true);
                stampViewHolder.tv_encycloTitle.setText(rightModel.title);
                // Price and publish date are shown as raw server strings after fixed labels.
                stampViewHolder.tv_encycloPrice.setText("价格：" + rightModel.price);
                stampViewHolder.tv_encycloDate.setText("发行日期：" + rightModel.publishDate);
                // Set on every bind, so a recycled row's old listener is replaced and a tap
                // carries this row's model.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens EncyclopediaAllBaseFragment inside CommonFragmentActivity with the
                        // tapped stamp's id and title and the whole current list.
                        Intent intent = CommonFragmentActivity.createIntent(getActivity(), EncyclopediaAllBaseFragment.class.getName());
                        intent.putExtra(EncyclopediaAllBaseFragment.extraKey, rightModel.stampId);
                        intent.putExtra(EncyclopediaAllBaseFragment.extraTitle, rightModel.title);
                        // The cast holds because mDatas is always the ArrayList created with the
                        // field; its RightModel items must also be serializable when the intent is
                        // written.
                        intent.putExtra(EncyclopediaAllBaseFragment.extraData, (Serializable) mDatas);
                        startActivity(intent);
                    }
                });
            } else if (type == 2) {
                VideoViewHolder videoViewHolder = (EncyclopediaNewNavsFragment.VideoViewHolder) holder;

            }
        }

        @Override
        public int getItemCount() {
            return mDatas == null ? 0 : mDatas.size();
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_encyclopedia_new_navs, container, false);
        // Vertical and not reversed; initRightList gives it to the right list.
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        initTitleBar();
        // The stamp callback null-checks rightNavAdapter, and the tab listener uses mRightRecycler
        // only when a tab is picked, after initRightList has run.
        loadTypeNavs();
        initLeftList();
        initRightList();

        // The first stamp load sends an empty year, before any year row exists.
        loadStampsByYear("");
        return rootView;
    }

    private void initRightList() {

        mRightRecycler = (RecyclerView) rootView.findViewById(R.id.mRvRightView);
        materialRefreshLayout = (MaterialRefreshLayout) rootView.findViewById(R.id.materialRefreshLayout);

        // Reuses the manager made in createView.
        mRightRecycler.setLayoutManager(linearLayoutManager);
        // Built from currentType, which is still 1 here unless a tab was already picked.
        rightNavAdapter = new RightNavAdapter(currentType);
        mRightRecycler.setAdapter(rightNavAdapter);
        mRightRecycler.addItemDecoration(new LineItemDecoration());
        // isFootView is still true at this point, so the load-more footer is enabled.
        materialRefreshLayout.setLoadMore(isFootView);
        // Neither callback loads data. Refresh waits 2000 ms, shows a no-more-data toast and
        // closes the indicator; load-more waits 2000 ms and closes the footer.
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener(){

            @Override
            public void onRefresh(MaterialRefreshLayout layout) {
                // A new Handler on the calling thread's looper runs the runnable after the 2000 ms
                // delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing to do once the fragment has left during the wait.
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "已经没有更多数据了", Toast.LENGTH_SHORT).show();
                        // 完成加载
                        materialRefreshLayout.finishRefresh();
                    }
                }, 2000);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout layout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isFootView = false;
                        // 完成加载
                        materialRefreshLayout.finishRefreshLoadMore();
                    }
                }, 2000);
            }
        });
    }

    private void initLeftList() {
        // Must be found before loadYearNavs, which sets its manager, adapter and listener.
        mLeftRecycler = (RecyclerView) rootView.findViewById(R.id.mRvLeftView);
        loadYearNavs();
    }

    /**
     * Shows each YearNavItem's year in tv_date, reading yearNavs, the list that loadYearNavs
     * fills.
     */
    private class LeftNavAdapter extends BaseQuickAdapter<YearNavItem, BaseViewHolder> {
        private LeftNavAdapter(@LayoutRes int layoutResId, @Nullable List<YearNavItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, YearNavItem item) {
            helper.setText(R.id.tv_date, item.year);
        }
    }

    /**
     * Clears mDatas, shows loading and requests one page of stamps for a year; the callback
     * refills mDatas in server order and redraws the right list.
     */
    private void loadStampsByYear(String year) {
        showLoading(true, false);
        // Clearing first makes each call replace the rows instead of appending to them.
        mDatas.clear();
        String url = String.format("%s/stamp/get_stamp_list_by_year", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 0);
        request.addParam("start", "");
        // Asks for up to 50 stamps ordered by price, with start and direction sent empty.
        request.addParam("step", "50");
        request.addParam("orderBy", "price");
        request.addParam("direction", "");
        request.addParam("year", year);
        request.execute(new HttpRequest.ApiCallback() {
            // Reports the fragment's isActive state to the request as its validity check.
            @Override
            public boolean isValid() {
                return EncyclopediaNewNavsFragment.this.isActive();
            }

            @Override
            public void onResult(Object cbdata, String rawData, JSONObject jsonResponse, boolean bSuccess) {
                if (bSuccess) {
                    try {
                        // A missing items key throws JSONException, which is caught below. A
                        // non-object item stops the loop at that point: with three items where the
                        // third is not an object, the first two rows stay.
                        JSONArray stampListJsonArray = (JSONArray) jsonResponse.get("items");
                        // A null or empty array adds no rows, so the list stays empty after the
                        // clear above.
                        if (stampListJsonArray != null && stampListJsonArray.length() > 0) {
                            for (int i = 0; i < stampListJsonArray.length(); i++) {
                                RightModel rightModel = new RightModel();
                                JSONObject stampListJsonObject = stampListJsonArray.getJSONObject(i);
                                rightModel.title = JsonUtils.getString(stampListJsonObject, "title");
                                rightModel.image = JsonUtils.getString(stampListJsonObject, "image");
                                rightModel.publishDate = JsonUtils.getString(stampListJsonObject, "publish_date");
                                rightModel.stampId = JsonUtils.getString(stampListJsonObject, "stamp_id");
                                rightModel.price = JsonUtils.getString(stampListJsonObject, "price");
                                rightModel.commentQty = JsonUtils.getString(stampListJsonObject, "comment_qty");
                                rightModel.likeQty = JsonUtils.getString(stampListJsonObject, "like_qty");
                                rightModel.readQty = JsonUtils.getString(stampListJsonObject, "read_qty");
                                rightModel.shareQty = JsonUtils.getString(stampListJsonObject, "share_qty");
                                mDatas.add(rightModel);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs on failure and after a parse error too, so the loading view always closes
                // and the list redraws with whatever mDatas holds.
                showLoading(false, false);
                if (rightNavAdapter != null) {
                    rightNavAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void loadYearNavs() {
        // Emptied in place because the left adapter keeps this same list.
        yearNavs.clear();
        final String url = String.format("%s/stamp/year_navs", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 0);
        // The request starts before the adapter below is attached. The callback calls
        // mLeftRecycler.getAdapter(), so it depends on the result arriving after this method
        // returns.
        request.execute(new HttpRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return EncyclopediaNewNavsFragment.this.isActive();
            }

            @Override
            public void onResult(Object cbdata, String rawData, JSONObject jsonResponse, boolean bSuccess) {
                if (bSuccess) {
                    try {

                        // Parsed the same way as the stamp items: a missing key or a bad item ends
                        // parsing and keeps the rows already added.
                        JSONArray yearNavJsonArray = (JSONArray) jsonResponse.get("items");
                        if (yearNavJsonArray != null && yearNavJsonArray.length() > 0) {
                            for (int i = 0; i < yearNavJsonArray.length(); i++) {
                                YearNavItem yearNavItem = new YearNavItem();
                                JSONObject yearNavObject = yearNavJsonArray.getJSONObject(i);
                                yearNavItem.title = JsonUtils.getString(yearNavObject, "title");
                                yearNavItem.type = JsonUtils.getString(yearNavObject, "type");
                                yearNavItem.year = JsonUtils.getString(yearNavObject, "year");
                                // The adapter holds this list, so rows added here are what it
                                // shows once it is notified below.
                                yearNavs.add(yearNavItem);
                            }
                        }
                        // Inside the try, so a parse error skips this redraw.
                        mLeftRecycler.getAdapter().notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // A separate manager, since the shared one belongs to the right list.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mLeftRecycler.setLayoutManager(manager);
        final LeftNavAdapter leftNavAdapter = new LeftNavAdapter(R.layout.list_item_left, yearNavs);
        mLeftRecycler.setAdapter(leftNavAdapter);
        mLeftRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        leftNavAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes yearNavs, the adapter's own list. The toast shows it
                // counted from 1, so position 0 reads as row 1.
                YearNavItem yearNavItem = yearNavs.get(position);
                Toast.makeText(getActivity(), "点击了第" + (position + 1) + "条条目", Toast.LENGTH_SHORT).show();
                String year = yearNavItem.year;
            }
        });
    }

    /**
     * Requests the type navs, then in the callback rebuilds the tabs and attaches the listener
     * that switches the right list's row type.
     */
    private void loadTypeNavs() {
        typeNavs.clear();
        final String url = String.format("%s/stamp/stamp_type_navs", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 0);
        request.execute(new HttpRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return EncyclopediaNewNavsFragment.this.isActive();
            }

            @Override
            public void onResult(Object cbdata, String rawData, JSONObject jsonResponse, boolean bSuccess) {
                if (bSuccess) {
                    try {

                        JSONArray typeJsonArray = (JSONArray) jsonResponse.get("items");
                        if (typeJsonArray != null && typeJsonArray.length() > 0) {
                            for (int i = 0; i < typeJsonArray.length(); i++) {
                                TypeNavItem typeNavItem = new TypeNavItem();
                                JSONObject typeNavJsonObject = typeJsonArray.getJSONObject(i);
                                typeNavItem.title = JsonUtils.getString(typeNavJsonObject, "title");
                                // The only numeric field, read with getInt; it becomes currentType
                                // when its tab is picked.
                                typeNavItem.type = JsonUtils.getInt(typeNavJsonObject, "type");
                                typeNavItem.category = JsonUtils.getString(typeNavJsonObject, "category");
                                typeNavs.add(typeNavItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs on failure too, so the tab row is rebuilt from whatever typeNavs holds,
                // possibly nothing.
                TabLayout tabLayouts = (TabLayout) rootView.findViewById(R.id.tabLayouts);
                tabLayouts.setTabMode(TabLayout.MODE_SCROLLABLE);
                // Removing the old tabs first keeps them from doubling if this callback runs
                // again.
                tabLayouts.removeAllTabs();
                for (int i = 0; i < typeNavs.size(); i++) {
                    String typeTabName = typeNavs.get(i).title;
                    tabLayouts.addTab(tabLayouts.newTab().setText(typeTabName));
                }

                // Attached after the tabs are added, so the automatic selection of the first tab
                // happens with no listener. The right list keeps type 1 until the user picks a
                // tab.
                tabLayouts.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        int position = tab.getPosition();
                        // Tabs were added in typeNavs order, so the tab position indexes typeNavs.
                        TypeNavItem typeNavItem = typeNavs.get(position);
                        currentType = typeNavItem.type;
                        GlobalAttrStore.getValue("LeftYearType");
                        // A fresh adapter is needed because the holder type is fixed per adapter.
                        // mDatas is not reloaded, so the same stamps are drawn with the new
                        // layout.
                        rightNavAdapter = new RightNavAdapter(currentType);
                        mRightRecycler.setAdapter(rightNavAdapter);
                        rightNavAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
            }
        });
    }
    
    /**
     * Sets up a TitleBar with an empty title, no background, and the left icon and right side
     * hidden.
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.hideBackground();
        titleBar.setLeftIconVisible(false);
        titleBar.setRightVisible(false);
    }

    /**
     * FragmentRoot's visibility hook; this screen does nothing on it.
     */
    @Override
    public void onVisibilityChange(int i) {
    }
}
