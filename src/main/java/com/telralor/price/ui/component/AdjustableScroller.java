/*
 * A Scroller that eases out with its own curve by default and, while instant is set, runs every
 * startScroll with zero duration so the scroll ends at once.
 */
package com.telralor.price.ui.component;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scrolls can be made to finish instantly.
 */
public class AdjustableScroller extends Scroller {
    /**
     * Quintic ease-out: shifting t by -1 gives (t-1)^5+1, so 0 maps to 0, 1 to 1 and 0.5 to
     * 0.96875, covering most of the distance early.
     */
    private static final Interpolator DECELERATE_INTERPOLATOR = new
            Interpolator() {
                public float getInterpolation(float t) {
                    t -= 1.0f;
                    return t * t * t * t * t + 1.0f;
                }
            };
    public boolean instant;

    public void setInstant(boolean instant) {
        this.instant = instant;
    }


    public AdjustableScroller(Context context) {
        this(context, DECELERATE_INTERPOLATOR);
    }

    public AdjustableScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        int dur = duration;
        if (instant) {
            dur = 0;
        }

        super.startScroll(startX, startY, dx, dy, dur);
    }
}
