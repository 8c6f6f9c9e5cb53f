/*
 * Mutable holder for one card's position, horizontal and vertical offset and scale, plus a
 * consumed flag.
 */
package com.telralor.price.ui.component;

/**
 * 滑卡控件的参数暴露
 */
public class SwipeParams {
    private float offsetX;
    private float offsetY;
    private float scale;
    private int position;
    /**
     * Set only through markConsumed and never cleared.
     */
    private boolean consumed;


    /**
     * Argument order is position, offsetX, scale, offsetY, not the field order.
     */
    public SwipeParams(int position, float offsetX, float scale, float offsetY) {
        this.position = position;
        this.offsetX = offsetX;
        this.scale = scale;
        this.offsetY = offsetY;
    }

    /**
     * Returns this so it can be chained, e.g. new SwipeParams(...).markConsumed().
     */
    public SwipeParams markConsumed() {
        consumed = true;
        return this;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
