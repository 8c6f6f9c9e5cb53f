/*
 * Builds a tabbed page whose pager holds two child fragments, with a radio group above it that
 * stays in step with the pager. The constructor inflates the root view, and onInitialize must run
 * before any other method, because it creates the page list, the pager and the listeners that
 * those methods use. A tab click and a pager swipe both end in selectPage, which moves the pager
 * and calls updateTabStyle. updateTabStyle highlights the active tab and points the add button at
 * the matching creation screen. onStateChanged forwards visibility state only to the page that is
 * currently shown.
 */
package com.telralor.price.ui;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telralor.price.R;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentHelper;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.ui.analysdatanew.QuantizationFragment;
import com.telralor.price.ui.analystdata.AllAnlBaseFragment;
import com.telralor.price.ui.component.SuperViewPager;
import com.telralor.price.ui.forecast.AddForecastFragment;
import com.telralor.price.ui.forecast.AddRecommendFragment;

import java.util.ArrayList;

public class AnalystDataPage extends FragmentHelper {

    /**
     * Child fragments in tab order. The adapter hands out these same instances, so a list index is
     * also a pager position and an index into radioIds.
     */
    private ArrayList<FragmentRoot> pages;
    /**
     * Tab ids in page order, used to convert between a pager position and a tab in both
     * directions, so it needs one id per entry of pages. The prediction and manage buttons are not
     * listed here; updateTabStyle only restyles them.
     */
    private int[] radioIds = {
            R.id.rbAnlyzetion,
            R.id.rbQuantization,
    };


    private RadioButton analysisRadio;
    private RadioButton quantizationRadio;
    private RadioButton predictionRadio;
    private RadioButton manageRadio;
    private SuperViewPager pager;
    private ImageView addButton;

    /**
     * Inflates the root view at once so it exists before onInitialize looks up any child views.
     */
    public AnalystDataPage(FragmentRoot owner) {
        super(owner);
        createView();
    }


    @Override
    public View createView() {
        // Inflating only once keeps every later findViewById call on the same view tree.
        if (rootView == null) {
            rootView = LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.fragment_analyst_data, null);
        }
        return rootView;
    }

    @Override
    public void onInitialize() {
        // Only the first call builds the page; later calls just return to the first tab, which
        // needs pages and pager to be set already.
        if (!initialized) {
            initialized = true;
            initTitleBar();
            // Must run before initPages, because its selectPage(0) reaches updateTabStyle, which
            // sets a listener on addButton.
            initAddButton();
            initPages();
            initExtra();
        } else {
            selectPage(0);
        }
    }

    private void initPages() {
        this.pages = new ArrayList<>();
        this.pages.add(new AllAnlBaseFragment());
        this.pages.add(new QuantizationFragment());

        RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.rgAllAnl);
        this.analysisRadio = (RadioButton) rootView.findViewById(R.id.rbAnlyzetion);
        this.quantizationRadio = (RadioButton) rootView.findViewById(R.id.rbQuantization);
        this.predictionRadio = (RadioButton) rootView.findViewById(R.id.rbPrediction);
        this.manageRadio = (RadioButton) rootView.findViewById(R.id.rbMannerage);
        this.pager = (SuperViewPager) rootView.findViewById(R.id.mParentPager);
        // Passes the owning fragment's child manager, so the pages are nested under that fragment.
        this.pager.setAdapter(new AnalystPagerAdapter(fragment.getChildFragmentManager()));
        this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Checking the tab for the new position fires onCheckedChanged, which calls
                // selectPage with the same index.
                RadioButton rb = (RadioButton) radioGroup.findViewById(radioIds[position]);

                rb.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked id back to its page index; an id not in radioIds selects
                // nothing.
                for (int index = 0; index < radioIds.length; index++) {
                    if (radioIds[index] == checkedId) {
                        selectPage(index);
                        break;
                    }
                }
            }
        });
        // Also styles the first tab and gives the add button its first click listener.
        selectPage(0);
    }

    private void initAddButton() {
        this.addButton = (ImageView) rootView.findViewById(R.id.iv_forecastAdd);
    }

    /**
     * Indexes outside the page list are ignored. setCurrentItem can fire onPageSelected, which
     * checks the tab and calls back in with the same index. That repeat only restyles, and the
     * cycle stops once the pager and the tabs agree.
     */
    private void selectPage(int index) {
        if (index >= 0 && index < this.pages.size()) {
            this.pager.setCurrentItem(index);
            updateTabStyle(index);
        }
    }

    /**
     * Only indexes 0 and 1 change anything. Each branch highlights one tab and resets the other
     * three. It also rebinds the add button, so on tab 0 it opens AddForecastFragment and on tab 1
     * AddRecommendFragment.
     */
    private void updateTabStyle(int index) {
        if (index == 0) {
            analysisRadio.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            predictionRadio.setBackground(null);
            quantizationRadio.setBackground(null);
            manageRadio.setBackground(null);
            analysisRadio.setTextColor(Color.WHITE);
            predictionRadio.setTextColor(Color.parseColor("#979797"));
            quantizationRadio.setTextColor(Color.parseColor("#979797"));
            manageRadio.setTextColor(Color.parseColor("#979797"));
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonFragmentActivity.start(fragment.getActivity(), AddForecastFragment.class.getName());
                }
            });

        } else if (index == 1) {
            analysisRadio.setBackground(null);
            quantizationRadio.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            predictionRadio.setBackground(null);
            manageRadio.setBackground(null);
            quantizationRadio.setTextColor(Color.WHITE);
            analysisRadio.setTextColor(Color.parseColor("#979797"));
            predictionRadio.setTextColor(Color.parseColor("#979797"));
            manageRadio.setTextColor(Color.parseColor("#979797"));
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonFragmentActivity.start(fragment.getActivity(), AddRecommendFragment.class.getName());
                }
            });
        }
    }

    private void initTitleBar() {
        //设置 titleBar 相关属性
        TitleBar title = new TitleBar(fragment.getActivity());
        title.setTitle("");
        title.hideBackground();
        title.setLeftIconVisible(false);
        title.setRightVisible(false);
    }


    private void initExtra() {
    }

    @Override
    public void onStateChanged(int state) {
        // The pager null check skips calls that arrive before initPages has run.
        if (this.pager != null) {
            int index = this.pager.getCurrentItem();
            if (index >= 0 && index < this.pages.size()) {
                this.pages.get(index).onVisibilityChange(state);
            }
        }
    }

    /**
     * Pager adapter over the prebuilt pages list: getItem returns the stored instances instead of
     * creating new fragments.
     */
    class AnalystPagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fragmentManager = null;

        public AnalystPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return AnalystDataPage.this.pages.get(position);
        }

        @Override
        public int getCount() {
            return AnalystDataPage.this.pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return showItem(container, position);
        }

        public Fragment showItem(ViewGroup container, int position) {
            // super.instantiateItem reuses the fragment already registered at this position or
            // adds the one from getItem. The show transaction then undoes any earlier hide.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(f).commit();
            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Hides the page instead of calling super, so a page that leaves the offscreen range
            // stays attached with its state and comes back through showItem.
            fragmentManager.beginTransaction().hide(AnalystDataPage.this.pages.get(position)).commit();
        }

    }
}
