/*
 * Shows the chargeback order screen by inflating its layout, with no data loading and nothing done
 * on visibility changes.
 */
package com.telralor.price.ui.shopping;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;

public class ChargeBackOrderFragment extends FragmentRoot {

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_charge_back_order, container, false);
    }

    @Override
    public void onVisibilityChange(int type) {

    }
}
