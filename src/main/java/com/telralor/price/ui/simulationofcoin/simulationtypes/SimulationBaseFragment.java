/*
 * Hosts a two-tab pager whose pages both come from a pre-built list of SimWareHouseFragment
 * instances. createView fills that list before wiring the tabs, because the pager adapter reads
 * it. Tabs and pager are kept in sync in both directions: a page change moves the tab, and a tab
 * selection jumps the pager. The adapter shows and hides fragments instead of destroying them, so
 * each page instance is reused.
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

//模拟交易 基类
public class SimulationBaseFragment extends FragmentRoot {


    private View rootView;
    private ControlScrollViewPager viewPager;
    /**
     * Sets the number of tabs, while the pager count comes from fragments.size(). Both are two
     * here and have to stay equal for tab positions to match pages.
     */
    private static final String tabTitles[] = {"纪念一", "纪念二"};
    private ArrayList<FragmentRoot> fragments;



    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_simulation_base, container, false);
        // Must run before setupTabs, because the adapter created there indexes into this list.
        initFragments();
        setupTabs();
        return rootView;
    }



    private void setupTabs() {
        final TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        viewPager = (ControlScrollViewPager) rootView.findViewById(R.id.mSimulationPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);//fixed
        // Clears any tabs that already exist before the titles are added, so the strip holds
        // exactly one tab per title.
        tabLayout.removeAllTabs();
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        // Deferred with post so the spacing is applied after this method returns, once the tabs
        // added above are in the view.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                TabLayoutUtils.setTabSpacing(tabLayout, 40, 40);
            }
        });
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Pager to tab direction: swiping pages moves the tab selection.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab to pager direction. Passing false jumps to the page without a smooth-scroll
                // animation.
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(new SimWareHouseFragment());
        fragments.add(new SimWareHouseFragment());
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }


    class TabPagerAdapter extends FragmentStatePagerAdapter {

        private FragmentManager fragmentManager;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built instance, so the same fragment object backs a position every
            // time.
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

        public Fragment showFragment(ViewGroup container, int position) {
            // super.instantiateItem adds or reattaches the fragment. The show transaction then
            // undoes any earlier hide from destroyItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Does not call super. The fragment is only hidden, so it stays in the manager and
            // instantiateItem can show it again later.
            fragmentManager.beginTransaction().hide(fragments.get(position)).commit();
        }
    }
}
