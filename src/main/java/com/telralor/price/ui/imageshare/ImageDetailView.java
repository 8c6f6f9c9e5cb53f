/*
 * Builds one image page for a pager: newInstance stores the activity, the ImageItem and an
 * optional scale type, and createView inflates the layout and fills its ImageView. A bitmap the
 * item already holds is shown at once. Otherwise the item's url is fetched through the shared
 * ImageLoader while a loading dialog is shown, and the result is stored back into the item so
 * later createView calls skip the download. ImageItem also decides whether its bitmap may be
 * recycled.
 */
package com.telralor.price.ui.imageshare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.telralor.price.R;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.ui.component.LoadingDialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;

public class ImageDetailView {

    Activity activity;
    View view;
    private ImageItem item;
    private ImageView imageView;
    private LoadingDialogHelper loadingDialog = null;
    ImageView.ScaleType scaleType;

    /**
     * Private so instances come only from newInstance, which sets every field createView needs.
     */
    private ImageDetailView() {
    }

    /**
     * Inflates a new layout on each call and replaces view and imageView, so getView returns the
     * last created view and the load listener fills the latest imageView.
     */
    public View createView() {
        view = View.inflate(activity, R.layout.image_detail_fragment, null);
        imageView = (ImageView) view.findViewById(R.id.image);

        // A null scale type keeps whatever the layout sets.
        if (scaleType != null) {
            imageView.setScaleType(scaleType);
        }
        loadImage();
        return view;
    }

    public View getView() {
        return view;
    }


    public static ImageDetailView newInstance(Activity activity, ImageItem item, ImageView.ScaleType scaleType) {
        ImageDetailView pageView = new ImageDetailView();
        pageView.item = item;
        pageView.activity = activity;
        pageView.scaleType = scaleType;

        return pageView;
    }



    private void loadImage() {
        if (item.bitmap != null) {
            imageView.setImageBitmap(item.bitmap);
        } else {
            // The dialog is created once per ImageDetailView and reused on later loads.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialogHelper(activity);
            }

            ImageSize targetSize = new ImageSize(0, 0);
            // Displaying into a NonViewAware leaves the ImageView untouched by the loader; the
            // listener below sets the bitmap itself.
            NonViewAware imageAware = new NonViewAware(targetSize, ViewScaleType.CROP);

            ImageLoader.getInstance().displayImage(item.url, imageAware, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    loadingDialog.showLoading(true, false);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    loadingDialog.showLoading(false, false);
                    ToastUtil.showToast(activity, "图片加载失败");
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    loadingDialog.showLoading(false, false);
                    // Marks the bitmap as loader-owned, so ImageItem.recycle drops it without
                    // calling Bitmap.recycle.
                    item.setLoadedBitmap(bitmap);
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    loadingDialog.showLoading(false, false);
                }
            });
        }
    }

    public static class ImageItem implements Serializable {
        public ImageItem() {
        }

        public void setLoadedBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            loaded = true;
        }

        // 请更细节调用recycle函数，如果该图片被系统自动加载的话，则不会自动释放bitmap内存，否则直接释放bitmap内存
        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void recycle() {
            if (!loaded && bitmap != null) {
                bitmap.recycle();
            }
            // Clearing the field in every case makes the next createView load the url again.
            bitmap = null;
        }

        public String url;
        public boolean keepAlive = false;
        Bitmap bitmap = null;
        boolean loaded = false;
    }
}
