/*
 * Shows an order centre as five tab pages: a fixed-mode TabLayout with five titles above a
 * ViewPager whose pages are five pre-built order list fragments. createView reads the starting tab
 * type from the host activity's intent and maps it to a pager position. It then builds the title
 * bar, the page fragments and the tabs, in that order, because the pager adapter reads
 * orderFragments and initTabs selects currentTabIndex last. Tabs and pager are kept in step in
 * both directions, and pages that leave the pager are hidden rather than removed.
 */
package com.telralor.price.ui.shopping;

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

public class MyOrderCentreFragment extends FragmentRoot {

    /**
     * Intent extra key under which a caller passes one of the TAB_ type values to choose the page
     * opened first.
     */
    public static String pageTypeKey = "PageTypeKey";

    /**
     * Tab type values; each equals its tab's position, and tabTypes, tabTitles and orderFragments
     * all use this same order.
     */
    public static int TAB_WAIT_PAY = 0;
    public static int TAB_WAIT_DELIVER = 1;
    public static int TAB_WAIT_RECEIVE = 2;
    public static int TAB_WAIT_EVALUATE = 3;
    public static int TAB_REFUND = 4;

    private View rootView;

    /**
     * Pager position opened on start, set in createView before initTabs reads it.
     */
    private int currentTabIndex = 0;

    private ArrayList<FragmentRoot> orderFragments = new ArrayList<FragmentRoot>();

    /**
     * Lookup table from position to tab type, searched by indexOfTabType.
     */
    private static int[] tabTypes = new int[] {
            TAB_WAIT_PAY, TAB_WAIT_DELIVER, TAB_WAIT_RECEIVE, TAB_WAIT_EVALUATE, TAB_REFUND
    };

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_order_centre, container, false);

        // A missing extra defaults to TAB_WAIT_PAY, which gives position 0.
        currentTabIndex = indexOfTabType(getActivity().getIntent().getIntExtra(pageTypeKey, TAB_WAIT_PAY));

        initTitleBar();
        initFragments();
        initTabs();

        return rootView;
    }

    /**
     * Returns the position whose tabTypes entry equals type, scanning in order; any unknown type
     * falls back to 0, so an extra of 3 opens position 3 while 7 or -1 opens the first tab.
     */
    private int indexOfTabType(int type) {
        for (int i = 0; i < tabTypes.length; ++i) {
            if (type == tabTypes[i]) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    /**
     * Configures the title bar with a back icon that forwards to the activity's back handling, and
     * a visible right icon.
     */
    private void initTitleBar() {
        TitleBar tb = new TitleBar(getActivity());
        tb.setTitle("我的订单");
        tb.setLeftIcon(R.drawable.home_back_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        tb.setRightVisible(true);
        tb.setRightIcon(R.drawable.collect_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Adds one fragment per tab in the same order as tabTitles; the adapter hands out these same
     * instances by position, so the list must hold exactly tabTitles.length entries and must be
     * filled before initTabs sets the adapter.
     */
    private void initFragments() {
        orderFragments.add(new WaitPayOrderFragment());
        orderFragments.add(new WaitDeliverOrderFragment());
        orderFragments.add(new WaitReceiveOrderFragment());
        orderFragments.add(new WaitEvalucationOrderFragment());
        orderFragments.add(new ChargeBackOrderFragment());
    }

    private static final String[] tabTitles = new String[] {
            "待付款", "待发货", "待收货", "待评价", "退单"
    };
    private void initTabs() {
        final TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.mOrderViewPager);

        // Existing tabs are removed before adding, so the tab strip holds exactly the five titles.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.removeAllTabs();
        for (int i = 0; i < tabTitles.length; ++i) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }

        TabLayoutUtils.fixTabWidths(tabLayout);

        // Pager-to-tab sync: a swipe selects the matching tab through
        // TabLayoutOnPageChangeListener.
        viewPager.setAdapter(new OrderPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab-to-pager sync: a tapped tab jumps straight to its page with no scroll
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

        // Set after both listeners are attached, so the selected tab follows the starting page.
        viewPager.setCurrentItem(currentTabIndex);
    }

    /**
     * Pager adapter that serves the pre-built fragments from orderFragments and counts pages by
     * tabTitles.
     */
    class OrderPagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fragmentManager;

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Delegates to showFragment so a page that was hidden earlier is made visible again
            // when the pager brings it back.
            return showFragment(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            return orderFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        public Fragment showFragment(ViewGroup container, int position) {
            // The superclass finds or adds the fragment for this position; a show transaction is
            // then committed so the fragment is visible either way.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(f).commit();
            return f;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // pages are hidden instead of removed so they keep their state
            fragmentManager.beginTransaction().hide(orderFragments.get(position)).commit();
        }
    }
}
