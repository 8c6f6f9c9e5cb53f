/*
 * Builds a three-page tab screen: a ViewPager of child fragments kept in step with a RadioGroup of
 * three buttons. The constructor inflates the root view at once, while pages and listeners are
 * built on the first onInitialize; later calls only return to the first page. Checking a button
 * moves the pager to the matching index and restyles the buttons, and swiping the pager checks the
 * button at the new index, which runs the same path. Pages are hidden and shown rather than
 * destroyed, so each fragment in the list keeps its instance.
 */
package com.telralor.price.ui.financefragment;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentHelper;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.ui.encyclopedia.EncyclopediaNewAllBaseFragment;

import java.util.ArrayList;

public class FinanceTabController extends FragmentHelper {

    private ViewPager viewPager;

    private ArrayList<FragmentRoot> fragments;

    public FinanceTabController(FragmentRoot fragment) {
        super(fragment);
        createView();
    }

    @Override
    public void onInitialize() {
        // initialized and rootView are inherited; the flag keeps views and listeners from being
        // built twice.
        if (!initialized) {
            initialized = true;
            initViews();
        }else {
            selectTab(0);
        }
    }

    private void initViews() {
        // List order sets page order and must match tabButtonIds: index 0 to rbStamp, 1 to
        // rbCommemorativeCoin, 2 to rbPaperMoney.
        fragments = new ArrayList<>();
        fragments.add(new EncyclopediaNewAllBaseFragment());
        fragments.add(new AllNewsBaseFragment());
        fragments.add(new AllMiningBaseFragment());

        final RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.rgAllEncyclopedia);
        stampTab = (RadioButton) rootView.findViewById(R.id.rbStamp);
        coinTab = (RadioButton) rootView.findViewById(R.id.rbCommemorativeCoin);
        paperTab = (RadioButton) rootView.findViewById(R.id.rbPaperMoney);

        viewPager = (ViewPager) rootView.findViewById(R.id.mFinancePager);
        // The child fragment manager scopes the pages to the host fragment rather than the
        // activity.
        TabPagerAdapter adapter = new TabPagerAdapter(fragment.getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to page 1 checks rbCommemorativeCoin, which fires the checked-change
                // listener below and restyles the buttons.
                RadioButton rb = (RadioButton) radioGroup.findViewById(tabButtonIds[position]);
                rb.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked id back to its index; an id not in the array is ignored.
                for (int i = 0; i < tabButtonIds.length; ++i) {
                    if (tabButtonIds[i] == checkedId) {
                        selectTab(i);
                        break;
                    }
                }
            }
        });

        selectTab(0);
    }

    private int[] tabButtonIds = new int[]{
            R.id.rbStamp,
            R.id.rbCommemorativeCoin,
            R.id.rbPaperMoney,
    };

    private void selectTab(int position) {
        // Only called after initViews has filled fragments, which this reads; out-of-range indices
        // are dropped.
        if (position < 0 || position >= fragments.size())
            return;
        viewPager.setCurrentItem(position);
        updateTabStyles(position);
    }

    private RadioButton stampTab, coinTab, paperTab;

    /**
     * The selected button gets the switch background and white text; the other two lose their
     * background and take the unselected text colour. Indices other than 0, 1 and 2 change
     * nothing.
     */
    private void updateTabStyles(int index) {
        if (index == 0) {
            stampTab.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            stampTab.setTextColor(Color.WHITE);
            coinTab.setTextColor(Color.parseColor("#979797"));
            paperTab.setTextColor(Color.parseColor("#979797"));
            coinTab.setBackground(null);
            paperTab.setBackground(null);
        } else if (index == 1) {
            stampTab.setBackground(null);
            paperTab.setBackground(null);
            coinTab.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            coinTab.setTextColor(Color.WHITE);
            stampTab.setTextColor(Color.parseColor("#979797"));
            paperTab.setTextColor(Color.parseColor("#979797"));
        } else if (index == 2) {
            paperTab.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            paperTab.setTextColor(Color.WHITE);
            coinTab.setTextColor(Color.parseColor("#979797"));
            stampTab.setTextColor(Color.parseColor("#979797"));
            coinTab.setBackground(null);
            stampTab.setBackground(null);
        }
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public View createView() {
        // Inflated once and reused, so the constructor's call and any later call return the same
        // view.
        if (rootView == null) {
            rootView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.fragment_new_finance, null);
        }
        return rootView;
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fragmentManager;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Routes every page creation through instantiateAndShow so a page hidden earlier
            // becomes visible again.
            return instantiateAndShow(container, position);
        }

        private TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // Hands back the same instance from the list each time rather than creating one.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public Fragment instantiateAndShow(ViewGroup container, int position) {
            final Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Does not call super, so the fragment is only hidden and stays added to the manager
            // instead of being removed with its state saved.
            Fragment fragment = fragments.get(position);
            fragmentManager.beginTransaction().hide(fragment).commit();
        }
    }
}
