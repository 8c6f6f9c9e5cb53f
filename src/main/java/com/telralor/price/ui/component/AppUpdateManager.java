/*
 * Wraps a ConfirmPopup for an update prompt. The popup is built once in the constructor with
 * relabelled OK text, and show anchors it to the activity's root view. The confirm path opens
 * downloadUrl through CommonUtils before passing control to the caller's callback.
 */
package com.telralor.price.ui.component;

import android.support.v4.app.FragmentActivity;

import com.telralor.price.image2.CommonUtils;

/**
 * Asks the user to update: confirming opens the download address and reports onConfirm;
 * cancelling reports onCancel.
 */
public class AppUpdateManager {
    public interface UpdateCallback {
        void onConfirm();

        void onCancel();
    }

    private final FragmentActivity activity;
    private final ConfirmPopup popup;

    public AppUpdateManager(final FragmentActivity activity, String message, final String downloadUrl,
                            final UpdateCallback callback) {
        this.activity = activity;
        popup = new ConfirmPopup(activity, message, new ConfirmPopup.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The URL is opened before the callback runs, so the callback sees the download
                // already started. callback must be non-null, because it is called without a
                // check.
                CommonUtils.openUrl(activity, null, downloadUrl);
                callback.onConfirm();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
        // Replaces the popup's default OK label.
        popup.setOkText("更新");
    }

    public void show() {
        // Anchors to the decor view, the root of the activity window, so the prompt covers the
        // whole screen.
        popup.show(activity.getWindow().getDecorView());
    }
}
