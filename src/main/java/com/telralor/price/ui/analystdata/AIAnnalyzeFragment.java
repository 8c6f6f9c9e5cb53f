/*
 * Inflates the fragment_aiannalyze layout as the fragment's view, then builds a TitleBar from the
 * host activity with an empty title, no background, and both the left icon and the right side
 * hidden; visibility changes are ignored.
 */
package com.telralor.price.ui.analystdata;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;

public class AIAnnalyzeFragment extends FragmentRoot {

    private View rootView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because createView returns the view for the host to attach, while
        // container still supplies the layout params.
        rootView = inflater.inflate(R.layout.fragment_aiannalyze, container, false);
        initView();
        return rootView;
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    private void initView() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.hideBackground();
        titleBar.setLeftIconVisible(false);
        titleBar.setRightVisible(false);
    }
}
