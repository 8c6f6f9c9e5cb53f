/*
 * Inflates fragment_coin_compare_coin and returns it as the fragment's view. The click handler the
 * class declares and the visibility callback both have empty bodies.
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
 * 币值比价
 */
public class CoinCompareCoinFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        // attachToRoot is false since the host attaches the returned view, while container still
        // supplies the layout params.
        rootView = inflater.inflate(R.layout.fragment_coin_compare_coin, container, false);
        return rootView;
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    @Override
    public void onClick(View v) {

    }
}
