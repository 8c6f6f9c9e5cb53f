/*
 * Builds a three-tab home page in which a pager of child fragments and a radio group mirror each
 * other. It also handles two icon clicks: one opens the personal info screen, and the other opens
 * a web view. The constructor inflates the root view, and onInitialize must run before selectPage,
 * because it creates the pages, the pager and both sync listeners. After a tab click or a swipe,
 * selectPage moves the pager and updateTabStyle restyles the three tabs. onStateChanged does
 * nothing, so unlike the analyst page no visibility state reaches the children.
 */
package com.telralor.price.ui;

import android.content.Intent;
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
import com.telralor.price.image2.CommonUtils;
import com.telralor.price.ui.minefragment.PersonerInfoFragment;
import com.telralor.price.ui.wallet.AllInfomationBaseFragment;
import com.telralor.price.ui.wallet.FirstAllBaseFragment;
import com.telralor.price.ui.wallet.FuLiBaseFragment;

import java.util.ArrayList;

public class HomePage extends FragmentHelper implements View.OnClickListener{

    /**
     * Child fragments in tab order. The adapter returns these exact instances, so a list index, a
     * pager position and an index into radioIds all refer to the same page.
     */
    private ArrayList<FragmentRoot> pages;
    /**
     * Tab ids in page order. onPageSelected indexes this array by pager position, so it needs at
     * least as many entries as pages.
     */
    private int[] radioIds = {
            R.id.rbHome,
            R.id.rbFuLi,
            R.id.rbInfomation,
    };


    private RadioButton homeRadio;
    private RadioButton welfareRadio;
    private RadioButton infoRadio;
    private ViewPager pager;

    /**
     * Inflates the root view at once so initPages can find its children.
     */
    public HomePage(FragmentRoot owner) {
        super(owner);
        createView();
    }

    @Override
    public void onInitialize() {
        // The first call builds the page; later calls only reset to the first tab.
        if (!initialized) {
            initialized = true;
            initPages();
        } else {
            selectPage(0);
        }
    }

    @Override
    public View createView() {
        // Inflating only once keeps every later lookup on the same view tree.
        if (rootView == null) {
            rootView = LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.fragment_first_home, null);
        }
        return rootView;
    }

    private void initPages() {
        this.pages = new ArrayList<>();
        this.pages.add(new FirstAllBaseFragment());
        this.pages.add(new FuLiBaseFragment());
        this.pages.add(new AllInfomationBaseFragment());
        ImageView img = (ImageView) rootView.findViewById(R.id.iv_customerService);
        ImageView img_mine = (ImageView) rootView.findViewById(R.id.iv_mine);
        // Both icons share this class's onClick, which tells them apart by view id.
        img.setOnClickListener(this);
        img_mine.setOnClickListener(this);
        RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.rgAllFirstHome);
        this.homeRadio = (RadioButton) rootView.findViewById(R.id.rbHome);
        this.welfareRadio = (RadioButton) rootView.findViewById(R.id.rbFuLi);
        this.infoRadio = (RadioButton) rootView.findViewById(R.id.rbInfomation);
        this.pager = (ViewPager) rootView.findViewById(R.id.mFirstHomePager);
        // Passes the owning fragment's child manager, so the three pages nest under that fragment.
        this.pager.setAdapter(new HomePagerAdapter(fragment.getChildFragmentManager()));
        this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Checking the matching tab fires onCheckedChanged, which calls selectPage again
                // with the same index.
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
                // Maps the checked id back to its page index; an unknown id changes nothing.
                for (int index = 0; index < radioIds.length; index++) {
                    if (radioIds[index] == checkedId) {
                        selectPage(index);
                        break;
                    }
                }
            }
        });
        // Starts on the first tab and gives it the highlighted style.
        selectPage(0);
    }

    private void selectPage(int index) {
        // Out-of-range indexes are ignored. Tab clicks and swipes can each trigger the other
        // listener once, but the repeat carries the same index and only restyles.
        if (index >= 0 && index < this.pages.size()) {
            this.pager.setCurrentItem(index);
            updateTabStyle(index);
        }
    }

    private void updateTabStyle(int index) {
        // Each branch gives the highlight background and white text to the active tab, and clears
        // the background and sets the inactive color on the other two. Indexes above 2 leave the
        // styles unchanged.
        if (index == 0) {
            homeRadio.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            homeRadio.setTextColor(Color.WHITE);
            welfareRadio.setTextColor(Color.parseColor("#979797"));
            welfareRadio.setBackground(null);
            infoRadio.setTextColor(Color.parseColor("#979797"));
            infoRadio.setBackground(null);

        } else if (index == 1) {
            homeRadio.setBackground(null);
            welfareRadio.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            welfareRadio.setTextColor(Color.WHITE);
            homeRadio.setTextColor(Color.parseColor("#979797"));
            infoRadio.setTextColor(Color.parseColor("#979797"));
            infoRadio.setBackground(null);
        }else if(index==2){
            homeRadio.setBackground(null);
            infoRadio.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            infoRadio.setTextColor(Color.WHITE);
            homeRadio.setTextColor(Color.parseColor("#979797"));
            welfareRadio.setTextColor(Color.parseColor("#979797"));
            welfareRadio.setBackground(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_mine:
                // Opens PersonerInfoFragment hosted in a CommonFragmentActivity, started from the
                // owning fragment.
                Intent intent = CommonFragmentActivity.createIntent(fragment.getActivity(), PersonerInfoFragment.class.getName());
                fragment.startActivity(intent);
                break;
            case R.id.iv_customerService:
                CommonUtils.openWebView(fragment.getActivity(), fragment, "", "");
                break;
        }

    }

    @Override
    public void onStateChanged(int state) {
    }

    /**
     * Adapter over the prebuilt pages list; getItem returns stored instances rather than new
     * fragments.
     */
    private class HomePagerAdapter extends FragmentStatePagerAdapter{

        private FragmentManager fragmentManager = null;
        private HomePagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return HomePage.this.pages.get(position);
        }

        @Override
        public int getCount() {
            return HomePage.this.pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return showItem(container, position);
        }

        public Fragment showItem(ViewGroup container, int position) {
            // super.instantiateItem returns the fragment already registered at this position, or
            // adds the one from getItem. The show transaction reverses an earlier hide.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(f).commit();
            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Hides the page without calling super, so a page that leaves the offscreen range
            // stays attached and is shown again by showItem.
            fragmentManager.beginTransaction().hide(HomePage.this.pages.get(position)).commit();
        }
    }
}
