/*
 * Holds a list of stamp models passed in at construction and shows one inflated layout; its
 * visibility callback does nothing.
 */
package com.telralor.price.ui.encyclopedia;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.ui.bean.RightModel;

import java.util.List;

public class BrowseStampInfoPicFragment extends FragmentRoot{

    private View rootView;

    private List<RightModel> models;

    public BrowseStampInfoPicFragment(String stampId, String year, List<RightModel> data) {
        this.models = data;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the caller adds the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_browse_stamp_info_pic, container, false);
        return rootView;
    }

    @Override
    public void onVisibilityChange(int visibleStage) {
    }
}
