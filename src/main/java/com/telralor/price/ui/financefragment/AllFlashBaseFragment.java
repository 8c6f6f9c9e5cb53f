/*
 * Fetches navigation entries from the server and turns each one into a tab and an
 * AllFlashNewsFragment page in a pager. The response callback fills navItems. Then createFragments
 * builds the page list and setupTabs wires the tabs to the pager. The adapter reads navItems for
 * its count and fragments for its pages, so fragments must be rebuilt before the adapter is
 * attached. Tabs and pager follow each other both ways: a swipe selects the tab, and a tap on a
 * tab jumps the pager.
 */
package com.telralor.price.ui.financefragment;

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
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.ui.component.ControlScrollViewPager;
import com.telralor.price.ui.component.TabLayoutUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllFlashBaseFragment extends FragmentRoot {
    private View rootView;
    private List<FlashNavItem> navItems = new ArrayList<>();
    /**
     * Holds one page per nav entry, index-aligned with navItems, and stays null until the first
     * response is handled.
     */
    private ArrayList<FragmentRoot> fragments;
    private ControlScrollViewPager viewPager;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_all_flash_base, container, false);

        loadNavs();
        return rootView;
    }

    private void loadNavs() {
        // The callback only appends, so the list is emptied before each request to keep old
        // entries from piling up.
        navItems.clear();
        String url = String.format("%s/stamp/stamp_type_navs", HttpRequest.BASE_URL);
        HttpRequest httpRequest = new HttpRequest(url, 0);
        httpRequest.request(new HttpRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return AllFlashBaseFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String text, JSONObject obj, boolean success) {
                if (success) {
                    try {
                        // JSONObject.get throws JSONException when "items" is absent, which lands
                        // in the catch below and leaves navItems empty.
                        JSONArray navs = (JSONArray) obj.get("items");
                        if (navs != null && navs.length() > 0) {
                            // If getJSONObject throws partway through, the entries added before it
                            // stay in navItems and still get tabs.
                            for (int i =0; i < navs.length(); i++) {
                                FlashNavItem navItem = new FlashNavItem();
                                JSONObject jsonObject = navs.getJSONObject(i);
                                navItem.title = JsonUtils.getString(jsonObject, "title");
                                navItem.type = JsonUtils.getInt(jsonObject, "type");
                                navItem.category = JsonUtils.getString(jsonObject, "category");
                                navItems.add(navItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // This runs whether or not the request succeeded. With no entries parsed, the
                // pager gets zero pages and the tab row stays empty. createFragments must come
                // first because the adapter built in setupTabs indexes fragments.
                createFragments();
                setupTabs();
            }
        });
    }

    /**
     * Rebuilds the tab row from navItems and attaches a fresh adapter. removeAllTabs keeps a
     * repeated call from stacking duplicate tabs.
     */
    private void setupTabs() {
        TabLayout tabLayouts = (TabLayout)rootView.findViewById(R.id.tabLayouts);
        viewPager = (ControlScrollViewPager) rootView.findViewById(R.id.mFlashPager);
        // Fixed mode gives every tab an equal share of the row, so all entries show without
        // horizontal scrolling.
        tabLayouts.setTabMode(TabLayout.MODE_FIXED);
        tabLayouts.removeAllTabs();
        for (int i = 0; i < navItems.size(); i++) {
            FlashNavItem navItem = navItems.get(i);
            tabLayouts.addTab(tabLayouts.newTab().setText(navItem.title));
        }
        TabLayoutUtils.fixTabWidths(tabLayouts);
        NavPagerAdapter navPagerAdapter = new NavPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(navPagerAdapter);
        // Handles the pager-to-tab direction: a swipe updates the selected tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayouts));
        tabLayouts.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Handles the tab-to-pager direction. Passing false jumps straight to the page
                // without the scroll animation.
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
     * Builds a new list on each call, one page per entry in order, so fragments.get(i) belongs to
     * tab i. For example, three entries give pages at indices 0, 1 and 2.
     */
    private void createFragments() {
        fragments = new ArrayList<>();
        for (int i = 0; i < navItems.size(); i++) {
            fragments.add(new AllFlashNewsFragment());
        }
    }


    @Override
    public void onVisibilityChange(int state) {

    }

    /**
     * Holds one parsed nav entry, whose title labels its tab.
     */
    private class FlashNavItem {
        private String title = "";
        private int type;
        private String category = "";
    }

    /**
     * Pages come from the pre-built fragments list rather than being created in getItem, and pages
     * that leave the screen are hidden instead of torn down.
     */
    class NavPagerAdapter extends FragmentStatePagerAdapter {

        private FragmentManager fragmentManager;
        public NavPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Matches fragments.size() as long as createFragments ran after the last change to
            // navItems.
            return navItems.size();
        }

        /**
         * Lets the base adapter attach or restore the page, then commits a separate show
         * transaction so a page hidden by destroyItem becomes visible again.
         */
        public Fragment showFragment(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        // Pages are only hidden here and shown again in instantiateItem
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragmentManager.beginTransaction().hide(fragments.get(position)).commit();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return showFragment(container, position);
        }
    }
}
