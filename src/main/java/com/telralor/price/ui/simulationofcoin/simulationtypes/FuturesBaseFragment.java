/*
 * Hosts three child screens in a pager linked to a fixed tab row titled from TITLES. createView
 * builds the fragment list first, then bindTabs creates the tabs and connects pager and tabs both
 * ways: swiping updates the selected tab, and tapping a tab jumps the pager without animation. The
 * adapter returns the same three fragment instances throughout. When a page leaves the pager's
 * range, it is hidden instead of removed, and shown again when it is instantiated later.
 */
package com.telralor.price.ui.simulationofcoin.simulationtypes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.ui.component.ControlScrollViewPager;
import com.telralor.price.ui.component.TabLayoutUtils;

import java.util.ArrayList;

public class FuturesBaseFragment extends FragmentRoot {

    private View rootView;
    /**
     * Titles pair with fragments by index, so this array and initFragments must keep the same
     * length and order.
     */
    private static final String TITLES[] = new String[]{"纸币一", "纸币二", "纸币三"};

    private ArrayList<FragmentRoot> fragments;
    private ControlScrollViewPager pager;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_futures_base,container,false);
        // Must run before bindTabs, because setting the adapter reads the fragments list for its
        // count and items.
        initFragments();
        bindTabs();
        return rootView;
    }

    /**
     * 绑定tabLayout
     */
    private void bindTabs() {
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        pager = (ControlScrollViewPager) rootView.findViewById(R.id.mFuturesPager);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Clears existing tabs so the row holds exactly the TITLES entries, in order.
        tabLayout.removeAllTabs();
        for (int i = 0; i < TITLES.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(TITLES[i]));
        }
        TabLayoutUtils.fixTabWidths(tabLayout);
        FuturesPagerAdapter pagerAdapter = new FuturesPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passing false switches the page without a smooth scroll.
                pager.setCurrentItem(tab.getPosition(),false);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * 添加fragments
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(new FuturesWareHouseFragment());
        fragments.add(new FuturesGoodsFragment());
        fragments.add(new FuturesMegaGamesFragment());
    }

    /**
     * Pages come from the fragments list through the child fragment manager that is passed in.
     */
    class FuturesPagerAdapter extends FragmentStatePagerAdapter {

        private FragmentManager fragmentManager;

        public FuturesPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return showFragment(container, position);
        }

        // 页面被创建或复用时显示对应的fragment，销毁时只隐藏
        public Fragment showFragment(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // The transaction is committed asynchronously, so the show takes effect on the
            // manager's next pass.
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Replaces the parent's removal: the fragment is only hidden, so its instance and view
            // stay attached until they are shown again.
            fragmentManager.beginTransaction().hide(fragments.get(position)).commit();
        }

    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

}
