/*
 * Shows a monitor page by inflating its layout and storing the root view; setupViews runs after
 * rootView is assigned, so it can look up child views.
 */
package com.telralor.price.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;

public class MarketMineMonitorFragment extends FragmentRoot {

    private View rootView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_market_mine_monitor, container, false);
        setupViews();
        return rootView;
    }

    private void setupViews() {

    }



    /**
     * Visibility changes cause no work here.
     */
    @Override
    public void onVisibilityChange(int visibility) {

    }

}
