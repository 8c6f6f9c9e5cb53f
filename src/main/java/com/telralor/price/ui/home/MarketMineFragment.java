/*
 * Shows a second-level pager of three pages under a custom tab indicator, and builds each page on
 * demand by index. The titles array sets both the tab count and the page count. Taps on the
 * indicator and swipes on the pager both go through selectPage, which moves the indicator and the
 * pager together so neither drifts from the other.
 */
package com.telralor.price.ui.home;

import android.graphics.drawable.GradientDrawable;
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
import android.widget.TextView;

import com.telralor.price.R;
import com.telralor.price.chongnengbase.ui.TabIndicator.TabIndicatorView;
import com.telralor.price.framework.FragmentRoot;

public class MarketMineFragment extends FragmentRoot{
    private View rootView;
    private TabIndicatorView tabIndicator;
    private ViewPager viewPager;
    /**
     * Index i names tab i and page i, and createPageFragment must handle every index below this
     * length.
     */
    private String[] titles = new String[] {"我的资产","自选1","预警"};
    /**
     * Read once at setup to pick the opening page; 0 is the first title.
     */
    private int currentIndex = 0;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_market_mine, container, false);
        setupViews();
        return rootView;
    }

    private void setupViews() {
        tabIndicator = (TabIndicatorView) rootView.findViewById(R.id.tab_indicator);
        TabItemAdapter adapter = new TabItemAdapter();
        tabIndicator.setTabViewAdapter(adapter);

        viewPager = (ViewPager) rootView.findViewById(R.id.mViewPager);
        MyViewPagerAdapter viewPagerAdapter = new MyViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);

        // A swipe reports the settled page here, and selectPage then moves the indicator to match.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        selectPage(currentIndex);
    }


    /**
     * ViewPager ignores a request for the page it already shows, so the call back from
     * onPageSelected does not loop.
     */
    private void selectPage(int pageIndex) {
        tabIndicator.setCurrentTab(pageIndex, false);
        viewPager.setCurrentItem(pageIndex);
    }


    @Override
    public void onVisibilityChange(int visibility) {

    }


    public class MyViewPagerAdapter extends FragmentStatePagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createPageFragment(position);
        }


        @Override
        public int getCount() {
            // Ties the page count to the titles, so pager and indicator report the same number.
            return MarketMineFragment.this.titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No pager title is needed because the tab indicator draws its own labels from titles.
            return null;
        }
    }


    /**
     * Called only when the pager has no saved fragment for a position, and returns a fresh
     * instance each time; the pager asks only for indexes below getCount, here 0 to 2.
     */
    private FragmentRoot createPageFragment(int pageIndex) {
        if (pageIndex == 0) {
            return new MarketMineProFragment();
        } else if (pageIndex == 1) {
            return new MarketOptionalOneFragment();
        } else if (pageIndex == 2) {
            return new MarketMineMonitorFragment();
        }
        return null;
    }

    class TabItemAdapter extends TabIndicatorView.TabViewAdapter {

        public TabItemAdapter() {
            super();
        }

        @Override
        public View createTabView(LayoutInflater inflater, ViewGroup container) {
            return inflater.inflate(R.layout.market_mine_tab_item, container, false);
        }

        @Override
        public void bindTabView(View view, int position) {
            TextView normalTV = (TextView) view.findViewById(R.id.item_normal_title);
            TextView selectedTV = (TextView) view.findViewById(R.id.item_select_title);
            normalTV.setText(titles[position]);
            selectedTV.setText(titles[position]);

            boolean selected = position == this.getSelectedIndex();
            View selectedView = view.findViewById(R.id.item_select_ll);
            View unselectedView = view.findViewById(R.id.item_noraml_ll);

            ImageView ivNormal = (ImageView) unselectedView.findViewById(R.id.item_noraml_img);
            // mutate gives this view its own drawable state, so recoloring one tab does not change
            // other views that share the same background resource.
            GradientDrawable gradientDrawable = (GradientDrawable) ivNormal.getBackground().mutate();
            int[] colors = new int[]{0xFF75D2B2,0xFF6AB7FF};
            // Colors alternate by position: tab 0 gets the first, tab 1 the second, and tab 2
            // wraps back to the first because 2 % 2 is 0.
            int color = colors[position % colors.length];

            gradientDrawable.setColor(color);
            ivNormal.setBackgroundDrawable(gradientDrawable);

            if (selected) {
                // The selected layout is filled with the same color as the normal image, and only
                // one of the two layouts is visible at a time.
                selectedView.setBackgroundColor(color);
                selectedView.setVisibility(View.VISIBLE);
                unselectedView.setVisibility(View.GONE);
            } else {
                selectedView.setVisibility(View.GONE);
                view.findViewById(R.id.item_noraml_ll).setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onTabSelected(int index) {
            // A tap goes through selectPage, so the pager follows the indicator.
            selectPage(index);
        }


        @Override
        public int getItemCount() {
            return titles.length;
        }

    }
}
