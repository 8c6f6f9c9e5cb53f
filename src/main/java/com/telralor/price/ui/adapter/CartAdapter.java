/*
 * Shows a shopping cart in a RecyclerView and keeps two "select all" check boxes and a total text
 * view in step with each item's selected flag and quantity. The constructor selects every item and
 * attaches the click handlers. Tapping a row toggles that item, then updateSelectAllState and
 * refreshTotal run. Clicking a select-all box sets every item to that box's state. Quantity
 * changes from a row's NumberAddSubView are written to the goods bean, saved through CartManager,
 * and the total is recomputed. The items list comes from the caller and is changed in place by
 * selection and removal.
 */
package com.telralor.price.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.price.R;
import com.telralor.price.ui.bean.CartManager;
import com.telralor.price.ui.bean.GoodsBean;
import com.telralor.price.ui.shopping.NumberAddSubView;

import java.util.Iterator;
import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<GoodsBean> items;
    private Context context;

    private TextView totalView;

    //全选
    private CheckBox selectAllBox;
    private CheckBox selectAllFooterBox;

    private CartManager cartManager;

    private ItemClickListener itemClickListener;

    /**
     * Selects every item and checks the header select-all box before the click listeners below are
     * attached.
     */
    public CartAdapter(Context context, List<GoodsBean> items, TextView totalView, CartManager cartManager,
                       CheckBox selectAllBox, CheckBox selectAllFooterBox) {
        this.context = context;
        this.items = items;
        this.totalView = totalView;
        this.cartManager = cartManager;
        this.selectAllBox = selectAllBox;
        this.selectAllFooterBox = selectAllFooterBox;

        refreshTotal();
        selectAllBox.setChecked(true);
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setChildSelected(true);
        }
        // Recomputed now that all items are selected, so it replaces the total shown by the first
        // call.
        refreshTotal();

        // Row taps reach this listener through the view holder, with the row's layout position at
        // tap time.
        setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //修改数据
                GoodsBean goodsBean = items.get(position);
                // onBindViewHolder reads this flag into the row's check box, so notifyItemChanged
                // redraws it; updateSelectAllState then derives both select-all boxes from all
                // items.
                goodsBean.setChildSelected(!goodsBean.isChildSelected());
                //刷新界面
                notifyItemChanged(position);
                //全选按钮处理
                updateSelectAllState();
                //合计
                refreshTotal();
            }
        });

        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when onClick runs, so isChecked is the new state
                // that every item takes.
                boolean isChecked = getSelectAllBox().isChecked();
                selectAll(isChecked);
                refreshTotal();
            }
        });

        selectAllFooterBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = getSelectAllFooterBox().isChecked();
                selectAll(isChecked);
                refreshTotal();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(context, R.layout.item_shop_cart,null);
        return new CartViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates CartViewHolder.
        CartViewHolder cartViewHolder = (CartViewHolder)holder;
        GoodsBean goodsBean = items.get(position);
        cartViewHolder.bindItem(goodsBean);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class CartViewHolder extends RecyclerView.ViewHolder{
        private CheckBox checkBox;
        private ImageView image;
        private TextView titleView;
        private TextView priceView;
        private NumberAddSubView numberView;

        CartViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox)itemView.findViewById(R.id.cb_gov);
            image = (ImageView)itemView.findViewById(R.id.iv_gov);
            titleView = (TextView)itemView.findViewById(R.id.tv_desc_gov);
            priceView = (TextView)itemView.findViewById(R.id.tv_price_gov);
            numberView = (NumberAddSubView)itemView.findViewById(R.id.numberAddSubView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View itemView) {
                    if (itemClickListener != null){
                        // getLayoutPosition is read at click time, so the position reflects the
                        // row's current place after earlier inserts or removals.
                        itemClickListener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
        }

        /**
         * Each bind replaces the number listener, so a recycled row writes quantity changes to the
         * goods bean it now shows.
         */
        public void bindItem(final GoodsBean goodsBean){
            checkBox.setChecked(goodsBean.isChildSelected());
            titleView.setText(goodsBean.getName());
            priceView.setText("￥"+goodsBean.getCoverPrice());
            numberView.setValue(goodsBean.getNumber());
            numberView.setOnNumberChangeListener(new NumberAddSubView.OnNumberChangeListener() {
                @Override
                public void onAdd(View view, int value) {
                    // Add and subtract take the same path: the new value becomes the bean's
                    // number, is saved through CartManager, and the total is redrawn.
                    goodsBean.setNumber(value);
                    cartManager.updateGoods(goodsBean);
                    refreshTotal();
                }

                @Override
                public void onSub(View view, int value) {
                    goodsBean.setNumber(value);
                    cartManager.updateGoods(goodsBean);
                    refreshTotal();
                }
            });

        }
    }

    /**
     * Sets every item's flag and redraws each row; only the header box is set here, and a null or
     * empty list unchecks it.
     */
    public void selectAll(boolean isSelected){
        if (items != null && items.size() > 0){
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setChildSelected(isSelected);
                selectAllBox.setChecked(isSelected);
                notifyItemChanged(i);
            }
        }else {
            selectAllBox.setChecked(false);
        }
    }

    /**
     * 删除
     */
    public void removeSelected(){
        // Removes through the iterator so the list can shrink while it is walked, and takes the
        // position with indexOf before removal. Example: items A, B, C with A and C selected: A is
        // removed at 0, then C, now at index 1, is removed at 1.
        if (items != null && items.size() > 0){
            Iterator<GoodsBean> iterator = items.iterator();
            while (iterator.hasNext()){
                GoodsBean goodsBean = iterator.next();
                if (goodsBean.isChildSelected()){
                    int position = items.indexOf(goodsBean);
                    cartManager.removeGoods(goodsBean);
                    iterator.remove();
                    notifyItemRemoved(position);
                }
            }
        }
    }

    /**
     * Checks both boxes only when every item is selected; the first unselected item unchecks both
     * and returns. A null or empty list leaves both boxes as they are.
     */
    public void updateSelectAllState(){
        //全选按钮处理
        if (items != null && items.size() > 0){
            for (int i = 0; i < items.size(); i++) {
                if (!items.get(i).isChildSelected()){
                    selectAllBox.setChecked(false);
                    selectAllFooterBox.setChecked(false);
                    return;
                }else {
                    selectAllBox.setChecked(true);
                    selectAllFooterBox.setChecked(true);
                }
            }
        }
    }

    /**
     * Concatenating the double gives text such as 28.0, or 0.0 when nothing is selected.
     */
    public void refreshTotal() {
        totalView.setText(computeTotal() + "");
    }

    /**
     * Sums price times quantity over selected items only. Example: selected items at "12.5" x 2
     * and "3" x 1 give 25.0 + 3.0 = 28.0. A cover price that is not a number makes parseDouble
     * throw NumberFormatException.
     */
    private double computeTotal() {
        double result = 0.0;
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                GoodsBean goodsBean = items.get(i);
                if (goodsBean.isChildSelected()) {
                    result += Double.parseDouble(goodsBean.getCoverPrice()) * Double.parseDouble(goodsBean.getNumber()+"");
                }
            }
        }
        return result;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    interface ItemClickListener{
        void onItemClick(View view, int position);
    }

    public CheckBox getSelectAllFooterBox() {
        return selectAllFooterBox;
    }

    public void setSelectAllFooterBox(CheckBox selectAllFooterBox) {
        this.selectAllFooterBox = selectAllFooterBox;
    }

    public CheckBox getSelectAllBox() {
        return selectAllBox;
    }

    /**
     * The click listener from the constructor stays on the box it was set on; a box passed here
     * gets none from this class.
     */
    public void setSelectAllBox(CheckBox selectAllBox) {
        this.selectAllBox = selectAllBox;
    }
}
