// Stand-in for the banner library's BannerConfig constants (not served by any registry): the values the callers pass.
package com.youth.banner;

public class BannerConfig {
    public static final int CIRCLE_INDICATOR = 1, NUM_INDICATOR = 2, NUM_INDICATOR_TITLE = 3;
    public static final int LEFT = 5, CENTER = 6, RIGHT = 7;
}
