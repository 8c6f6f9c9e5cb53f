/*
 * Shows one product's detail page: a picture banner, stamp id and title text, a horizontal list of
 * recommended items, and buttons to add to cart or pay. createView reads the product id from the
 * host activity's intent, builds the title bar and binds the buttons and text views. Only then
 * does it send the detail request, because the response fills those text views. The response is
 * parsed into a ProductDetailBean: its pictures feed the banner, and its recommendList feeds the
 * RecyclerView through RecommendAdapter. recommendItems is the state shared between the response
 * callback and initRecommendList.
 */
package com.telralor.price.ui.shopping;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.price.R;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.framework.FragmentNavigator;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.image2.ImageHelper;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.ui.bean.ProductDetailBean;
import com.telralor.price.ui.bean.ProductDetailBean.RecommendItem;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopingMallDetailFragment extends FragmentRoot implements View.OnClickListener, com.youth.banner.listener.OnBannerListener {

    /**
     * Intent extra key holding the product id that is sent as product_id in the detail request.
     */
    public static String PRODUCT_ID_KEY = "ShopingMallDetailFragment_Key";

    private View rootView;
    private Banner banner;
    private String productId;

    private TextView stampIdView, titleView;

    private RecommendAdapter recommendAdapter;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_shoping_mall_detail, container, false);
        productId = getActivity().getIntent().getStringExtra(PRODUCT_ID_KEY);

        initTitleBar();
        initButtons();
        loadProductDetail();

        return rootView;
    }

    /**
     * Recommended items from the latest successful response; null until one arrives.
     */
    private ArrayList<RecommendItem> recommendItems = null;

    /**
     * Sets up a horizontal RecyclerView with item spacing and nested scrolling turned off.
     * onResult calls this only when recommendItems is non-null, and that is what creates
     * recommendAdapter before its click listener is attached.
     */
    private void initRecommendList() {
        RecyclerView RVRecommend = (RecyclerView) rootView.findViewById(R.id.mRVRecommend);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RVRecommend.setNestedScrollingEnabled(false);

        RVRecommend.setLayoutManager(layoutManager);
        RVRecommend.addItemDecoration(new SpaceItemDecoration(10));

        if (recommendItems != null) {
            recommendAdapter = new RecommendAdapter(R.layout.list_item_recommend_first, recommendItems);
        }
        RVRecommend.setAdapter(recommendAdapter);
        recommendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Shows a toast with the one-based position, so the first item reports 1.
                Toast.makeText(getActivity(), "点击了第" + (position + 1) + "条条目", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Builds the detail URL from HttpRequest.serverUrl and sends the session id and product id as
     * parameters.
     */
    private void loadProductDetail() {
        String url = String.format("%s/product/product_detail", HttpRequest.serverUrl);
        HttpRequest request = new HttpRequest(url, 0);

        request.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        request.addParam("product_id", productId);

        request.execute(new HttpRequest.ApiCallback() {
            @Override
            public boolean canNotify() {
                // Tells HttpRequest whether to deliver the result, tied to whether this fragment
                // is still active.
                return ShopingMallDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String text, JSONObject json, boolean success) {
                ProductDetailBean mBean = null;
                // Views are filled only for a successful, non-null JSON body; JSONObject.NULL is
                // checked as well as Java null.
                if (success && json != null && json != JSONObject.NULL) {
                    mBean = new ProductDetailBean();
                    mBean.parse(json);

                    recommendItems = mBean.recommendList;
                    JSONArray mPicArr = mBean.pictures;

                    initBanner(mPicArr);
                    stampIdView.setText(mBean.stampId);
                    titleView.setText(mBean.title);
                }
                // Outside the success check, so the list is rebuilt whenever recommendItems is
                // non-null, including after a failed response if an earlier one had set it.
                if (recommendItems != null) {
                    initRecommendList();
                }
            }
        });
    }

    /**
     * Also looks up stampIdView and titleView, which onResult writes, so this must run before
     * loadProductDetail.
     */
    private void initButtons() {
        Button mBTAddCar = (Button) rootView.findViewById(R.id.mBTAddCar);
        Button mBTPay = (Button) rootView.findViewById(R.id.mBTPay);
        mBTAddCar.setOnClickListener(this);
        mBTPay.setOnClickListener(this);
        stampIdView = (TextView) rootView.findViewById(R.id.tv_proDetailStampid);
        titleView = (TextView) rootView.findViewById(R.id.tv_proDetailTitle);

    }

    private void initBanner(JSONArray mArrays) {
        banner = (Banner) rootView.findViewById(R.id.banner);
        ArrayList<String> list = new ArrayList<String>();
        // Copies each picture entry as a String; an entry that throws JSONException is logged and
        // skipped, so the banner may get fewer images than the array holds.
        for (int i = 0; i < mArrays.length(); i++) {
            try {
                list.add((String) mArrays.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //设置图片集合
        banner.setImages(list);

        // Numeric page indicator aligned right, depth-page transition, autoplay every 3000 ms, and
        // this fragment as the click listener.
        banner.setBannerStyle(BannerConfig.NUM_INDICATOR);
        //设置图片加载器
        banner.setImageLoader(new BannerImageLoader());
        banner.setIndicatorGravity(BannerConfig.RIGHT);
        banner.setBannerAnimation(com.youth.banner.Transformer.DepthPage);
        banner.setDelayTime(3000);
        banner.isAutoPlay(true);
        banner.setOnBannerListener(this);
        //banner设置方法全部调用完毕时最后调用
        banner.start();
    }

    /**
     * Banner image loader; each path is one of the String URLs that initBanner passes to
     * setImages, which is why the cast holds.
     */
    class BannerImageLoader extends com.youth.banner.loader.ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            ImageHelper.displayImage((String) path, imageView, true);

        }

    }

    @Override
    public void OnBannerClick(int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mBTAddCar:
                // Add-to-cart opens a StampTypePopup shown against the root view.
                StampTypePopup mSTPopu = new StampTypePopup(getActivity());
                mSTPopu.show(rootView);
                break;
            case R.id.mBTPay:
                // Pay opens SubmitOrderFragment through FragmentNavigator with no animation.
                SubmitOrderFragment f = new SubmitOrderFragment();
                FragmentNavigator.gotoFragmentWithAnim(ShopingMallDetailFragment.this, f, FragmentNavigator.ANIM_NONE, false);
                break;
        }
    }

    private void initTitleBar() {

        TitleBar tb = new TitleBar(getActivity());
        tb.setTitle("商品详情");
        tb.showBackButton();
        tb.setRightVisible(true);

        tb.setRightButton("客服", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Rebuilds the title bar whenever visibility changes, not only at creation.
     */
    @Override
    public void onVisibilityChange(int visibility) {

        initTitleBar();

    }

    /**
     * Adds spacing on the left, right and bottom of each item and none on top. In the horizontal
     * list built here with a spacing of 10, neighbouring items end up 20 pixels apart, 10 from
     * each side.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
        }
    }

    /**
     * Binds each RecommendItem to its row: the image from imageUrl, then the name and price text.
     */
    class RecommendAdapter extends BaseQuickAdapter<RecommendItem, BaseViewHolder> {

        public RecommendAdapter(@LayoutRes int layoutResId, @Nullable List<RecommendItem> data) {

            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RecommendItem item) {
            ImageHelper.displayImage(item.imageUrl, (ImageView) helper.getView(R.id.iv_recommendPic), false);
            helper.setText(R.id.tv_recommendName, item.name);
            helper.setText(R.id.tv_recommendPrice, item.price);
        }
    }

}
