/*
 * Shows a list of images in a swipeable pager with a page indicator, starting at a chosen
 * position. The images come either from setImages or, when the launching intent sets
 * EXTRA_STATE_BY_ACTIVE, from a semicolon-separated url string in the intent. ImagePagerAdapter
 * creates one ImageDetailView per position on first use and keeps it, and a page-change listener
 * rewrites the indicator as the user swipes.
 */
package com.telralor.price.ui.imageshare;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImagePagerFgt extends FragmentRoot {

    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_STATE_POSITION = "STATE_POSITION";
    public static final String EXTRA_STATE_BY_ACTIVE = "state_by_active";
    /**
     * Read directly by the adapter's getCount and instantiateItem; setImages swaps the list, while
     * loadIntentExtras appends to it.
     */
    List<ImageDetailView.ImageItem> imageItems = new ArrayList<ImageDetailView.ImageItem>();
    private int position;
    private boolean extrasLoaded = false;

    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    View rootView;
    private HackyViewPager pager;
    private TextView indicator;

    /**
     * Call before the view is created: the adapter is not notified, and position only takes effect
     * through setCurrentItem in createView.
     */
    public void setImages(List<ImageDetailView.ImageItem> images, int position) {

        this.imageItems = images;
        this.position = position;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.image_detail_pager, null);
        loadIntentExtras();
        setupTitleBar();

        pager = (HackyViewPager) rootView.findViewById(R.id.pager);
        PagerAdapter adapter = new ImagePagerAdapter();
        pager.setAdapter(adapter);
        indicator = (TextView) rootView.findViewById(R.id.indicator);
        // The indicator starts at page 1 of getCount; the listener below corrects it when the
        // pager moves.
        CharSequence text = getString(R.string.viewpager_indicator, 1, pager.getAdapter().getCount());
        indicator.setText(text);


        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pos) {
                CharSequence text = getString(R.string.viewpager_indicator, pos + 1, pager.getAdapter().getCount());
                indicator.setText(text);
            }

        });

        // A saved state overrides the position from setImages or the intent; Bundle.getInt yields
        // 0 if the key is absent.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(EXTRA_STATE_POSITION);
        }


        // Runs after the listener is attached, so starting at position 2 of 5 fires onPageSelected
        // and the indicator gets the arguments 3 and 5.
        pager.setCurrentItem(position);


        return rootView;
    }

    void loadIntentExtras() {
        Intent intent = getActivity().getIntent();
        // Intent extras are read only when EXTRA_STATE_BY_ACTIVE is true, and only for the first
        // view, since imageItems outlives it. Otherwise imageItems and position stay as they are.
        boolean state = intent.getBooleanExtra(EXTRA_STATE_BY_ACTIVE, false);
        if (state && !extrasLoaded) {
            extrasLoaded = true;
            position = intent.getIntExtra(EXTRA_STATE_POSITION, 0);
            String urls = intent.getStringExtra(EXTRA_IMAGE_URLS);
            // The urls extra must be present when the flag is set. String.split drops trailing
            // empty strings, so "a;b;" gives two items, while "a;;b" gives three with an empty url
            // in the middle.
            String[] urlArray = urls.split(";");
            for (int i = 0; i < urlArray.length; ++i) {
                ImageDetailView.ImageItem item = new ImageDetailView.ImageItem();
                item.url = urlArray[i];
                imageItems.add(item);
            }
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {
        setupTitleBar();
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("图片详细");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    /**
     * Only affects pages created after the call; cached ImageDetailViews keep the scale type they
     * were built with.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public class ImagePagerAdapter extends PagerAdapter {

        /**
         * One ImageDetailView per position, never evicted; destroyItem removes only the View, so a
         * revisited page reuses the same item and its loaded bitmap.
         */
        HashMap<Integer, ImageDetailView> cachedViews = new HashMap<Integer, ImageDetailView>();

        @Override
        public int getCount() {
            return imageItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page View itself as the key object, so an identity check
            // matches it.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            ImageDetailView pageView = cachedViews.get(position);
            if (pageView == null) {
                pageView = ImageDetailView.newInstance(getActivity(), imageItems.get(position), scaleType);
                cachedViews.put(position, pageView);
            }


            // createView inflates a fresh layout each time, since the old one was taken out of the
            // container in destroyItem.
            View imageLayout = pageView.createView();
            view.addView(imageLayout);
            return imageLayout;
        }


    }

}
