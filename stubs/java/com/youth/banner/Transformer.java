// Stand-in for the banner library's Transformer page animations (not served by any registry).
package com.youth.banner;

import android.support.v4.view.ViewPager;

/**
 * The real Transformer's fields are transformer classes; these are instances.
 */
public class Transformer {
    /** The leaving page fades and shrinks in place while the next page slides over it. */
    public static final ViewPager.PageTransformer DepthPage = (page, position) -> {
        boolean leaving = position > 0 && position <= 1;
        float scale = leaving ? 0.75f + 0.25f * (1 - position) : 1f;
        page.setAlpha(leaving ? 1 - position : 1f);
        page.setTranslationX(leaving ? -page.getWidth() * position : 0f);
        page.setScaleX(scale);
        page.setScaleY(scale);
    };
}
