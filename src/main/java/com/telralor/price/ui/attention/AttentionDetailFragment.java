/*
 * Shows a stamp's images in an auto-playing banner and lets the user add or cancel an attention
 * for that stamp from the title bar. createView builds the title bar first and then fetches the
 * stamp detail. The response fills stampItems, which showBanner turns into matching URL and
 * caption lists. Tapping a slide reads the same stampItems to open a full preview at that slide.
 * The title bar's right button either opens a menu that posts an add request with a type from 1 to
 * 4, or posts a cancel request, depending on attentionMode.
 */
package com.telralor.price.ui.attention;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.telralor.price.R;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.image2.ImageHelper;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.ui.bean.StampDetailBean;
import com.telralor.price.ui.component.ImageCarouselView;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class AttentionDetailFragment extends FragmentRoot implements OnBannerListener {

    /**
     * Sent as stamp_id in every request. The empty default still passes the null check in
     * createView, so a detail request is made even without an id.
     */
    private String stampId = "";
    private String title = "";
    /**
     * Null until a successful detail response arrives; showBanner and OnBannerClick both treat
     * null as having no images.
     */
    private ArrayList<StampDetailBean.StampImage> stampItems = null;
    /**
     * Reused across banner taps and cleared before each refill, so URLs from earlier taps do not
     * pile up.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    private View rootView;
    /**
     * Compared with 100 in showAttentionMenu to choose the add menu; any other value, including
     * the default 0, gives the cancel button.
     */
    private int attentionMode;


    /**
     * Keeps the field defaults: empty id and title and attentionMode 0, so the title bar offers
     * cancel rather than the add menu.
     */
    public AttentionDetailFragment() {
    }

    public AttentionDetailFragment(String stampId, String title, int attentionMode) {
        this.stampId = stampId;
        this.title = title;
        this.attentionMode = attentionMode;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_attention_detail, container, false);

        // The title bar is set up before the request, so it appears even if loading fails.
        showAttentionMenu(title, stampId);
        if (stampId != null) {
            loadDetail();
        }
        return rootView;
    }

    /**
     * Fetches the stamp detail by GET with the session id and stamp id. The callback runs
     * showBanner whether or not the request succeeded, so after a failure the banner starts with
     * whatever stampItems already held, which here is null and gives empty lists.
     */
    private void loadDetail() {
        String url = String.format("%s/stamp/get_stamp_detail", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 0);
        request.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        request.addParam("stamp_id", stampId);
        request.get(new HttpRequest.ApiCallback() {

            @Override
            public boolean isActive() {
                // Reports this fragment's active state to the request.
                return AttentionDetailFragment.this.isActive();
            }

            @Override
            public void onResponse(Object tag, String text, JSONObject response, boolean ok) {
                if (ok) {
                    StampDetailBean detailBean = new StampDetailBean();
                    detailBean.parseDetail(response);
                    stampItems = detailBean.images;
                }
                showBanner();
            }
        });
    }

    /**
     * Builds two lists in step, one URL and one caption per image, so index i in each list
     * describes the same slide and matches index i of stampItems.
     */
    private void showBanner() {
        Banner banner = (Banner) rootView.findViewById(R.id.banner);
        banner.setImageLoader(new BannerImageLoader());

        ArrayList<String> imageUrlList = new ArrayList<>();
        ArrayList<String> imageTitleList = new ArrayList<>();
        if (stampItems != null) {
            for (int i = 0; i < stampItems.size(); i++) {
                StampDetailBean.StampImage stampItem = stampItems.get(i);
                String thumbNail = stampItem.url;
                String prefix = stampItem.title;
                String price = stampItem.fares;

                imageUrlList.add(thumbNail);
                // The caption is the title and fare joined by a space, e.g. title A and fare 1.20
                // give A 1.20. A null part appears as the text null through string concatenation.
                imageTitleList.add(prefix + " " + price);
            }
        }
        banner.setImages(imageUrlList);
        banner.setBannerTitles(imageTitleList);

        // Numeric indicator with caption on the right, a depth-page transition, and 3000 ms
        // between automatic slides.
        banner.setBannerStyle(BannerConfig.NUM_INDICATOR_TITLE);
        banner.setIndicatorGravity(BannerConfig.RIGHT);
        banner.setBannerAnimation(Transformer.DepthPage);
        banner.setDelayTime(3000);
        banner.isAutoPlay(true);
        banner.setOnBannerListener(this);
        banner.start();
    }

    @Override
    public void OnBannerClick(int position) {
        this.imageUrls.clear();
        if (stampItems != null && stampItems.size() > 0) {
            for (int i = 0; i < stampItems.size(); i++) {
                StampDetailBean.StampImage imageInfo = stampItems.get(i);
                String thumbnail = imageInfo.url;
                this.imageUrls.add(thumbnail);
            }
            ImageCarouselView.previewImageList(AttentionDetailFragment.this, this.imageUrls, position, true);
        }
    }

    @Override
    public void onVisibilityChange(int visible) {

    }

    /**
     * Lets the banner load each slide through ImageHelper. The path is one of the String URLs
     * given to setImages, which is why the cast holds.
     */
    class BannerImageLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            ImageHelper.displayImage((String) path, imageView, true);
        }
    }

    /**
     * Creates the title bar with the title and a back button, then picks the right button. With
     * attentionMode 100 it opens a popup menu whose four items call addAttention with types 1 to
     * 4; otherwise it calls cancelAttention directly. stampId is final so the listeners can
     * capture it.
     */
    private void showAttentionMenu(String title, final String stampId) {
        TitleBar tb = new TitleBar(getActivity());
        tb.setTitle(title);
        tb.showBackButton();
        tb.setRightVisible(true);

        if (attentionMode == 100) {
            tb.setRightButton("添加关注", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 添加PopupMenu
                    PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                    // 加载布局
                    popupMenu.getMenuInflater().inflate(R.menu.attention, popupMenu.getMenu());
                    // 为菜单项设置监听器
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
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
                                default:
                                    break;
                            }
                            // Returning false reports the click as not consumed; the request has
                            // already been sent by this point.
                            return false;
                        }
                    });
                    // 让菜单显示
                    popupMenu.show();
                }
            });
        } else {
            tb.setRightButton("取消关注", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelAttention(stampId);
                }
            });
        }

    }


    /**
     * Posts the session id, the stamp id and changeType as text, e.g. type 3 for the third menu
     * item. Both outcomes show a toast from parseMessage, with the third argument as its default
     * text.
     */
    private void addAttention(String stampId, int changeType) {
        String url = String.format("%s/attention/add_attention", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        request.addParam("stamp_id", stampId);
        request.addParam("type", changeType + "");

        request.post(new HttpRequest.ApiCallback() {

            @Override
            public boolean isActive() {
                return AttentionDetailFragment.this.isActive();
            }

            @Override
            public void onResponse(Object tag, String text, JSONObject json, boolean ok) {
                if (ok) {
                    String succMsg = HttpRequest.parseMessage(json, text, "添加成功");
                    ToastUtil.showToast(getActivity(), succMsg);
                } else {
                    String errorMsg = HttpRequest.parseMessage(json, text, "未知错误");
                    ToastUtil.showToast(getActivity(), errorMsg);
                }
            }
        });
    }


    /**
     * Posts the same fields as addAttention but with an empty type and to the cancel endpoint; the
     * result toast works the same way.
     */
    private void cancelAttention(String stampId) {
        String url = String.format("%s/attention/cancel_attention", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        request.addParam("stamp_id", stampId);
        request.addParam("type", "");

        request.post(new HttpRequest.ApiCallback() {

            @Override
            public boolean isActive() {
                return AttentionDetailFragment.this.isActive();
            }

            @Override
            public void onResponse(Object tag, String text, JSONObject json, boolean ok) {
                if (ok) {
                    String succMsg = HttpRequest.parseMessage(json, text, "取消成功");
                    ToastUtil.showToast(getActivity(), succMsg);
                } else {
                    String errorMsg = HttpRequest.parseMessage(json, text, "未知错误");
                    ToastUtil.showToast(getActivity(), errorMsg);
                }
            }
        });
    }

}
