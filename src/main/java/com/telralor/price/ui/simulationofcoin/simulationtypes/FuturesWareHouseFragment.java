/*
 * Supplies a fragment that only inflates the futures warehouse layout and returns it unattached to
 * the container. It loads no data and does nothing when its visibility changes.
 */
package com.telralor.price.ui.simulationofcoin.simulationtypes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;

public class FuturesWareHouseFragment extends FragmentRoot {

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_futures_ware_house, container, false);
    }

    @Override
    public void onVisibilityChange(int mode) {

    }
}
