/*
 * Supplies a fragment that only inflates the moods layout, unattached to the container.
 * MasterBaseFragment shows it for any nav type other than 1 to 4, and it ignores visibility
 * changes.
 */
package com.telralor.price.ui.simulationofcoin.simulationtypes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;

public class MasterMoodsFragment extends FragmentRoot{

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_master_moods, container, false);
    }

    @Override
    public void onVisibilityChange(int mode) {

    }
}
