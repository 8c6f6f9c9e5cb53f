/*
 * Runs the welcome data step once and reports to a WelcomeCallback. It sets the config's
 * nav-in-progress flag. If the login manager needs an account refresh, it waits for the refresh
 * result before calling onDataReady; otherwise it calls onDataReady at once.
 */
package com.telralor.price.launch.welcome;

import android.support.annotation.Nullable;

import com.telralor.price.GameApp;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.account.AccountCallbacks;
import com.telralor.price.profile.UserInfo;

public class WelcomeLoader {
    WelcomeCallback callback = null;

    public WelcomeLoader() {
    }

    public void start(WelcomeCallback callback) {
        this.callback = callback;
        begin();
    }

    private void begin() {
        this.loadIfNeeded();
    }

    private void loadIfNeeded() {
        // Check if pending
        if (!GameApp.getWelcomeConfig().getNavInProgress()) {
            GameApp.getWelcomeConfig().setNavInProgress(true);

            boolean needAccountRefresh = ServiceLocator.getLoginManager().needsAccountRefresh();
            if (needAccountRefresh) {
                // Notify the callback once the account refresh finishes
                ServiceLocator.getLoginManager().refreshAccount(new AccountCallbacks.LoginResultCallback() {
                    @Override
                    public void onLoginResult(boolean success, @Nullable UserInfo info, @Nullable String error) {
                        // Readiness is reported whether or not the refresh succeeded, as long as
                        // the callback is still active.
                        if (callback != null && callback.isActive()) {
                            callback.onDataReady();
                        }
                    }
                });
            } else if (callback != null && callback.isActive()) {
                callback.onDataReady();
            }
        }
    }
}
