/*
 * Fragment that only inflates the fragment_twitter layout and returns it; it loads no data and
 * ignores visibility changes.
 */
package com.telralor.price.ui.financefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;

/**
 * 标题：Twitter
 * 内容：展示Twitter页面
 */

public class TwitterFragment extends FragmentRoot {

    private View view;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_twitter, container, false);


        return view;
    }


    /**
     * Nothing here reacts to being shown or hidden, since the view holds no data to refresh.
     */
    @Override
    public void onVisibilityChange(int visibility) {

    }


}
