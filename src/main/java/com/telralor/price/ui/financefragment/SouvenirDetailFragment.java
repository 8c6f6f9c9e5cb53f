/*
 * Shows the detail of one item whose svno comes from the hosting activity's intent extra.
 * createView inflates the layout, sets up the title bar, binds the text views, then requests the
 * detail. The callback parses the response into a SouvenirDetailBean, fills the text views, stores
 * the bean's images in items and builds the banner from them. Clicking a banner image calls
 * OnBannerClick, which rebuilds imageUrls from items and opens the image preview. bindViews must
 * run before loadDetail, because the callback writes to the views it binds.
 */
package com.telralor.price.ui.financefragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.price.R;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.image2.ImageHelper;
import com.telralor.price.ui.bean.SouvenirDetailBean;
import com.telralor.price.ui.component.ImageCarouselView;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.Transformer;

import java.util.ArrayList;

import org.json.JSONObject;

/*
    纪念币，钱币的详情
 */
public class SouvenirDetailFragment extends FragmentRoot implements OnBannerListener{
    /**
     * Callers put the svno string in the intent under this key.
     */
    public static String SOUVENIR_EXTRA_KEY = "SouvenirDetailFragment_Key";
    private View rootView;
    private Banner banner;
    private TextView titleView;
    private TextView valuationPriceView;
    private TextView faceValueView;
    private TextView dateView;
    private TextView contentView;
    /**
     * Null until a successful response sets it; setupBanner and OnBannerClick both read it.
     */
    private ArrayList<SouvenirDetailBean.SouvenirImage> items = null;
    private ArrayList<String> imageUrls = new ArrayList<>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_souvenir_detail, container, false);
        String svno = getActivity().getIntent().getStringExtra(SOUVENIR_EXTRA_KEY);
        setupTitleBar();
        bindViews();
        // Without the extra no request is sent, so the text views keep their layout content and
        // the banner is never started.
        if(svno != null){
            loadDetail(svno);
        }

        return rootView;
    }

    private void bindViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        valuationPriceView = (TextView) rootView.findViewById(R.id.tv_valuationPrice);
        faceValueView = (TextView) rootView.findViewById(R.id.tv_faceValue);
        dateView = (TextView) rootView.findViewById(R.id.tv_date);
        contentView = (TextView) rootView.findViewById(R.id.tv_content);
    }

    /*
   设置详情
    */
    private void loadDetail(String svno) {
        String url = String.format("%s/souvenir/get_souvenir_detail", HttpRequest.BASE_URL);
        HttpRequest httpRequest = new HttpRequest(url, 0);
        // The current login session id travels with the svno.
        httpRequest.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        httpRequest.addParam("svno",svno );
        httpRequest.send(new HttpRequest.ApiCallback()
        {
            @Override
            public boolean isAlive()
            {
                return SouvenirDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, final String text, final JSONObject json, final boolean success)
            {
                // A failed request changes nothing on screen.
                if (success) {
                    // Guards against both a Java null and JSONObject.NULL before parsing.
                    if(json!=null&&json!= JSONObject.NULL){

                        SouvenirDetailBean bean = new SouvenirDetailBean();
                        bean.parseDetail(json);
                        items = bean.images;
                        titleView.setText(bean.title);
                        valuationPriceView.setText(bean.price);
                        faceValueView.setText(bean.faresAmount);
                        dateView.setText(bean.publishDate);
                        contentView.setText(bean.content);
                    }
                    // The banner is built only when the bean supplied an images list.
                    if(items != null){
                        setupBanner();
                    }

                }
            }
        });
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    /**
     * Builds two parallel lists from items, the image URLs and their titles, so title i captions
     * image i. It then sets a number indicator with title on the right, a depth-page transition
     * and autoplay every 3000 ms, and registers this fragment for clicks before calling start.
     */
    private void setupBanner() {
        banner = (Banner) rootView.findViewById(R.id.banner);
        //设置图片加载器
        banner.setImageLoader(new BannerImageLoader());
        //设置图片集合
    ArrayList<String > images = new ArrayList<>();
    // This local list is separate from the imageUrls field, which OnBannerClick refills when an image
    // is clicked.
    ArrayList<String > bannerTitles = new ArrayList<>();

        if(items != null){
            for (int i = 0; i < items.size(); i++) {
                SouvenirDetailBean.SouvenirImage temImage = items.get(i);
                String url = temImage.url;
                String title = temImage.title;
                images.add(url);
                bannerTitles.add(title);
            }
        }
        banner.setImages(images);
        //设置标题集合（当banner样式有显示title时）
        banner.setBannerTitles(bannerTitles);
        banner.setBannerStyle(BannerConfig.NUM_INDICATOR_TITLE);
        banner.setIndicatorGravity(BannerConfig.RIGHT);
        banner.setBannerAnimation(Transformer.DepthPage);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置是否为自动轮播
        banner.isAutoPlay(true);
        //设置点击事件
        banner.setOnBannerListener(this);
        //banner设置方法全部调用完毕时最后调用
        banner.start();
    }

    /**
     * The cast to String holds because setupBanner passes the banner a list of URL strings.
     */
    class BannerImageLoader extends com.youth.banner.loader.ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            //加载图片
            ImageHelper.displayImage((String) path, imageView,true);
        }
    }

    /**
     * On click, refills the imageUrls field with the image URLs and opens the preview at the
     * clicked position. Nothing opens when items is empty.
     */
    @Override
    public void OnBannerClick(int position) {
        // Cleared first so repeated clicks do not pile up duplicate URLs; for example, with three
        // images a click at position 1 leaves three URLs and opens the preview at index 1.
        imageUrls.clear();
        if(items != null && items.size() > 0){
            for(int i = 0; i < items.size(); i++){
                SouvenirDetailBean.SouvenirImage temImage = items.get(i);
                String url = temImage.url;
                imageUrls.add(url);
            }
            // URLs are added in items order, the same order the banner was built from, so the
            // click position matches the preview index.
            ImageCarouselView.previewImageList(this, imageUrls, position, true);
        }
    }

    /**
     * The title bar shows a fixed title and a back button, with the right side hidden.
     */
    private void setupTitleBar() {
        TitleBar titlebar = new TitleBar(getActivity());
        titlebar.setTitle("详情");
        titlebar.showBackButton();
        titlebar.setRightVisible(false);

    }
}
