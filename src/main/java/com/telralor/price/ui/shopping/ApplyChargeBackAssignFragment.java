/*
 * Builds a multiple-choice list of an order's products and, on submit, posts the order id plus the
 * checked rows to the refund endpoint. Rows follow products in order, one row per product, and all
 * start checked. createView reads orderId and products once, so both setters must run before the
 * view is made. The reply is shown as a toast, and a success leaves the screen through back.
 */
package com.telralor.price.ui.shopping;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.price.R;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.ui.bean.OrderInfoDetail;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Applies for a refund of the chosen products of one order (all chosen at first). */
public class ApplyChargeBackAssignFragment extends FragmentRoot {
    private String orderId;
    /**
     * Starts empty, so the list is empty if setProducts is never called. setProducts keeps the
     * caller's list itself, not a copy. A null list would fail in the title loop.
     */
    private List<OrderInfoDetail.DetailBean.ProductsBean> products = new ArrayList<>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_apply_charge_back_assign, container, false);
        // The override below builds the title bar and ignores the mode, so this call sets up the
        // title when the view is made.
        onVisibilityChange(MODE_DEFAULT);
        ((TextView) root.findViewById(R.id.tv_orderNum)).setText("订单编号:" + orderId);
        final ListView list = (ListView) root.findViewById(R.id.lv_products);
        List<String> titles = new ArrayList<>();
        // Row text is the title plus the quantity, such as "Cup x2". Row i stands for
        // products.get(i).
        for (OrderInfoDetail.DetailBean.ProductsBean p : products) titles.add(p.getTitle() + " x" + p.getQty());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, titles));
        // Every row starts checked, so submitting without changes asks to refund every listed
        // product.
        for (int i = 0; i < titles.size(); i++) list.setItemChecked(i, true);
        root.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder chosen = new StringBuilder();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                // Row positions are sent, not product ids. A comma goes in only once something is
                // already appended: with three rows and the second unchecked, the result is "0,2".
                // With none checked, an empty string is sent.
                for (int i = 0; i < products.size(); i++) if (checked.get(i)) chosen.append(chosen.length() > 0 ? "," : "").append(i);
                apply(chosen.toString());
            }
        });
        return root;
    }

    private void apply(String chosen) {
        HttpRequest request = new HttpRequest(HttpRequest.SERVER_URL + "/order_buyer/apply_refund", 1);
        request.addParam("order_id", orderId);
        request.addParam("products", chosen);
        request.execute(new HttpRequest.RequestCallback() {
            @Override
            public boolean isValid() {
                // onResult below calls getContext and getActivity, which need an attached
                // fragment, so the active state is reported here.
                return ApplyChargeBackAssignFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String text, JSONObject json, boolean ok) {
                // The last argument is the success text or the failure text, depending on ok.
                ToastUtil.show(getContext(), HttpRequest.getMessage(json, text, ok ? "申请成功" : "申请失败"));
                // Only a success leaves the screen, as if the user had pressed back.
                if (ok) getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onVisibilityChange(int mode) {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("申请退款");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProducts(List<OrderInfoDetail.DetailBean.ProductsBean> products) {
        this.products = products;
    }
}
