/*
 * Inflates a static layout as the second page of the three-tab futures pager and ignores
 * visibility changes.
 */
package com.telralor.price.ui.simulationofcoin.simulationtypes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;

public class FuturesGoodsFragment extends FragmentRoot {
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_futures_goods,container,false);
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }
}
