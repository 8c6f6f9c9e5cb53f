/*
 * Callback reporting a new quantity for the item at a given position.
 */
package com.telralor.price.ui.bean;

public interface QuantityChangeListener {
    void onChange(int position, int quantity);
}
