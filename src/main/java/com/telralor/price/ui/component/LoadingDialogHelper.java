/*
 * Shows and hides one lazily created loading dialog for an activity and reuses it across calls.
 * The dialog spins an image while shown. When it is created as not cancelable, a released back key
 * closes it and leaves the page.
 */
package com.telralor.price.ui.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.telralor.price.R;

/**
 * 用于显示读取loading
 */
public class LoadingDialogHelper {

    private LoadingDialog dialog = null;
    private Activity activity;

    public LoadingDialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * cancel only matters on the first call that creates the dialog; later calls reuse it with
     * whatever key handling it got then.
     */
    private void ensureDialog(boolean cancel) {
        if (dialog == null) {
            dialog = new LoadingDialog(this.activity);
            if (cancel == false) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        // Acts on ACTION_UP only and returns true, so the dialog's own back
                        // handling does not also run; other key events return false.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            // 退出页面
                            dialog.dismiss();
                            activity.onBackPressed();
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
        }
    }

    public void showLoading(boolean show, boolean cancel) {
        showLoadingMessage(show, cancel, "请稍候...");
    }

    public void showLoadingMessage(boolean show, boolean cancel, String msg) {
        if (show) {
            ensureDialog(cancel);

            // Null or empty msg falls back to the default text.
            if (msg != null && msg.length() > 0) {
                dialog.setMessage(msg);
            } else {
                dialog.setMessage("请稍候...");
            }
            // Touches outside never dismiss; hiding happens through show false or the back key
            // handling.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            // Hiding before any show does nothing.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    public class LoadingDialog extends Dialog {

        public LoadingDialog(Context context) {
            this(context, R.style.CustomProgressDialog, "请稍后...");
        }

        public LoadingDialog(Context context, int theme, String message) {
            super(context, theme);
            this.setContentView(R.layout.customprogressdialog);
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.gravity = Gravity.CENTER;
        }

        public void setMessage(String message) {
        }

        @Override
        public void show() {
            // The animation starts after super.show, once the content view is attached; a layout
            // without loading_image just shows no spin.
            super.show();
            ImageView imageView = (ImageView) this.findViewById(R.id.loading_image);
            if (imageView != null) {
                Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.customprogressanim_rotate);
                imageView.startAnimation(rotateAnimation);
            }
        }
    }
}
