/*
 * Inflates fragment_choose_coin_page and sets up a TitleBar from the host activity with an empty
 * title, no background, and the left icon and right side hidden; visibility changes are ignored.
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

public class ChooseCoinPageFragment extends FragmentRoot {

    private View rootView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the host attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_choose_coin_page, container, false);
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

    /**
     * The index is not read. Each call just runs initView again, building a new TitleBar from the
     * activity with the same settings.
     */
    public void refresh(int index) {
        initView();
    }
}
