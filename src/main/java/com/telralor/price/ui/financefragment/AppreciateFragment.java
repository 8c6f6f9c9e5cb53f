/*
 * Shows 99 placeholder strings, "item1" to "item99", in a vertical list that snaps one item at a
 * time. createView fills the items list and calls setupRecycler, which attaches a PagerSnapHelper,
 * sets a vertical LinearLayoutManager and registers a one-shot global-layout listener. That
 * listener builds CoverFlowAdapter from the RecyclerView's measured width and height, so nothing
 * is shown until the first layout pass. Every snap target found after a fling is also shown in a
 * Toast.
 */
package com.telralor.price.ui.financefragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.ui.adapter.CoverFlowAdapter;

import java.util.ArrayList;

/**
 * 鉴赏模块
 */
public class AppreciateFragment extends FragmentRoot {

    private View rootView;                      // RootView
    private RecyclerView recyclerView = null;   // RecyclerView
    /**
     * Stays null until the first global layout pass creates it.
     */
    private CoverFlowAdapter adapter = null;
    private ArrayList<String> items = new ArrayList<>();

    private ArrayList<String> videoUrls;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_appreciate, container, false);

        videoUrls = new ArrayList<>();
        videoUrls.add("http://media.example/public/attachment/201805/100651/201805181532123423.mp4");
        videoUrls.add("http://media.example/public/attachment/201803/100651/201803151735198462.mp4");
        videoUrls.add("http://media.example/public/attachment/201803/100651/201803150923220770.mp4");
        videoUrls.add("http://media.example/public/attachment/201803/100651/201803150922255785.mp4");
        videoUrls.add("http://media.example/public/attachment/201803/100651/201803150920130302.mp4");
        videoUrls.add("http://media.example/public/attachment/201803/100651/201803141625005241.mp4");
        videoUrls.add("http://media.example/public/attachment/201803/100651/201803141624378522.mp4");
        videoUrls.add("http://media.example/public/attachment/201803/100651/201803131546119319.mp4");

        // Runs for i from 1 to 99, giving 99 entries, "item1" to "item99".
        for (int i = 1; i < 100; i++) {
            items.add("item" + i);
        }
        setupRecycler();
        return rootView;
    }

    /**
     * 设置 RecyclerView
     */
    public void setupRecycler()
    {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        // Stops this list from passing nested scroll events to a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);

        PagerSnapHelper snapHelper = new PagerSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                // The target from PagerSnapHelper is shown in a Toast and returned unchanged; it
                // can be RecyclerView.NO_POSITION when no target is found.
                int position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                Toast.makeText(getActivity(), "滑到到 " + position + "位置", Toast.LENGTH_SHORT).show();
                return position;
            }

            @Nullable
            @Override
            public View findSnapView(RecyclerView.LayoutManager layoutManager) {
                // Kept as PagerSnapHelper's own choice of which view to snap to.
                return super.findSnapView(layoutManager);
            }
        };
        snapHelper.attachToRecyclerView(recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // 布局完成后按 RecyclerView 的尺寸创建适配器
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed at once so the adapter is built only once; before API 16 only
                        // the older removal method exists.
                        if (Build.VERSION.SDK_INT < 16) {
                            recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        // Width and height are read here because they are still 0 before the view
                        // has been laid out.
                        adapter = new CoverFlowAdapter(items, recyclerView.getWidth(),recyclerView.getHeight());
                        recyclerView.setAdapter(adapter);
                    }
                });
    }

    @Override
    public void onVisibilityChange(int new_state) {

    }
}
