package com.telralor.price;

/** Attribute arrays of the app's custom views, read by index (declared in res/values/attrs.xml). */
public final class AppStyleables {
    public static final class Styleable {
        public static final int[] NumberAddSubView = {
                R.attr.value, R.attr.minValue, R.attr.maxValue, R.attr.addBtnDrawable, R.attr.subBtnDrawable
        };
    }
}
