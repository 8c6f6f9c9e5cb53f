/*
 * Shows the fixed layout fragment_encyclopedio_detail_appreciate, with no data loading, no
 * listeners and no reaction to visibility changes.
 */
package com.telralor.price.ui.encyclopedia;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;

public class EncyclopedioDetailAppreciateFragment extends FragmentRoot{
    private View rootView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in rootView and returned as the fragment's view; nothing else here reads it.
        rootView = inflater.inflate(R.layout.fragment_encyclopedio_detail_appreciate, container, false);

        return rootView;
    }

    @Override
    public void onVisibilityChange(int i) {

    }
}
