/*
 * Callback for the back button of SearchView.
 */
package com.telralor.price.ui.simulationofcoin.minesearchview;

public interface ClickBackListener {
    void onClickBack();
}
