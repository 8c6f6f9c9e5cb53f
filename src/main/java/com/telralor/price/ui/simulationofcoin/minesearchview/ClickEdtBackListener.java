/*
 * Callback receiving the search field's full text after every edit.
 */
package com.telralor.price.ui.simulationofcoin.minesearchview;

public interface ClickEdtBackListener {
    void onClickEdtBack(String values);
}
