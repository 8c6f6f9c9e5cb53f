/*
 * Builds a tabbed screen whose tabs come from the server. createView inflates the layout and
 * requests the product nav list, and the response callback fills navs and then builds the tabs and
 * the pager. Each nav gives its tab a title and a type, which NavPagerAdapter maps to one of the
 * Master* page fragments, handing category or variety to the pages that filter by them. Tabs and
 * pages are both built from navs after the callback fills it, so tab positions and page positions
 * refer to the same entries.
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

public class MasterBaseFragment extends FragmentRoot {
    /**
     * Filled by the nav response callback and read by NavPagerAdapter, with each index serving as
     * both tab position and page position.
     */
    private List<ProductNav> navs = new ArrayList<>();
    private View rootView;
    private ControlScrollViewPager pager;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_master_base, container, false);
        loadNavs();

        return rootView;
    }

    private void loadNavs() {

        // Clearing first keeps a repeated load from appending a second copy of every nav after the
        // first.
        navs.clear();

        String url = String.format("%s/product/product_navs", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(url, 0);

        request.execute(new HttpRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                // Reports whether this fragment is still active, so the request can tell if the
                // response is still wanted.
                return MasterBaseFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String text, JSONObject result, boolean isOk) {
                if (isOk) {
                    try {

                        // JSONObject.get throws JSONException when "items" is missing; the catch
                        // below then leaves navs empty.
                        JSONArray jsonArray = (JSONArray) result.get("items");
                        if (jsonArray!=null && jsonArray.length() > 0) {
                            for (int j = 0; j < jsonArray.length(); j++) {
                                // Each object in items becomes one nav in array order, so three
                                // items give tabs and pages at positions 0, 1 and 2.
                                ProductNav nav  = new ProductNav();
                                JSONObject jsonObject = jsonArray.getJSONObject(j);
                                nav.title = JsonUtils.getString(jsonObject, "title");
                                nav.type = JsonUtils.getInt(jsonObject, "type");
                                nav.category = JsonUtils.getString(jsonObject, "category");
                                nav.variety = JsonUtils.getString(jsonObject, "variety");
                                navs.add(nav);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A failed request also reaches setupTabs, which then builds no tabs and a pager
                // with zero pages.
                if(navs != null){
                    setupTabs();
                }
            }
        });
    }

    /**
     * Runs from the response callback after createView has returned, so the views are looked up
     * here; rootView must already be set.
     */
    private void setupTabs(){

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        pager = (ControlScrollViewPager) rootView.findViewById(R.id.mSimulationPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Removing old tabs first keeps a repeated call from stacking a second set of tabs.
        tabLayout.removeAllTabs();
        for (int i = 0; i < navs.size(); i++) {
            ProductNav nav = navs.get(i);
            tabLayout.addTab(tabLayout.newTab().setText(nav.title));
        }
        TabLayoutUtils.fixTabWidths(tabLayout);

        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        NavPagerAdapter adapter = new NavPagerAdapter(getChildFragmentManager());

        pager.setAdapter(adapter);
        // This listener moves the tab selection when the pager is swiped, and the tab listener
        // below moves the pager when a tab is tapped.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onVisibilityChange(int mode) {

    }

    /**
     * One nav entry from the server, where type picks the page fragment and category or variety is
     * the filter handed to that page.
     */
    private class ProductNav {
        private String title = "";
        private int type;
        private String category = "";
        private String variety = "";
    }

    /**
     * FragmentStatePagerAdapter can destroy pages and rebuild them later, calling getItem again
     * for the same position.
     */
    class NavPagerAdapter extends FragmentStatePagerAdapter {

        private FragmentManager fragmentManager;

        public NavPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
        }

        /**
         * Maps type to a page: 1 gives MasterFousFragment, 2 MasterLatelyFragment, 3
         * MasterEarningFragment with the nav's variety, 4 MasterVictoryFragment with its category,
         * and any other value MasterMoodsFragment. For example, a nav of type 4 with category X
         * yields a page that sends X as its category parameter.
         */
        @Override
        public Fragment getItem(int position) {
            ProductNav nav = navs.get(position);
            int type = nav.type;
            String category = nav.category;
            String variety = nav.variety;

            if (type == 1) {
                return new MasterFousFragment();
            } else if (type == 2) {
                return new MasterLatelyFragment();
            } else if (type == 3) {
                return new MasterEarningFragment(variety);
            } else if (type == 4){
                return new MasterVictoryFragment(category);
            } else {
                return new MasterMoodsFragment();
            }
        }

        @Override
        public int getCount() {
            // The page count always matches the tab count because both are read from navs.
            return navs.size();

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return navs.get(position).title;
        }
    }

}
