/*
 * Lets WelcomeLoader report readiness, which it does only while isActive returns true.
 */
package com.telralor.price.launch.welcome;

public interface WelcomeCallback {

    void onDataReady();

    boolean isActive();
}
