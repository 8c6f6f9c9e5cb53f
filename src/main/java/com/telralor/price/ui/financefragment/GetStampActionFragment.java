/*
 * Inflates the fragment_get_stamp_action layout, calls initView, whose body is empty, and returns
 * the view; visibility changes are ignored.
 */
package com.telralor.price.ui.financefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;

/*
    获取新的邮票
 */
public class GetStampActionFragment extends FragmentRoot {

    private View rootView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the view is returned to the caller rather than added to
        // container here.
        rootView = inflater.inflate(R.layout.fragment_get_stamp_action, container, false);
        initView();
        return rootView;
    }

    private void initView() {

    }

    @Override
    public void onVisibilityChange(int visibility) {

    }
}
