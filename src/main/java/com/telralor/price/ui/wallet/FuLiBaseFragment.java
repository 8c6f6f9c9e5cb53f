/*
 * Puts two pages, StampNewsFragment and YearNewsFragment, behind a fixed-mode TabLayout and a
 * ControlScrollViewPager. createView inflates the layout and runs initFragments before setupTabs,
 * because the adapter reads the page list each time the pager needs a page. Tab and page are
 * matched by index. Two listeners, one on each widget, keep the tab selection and the pager
 * position equal.
 */
package com.telralor.price.ui.wallet;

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

public class FuLiBaseFragment extends FragmentRoot {

    private View rootView;
    private ControlScrollViewPager viewPager;

    /**
     * Labels in tab order. Index i must describe the page that initFragments adds at index i.
     */
    private static final String[] tabTitles = {"钱包", "币当铺"};

    /**
     * Owned by this fragment and rebuilt on each createView call. The adapter returns these
     * instances rather than creating pages.
     */
    private ArrayList<FragmentRoot> fragments;
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fuli_base, container, false);
        initFragments();


        setupTabs();


        return rootView;
    }

    private void setupTabs() {
        TabLayout tabLayout = (TabLayout) this.rootView.findViewById(R.id.tabLayouts);
        viewPager = (ControlScrollViewPager) rootView.findViewById(R.id.mWalletPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Clears tabs declared in the layout before the fixed labels are added.
        tabLayout.removeAllTabs();
        for (int i = 0; i < this.tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(this.tabTitles[i]));
        }
        // Deferred to the UI queue so the spacing is applied after the newly added tabs exist in
        // the layout.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                TabLayoutUtils.setTabSpacing(tabLayout, 60, 60);
            }
        });
        // The child fragment manager keeps the pages tied to this fragment rather than the
        // activity.
        FuLiPagerAdapter adapter = new FuLiPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        //设置ViewPage监听器
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        //设置Tab监听器
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the pager without animation. When a swipe selects the tab first, this call
                // targets the page already shown and has no further effect.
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
        this.fragments = new ArrayList<>();
        this.fragments.add(new StampNewsFragment());
        this.fragments.add(new YearNewsFragment());

    }


    @Override
    public void onVisibilityChange(int visible) {

    }

    /**
     * Page count and pages come from the outer fragments list, so the list alone decides what the
     * pager shows.
     */
    class FuLiPagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fragmentManager;

        public FuLiPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }


        @Override
        public Fragment getItem(int position) {

            return FuLiBaseFragment.this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return FuLiBaseFragment.this.fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return showFragment(container, position);
        }

        /**
         * After super attaches or reuses the fragment, a committed show undoes any earlier hide
         * from destroyItem.
         */
        public Fragment showFragment(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only hides the page, because super is not called. The instance stays in the manager
            // and is shown again by showFragment.
            fragmentManager.beginTransaction().hide(FuLiBaseFragment.this.fragments.get(position)).commit();
        }

    }


}
