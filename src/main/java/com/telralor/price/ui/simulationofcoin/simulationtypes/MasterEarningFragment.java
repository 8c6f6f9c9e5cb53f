/*
 * Shows a two-column grid of products filtered by the variety passed to the constructor.
 * createView inflates the layout and sends a product_list request with type 3 and that variety.
 * ProductBean parses a successful response into products, and setupRecycler then binds the list
 * through MasterEarningProductAdapter. If no response succeeds, products stays null and the grid
 * is never set up.
 */
package com.telralor.price.ui.simulationofcoin.simulationtypes;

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
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.image2.ImageHelper;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.ui.bean.ProductBean;
import com.telralor.price.ui.component.LineItemDecoration;

import java.util.List;

import org.json.JSONObject;

public class MasterEarningFragment extends FragmentRoot{
    private View rootView;
    private RecyclerView recyclerView;
    private MasterEarningProductAdapter adapter;
    /**
     * Null until the first successful response, and a later failed response keeps the previous
     * list.
     */
    private List<ProductBean> products = null;
    /**
     * Sent as the variety parameter. MasterBaseFragment supplies the nav's variety here.
     */
    private String variety;

    public MasterEarningFragment(String variety) {
        this.variety = variety;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_master_earning, container, false);
        loadProducts();

        return rootView;
    }

    private void loadProducts() {
        String url = String.format("%s/product/product_list", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(url, 0);

        // Paging, ordering, year and category are sent blank, so only variety and type narrow the
        // list.
        request.addParam("start", "");
        request.addParam("step", "");
        request.addParam("orderBy", "");
        request.addParam("direction", "");
        request.addParam("year", "");
        request.addParam("category", "");
        request.addParam("variety", variety);
        request.addParam("type", "3");

        request.execute(new HttpRequest.ApiCallback() {

            @Override
            public boolean isValid() {
                // Reports whether this fragment is still active when the response arrives.
                return MasterEarningFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String text, JSONObject result, boolean isOk) {

                if (isOk) {
                    ProductBean product = new ProductBean();
                    // parse fills productList from the JSON, and only that list is kept from the
                    // parsed bean.
                    product.parse(result);
                    products = product.productList;
                }

                // This also holds when a later request fails after an earlier success, so the grid
                // is set up again with the earlier list.
                if (products != null) {
                    setupRecycler();
                }
            }
        });
    }

    private void setupRecycler() {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRvRightView);

        // The adapter is created once per RecyclerView, with the list it first receives. A later
        // call on the same view reuses it and does not bind a newer list.
        if (adapter == null || recyclerView.getAdapter() == null) {
            adapter = new MasterEarningProductAdapter(R.layout.list_item_product_right, products);
            recyclerView.setAdapter(adapter);
        }

        // Two staggered columns laid out vertically.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new LineItemDecoration());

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

            }
        });
        adapter.openLoadAnimation(273);
    }

    @Override
    public void onVisibilityChange(int mode) {

    }

    /**
     * Binds one product per cell from the list given at construction, setting the title text and
     * loading the product image.
     */
    class MasterEarningProductAdapter extends BaseQuickAdapter<ProductBean, BaseViewHolder> {

        public MasterEarningProductAdapter(@LayoutRes int layoutResId, @Nullable List<ProductBean> data) {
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
