/*
 * Inflates fragment_complex_coin_analyze and returns it unchanged as the fragment's view;
 * visibility changes do nothing.
 */
package com.telralor.price.ui.analystdata;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;

/**
 * 综合币值分析
 */
public class ComplexCoinAnalyzeFragment extends FragmentRoot {

    private View rootView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        // The container only supplies the layout params; the host attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_complex_coin_analyze, container, false);
        return rootView;
    }

    /**
     * Every visibility value is ignored here.
     */
    @Override
    public void onVisibilityChange(int visibility) {

    }

}
