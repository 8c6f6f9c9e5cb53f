/*
 * Shows two swipeable pages, analysis and quantization, under radio tabs. A back button finishes
 * the activity, and an add button's target follows the current page. Swipes and tab taps both
 * reach selectPage, which moves the pager and restyles the tabs through updateTabStyle. Indexes in
 * fragments, radioIds and the pager must line up. The inner adapter hands out the same list
 * instances and hides pages rather than removing them.
 */
package com.telralor.price.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telralor.price.R;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.ui.analysdatanew.QuantizationFragment;
import com.telralor.price.ui.analystdata.AllAnlBaseFragment;
import com.telralor.price.ui.component.SuperViewPager;
import com.telralor.price.ui.forecast.AddForecastFragment;
import com.telralor.price.ui.forecast.AddRecommendFragment;

import java.util.ArrayList;

public class AnalystDataFragment extends FragmentRoot {
    private View rootView;
    private SuperViewPager pager;
    private RadioButton analysisRadio;  //分析
    private RadioButton predictionRadio; //预测
    private RadioButton quantizationRadio;  //量化
    private RadioButton manageRadio;  //管理
    private ImageView addButton;
    private ImageView backButton;
    /**
     * Page fragments in pager order; the adapter returns these exact instances.
     */
    private ArrayList<FragmentRoot> fragments;
    /**
     * Entry i is the tab for page i, so the length must match fragments (two each).
     */
    private int[] radioIds = {R.id.rbAnlyzetion, R.id.rbQuantization};

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_analyst_data, container, false);
        initTitleBar();
        // Must come before initPager, whose selectPage(0) reaches updateTabStyle and sets a
        // listener on addButton, which would still be null otherwise.
        initHeaderButtons();
        initPager();
        initData();
         return rootView;
    }

    private void initPager() {
        fragments = new ArrayList<>();
        fragments.add(new AllAnlBaseFragment());
        fragments.add(new QuantizationFragment());

        final RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.rgAllAnl);
        analysisRadio = (RadioButton) rootView.findViewById(R.id.rbAnlyzetion);
        quantizationRadio = (RadioButton) rootView.findViewById(R.id.rbQuantization);
        predictionRadio = (RadioButton) rootView.findViewById(R.id.rbPrediction);
        manageRadio = (RadioButton) rootView.findViewById(R.id.rbMannerage);
        pager = (SuperViewPager) rootView.findViewById(R.id.mParentPager);
        AnalystPagerAdapter adapter = new AnalystPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);

        // onPageSelected checks the matching radio, which fires the checked-change listener below
        // and so reaches selectPage with the same index.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // A page index with no radioIds entry would throw ArrayIndexOutOfBoundsException
                // here.
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioIds[position]);
                radioButton.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Maps the checked id back to its page index; an id not in radioIds, such as
        // R.id.rbPrediction, changes nothing.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < radioIds.length; i++) {
                    if (radioIds[i] == checkedId) {
                        selectPage(i);
                        return;
                    }
                }
            }
        });

        // Starts on the analysis page so the tab styles and the add button's target are set before
        // any input.
        selectPage(0);
    }

    private void initHeaderButtons() {

        addButton = (ImageView) rootView.findViewById(R.id.iv_forecastAdd);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    private void selectPage(int destPage){
        // Out-of-range indexes are ignored, so neither the pager nor the tabs change.
        if (destPage < 0 || destPage >= fragments.size()) {
            return;
        }
        pager.setCurrentItem(destPage);
        updateTabStyle(destPage);
    }

    /**
     * Highlights only the chosen page's tab and rebinds addButton: page 0 opens
     * AddForecastFragment, page 1 opens AddRecommendFragment. The prediction and manage radios are
     * always cleared, and any other index changes nothing.
     */
    private void updateTabStyle(int destPage) {

        if (destPage == 0) {
            analysisRadio.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            predictionRadio.setBackground(null);
            quantizationRadio.setBackground(null);
            manageRadio.setBackground(null);

            analysisRadio.setTextColor(Color.WHITE);
            predictionRadio.setTextColor(Color.parseColor("#979797"));
            quantizationRadio.setTextColor(Color.parseColor("#979797"));
            manageRadio.setTextColor(Color.parseColor("#979797"));
            // Each call replaces the previous listener, so the add button follows the most
            // recently styled page.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonFragmentActivity.start(getActivity(), AddForecastFragment.class.getName());
                }
            });

        } else if (destPage == 1) {
            analysisRadio.setBackground(null);
            quantizationRadio.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            predictionRadio.setBackground(null);
            manageRadio.setBackground(null);
            quantizationRadio.setTextColor(Color.WHITE);
            analysisRadio.setTextColor(Color.parseColor("#979797"));
            predictionRadio.setTextColor(Color.parseColor("#979797"));
            manageRadio.setTextColor(Color.parseColor("#979797"));
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonFragmentActivity.start(getActivity(), AddRecommendFragment.class.getName());
                }
            });

        }
    }

    private void initTitleBar() {
        // The title bar is built from the host activity and blanked, with an empty title and the
        // left icon and right area hidden.
        TitleBar header = new TitleBar(getActivity());

        header.setTitle("");
        header.resetTitleBar();
        header.setLeftIconVisible(false);
        header.setRightVisible(false);
    }


    private void initData() {
    }

    // Forwards the event to the currently shown page
    @Override
    public void onVisibilityChange(int type) {
        // pager is null until createView runs, so early visibility events are dropped; the index
        // check guards the list lookup.
        if (pager != null) {
            int index = pager.getCurrentItem();
            if (index >= 0 && index < fragments.size()) {
                fragments.get(index).onVisibilityChange(type);
            }
        }
    }


    //适配器
    class AnalystPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The manager passed in, used for the show and hide transactions below.
         */
        private FragmentManager fragmentManager;

        public AnalystPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance, never a new one, so each page keeps a single fragment
            // object.
            return fragments.get(position);
        }

        public Fragment instantiateAndShow(ViewGroup container, int position) {
            // The superclass attaches or reuses the fragment; the show transaction undoes a hide
            // from destroyItem, so a page coming back into range becomes visible again.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return instantiateAndShow(container, position);
        }

        // Pages are hidden instead of destroyed
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The superclass is not called, so the fragment stays added to the manager and is only
            // hidden until instantiateAndShow shows it again.
            fragmentManager.beginTransaction().hide(fragments.get(position)).commit();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

}
