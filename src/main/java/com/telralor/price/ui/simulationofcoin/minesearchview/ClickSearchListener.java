/*
 * Callback receiving a trimmed, non-blank keyword when SearchView searches.
 */
package com.telralor.price.ui.simulationofcoin.minesearchview;

public interface ClickSearchListener {
    void onClickSearch(String keywords);
}
