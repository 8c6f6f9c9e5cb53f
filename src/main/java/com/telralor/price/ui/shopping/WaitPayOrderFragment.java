/*
 * Fragment that only inflates the wait-pay order layout and returns it; the view is also kept in
 * rootView.
 */
package com.telralor.price.ui.shopping;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;

public class WaitPayOrderFragment extends FragmentRoot {

    private View rootView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wait_pay_order, container, false);
        return rootView;
    }

    /**
     * Does nothing, so showing or hiding this fragment changes no state.
     */
    @Override
    public void onVisibilityChange(int state) {

    }
}
