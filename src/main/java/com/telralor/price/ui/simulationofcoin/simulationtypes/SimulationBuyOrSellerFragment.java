/*
 * Hosts the buy and sell forms as two tabs in a ViewPager for one group. createView reads the
 * starting page type and the group id from the activity's intent. It then maps the type to a tab
 * index, builds both forms with that group id, and wires tabs and pager to open on the chosen tab.
 * The adapter hides and re-shows the two form instances instead of destroying them.
 */
package com.telralor.price.ui.simulationofcoin.simulationtypes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.ui.component.TabLayoutUtils;

import java.util.ArrayList;

public class SimulationBuyOrSellerFragment extends FragmentRoot {

    private View rootView;
    private ViewPager viewPager;
    private static final String tabTitles[] = {"模拟买入", "模拟卖出"};
    private ArrayList<FragmentRoot> fragments = new ArrayList<>();
    private String groupId;
    /**
     * Tab index to open first, derived from the intent's page type.
     */
    private int selectedPage = 0;

    //页面类型
    public static int TYPE_BUY = 0;
    /**
     * These constants are the intent values for the page type. Their position in pageTypes is the
     * tab index.
     */
    public static int TYPE_SELL = 1;
    /**
     * Index i here must line up with fragment i in initFragments and title i in tabTitles.
     */
    private static int[] pageTypes = new int[]{TYPE_BUY, TYPE_SELL};
    /**
     * Intent extra key carrying the group id.
     */
    public static String extraKey = "SimulationBuyOrSellerFragment_Key";
    public static String extraPageType = "PageTypeKey";//页面类型所带的Key

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_simulation_buy_or_seller, container, false);
        // A missing extra falls back to TYPE_BUY, which opens the buy tab.
        int type = getActivity().getIntent().getIntExtra(extraPageType, TYPE_BUY);
        // Read before initFragments, because both forms receive this group id in their
        // constructors.
        groupId = getActivity().getIntent().getStringExtra(extraKey);
        selectedPage = indexOfType(type);
        setupToolbar();
        initFragments();
        setupTabs();
        return rootView;
    }

    /**
     * Linear search of pageTypes. TYPE_SELL (1) maps to index 1, and any unknown value leaves idx
     * at 0, the buy tab.
     */
    private int indexOfType(int type) {
        int idx = 0;
        for (int i=0; i<pageTypes.length; i++) {
            if (type == pageTypes[i]) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    private void initFragments() {
        fragments.add(new SimulationBuyFragment(groupId));
        fragments.add(new SimulationSellFragment(groupId));
    }

    private void setupToolbar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("模拟交易");
        titleBar.setLeftIcon(R.drawable.home_back_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through the activity's back handling rather than finishing it
                // directly.
                getActivity().onBackPressed();
            }
        });
        titleBar.setRightVisible(true);

    }

    private void setupTabs() {
        final TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        viewPager = (ViewPager) rootView.findViewById(R.id.mBuySellViewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);//fixed
        tabLayout.removeAllTabs();

        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                TabLayoutUtils.setTabSpacing(tabLayout, 40, 40);
            }
        });
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Runs after the adapter and page listener are set, so the tab strip follows the pager to
        // the selected page.
        viewPager.setCurrentItem(selectedPage);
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
            // Position indexes the fragments list, which initFragments fills in the same order as
            // tabTitles.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from the titles, so the fragments list must hold at least two
            // entries.
            return tabTitles.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return showFragment(container, position);
        }

        public Fragment showFragment(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Hides instead of destroying, so a form keeps its state when the pager releases it,
            // and showFragment makes it visible again.
            fragmentManager.beginTransaction().hide(fragments.get(position)).commit();
        }
    }
}
