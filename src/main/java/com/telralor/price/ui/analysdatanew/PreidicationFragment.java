/*
 * Fragment that only shows the fragment_preidication layout and does nothing when its visibility
 * changes.
 */
package com.telralor.price.ui.analysdatanew;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;

public class PreidicationFragment extends FragmentRoot {
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the caller adds the returned view to the container.
        return inflater.inflate(R.layout.fragment_preidication,container,false);
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }
}
