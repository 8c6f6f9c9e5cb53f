/*
 * Builds a three-tab simulation screen inside a host fragment: a ViewPager of three child
 * fragments kept in step with a radio group. Swiping checks the matching radio button, and
 * checking a radio button moves the pager and restyles the tabs. The tabIds and fragments lists
 * share the same index order. The view is inflated in the constructor, and the tabs are set up
 * only on the first onInitialize.
 */
package com.telralor.price.ui.simulationofcoin.simulationtypes;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

import java.util.ArrayList;

public class SimulationTabsController extends FragmentHelper {

    private RadioButton currencyCoinButton;
    private RadioButton masterButton;
    private RadioButton futuresButton;

    private ArrayList<FragmentRoot> fragments;
    private ViewPager viewPager;

    /**
     * Index i here must match index i in fragments, because both listeners translate between page
     * position and button id through this array.
     */
    private int[] tabIds = new int[]{
            R.id.rbCurrencyCoin, R.id.rbMaster, R.id.rbFutures
    };

    public SimulationTabsController(FragmentRoot fragment) {
        super(fragment);
        createView();
    }

    @Override
    public void onInitialize() {
        // The first call builds the tabs; later calls go to onStateChanged(0), which has an empty
        // body here.
        if (initialized == false) {
            initialized = true;
            setupTabs();
        } else {
            onStateChanged(0);
        }
    }

    private void setupTabs() {
        fragments = new ArrayList<FragmentRoot>();
        fragments.add(new SimulationBaseFragment());
        fragments.add(new MasterBaseFragment());
        fragments.add(new FuturesBaseFragment());

        RadioGroup rg = (RadioGroup) rootView.findViewById(R.id.rgAllSimulation);
        currencyCoinButton = (RadioButton) rootView.findViewById(R.id.rbCurrencyCoin);
        masterButton = (RadioButton) rootView.findViewById(R.id.rbMaster);
        futuresButton = (RadioButton) rootView.findViewById(R.id.rbFutures);

        viewPager = (ViewPager) rootView.findViewById(R.id.mSimulationPager);
        // Uses the host fragment's child fragment manager, so the pages are nested inside that
        // fragment.
        TabPagerAdapter adapter = new TabPagerAdapter(fragment.getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checking the button fires the radio group listener below, which restyles the
                // tabs for the page that was swiped to.
                RadioButton rbButton = (RadioButton) rg.findViewById(tabIds[position]);
                rbButton.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                for (int i = 0; i < tabIds.length; i++) {
                    if (tabIds[i] == id) {
                        selectPage(i);
                        break;
                    }
                }
            }
        });

        // The screen opens on the first tab, and its styling is applied right away.
        selectPage(0);
    }


    private void selectPage(int pageIndex) {
        // Positions outside the fragment list are ignored, so the pager and tab styles stay
        // unchanged.
        if (pageIndex < 0 || pageIndex >= fragments.size()) {
            return;
        }
        viewPager.setCurrentItem(pageIndex);
        updateTabStyles(pageIndex);
    }


    /**
     * The selected tab gets the switch background and white text, and the other two lose their
     * background and turn gray. Indexes outside 0–2 change nothing.
     */
    private void updateTabStyles(int selectTabIndex) {
        if(selectTabIndex == 0){//货币币
            currencyCoinButton.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            currencyCoinButton.setTextColor(Color.WHITE);
            masterButton.setTextColor(Color.parseColor("#979797"));
            futuresButton.setTextColor(Color.parseColor("#979797"));
            masterButton.setBackground(null);
            futuresButton.setBackground(null);
        } else if(selectTabIndex == 1){//主力
            currencyCoinButton.setBackground(null);
            futuresButton.setBackground(null);
            masterButton.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            masterButton.setTextColor(Color.WHITE);
            currencyCoinButton.setTextColor(Color.parseColor("#979797"));
            futuresButton.setTextColor(Color.parseColor("#979797"));
        } else if(selectTabIndex == 2){//期货
            futuresButton.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            futuresButton.setTextColor(Color.WHITE);
            masterButton.setTextColor(Color.parseColor("#979797"));
            currencyCoinButton.setTextColor(Color.parseColor("#979797"));
            masterButton.setBackground(null);
            currencyCoinButton.setBackground(null);
        }
    }

    /**
     * Returns the same fragment instances held in fragments. Pages leaving the pager are hidden
     * rather than removed, and instantiateItem shows them again.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fragmentManager;

        private TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return showFragment(container, position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Shows the fragment after super.instantiateItem, so a page that destroyItem hid earlier
         * becomes visible again.
         */
        public Fragment showFragment(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragmentManager.beginTransaction().hide(fragments.get(position)).commit();
        }
    }


    @Override
    public View createView() {
        // Inflates the layout only once; later calls return the same rootView.
        if(rootView == null) {
            FragmentActivity activity = fragment.getActivity();
            LayoutInflater inflater = LayoutInflater.from(activity);
            rootView = inflater.inflate(R.layout.fragment_new_simulation, null);
        }
        return rootView;
    }

    @Override
    public void onStateChanged(int newState) {

    }

}
