/*
 * Order confirmation screen. createView inflates the layout, sets the title bar and wires the
 * submit text to open PayForOrderFragment. It then fills ten OrderItem entries and shows them in a
 * list under an address header, and tapping the header opens MyReceiverAddressFragment. fillData
 * must run before setupRecyclerView, because the adapter is built over the items list.
 */
package com.telralor.price.ui.shopping;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.price.R;
import com.telralor.price.framework.FragmentNavigator;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.ui.component.LineItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SubmitOrderFragment extends FragmentRoot {

    private View rootView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_submit_order, container, false);
        setupTitleBar();
        setupSubmitButton();
        // Must come before setupRecyclerView so the adapter sees the items at once.
        fillData();
        setupRecyclerView();
        return rootView;
    }


    private void setupSubmitButton() {
        TextView tv = (TextView) rootView.findViewById(R.id.mTvSubmitOrder);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayForOrderFragment f = new PayForOrderFragment();
                // Navigation uses ANIM_NONE, so the payment screen appears without a transition.
                FragmentNavigator.gotoFragmentWithAnim(SubmitOrderFragment.this, f, FragmentNavigator.ANIM_NONE, false);
            }
        });
    }

    /**
     * fillData only appends to this list, so each createView on the same instance adds another ten
     * entries.
     */
    private List<OrderItem> items = new ArrayList<>();

    private void fillData() {
        for (int i = 0; i < 10; i++) {
            // The labels run from "0" to "9".
            OrderItem item = new OrderItem("" + i);
            items.add(item);
        }


    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.mRvSubmitOrder);

        // The adapter works over the fragment's own items list, so later changes to that list show
        // in the rows.
        SubmitOrderAdapter adapter = new SubmitOrderAdapter(R.layout.list_item_submit_order, items);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.addItemDecoration(new LineItemDecoration());

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });


        adapter.openLoadAnimation(5);


        // The header is inflated separately and attached through addHeaderView, so
        // BaseQuickAdapter places it above the item rows.
        View header = this.getActivity().getLayoutInflater().inflate(R.layout.rv_header_receiver_address, null);
        LinearLayout mLlAlterAdress = (LinearLayout) header.findViewById(R.id.ll_alterAdress);
        mLlAlterAdress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyReceiverAddressFragment f = new MyReceiverAddressFragment();
                FragmentNavigator.gotoFragmentWithAnim(SubmitOrderFragment.this, f, FragmentNavigator.ANIM_NONE, false);
            }
        });

        // The header occupies the adapter's first position, ahead of the order items.
        adapter.addHeaderView(header);

    }

    /**
     * Non-static inner class, so each adapter holds a reference to its SubmitOrderFragment.
     */
    class SubmitOrderAdapter extends BaseQuickAdapter<OrderItem, BaseViewHolder> {

        public SubmitOrderAdapter(@LayoutRes int layoutResId, @Nullable List<OrderItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderItem item) {

        }
    }

    /**
     * Builds a fresh TitleBar from the activity on each call, with a back button and no right-hand
     * control.
     */
    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("确认订单");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    /**
     * 每一次显示出来，都需要重新设置
     */
    @Override
    public void onVisibilityChange(int state) {
        // The state argument is ignored; the bar is rebuilt on every call.
        setupTitleBar();
    }

    /**
     * Non-static inner class holding one display string, which is never null after construction.
     */
    class OrderItem {
        private String text = "";

        public OrderItem(String text) {
            this.text = text;
        }
    }
}
