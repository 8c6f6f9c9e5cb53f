/*
 * Shows the shopping cart. On creation it inflates the layout, reads goods from the CartManager
 * singleton and, only when there are some, builds a CartAdapter that shares the total text and
 * both select-all check boxes. The edit button's tag holds STATE_NORMAL or STATE_EDITING. Clicking
 * it swaps between a view showing the check-all bar and one showing the delete bar, resetting the
 * selection each time. Deleting removes the selected goods through the adapter, then refreshes the
 * total, the empty-state views and the select-all state.
 */
package com.telralor.price.ui.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.price.R;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.ui.MainActivity;
import com.telralor.price.ui.adapter.CartAdapter;
import com.telralor.price.ui.bean.CartManager;
import com.telralor.price.ui.bean.GoodsBean;

import java.util.List;

public class ShoppingCarFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;
    private ImageView backButton;

    private TextView editButton;
    private RecyclerView recyclerView;
    private CartAdapter cartAdapter;

    private CheckBox checkboxAll;
    private TextView totalText;
    private Button checkOutButton;
    private LinearLayout checkAllLayout;
    private Button deleteButton, collectionButton;
    private TextView emptyToBuyText;
    private LinearLayout deleteLayout;
    private LinearLayout emptyLayout;
    private CheckBox selectAllBox;

    private static final int STATE_NORMAL = 0;
    private static final int STATE_EDITING = 1;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_shopping_car, container, false);
        // The TitleBar is created from the host activity, given an empty title with hidden icons
        // and background, and not kept.
        setupTitleBar();
        bindViews();
        // Must follow bindViews, because initData touches editButton, emptyLayout, checkAllLayout,
        // deleteLayout and recyclerView.
        initData();
        // The tag must be set before any click, since onClick casts it to Integer and a missing
        // tag would fail on unboxing.
        editButton.setTag(STATE_NORMAL);
        editButton.setText("编辑");
        return rootView;
    }

    private void bindViews() {
        backButton = (ImageView) rootView.findViewById(R.id.ib_shopcart_back);
        editButton = (TextView) rootView.findViewById(R.id.tv_shopcart_edit);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        checkboxAll = (CheckBox) rootView.findViewById(R.id.checkbox_all);
        totalText = (TextView) rootView.findViewById(R.id.tv_shopcart_total);

        checkOutButton = (Button) rootView.findViewById(R.id.btn_check_out);
        checkAllLayout = (LinearLayout) rootView.findViewById(R.id.ll_check_all);
        deleteLayout = (LinearLayout) rootView.findViewById(R.id.ll_delete);
        selectAllBox = (CheckBox) rootView.findViewById(R.id.cb_all);

        deleteButton = (Button) rootView.findViewById(R.id.btn_delete);
        collectionButton = (Button) rootView.findViewById(R.id.btn_collection);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty_shopcart);
        emptyToBuyText = (TextView) rootView.findViewById(R.id.tv_empty_cart_tobuy);

        // Every listened-to view is routed through the single onClick below, which tells them
        // apart by identity.
        backButton.setOnClickListener(this);
        checkOutButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        emptyToBuyText.setClickable(true);
        emptyToBuyText.setOnClickListener(this);
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.hideBackground();
        titleBar.setLeftIconVisible(false);
        titleBar.setRightVisible(false);
    }


    @Override
    public void onVisibilityChange(int state) {

    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // Closes the whole host activity, not just this fragment.
            getActivity().finish();

        } else if (v == checkOutButton) {
            ToastUtil.show(getActivity(), "结算");

        } else if (v == editButton) {
            // Only STATE_NORMAL enters edit mode; any other tag value returns to normal mode.
            if ((Integer) editButton.getTag() == STATE_NORMAL) {
                showEditMode();

            } else {
                showNormalMode();
            }

        } else if (v == deleteButton) {
            // Removal comes first so that the total, the empty check and the select-all state all
            // reflect the shortened list.
            cartAdapter.removeSelected();
            cartAdapter.refreshTotal();
            updateEmptyState();
            cartAdapter.updateSelectAllState();

        } else if (v == emptyToBuyText) {
            // Opens MainActivity as a new activity on top; this screen is not finished.
            startActivity(new Intent(getActivity(), MainActivity.class));
        }
    }

    private void updateEmptyState() {
        // A null adapter counts as empty. With goods left, the check-all bar stays hidden and the
        // delete bar is left as it was, so the screen remains in edit mode.
        if (cartAdapter != null && cartAdapter.getItemCount() > 0) {
            editButton.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            checkAllLayout.setVisibility(View.GONE);

        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            checkAllLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
        }
    }

    private void showNormalMode() {
        editButton.setText("编辑");
        editButton.setTag(STATE_NORMAL);
        // Leaving edit mode selects every item, so the total recomputed below covers the whole
        // cart.
        cartAdapter.selectAll(true);
        deleteLayout.setVisibility(View.GONE);
        checkAllLayout.setVisibility(View.VISIBLE);// 显示非编辑状态下的视图
        cartAdapter.refreshTotal();
    }

    private void showEditMode() {
        editButton.setText("完成");
        editButton.setTag(STATE_EDITING);
        // Entering edit mode clears every selection so deletion starts from nothing chosen. Both
        // select-all boxes are unchecked to match.
        cartAdapter.selectAll(false);
        selectAllBox.setChecked(false);// 编辑状态下把“全选”按钮设置为非选中状态
        checkboxAll.setChecked(false);
        deleteLayout.setVisibility(View.VISIBLE);// 显示编辑状态下的视图
        checkAllLayout.setVisibility(View.GONE);
        // 设置选择商品的数量和价格为默认状态
        cartAdapter.refreshTotal();
    }

    private void initData() {
        CartManager cartManager = CartManager.getInstance();
        List<GoodsBean> goods = cartManager.readGoods();

        // For a null or empty list no adapter is created, so cartAdapter stays null for the life
        // of this view.
        if (goods != null && goods.size() > 0) {
            this.editButton.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            cartAdapter = new CartAdapter(getActivity(), goods, totalText, cartManager, checkboxAll, selectAllBox);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(cartAdapter);

        } else {
            this.editButton.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            checkAllLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
        }
    }


}
