/*
 * Fragment that inflates its layout into a kept root view and ignores visibility changes.
 */
package com.telralor.price.ui.wikipedia;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;

public class WikipediaAllBaseFragment extends FragmentRoot {
    private View rootView;


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false only uses container for layout parameters; the returned view is attached
        // by the caller, not here.
        rootView = inflater.inflate(R.layout.fragment_wikipedia_all_base, container, false);
        return rootView;
    }

    /**
     * Visibility changes leave the view untouched.
     */
    @Override
    public void onVisibilityChange(int curVisibility) {

    }
}
