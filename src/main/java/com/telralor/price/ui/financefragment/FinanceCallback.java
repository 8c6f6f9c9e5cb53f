package com.telralor.price.ui.financefragment;

/**
 * Positions are indexes; onLoaded reports per-position success.
 */
public interface FinanceCallback {
    void onReset();

    void onSelected(int position, boolean isCheck);

    void onLoaded(boolean success, int positon);
}
