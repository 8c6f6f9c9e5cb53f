/*
 * Hosts the ranking page, which switches between a quote ranking page and the fund-flow page
 * through a radio group kept in step with a view pager. The constructor inflates the root view
 * once. The first onInitialize finds the views, creates both page fragments and wires the pager
 * adapter and listeners; later calls only invoke the empty onStateChanged. Checking a radio button
 * moves the pager and restyles the buttons, and a page change checks the matching button, which
 * routes back through the same path.
 */
package com.telralor.price.ui.ranking;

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
import com.telralor.price.ui.component.SuperViewPager;
import com.telralor.price.ui.financefragment.StampRankingFragment;

import java.util.ArrayList;

// 排行页面，在报价排行与资金排行两个子页面之间切换
public class RankingTabController extends FragmentHelper {
    private RadioGroup radioGroup;
    private RadioButton rankRadio;
    private RadioButton zijinRadio;
    private SuperViewPager pager;
    private ArrayList<FragmentRoot> fragments;
    /**
     * Button ids are listed in page order, so index 0 is the quote ranking and index 1 the fund
     * page, matching the order of fragments.
     */
    private int[] radioIds = {R.id.rbRank, R.id.rbZijin};


    public RankingTabController(FragmentRoot fragment) {
        super(fragment);
        this.createView();
    }

    @Override
    public void onInitialize() {
        // The initialized flag comes from the base helper and keeps views and listeners from being
        // set up twice.
        if (!this.initialized) {
            this.initialized = true;
            this.initViews();
            this.bindListeners();
        } else {
            this.onStateChanged(0);
        }

    }


    private void bindListeners() {
        // The host fragment's child fragment manager manages the pages, so they live inside that
        // fragment.
        RankingPagerAdapter pagerAdapter = new RankingPagerAdapter(fragment.getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}


            @Override
            public void onPageSelected(int position) {
                // Checking the button fires the group listener below, which calls selectPage for
                // the same index; the pager is already on that page, so this pass only reapplies
                // the tab style.
                RadioButton button = (RadioButton) radioGroup.findViewById(radioIds[position]);
                button.setChecked(true);
            }


            @Override
            public void onPageScrollStateChanged(int state) { }
        });


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked id back to its page index; an id that is not in radioIds
                // selects nothing.
                for (int i = 0; i < radioIds.length; ++i) {
                    if (radioIds[i] == checkedId) {
                        selectPage(i);
                        break;
                    }
                }
            }
        });
    }


    private void initViews() {
        this.radioGroup = (RadioGroup) this.rootView.findViewById(R.id.rgAllRank);
        this.rankRadio = (RadioButton) this.rootView.findViewById(R.id.rbRank);
        this.zijinRadio = (RadioButton) this.rootView.findViewById(R.id.rbZijin);
        this.pager = (SuperViewPager) this.rootView.findViewById(R.id.mRankPager);
        this.pager.setSlide(false);
        this.fragments = new ArrayList<>();
        this.fragments.add(new StampRankingFragment());
        this.fragments.add(new FundInOrOutFragment());
        // This runs before bindListeners sets the adapter, so on first show it mainly applies the
        // style for page 0.
        this.selectPage(0);
    }


    @Override
    public View createView() {
        // The view is inflated only once, so repeated calls return the same view; it is inflated
        // with no parent.
        if (this.rootView == null) {
            this.rootView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.fragment_new_rank, null);
        }
        return this.rootView;
    }

    private void selectPage(int pageIndex) {
        // Indexes outside the fragment list are ignored.
        if (pageIndex >= 0 && pageIndex < fragments.size()) {
            this.pager.setCurrentItem(pageIndex);
            this.updateTabStyle(pageIndex);
        }
    }


    private void updateTabStyle(int pageIndex) {
        // The selected button gets the highlight drawable and white text; the other loses its
        // background and turns grey.
        if (pageIndex == 0) {
            this.rankRadio.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            this.zijinRadio.setBackground(null);
            this.rankRadio.setTextColor(Color.WHITE);
            this.zijinRadio.setTextColor(Color.parseColor("#979797"));
        } else if (pageIndex == 1) {
            this.zijinRadio.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            this.rankRadio.setBackground(null);
            this.zijinRadio.setTextColor(Color.WHITE);
            this.rankRadio.setTextColor(Color.parseColor("#979797"));
        }
    }


    @Override
    public void onStateChanged(int state) { }

    // page adapter: shows a fragment when instantiated, hides it when destroyed
    class RankingPagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fragmentManager;
        public RankingPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances made in initViews rather than creating new ones.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return instantiateFragment(container, position);
        }

        public Fragment instantiateFragment(ViewGroup container, int position) {
            // The base class attaches or restores the fragment, which is then shown in its own
            // committed transaction, undoing any hide from destroyItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Replaces the base removal: the fragment is only hidden, so it stays with the
            // fragment manager and can be shown again when its page returns.
            fragmentManager.beginTransaction().hide(fragments.get(position)).commit();
        }
    }
}
