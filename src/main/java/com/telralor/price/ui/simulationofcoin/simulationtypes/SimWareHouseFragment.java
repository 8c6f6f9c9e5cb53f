/*
 * Placeholder page for the virtual warehouse that only inflates its layout and reacts to nothing.
 */
package com.telralor.price.ui.simulationofcoin.simulationtypes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;

//虚拟仓库
public class SimWareHouseFragment extends FragmentRoot {

    private View rootView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sim_ware_house, container, false);
        return rootView;
    }

    /**
     * Required by FragmentRoot. Visibility changes trigger no work on this page.
     */
    @Override
    public void onVisibilityChange(int visibility) {

    }


}
