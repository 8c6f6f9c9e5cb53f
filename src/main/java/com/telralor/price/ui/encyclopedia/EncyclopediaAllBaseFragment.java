/*
 * Shows one stamp's details as three tabbed pages backed by child fragments. createView reads the
 * stamp id, title and year from the hosting activity's intent. initFragments then builds the
 * pages, and setupTabs connects a fixed tab bar to the pager. The tab titles, the fragments list
 * and the adapter's page count must stay the same length, which is three here. Swiping the pager
 * selects the matching tab and tapping a tab jumps the pager, while the adapter shows and hides
 * pages instead of removing them.
 */
package com.telralor.price.ui.encyclopedia;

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
import com.telralor.price.framework.TitleBar;
import com.telralor.price.ui.component.ControlScrollViewPager;
import com.telralor.price.ui.component.TabLayoutUtils;
import com.telralor.price.ui.financefragment.BTCNewsFragment;
import com.telralor.price.ui.financefragment.StampDetailInfoFragment;

import java.util.ArrayList;

public class EncyclopediaAllBaseFragment extends FragmentRoot {

    /**
     * 传值key
     */
    public static String extraKey = "EncyclopediaAllBaseFragment_Key";

    /**
     * 保存当前邮票的信息
     */
    public static String extraData = "EncyclopediaAllBaseFragment_KeyData";

    /**
     * 邮票标题
     */
    public static String extraTitle = "EncyclopediaAllBaseFragment_KeyTitle";

    /**
     * 邮票年份
     */
    public static String extraYear = "EncyclopediaAllBaseFragment_KeyYear";

    /**
     * 邮票标题
     */
    private String title = "";

    /**
     * 邮票年份
     */
    private String year = "";

    /**
     * 邮票ID
     */
    private String stampId = "";

    /**
     * 根视图
     */
    private View rootView;

    /**
     * Fragment集合
     */
    private ArrayList<FragmentRoot> fragments;

    /**
     * 邮票分类菜单
     */
    private static final String[] titles = {"邮票信息", "邮票欣赏", "价格行情"};

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_encyclopedia_all_base, container, false);
        // getStringExtra returns null when the intent lacks a key, which replaces the empty-string
        // defaults.
        stampId = getActivity().getIntent().getStringExtra(extraKey);
        title = getActivity().getIntent().getStringExtra(extraTitle);
        year = getActivity().getIntent().getStringExtra(extraYear);
        // initFragments must run first, because the pager adapter built in setupTabs reads the
        // fragments list.
        initFragments();
        setupTabs();
        return rootView;
    }

    /**
     * 设置Fragment
     */
    private void setupTabs() {
        final TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        final ControlScrollViewPager viewPager = (ControlScrollViewPager) rootView.findViewById(R.id.mViewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // 移除TABLAYOUT所有标签页
        tabLayout.removeAllTabs();
        // One tab per title, in the same order as the fragments list.
        for (int i = 0; i < titles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        }

        TabLayoutUtils.fixTabWidths(tabLayout);
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        // Swiping the pager updates the selected tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passing false jumps to the page without a scroll animation.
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

    /**
     * 初始化Fragment
     */
    private void initFragments() {
        // Index 0 is the detail page built from the intent values; indexes 1 and 2 are two
        // separate BTCNewsFragment instances.
        fragments = new ArrayList<>();
        // 邮票详情
        fragments.add(new StampDetailInfoFragment(stampId, title, year));
        // 欣赏
        fragments.add(new BTCNewsFragment());
        // 行情
        fragments.add(new BTCNewsFragment());
    }

    private void setupTitleBar() {
        final TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.hideBackground();
        titleBar.setLeftIconVisible(false);
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChange(int visibleStage) {
    }

    /**
     * Keeps the fragment manager so it can show and hide pages directly.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fragmentManager;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return showFragment(container, position);
        }

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Counts titles, so the fragments list must hold at least as many entries for getItem
            // to stay in range.
            return titles.length;
        }

        public Fragment showFragment(ViewGroup container, int position) {
            // The superclass returns the fragment already added for this position or gets one from
            // getItem, and the fragment is then shown explicitly.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            this.fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Hides the page's fragment without calling the superclass, so the fragment stays in
            // the manager and can be shown again when the page returns.
            this.fragmentManager.beginTransaction().hide(fragments.get(position)).commit();
        }
    }
}
