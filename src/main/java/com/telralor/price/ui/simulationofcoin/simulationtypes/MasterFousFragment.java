/*
 * Shows a two-column grid of products requested with type 1 and no category or variety filter.
 * createView inflates the layout and starts the request, and ProductBean parses a successful
 * response into products. setupRecycler then binds that list through MasterFousProductAdapter.
 * Tapping a product opens ShopingMallDetailFragment inside CommonFragmentActivity with that
 * product's id. The products field is shared: the callback writes it, and the click handler reads
 * it by the clicked position.
 */
package com.telralor.price.ui.simulationofcoin.simulationtypes;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.price.R;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.image2.ImageHelper;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.ui.bean.ProductBean;
import com.telralor.price.ui.component.LineItemDecoration;
import com.telralor.price.ui.shopping.ShopingMallDetailFragment;
import com.cjj.MaterialRefreshLayout;

import java.util.List;

import org.json.JSONObject;

public class MasterFousFragment extends FragmentRoot {
    private View rootView;
    private RecyclerView leftRecyclerView;
    private RecyclerView rightRecyclerView;
    private MasterFousProductAdapter adapter;
    private MaterialRefreshLayout refreshLayout;
    /**
     * Null until the first successful response, and a later failed response keeps the previous
     * list.
     */
    private List<ProductBean> products = null;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_master_fous, container, false);
        loadProducts();

        return rootView;
    }

    /**
     * Runs after every response that leaves products non-null. Only the first call on each view
     * creates and attaches the adapter.
     */
    private void setupRecycler() {

        // Looked up on each call because this runs from the response callback, after createView
        // has returned.
        rightRecyclerView = (RecyclerView) rootView.findViewById(R.id.mRvRightView);

        if (adapter == null || rightRecyclerView.getAdapter() == null) {
            adapter = new MasterFousProductAdapter(R.layout.list_item_product_right, products);
            rightRecyclerView.setAdapter(adapter);
        }

        // Two staggered columns laid out vertically.
        rightRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rightRecyclerView.addItemDecoration(new LineItemDecoration());
        // Only a list that exists but is empty gets the placeholder view.
        if (products != null && products.size() == 0) {

            // Inflated with no parent, so MATCH_PARENT params are set by hand to make the
            // placeholder fill the list area.
            View view = getActivity().getLayoutInflater().inflate(R.layout.rv_empty, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            adapter.setEmptyView(view);

            // Tapping the placeholder shows a short snackbar message.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Snackbar.make(v, "暂无数据", Snackbar.LENGTH_SHORT).show();
                }
            });
        }

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter1, View view, int position) {
                // The position is the adapter position, which matches an index in products while
                // the adapter holds this same list.
                ProductBean product = products.get(position);

                // CommonFragmentActivity hosts the fragment named by its class name, and the
                // product id travels as the PRODUCT_ID_KEY extra.
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), ShopingMallDetailFragment.class.getName());
                intent.putExtra(ShopingMallDetailFragment.PRODUCT_ID_KEY, product.id);
                startActivity(intent);
            }
        });
        adapter.openLoadAnimation(273);
    }

    private void loadProducts() {
        String url = String.format("%s/product/product_list", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(url, 0);

        // Only type carries a value (1), and every other parameter is sent as an empty string.
        request.addParam("start", "");
        request.addParam("step", "");
        request.addParam("orderBy", "");
        request.addParam("direction", "");
        request.addParam("year", "");
        request.addParam("category", "");
        request.addParam("variety", "");
        request.addParam("type", "1");

        request.execute(new HttpRequest.ApiCallback() {

            @Override
            public boolean isValid() {
                // Reports whether this fragment is still active when the response arrives.
                return MasterFousFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String text, JSONObject result, boolean isOk) {

                if (isOk) {
                    ProductBean product = new ProductBean();
                    product.parse(result);
                    // The field is replaced only on success, so a failure keeps whatever list was
                    // loaded before.
                    products = product.productList;
                }

                // This also holds when a later request fails after an earlier success, so
                // setupRecycler runs again with the earlier list.
                if (products != null) {
                    setupRecycler();
                }
            }
        });
    }

    private void bindViews(){
        leftRecyclerView = (RecyclerView) rootView.findViewById(R.id.mRvLeftView);
        refreshLayout = (MaterialRefreshLayout) rootView.findViewById(R.id.materialRefreshLayout);
    }

    @Override
    public void onVisibilityChange(int mode) {

    }

    /**
     * Binds one product per cell from the list given at construction.
     */
    class MasterFousProductAdapter extends BaseQuickAdapter<ProductBean, BaseViewHolder> {

        public MasterFousProductAdapter(@LayoutRes int layoutResId, @Nullable List<ProductBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ProductBean item) {
            // With title A and subTitle B the cell reads "A  B". A null field prints as "null"
            // through string concatenation.
            helper.setText(R.id.tv_productTitle, item.title + "  " + item.subTitle);
            // The image at imageUrl is loaded into iv_productPic.
            ImageHelper.displayImage(item.imageUrl, (ImageView) helper.getView(R.id.iv_productPic), false);
        }
    }
}
