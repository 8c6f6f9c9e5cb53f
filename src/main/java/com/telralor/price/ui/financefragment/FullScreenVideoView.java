/*
 * A VideoView that takes whatever size its parent offers in each measure spec, so it fills the
 * space it is given rather than sizing itself to the video.
 */
package com.telralor.price.ui.financefragment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullScreenVideoView extends VideoView {

    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // 调用本类的getDefaultSize()
        int width = getDefaultSize(0, widthMeasureSpec);
        // getDefaultSize with 0 returns the spec size under EXACTLY or AT_MOST and 0 under
        // UNSPECIFIED; calling setMeasuredDimension is required, since the parent onMeasure is not
        // called.
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
