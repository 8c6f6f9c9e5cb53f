/*
 * Shows a discussion-board page that only inflates its layout; it keeps no state and ignores
 * visibility changes.
 */
package com.telralor.price.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;

public class MarketDiscussionBoardFragment extends FragmentRoot {

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment machinery.
        return inflater.inflate(R.layout.fragment_market_discussion_board, container, false);
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

}
