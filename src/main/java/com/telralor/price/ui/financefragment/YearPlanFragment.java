/*
 * Fetches a stamp plan list from the stamp_next_year_plan endpoint and lists each entry's serial
 * number and title. createView starts loadPlans, which clears the items list, sends the request
 * and, once the reply arrives while the fragment is still active, fills items from the JSON reply.
 * Then setupRecyclerView builds a fresh adapter over that list with a vertical layout and small
 * item spacing; it runs after failed requests too, leaving an empty list.
 */
package com.telralor.price.ui.financefragment;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.price.R;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.FragmentRoot;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标题：年份计划fragment
 * 内容：年份计划页面
 */

public class YearPlanFragment extends FragmentRoot {

    private View rootView;
    /**
     * Filled only in the response callback; the adapter is built on this same list.
     */
    private List<PlanItem> items = new ArrayList<>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_year_plan, container, false);
        // The list view is not set up here; it first appears once the reply has been handled.
        loadPlans();

        return rootView;
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.mRvPlanView);
        // A new adapter is created per call and shares items, so it shows whatever loadPlans
        // collected.
        PlanAdapter adapter = new PlanAdapter(R.layout.list_item_year_plan, items);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Adds the 2-pixel top and left gap from SpacingDecoration around every row.
        recyclerView.addItemDecoration(new YearPlanFragment.SpacingDecoration());

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter listAdapter, View view, int position) {

            }
        });

        adapter.openLoadAnimation(5);
    }


    private void loadPlans() {
        items.clear();

        String endpoint = String.format("%s/home/stamp_next_year_plan", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(endpoint, 0);
        request.load(new HttpRequest.ApiCallback() {
            @Override
            public boolean shouldContinue() {
                // Drops the reply once the fragment is no longer active, so the reply is not
                // applied to a fragment that has gone away.
                return YearPlanFragment.this.isActive();
            }

            @Override
            public void onResponse(Object tag, String text, JSONObject json, boolean success) {
                if (success) {
                    try {
                        JsonUtils.getString(json, "last_start");
                        // The rows come from the JSONObject passed as the third parameter. A
                        // missing "items" key throws JSONException, which is caught below.
                        JSONArray itemsArray = (JSONArray) json.get("items");

                        if (itemsArray != null && itemsArray.length() > 0) {
                            for (int i = 0; i < itemsArray.length(); i++) {
                                // Only title, sn, stamp_id and stamp_year are read; year and
                                // stampId are stored but not shown by PlanAdapter.
                                PlanItem item = new PlanItem();
                                JSONObject itemObj = itemsArray.getJSONObject(i);
                                item.title = JsonUtils.getString(itemObj, "title");
                                item.serialNumber = JsonUtils.getString(itemObj, "sn");
                                item.stampId = JsonUtils.getString(itemObj, "stamp_id");
                                item.year = JsonUtils.getString(itemObj, "stamp_year");

                                items.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Called whatever the outcome, so a failed or empty reply gives an empty list
                // rather than none.
                YearPlanFragment.this.setupRecyclerView();
            }
        });
    }


    @Override
    public void onVisibilityChange(int visibility) {

    }


    class PlanItem {
        private String year = "";
        private String serialNumber = "";
        private String title = "";
        private String stampId = "";
    }

    private class PlanAdapter extends BaseQuickAdapter<PlanItem, BaseViewHolder> {
        public PlanAdapter(@LayoutRes int layoutResId, @Nullable List<PlanItem> data) {
            super(layoutResId, data);
        }


        @Override
        protected void convert(BaseViewHolder helper, PlanItem item) {
            helper.setText(R.id.tv_title, item.title);
            // The serial number gets a trailing dot, so sn "12" shows as "12."; the year is not
            // displayed.
            helper.setText(R.id.tv_date, item.serialNumber + ".");
        }
    }


    /**
     * Only item offsets are changed; both draw methods just defer to the default.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Offsets are in pixels, not dp, so the 2-pixel gap above and left of each row looks
            // smaller on denser screens.
            outRect.top = 2;
            outRect.left = 2;
        }

    }
}
