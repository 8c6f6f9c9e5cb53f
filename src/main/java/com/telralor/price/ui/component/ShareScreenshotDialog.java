/*
 * Captures the activity window into a bitmap, stores it in the media store, and opens a share
 * chooser for the stored image's URI.
 */
package com.telralor.price.ui.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

/**
 * Shares a picture of the current screen through the system's share sheet.
 */
public class ShareScreenshotDialog {
    private final Activity activity;

    public ShareScreenshotDialog(Activity activity) {
        this.activity = activity;
    }

    public void showShareDialog() {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size. Calling this before the window has been
        // laid out gives 0 sizes, which createBitmap rejects with an exception.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // insertImage saves the bitmap as a new gallery image and returns its content URI as a
        // string, or null when the insert fails.
        String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), shot, "screenshot", null);
        // When storing fails, nothing is shown and nothing is reported.
        if (uri != null) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("image/png");
            send.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            activity.startActivity(Intent.createChooser(send, "分享"));
        }
    }
}
