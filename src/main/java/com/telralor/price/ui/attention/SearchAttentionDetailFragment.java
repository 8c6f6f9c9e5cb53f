/*
 * Inflates fragment_search_attention_detail without attaching it to the container and returns that
 * view; it loads no data and uses no arguments or listeners.
 */
package com.telralor.price.ui.attention;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;

public class SearchAttentionDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_attention_detail, container, false);
    }

}
