// Stand-in for the banner library's Banner view (not served by any registry):
// a paging view that shows each image through the given ImageLoader, a title and an indicator (dots or "n/N"),
// reports the clicked position to its OnBannerListener and turns the page on its delay while auto-play is on.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private final ViewPager pager;
    private final LinearLayout bar, dots;
    private final TextView title, number;
    private ImageLoader imageLoader;
    private List<?> images = new ArrayList<>();
    private List<String> titles;
    private int style = BannerConfig.CIRCLE_INDICATOR, gravity = BannerConfig.CENTER, delay = 2000;
    private boolean autoPlay = true;
    private OnBannerListener listener;
    /**
     * Keeps turning while the pager is touched, unlike the real Banner, which pauses auto-play on
     * touch.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // After the last page it scrolls all the way back to the first, while the real Banner
            // pads its adapter with extra pages to loop seamlessly.
            if (images.size() > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % images.size());
            postDelayed(this, delay);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    /**
     * Reads none of the XML attributes that the real Banner uses for indicator size, indicator
     * drawables, delay and auto-play.
     */
    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(16, 8, 16, 8);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setSingleLine();
        number = new TextView(context);
        number.setTextColor(Color.WHITE);
        dots = new LinearLayout(context);
        bar.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(dots);
        bar.addView(number);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }

    /**
     * These setters return void here; the real Banner's setters return the Banner so calls can be
     * chained.
     */
    public void setImageLoader(ImageLoader imageLoader) { this.imageLoader = imageLoader; }

    public void setImages(List<?> images) { this.images = images; }

    public void setBannerTitles(List<String> titles) { this.titles = titles; }

    public void setBannerStyle(int style) { this.style = style; }

    public void setIndicatorGravity(int gravity) { this.gravity = gravity; }

    /**
     * Takes an instance here; the real method takes a transformer class and instantiates it.
     */
    public void setBannerAnimation(ViewPager.PageTransformer transformer) { pager.setPageTransformer(true, transformer); }

    public void setDelayTime(int delay) { this.delay = delay; }

    public void isAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }

    public void setOnBannerListener(OnBannerListener listener) { this.listener = listener; }

    public void start() {
        boolean withTitle = style == BannerConfig.NUM_INDICATOR_TITLE && titles != null;
        title.setVisibility(withTitle ? VISIBLE : GONE);
        bar.setBackgroundColor(withTitle ? 0x44000000 : Color.TRANSPARENT);
        bar.setGravity(Gravity.CENTER_VERTICAL | (gravity == BannerConfig.LEFT ? Gravity.LEFT : gravity == BannerConfig.RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL));
        number.setVisibility(style == BannerConfig.CIRCLE_INDICATOR ? GONE : VISIBLE);
        dots.removeAllViews();
        for (int i = 0; style == BannerConfig.CIRCLE_INDICATOR && i < images.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(16, 16);
            lp.setMargins(6, 0, 6, 0);
            dots.addView(dot, lp);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() { return images.size(); }

            @Override
            public boolean isViewFromObject(View view, Object object) { return view == object; }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (imageLoader != null) imageLoader.displayImage(container.getContext(), images.get(position), image);
                image.setOnClickListener(v -> {
                    if (listener != null) listener.OnBannerClick(position);
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
        });
        showPage(0);
        removeCallbacks(turn);
        if (autoPlay) postDelayed(turn, delay);
    }

    private void showPage(int position) {
        if (titles != null && position < titles.size()) title.setText(titles.get(position));
        number.setText((position + 1) + "/" + images.size());
        for (int i = 0; i < dots.getChildCount(); i++)
            ((GradientDrawable) dots.getChildAt(i).getBackground()).setColor(i == position ? Color.WHITE : 0x88FFFFFF);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
