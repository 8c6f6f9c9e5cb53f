/*
 * Guide pager shown before the main screen. It builds one full-screen image page and one indicator
 * dot for each entry in pageImageIds, then hands the pages to SelfViewPagerAdapter. Selecting a
 * page highlights its dot and shows the enter button only on the last page; the button opens
 * MainActivity and closes this one. The current page survives state saving, and back presses use
 * the same two-press exit as the splash.
 */
package com.telralor.price.launch.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telralor.price.GameApp;
import com.telralor.price.R;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class WelcomeNavFragment extends FragmentRoot implements CommonFragmentActivity.BackPressInterceptor {

    private static final int PAGE_COUNT = 5;
    private static final String PAGE_KEY = "current_page";
    private View rootView;
    private int lastPage = -1;
    private ViewPager viewPager;
    private List<View> pageViews;//将显示的view添加到集合中
    private int[] pageImageIds;//viewpage每个item中显示的图片
    private LinearLayout pointsLayout;//页面间指示点
    private ImageView[] pointViews;//导航小点
    private int currentPage = 0;
    private Button enterButton;//设置一个进入主页面按钮
    private long lastBackTime = 0;

    public WelcomeNavFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_welcome_nav, container, false);

        // The order matters: initPages creates the id array and the empty list that initPoints
        // fills, and initPoints also finds viewPager, which setupViewPager then binds.
        this.initPages();
        this.setupTitleBar();
        this.initPoints();
        this.setupViewPager();
        return this.rootView;
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.setLeftIconVisible(false);
        titleBar.setRightVisible(false);
        titleBar.hideBackground();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the page index that onActivityCreated reads back.
        outState.putInt(PAGE_KEY, this.viewPager.getCurrentItem());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Goes back to the saved page, or to page 0 on a fresh start.
        int page = (savedInstanceState != null) ? savedInstanceState.getInt(PAGE_KEY) : 0;
        this.goToPage(page);
    }

    @Override
    public void onDestroy() {
        this.registerBackPressInterceptor(false, this);
        super.onDestroy();
    }

    @Override
    public void onVisibilityChange(int mode) {
        // The hidden title bar is set again on every visibility change, and back handling is
        // registered again only for MODE_DEFAULT.
        this.setupTitleBar();
        if (mode == MODE_DEFAULT) {
            this.registerBackPressInterceptor(true, this);
        }
    }

    /*
     * 添加4个导航页面
     */
    private void initPages() {
        // The length of this array sets the number of pages and dots and which index counts as the
        // last page.
        pageImageIds = new int[]{
                R.drawable.welcome_nav_1,
                R.drawable.welcome_nav_2,
                R.drawable.welcome_nav_3,
                R.drawable.welcome_nav_4};

        // Starts empty; initPoints adds one image view for each id.
        pageViews = new ArrayList<View>();
    }

    /*
     * 向点 LinearLayout 中加入导航小点对象
     */
    private void initPoints() {
        pointsLayout = (LinearLayout) rootView.findViewById(R.id.points);
        enterButton = (Button) rootView.findViewById(R.id.iv_endImg);

        enterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                enterMainActivity();
            }
        });

        // One dot per page, indexed like pageImageIds so onPageSelected can address dots by
        // position.
        pointViews = new ImageView[pageImageIds.length];
        // Removes any dots left from an earlier view so that their count matches the pages.
        pointsLayout.removeAllViews();
        for (int i = 0; i < pageImageIds.length; i++) {
            ImageView view = new ImageView(getActivity());
            view.setImageResource(pageImageIds[i]);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // FIT_XY stretches each guide image to fill the page, ignoring its aspect ratio.
            view.setScaleType(ImageView.ScaleType.FIT_XY);

            pageViews.add(view);
            pointViews[i] = new ImageView(getActivity());

            // Dot 0 starts highlighted to match the pager's first page.
            if (i == 0) {
                pointViews[i].setImageResource(R.drawable.page_focuese);
            } else {
                pointViews[i].setImageResource(R.drawable.page_unfocused);
            }
            pointViews[i].setPadding(8, 8, 8, 8);
            pointsLayout.addView(pointViews[i]);
        }
        // Found here because setupViewPager, which runs next, needs it already set.
        viewPager = (ViewPager) rootView.findViewById(R.id.game_welcome_nav);
    }

    /*
     * 设置适配器，滑动监听，以及可以退出的控制按钮
     */
    private void setupViewPager() {
        this.bindPageListener();
        this.registerBackPressInterceptor(true, this);
    }

    /*
     * viewpager设置适配器，滑动监听
     */
    private void bindPageListener() {
        // The adapter keeps the pageViews list itself rather than a copy of it.
        SelfViewPagerAdapter adapter = new SelfViewPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        //设置页面切换事件监听，注意设置的是SimpleOnPageChangeListener()
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                //循环设置当前页的标记图
                for (int i = 0; i < pageImageIds.length; i++) {
                    if (i == position)
                        pointViews[i].setImageResource(R.drawable.page_focuese);
                    else
                        pointViews[i].setImageResource(R.drawable.page_unfocused);
                }
                // 到达最后一页时，显示一个进入主页面按钮
                if (position == pageImageIds.length - 1)
                    enterButton.setVisibility(View.VISIBLE);
                else
                    enterButton.setVisibility(View.GONE);
            }

        });
    }

    private void goToPage(int page) {
        viewPager.setCurrentItem(page);
    }

    private void enterMainActivity() {
        // 进入主界面
        getActivity().finish();
        startActivity(new Intent(getActivity(), MainActivity.class));
    }

    @Override
    public boolean intercept() {
        // Same two-press rule as WelcomeFragment: a press more than 2000 ms after the last toast
        // shows the toast again, and one inside that window finishes the activity and starts the
        // launch activity.
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            ToastUtil.show(getActivity(), getString(R.string.exitapp_toast));
            lastBackTime = System.currentTimeMillis();
        } else {
            getActivity().finish();
            GameApp.startLaunchActivity(getActivity());
        }
        return true;
    }

    /**
     * 用来控制导航页面显示的是哪一个View
     */
    public class SelfViewPagerAdapter extends PagerAdapter {

        private List<View> pages;

        public SelfViewPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return this.pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view instance is added each time its position comes back, so destroyItem
            // must have removed it from the container first; a view cannot have two parents.
            container.addView(this.pages.get(position));
            return this.pages.get(position);
        }
    }

}
