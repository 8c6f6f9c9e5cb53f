// Stand-in for the MaterialRefreshLayout library's view (not served by any registry):
// a container around one scrolling child. Pulling down at its top calls the listener's onRefresh, pulling up at its
// end (when load-more is on) calls onRefreshLoadMore; a spinner shows until finishRefresh / finishRefreshLoadMore.
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {
    private final ProgressBar top, bottom;
    private final int slop, trigger;
    private MaterialRefreshListener listener;
    private boolean loadMore, busy, dragging;
    private float downY;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = (int) (60 * getResources().getDisplayMetrics().density);
        top = spinner(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        bottom = spinner(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Each end shows a plain indeterminate ProgressBar, where the library draws its own material
     * wave header and circular progress.
     */
    private ProgressBar spinner(int gravity) {
        ProgressBar bar = new ProgressBar(getContext());
        bar.setVisibility(GONE);
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return bar;
    }

    public void setLoadMore(boolean loadMore) { this.loadMore = loadMore; }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) { this.listener = listener; }

    /** Starts a refresh as a pull down would. */
    public void autoRefresh() {
        if (busy || listener == null) return;
        busy = true;
        top.setVisibility(VISIBLE);
        top.bringToFront();
        listener.onRefresh(this);
    }

    /** Starts loading more as a pull up would. */
    public void autoRefreshLoadMore() {
        if (busy || !loadMore || listener == null) return;
        busy = true;
        bottom.setVisibility(VISIBLE);
        bottom.bringToFront();
        listener.onRefreshLoadMore(this);
    }

    public void finishRefresh() { finish(); }

    public void finishRefreshLoadMore() { finish(); }

    private void finish() {
        busy = false;
        top.setVisibility(GONE);
        bottom.setVisibility(GONE);
        View child = content();
        if (child != null) child.setTranslationY(0);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != top && child != bottom) return child;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View child = content();
        if (busy || child == null) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            dragging = dy > slop && !child.canScrollVertically(-1) || dy < -slop && loadMore && !child.canScrollVertically(1);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = content();
        if (!dragging || child == null) return super.onTouchEvent(ev);
        float dy = ev.getY() - downY;
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            child.setTranslationY(Math.max(-trigger, Math.min(trigger, dy / 2)));
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            child.setTranslationY(0);
            boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
            if (up && dy / 2 >= trigger) autoRefresh();
            else if (up && -dy / 2 >= trigger) autoRefreshLoadMore();
        }
        return true;
    }
}
