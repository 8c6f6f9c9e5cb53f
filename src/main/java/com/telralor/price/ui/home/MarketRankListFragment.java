/*
 * Supplies the third page of HomeMarketBaseFragment's pager; it only inflates its layout and keeps
 * the root view, with no other state.
 */
package com.telralor.price.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;

public class MarketRankListFragment extends FragmentRoot {

    private View rootView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each createView call inflates a new view and replaces the stored one.
        rootView = inflater.inflate(R.layout.fragment_market_rank_list, container, false);
        return rootView;
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

}
