/*
 * Shows one followed stamp as three tabbed pages in a swiping pager. createView reads the stamp
 * id, title and attention flag from the host activity's intent and builds the page fragments from
 * them. It then links tabs and pager both ways: a swipe moves the tab through the page-change
 * listener, and a tab tap moves the pager. The adapter returns the same page instances every time,
 * and it hides a page rather than removing it when the pager lets it go.
 */
package com.telralor.price.ui.attention;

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
import com.telralor.price.ui.financefragment.BTCNewsFragment;

import java.util.ArrayList;

/**
 * 我的关注单个邮票详情
 */

public class AttentionDetailAllBaseFragment extends FragmentRoot {

    private View rootView;

    private static final String[] tabTitles = new String[]{"邮票信息", "邮票欣赏", "价格行情"};

    private String title;
    /**
     * Intent extra names read in createView; AttentionAllBaseFragment puts the stamp id and title
     * under the first two.
     */
    public static String EXTRA_KEY = "AttentionDetailAllBaseFragment_Key";
    public static String EXTRA_TITLE_KEY = "AttentionDetailAllBaseFragment_TitleKey";
    /**
     * Read as an int; when the extra is absent the value is -1, and every page receives that as
     * its flag.
     */
    public static String EXTRA_IS_ATTENTION = "AttentionDetailAllBaseFragment_IsAttention";
    private String key;
    private int attentionFlag;
    /**
     * Kept for the fragment's lifetime so that getItem returns these instances and destroyItem
     * hides those same ones.
     */
    private ArrayList<FragmentRoot> pages;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_attention_detail_all_base, container, false);
        key = getActivity().getIntent().getStringExtra(EXTRA_KEY);
        title = getActivity().getIntent().getStringExtra(EXTRA_TITLE_KEY);
        attentionFlag = getActivity().getIntent().getIntExtra(EXTRA_IS_ATTENTION, -1);

        // Must come before setupViewPager, whose adapter reads pages for its count.
        createPages();

        setupViewPager();

        return rootView;
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    /**
     * The adapter reports one page per created page, so none without a stamp id. The page-change
     * listener keeps the selected tab in step when the user swipes.
     */
    private void setupViewPager() {
        TabLayout tabView = rootView.findViewById(R.id.tabLayouts);
        final ControlScrollViewPager pager = rootView.findViewById(R.id.mViewPager);

        tabView.setTabMode(TabLayout.MODE_FIXED);

        tabView.removeAllTabs();
        for (int i = 0; i < tabTitles.length; i++) {
            tabView.addTab(tabView.newTab().setText(tabTitles[i]));
        }

        TabLayoutUtils.fixTabWidths(tabView);

        DetailPagerAdapter pagerAdapter = new DetailPagerAdapter(getChildFragmentManager());

        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabView));

        tabView.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Passing false moves straight to the page without the scroll animation.
                pager.setCurrentItem(position, false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }


    private void createPages() {
        pages = new ArrayList<>();

        if (key != null) {
            pages.add(new AttentionDetailInfoFragment(key, title, attentionFlag));
            pages.add(new AttentionDetailFragment(key, title, attentionFlag));
            pages.add(new BTCNewsFragment(key, title, attentionFlag));
        }
    }

    class DetailPagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fragmentManager;

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        public Fragment instantiateAndShow(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Commits a separate show transaction, so a page that destroyItem hid becomes visible
            // again when the pager needs it.
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return instantiateAndShow(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only hides the fragment and does not call the superclass, so the fragment stays
            // added with its view in the fragment manager.
            fragmentManager.beginTransaction().hide(pages.get(position)).commit();
        }
    }
}
