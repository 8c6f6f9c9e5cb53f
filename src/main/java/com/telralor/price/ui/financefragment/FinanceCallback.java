package com.telralor.price.ui.financefragment;

/**
 * Positions are adapter positions; onPageRelease reports whether the list was moving forward.
 */
public interface FinanceCallback {
    void onInitComplete();

    void onPageSelected(int position, boolean isBottom);

    void onPageRelease(boolean isNext, int position);
}
