/*
 * Builds a scrollable tab strip whose tabs come from the stamp_type_navs endpoint, each paired
 * with a ViewPager page. loadTypes fills typeEntries from the reply and then calls setupTabs,
 * which makes one tab per entry and attaches a TypePagerAdapter that reads the same list. Each
 * entry's numeric type picks the page fragment, so the reply decides both the tab titles and the
 * screen behind each tab. Tabs and pages stay in step through a page-change listener on the pager
 * and a tab listener that moves the pager without animation.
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
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.ui.component.ControlScrollViewPager;
import com.telralor.price.ui.component.TabLayoutUtils;
import com.telralor.price.ui.financefragment.AllWeiBoFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新版百科总界面 viewpager二次封装
 */
public class EncyclopediaNewAllBaseFragment extends FragmentRoot {
    private View rootView;
    /**
     * Read by setupTabs and TypePagerAdapter; filled only inside loadTypes' callback, before
     * setupTabs runs.
     */
    private List<TypeEntry> typeEntries = new ArrayList<>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_encyclopedia_new_all_base, container, false);
        // Tabs and pages are built only once the reply arrives, so the view starts out without
        // them.
        loadTypes();

        return rootView;
    }

    private void loadTypes() {
        typeEntries.clear();

        String url = String.format("%s/stamp/stamp_type_navs", HttpRequest.BASE_URL);
        new HttpRequest(url, 0).send(new HttpRequest.ApiCallback() {
            @Override
            public boolean shouldContinue() {
                return EncyclopediaNewAllBaseFragment.this.isActive();
            }

            @Override
            public void onResponse(Object data, String rawData, JSONObject response, boolean success) {
                if (success) {
                    try {
                        //导航信息
                        JSONArray items = (JSONArray) response.get("items");
                        if (null != items && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                TypeEntry typeEntry = new TypeEntry();
                                JSONObject item = items.getJSONObject(i);
                                typeEntry.title = JsonUtils.getString(item, "title");
                                // This value selects the page fragment in TypePagerAdapter.getItem.
                                typeEntry.type = JsonUtils.getInt(item, "type");
                                typeEntry.category = JsonUtils.getString(item, "category");
                                typeEntries.add(typeEntry);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (null != typeEntries) {
                    // Also reached after a failed reply; with no entries it builds zero tabs and
                    // an adapter whose count is 0.
                    setupTabs();
                }
            }
        });
    }

    private void setupTabs() {
        final TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        final ControlScrollViewPager viewPager = (ControlScrollViewPager) rootView.findViewById(R.id.mViewPager);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Removing old tabs first makes a repeat call replace the tabs instead of adding to them.
        tabLayout.removeAllTabs();
        for (int i = 0, n = typeEntries.size(); i < n; i++) {
            TypeEntry typeEntry = typeEntries.get(i);
            tabLayout.addTab(tabLayout.newTab().setText(typeEntry.title));
        }
        TabLayoutUtils.fixTabWidths(tabLayout);

        // Count and titles come from typeEntries, so tab i and page i describe the same entry.
        viewPager.setAdapter(new TypePagerAdapter(getChildFragmentManager()));
        viewPager.setOffscreenPageLimit(1);   //跳转到指定界面时的缓存个数
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), false);
                //滚动到指定位置  第二个参数为布尔值 ：true 平滑过度  false  非平滑过度
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    class TypePagerAdapter extends FragmentStatePagerAdapter {

        public TypePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Type 1 gives EncyclopediaNavsFragment, 2 gives AllWeiBoFragment, 5 gives
            // NewTopicStampFragment; every other value, 0 included, gives a ChronicaYearFragment
            // built from the entry's category. Example: an entry with type 3 and category c yields
            // a ChronicaYearFragment for c.
            TypeEntry typeEntry = typeEntries.get(position);
            int type = typeEntry.type;
            String category = typeEntry.category;

            return (type == 1) ? new EncyclopediaNavsFragment() :
                    (type == 2) ? new AllWeiBoFragment() :
                            (type == 5) ? new NewTopicStampFragment() :
                                    new ChronicaYearFragment(category);
        }

        @Override
        public int getCount() {
            return typeEntries.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return typeEntries.get(position).title;
        }
    }

    /**
     * Data for one tab, taken from one stamp_type_navs item.
     */
    private class TypeEntry {
        private String title = "";
        private int type = 0;
        private String category = "";
    }

    /**
     * Visibility changes trigger no work in this fragment.
     */
    @Override
    public void onVisibilityChange(int visibility) {

    }
}
