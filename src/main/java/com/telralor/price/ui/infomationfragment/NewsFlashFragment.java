/*
 * Fragment that only inflates the news flash layout and returns it, with no data binding and no
 * reaction to visibility changes.
 */
package com.telralor.price.ui.infomationfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;

public class NewsFlashFragment extends FragmentRoot {
    private View rootView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false; the view is returned for the caller to attach.
        rootView =  inflater.inflate(R.layout.fragment_news_flash, container, false);

        return rootView;
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }
}
