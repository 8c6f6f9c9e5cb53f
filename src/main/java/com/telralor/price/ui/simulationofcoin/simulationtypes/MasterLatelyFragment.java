/*
 * Inflates its layout and sends a product_list request with type 2 and every other parameter
 * blank. On success the response is parsed into a ProductBean that is local to the callback, and a
 * failed response takes no action.
 */
package com.telralor.price.ui.simulationofcoin.simulationtypes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.ui.bean.ProductBean;

import org.json.JSONObject;

public class MasterLatelyFragment extends FragmentRoot {
    private View rootView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_master_lately, container, false);
        loadProducts();

        return rootView;
    }

    private void loadProducts() {
        String url = String.format("%s/product/product_list", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(url, 0);

        // Paging, ordering, year, category and variety all go out as empty strings, so type is the
        // only value that selects the list.
        request.addParam("start", "");
        request.addParam("step", "");
        request.addParam("orderBy", "");
        request.addParam("direction", "");
        request.addParam("year", "");
        request.addParam("category", "");
        request.addParam("variety", "");
        request.addParam("type", "2");

        request.execute(new HttpRequest.ApiCallback() {

            @Override
            public boolean isValid() {
                // Reports whether this fragment is still active, so the request can tell if the
                // response is still wanted.
                return MasterLatelyFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String text, JSONObject result, boolean isOk) {

                if (isOk) {
                    ProductBean product = new ProductBean();
                    // parse reads the response JSON into this local bean.
                    product.parse(result);
                }

            }
        });
    }

    @Override
    public void onVisibilityChange(int mode) {

    }
}
