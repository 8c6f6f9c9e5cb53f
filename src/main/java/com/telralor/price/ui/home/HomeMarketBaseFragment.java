/*
 * Builds a three-tab market screen: a fixed TabLayout over a paging container whose three child
 * fragments are created once and kept in a list. createView must fill that list before the adapter
 * is attached, because the adapter reads its size and entries. Tabs and pages are kept in step
 * both ways: swipes go through a page-change listener and taps through a tab listener. Pages
 * scrolled out of range are hidden rather than destroyed, so each child keeps its view and state
 * for the life of this fragment.
 */
package com.telralor.price.ui.home;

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
import com.telralor.price.ui.HomePagerFragment;
import com.telralor.price.ui.component.ControlScrollViewPager;
import com.telralor.price.ui.component.TabLayoutUtils;

import java.util.ArrayList;

public class HomeMarketBaseFragment extends FragmentRoot {

    /**
     * Position i here labels the fragment at index i in fragments, so both must keep the same
     * order and length.
     */
    private static final String[] tabTitles = new String[]{"我的", "币行情", "排行榜"};
    private ControlScrollViewPager pager;
    private View rootView;
    /**
     * Filled by initFragments on each createView; the adapter serves these exact instances rather
     * than building new ones.
     */
    private ArrayList<FragmentRoot> fragments;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_market_base, container, false);
        // Must come before setupViews, because setting the adapter reads getCount, which would
        // fail on a null list.
        initFragments();
        setupViews();
        return rootView;
    }

    private void setupViews() {

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        pager = (ControlScrollViewPager) rootView.findViewById(R.id.mHomePager);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Clears any tabs already present so each createView ends with exactly one tab per title.
        tabLayout.removeAllTabs();

        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        TabLayoutUtils.fixTabWidths(tabLayout);

        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        TabPagerAdapter homePagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        pager.setAdapter(homePagerAdapter);
        // Index 1 is the second entry in both tabTitles and fragments, so the pager opens on the
        // market page.
        // Pager swipes move the tab highlight, and the tab listener below moves the pager back,
        // jumping without animation.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        pager.setCurrentItem(1);              //默认显示行情
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition(), false);
            }
        });
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(new MarketMineFragment());
        fragments.add(new HomePagerFragment());
        fragments.add(new MarketRankListFragment());
    }

    class TabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Kept so showFragment and destroyItem can run their own show and hide transactions.
         */
        private FragmentManager fragmentManager;


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return showFragment(container, position);
        }

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {

            // Hands back the prebuilt instance, so a position always maps to the same fragment
            // object.
            return fragments.get(position);
        }


        @Override
        public int getCount() {
            return fragments.size();
        }


        /**
         * The base adapter returns the fragment it already holds for this position or asks getItem
         * for one; the show transaction then reveals it if destroyItem hid it earlier.
         */
        public Fragment showFragment(ViewGroup container, int position) {
            //1.通过父类的方法实例化
            Fragment f = (Fragment) super.instantiateItem(container, position);
            //2.显示fragment
            fragmentManager.beginTransaction().show(f).commit();
            return f;
        }

        /**
         * 隐藏fragment，不销毁
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //1.通过传递过来的position 获取到具体的fragment
            Fragment f = fragments.get(position);
            //2.隐藏fragment
            fragmentManager.beginTransaction().hide(f).commit();
        }
    }


    @Override
    public void onVisibilityChange(int visibility) {
    }
}
