/*
 * A static page that only inflates fragment_stamp_news into the container without attaching it. It
 * holds no state and ignores visibility changes, so parent pagers can show and hide it freely.
 */
package com.telralor.price.ui.wallet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;

public class StampNewsFragment extends FragmentRoot {
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stamp_news,container,false);

    }

    @Override
    public void onVisibilityChange(int visible) {

    }
}
