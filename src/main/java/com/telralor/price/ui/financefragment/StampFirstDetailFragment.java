/*
 * Shows the full detail of one stamp whose id comes from the hosting activity's intent, with its
 * images in an auto-playing banner. createView binds the text views and, when the id is present,
 * builds the follow title bar and starts the detail request. The request callback stores the
 * parsed detail and its image list in fields, fills the views and then builds the banner from that
 * list. Tapping a banner page opens an image preview of all images starting at the tapped one, and
 * the follow menu sends an attention request for the stamp.
 */
package com.telralor.price.ui.financefragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.telralor.price.R;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.image2.ImageHelper;
import com.telralor.price.ui.bean.StampDetailBean;
import com.telralor.price.ui.component.ImageCarouselView;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 邮票第一个交易界面详情
 */
public class StampFirstDetailFragment extends FragmentRoot implements com.youth.banner.listener.OnBannerListener {

    /**
     * KEY，用于传值
     */
    public static String extraKey = "StampFirstDetailFragment_Key";

    private View rootView;
    private Banner banner;

    /** 标题 */
    private TextView titleText;
    /** 发行日期 */
    private TextView dateText;
    /** 估价 */
    private TextView valuationPriceText;
    /** 面值 */
    private TextView faceValueText;
    /** 发行量 */
    private TextView publishNumText;
    /** 印刷单位 */
    private TextView printManufactureText;
    /** 设计者 */
    private TextView designerText;
    /** 规格 */
    private TextView specificationText;
    /** 版次 */
    private TextView versionsText;
    /** 心齿孔 */
    private TextView toothHoleText;
    /** 内容 */
    private TextView contentText;

    /**
     * Last parsed detail; it stays set across responses and is replaced only when a non-null body
     * arrives.
     */
    private StampDetailBean detail;
    /**
     * Images of the last parsed detail; null until then, and read by initBanner and OnBannerClick.
     */
    private ArrayList<StampDetailBean.StampImage> images = null;
    /**
     * Reused buffer of image URLs for the preview, refilled on each banner click.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();

    @Override
    protected View createView(LayoutInflater inflater,
                              @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stamp_first_detail, container, false);

        // The id is read from the activity intent under extraKey; without it the views are bound
        // but left empty and neither the title bar nor the request is set up.
        String stampId = getActivity().getIntent().getStringExtra(extraKey);

        bindViews();

        if (stampId != null) {
            showAttentionMenu(stampId);
            loadStampDetail(stampId);
        }

        return rootView;
    }

    private void showAttentionMenu(final String stampId) {
        // The title bar shows a fixed title, while the listener keeps the stampId for the follow
        // request.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("邮票详情");
        titleBar.showBackButton();
        titleBar.setRightVisible(true);
        titleBar.setRightButton("关注", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getActivity(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.attention, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Menu entries attention1 to attention4 become attention types 1 to 4.
                        switch (item.getItemId()) {
                            case R.id.attention1:
                                addAttention(stampId, 1);
                                break;
                            case R.id.attention2:
                                addAttention(stampId, 2);
                                break;
                            case R.id.attention3:
                                addAttention(stampId, 3);
                                break;
                            case R.id.attention4:
                                addAttention(stampId, 4);
                                break;
                        }
                        return false;
                    }
                });

                popup.show();
            }
        });
    }

    private void bindViews() {
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        valuationPriceText = (TextView) rootView.findViewById(R.id.tv_valuationPrice);
        faceValueText = (TextView) rootView.findViewById(R.id.tv_faceValue);
        publishNumText = (TextView) rootView.findViewById(R.id.tv_publishNum);
        printManufactureText = (TextView) rootView.findViewById(R.id.tv_printManufacture);
        designerText = (TextView) rootView.findViewById(R.id.tv_designer);
        specificationText = (TextView) rootView.findViewById(R.id.tv_specification);
        versionsText = (TextView) rootView.findViewById(R.id.tv_versions);
        toothHoleText = (TextView) rootView.findViewById(R.id.tv_toothHole);
        contentText = (TextView) rootView.findViewById(R.id.tv_content);
    }

    private void loadStampDetail(String stampId) {
        // http://baseurl/stamp/get_stamp_detail
        String url = String.format("%s/stamp/get_stamp_detail", HttpRequest.BASE_URL);
        HttpRequest httpRequest = new HttpRequest(url, 0);
        httpRequest.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        httpRequest.addParam("stamp_id", stampId);
        httpRequest.request(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                return StampFirstDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String text, final JSONObject json, boolean bSuccess) {
                if (bSuccess) {
                    // JSONObject.NULL is checked as well as null, so a body that is JSON null
                    // leaves the earlier detail and images in place.
                    if (json != null && json != JSONObject.NULL) {
                        detail = new StampDetailBean();
                        detail.parseDetail(json);
                        images = detail.images;
                    }
                    // Until a response has been parsed there is no detail to show.
                    if (detail == null) return;
                    titleText.setText(detail.title);
                    dateText.setText(detail.publishDate);
                    valuationPriceText.setText(detail.price);
                    faceValueText.setText(detail.faresAmount);
                    publishNumText.setText(detail.quantity);
                    printManufactureText.setText(detail.printery);
                    designerText.setText(detail.designer);
                    specificationText.setText(detail.specification);
                    versionsText.setText(detail.versions);
                    toothHoleText.setText(detail.toothHole);
                    contentText.setText(detail.content);
                }

                // Checked outside the success branch, so a failed response still rebuilds the
                // banner from images kept from an earlier response.
                if (images != null) {
                    initBanner();
                }
            }
        });
    }

    private void initBanner() {
        // The banner view is looked up again on every call, and the banner is reconfigured from
        // scratch each time.
        banner = (Banner) rootView.findViewById(R.id.banner);

        //设置图片加载器
        banner.setImageLoader(new BannerImageLoader());
        // Two parallel lists: position i holds the URL and the caption "title fare" of image i.
        ArrayList<String> imagesUrl = new ArrayList<>();
        ArrayList<String> bannerTitles = new ArrayList<>();

        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                StampDetailBean.StampImage image = images.get(i);
                String url = image.url;
                String title = image.title;
                String fare = image.fares;

                imagesUrl.add(url);
                bannerTitles.add(title + " " + fare);
            }
        }

        //设置图片集合
        banner.setImages(imagesUrl);
        //设置标题集合（当banner样式有显示title时）
        banner.setBannerTitles(bannerTitles);
        // This style shows the captions from bannerTitles together with a numeric indicator.
        banner.setBannerStyle(BannerConfig.NUM_INDICATOR_TITLE);
        //设置indicator位置（当banner模式中有指示器时）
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

    @Override
    public void OnBannerClick(int position) {
        // Cleared first so repeated clicks don't stack URLs; the list is rebuilt from images in
        // the banner's order, so position selects the tapped image.
        imageUrls.clear();
        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                StampDetailBean.StampImage image = images.get(i);
                String url = image.url;
                imageUrls.add(url);
            }
            ImageCarouselView.previewImageList(this, imageUrls, position, true);
        }
    }

    class BannerImageLoader extends com.youth.banner.loader.ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Paths are the String URLs passed to setImages, so the cast holds.
            String url = (String) path;
            ImageHelper.displayImage(url, imageView, true);
        }
    }

    /**
     * 添加关注
     */
    private void addAttention(String stampId, int type) {
        String url = String.format("%s/attention/add_attention", HttpRequest.BASE_URL);
        // Built with 1 and sent through submit, unlike the detail load; it carries the session id,
        // the stamp id and the type.
        HttpRequest httpRequest = new HttpRequest(url, 1);
        httpRequest.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        httpRequest.addParam("stamp_id", stampId);
        httpRequest.addParam("type", "" + type);
        httpRequest.submit(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                return StampFirstDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String text, JSONObject json, boolean bSuccess) {
                // In both branches the toast text comes from HttpRequest.getMessage, given a
                // success or error fallback string.
                if (bSuccess) {
                    String msg = HttpRequest.getMessage(json, text, "添加成功");
                    ToastUtil.show(getActivity(), msg);
                } else {
                    String msg = HttpRequest.getMessage(json, text, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }
            }
        });
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

}
