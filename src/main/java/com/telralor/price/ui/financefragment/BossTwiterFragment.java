/*
 * Inflates the fragment_boss_twiter layout without attaching it and returns it; nothing is loaded
 * and visibility changes are ignored.
 */
package com.telralor.price.ui.financefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;

public class BossTwiterFragment extends FragmentRoot{

    private View rootView;


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_boss_twiter, container,  false);

        return rootView;
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }
}
