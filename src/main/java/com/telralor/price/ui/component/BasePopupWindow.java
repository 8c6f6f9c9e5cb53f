/*
 * Base for full-screen popups. show asks the subclass for a fresh content view, wraps it in a
 * focusable PopupWindow with a dimmed background and centres it. Dismissal by any route, whether
 * close, the back key or otherwise, goes through the PopupWindow's dismiss listener to the
 * optional OnDismissListener. window holds only the popup from the latest show.
 */
package com.telralor.price.ui.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Full-screen popup over a dimmed background. Subclasses build the content in onCreateView; show
 * puts it over the window of the given view, close (or the back key) removes it and tells the
 * OnDismissListener.
 */
public abstract class BasePopupWindow {

    public interface OnDismissListener {
        void onDismiss(DismissEvent event);
    }

    /**
     * Carries no data; it only marks that a dismissal happened.
     */
    public static class DismissEvent {
    }

    protected final Context context;
    private PopupWindow window;
    private OnDismissListener listener;

    public BasePopupWindow(Context context) {
        this.context = context;
    }

    protected abstract View onCreateView(LayoutInflater inflater);

    public void setListener(OnDismissListener listener) {
        this.listener = listener;
    }

    public void show(View parent) {
        // onCreateView runs on every show, so each showing gets new views. The final true makes
        // the window focusable, which lets it receive the back key and keyboard input.
        window = new PopupWindow(onCreateView(LayoutInflater.from(context)),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 0x80 alpha over black gives a half-transparent dim behind the content.
        window.setBackgroundDrawable(new ColorDrawable(0x80000000));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The listener is read at dismiss time, so setListener after show still takes
                // effect. With no listener, nothing is reported.
                if (listener != null) {
                    listener.onDismiss(new DismissEvent());
                }
            }
        });
        window.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Does nothing before the first show. After several shows it dismisses only the most recent
     * window.
     */
    public void close() {
        if (window != null) {
            window.dismiss();
        }
    }
}
