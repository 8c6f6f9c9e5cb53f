/*
 * Displays the receiver address page and sets up its title bar with a back button and a right-hand
 * button that opens AddReceiverAddressFragment through FragmentNavigator with no animation.
 */
package com.telralor.price.ui.shopping;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentNavigator;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;

public class MyReceiverAddressFragment extends FragmentRoot {

    private View rootView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_receiver_address, container, false);
        initTitleBar();
        initViews();
        return rootView;
    }

    private void initViews() {

    }

    /**
     * Rebuilds the title bar whenever visibility changes, not only at creation.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        initTitleBar();
    }

    private void initTitleBar() {

        TitleBar tb = new TitleBar(getActivity());
        tb.setTitle("我的收货地址");
        tb.showBackButton();
        tb.setRightVisible(true);

        // Each tap creates a new AddReceiverAddressFragment instance.
        tb.setRightButton("添加地址", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddReceiverAddressFragment f = new AddReceiverAddressFragment();
                FragmentNavigator.gotoFragmentWithAnim(MyReceiverAddressFragment.this, f, FragmentNavigator.ANIM_NONE, false);
            }
        });
    }
}
