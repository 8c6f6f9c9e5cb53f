/*
 * Inflates the sim currency layout, keeps it in rootView and returns it unattached to the
 * container. The fragment loads no data and does nothing when its visibility changes.
 */
package com.telralor.price.ui.simulationofcoin.simulationtypes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;

public class SimCurrencyFragment extends FragmentRoot {
    private View rootView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sim_currency, container, false);
        return rootView;
    }

    @Override
    public void onVisibilityChange(int mode) {

    }
}
