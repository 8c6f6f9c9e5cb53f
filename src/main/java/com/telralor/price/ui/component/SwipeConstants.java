/*
 * Constants shared by the card swipe components for progress directions, stack layout and tilt.
 */
package com.telralor.price.ui.component;

/**
 * 滑卡控件静态常量
 */
public final class SwipeConstants {

    public static final int SWIPE_ACTION_START = 1;
    /**
     * 向左滑动
     */
    public static final int SWIPE_ACTION_LEFT = 4;
    /**
     * 向右滑动
     */
    public static final int SWIPE_ACTION_RIGHT = 8;

    /**
     * END equals START (1) and TOP equals LEFT (4), so these values alone cannot tell them apart.
     */
    public static final int SWIPE_ACTION_END = 1;

    public static final int SWIPE_ACTION_TOP = 4;


    /**
     * 同时显示的卡片数量
     */
    public static final int VISIBLE_CARD_COUNT = 3;

    public static final float SWIPE_THRESHOLD = 0.1f;

    /**
     * 控件堆叠时，除最项层第一个控件外，其余控件向下移动的高度参数,
     * 高度移动 = measuredHeight/TRANSLATION_DIVISOR * 控件层数(即第几个view)。
     */
    public static final int TRANSLATION_DIVISOR = 14;

    /**
     * 最大旋转角度
     */
    public static final float MAX_ROTATION_DEGREES = 15.0f;
}
