/*
 * Shows a shopping cart screen as a list of 20 group rows, each containing a nested list of 10
 * item rows. createView keeps the inflater for the outer adapter to reuse and attaches that
 * adapter. Each outer row looks up its text views and gives the nested ListViewVScrollView a fresh
 * ExItemAdapter. The inner adapter inflates item rows and caches their child views in a holder
 * stored as the row's tag.
 */
package com.telralor.price.ui.shopping;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.ui.bean.GoodsBean;
import com.telralor.price.ui.component.ListViewVScrollView;

import java.util.List;

public class ShopingCarTypeFragment extends FragmentRoot {
    /**
     * Kept from createView so CarItemAdapter can inflate rows with it; null until createView runs.
     */
    private LayoutInflater inflater;
    private View rootView;
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_shoping_car_type, container, false);
        initList();

        return rootView;
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    private void initList() {
        ListView lv = (ListView) rootView.findViewById(R.id.mListView_shopping_car);
        CarItemAdapter la = new CarItemAdapter();
        lv.setAdapter(la);
    }


    /**
     * Outer adapter with a fixed count of 20; getItem returns null and every id is 0, so rows are
     * not tied to data objects.
     */
    class CarItemAdapter extends BaseAdapter{
        /**
         * Holds the row built in the latest getView call; it is overwritten on each call.
         */
        View itemView;

        @Override
        public int getCount() {
            return 20;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                // Inflated without a parent view; a recycled convertView is reused as it is
                // instead.
                itemView = inflater.inflate(R.layout.list_shoppingcar_item_type,null);
            }else {
                itemView = convertView;
            }
            TextView tv_homedress = (TextView) itemView.findViewById(R.id.tv_soppingcar_homedress);
            TextView tv_length = (TextView) itemView.findViewById(R.id.tv_shoppingcar_length);
            TextView tv_price = (TextView) itemView.findViewById(R.id.tv_shoppingcar_price);
            TextView tv_totalprice = (TextView) itemView.findViewById(R.id.tv_shoppingcar_totalprice);
            TextView tv_buyways = (TextView) itemView.findViewById(R.id.tv_shoppingcar_buyways);
            ListViewVScrollView lv_ex_item = (ListViewVScrollView) itemView.findViewById(R.id.listview_ex_shopingcar);
            // A new inner adapter is created on every getView call, including for recycled rows,
            // so the nested list starts from fresh adapter state each time a row is shown.
            ExItemAdapter exAdapter = new ExItemAdapter();
            lv_ex_item.setAdapter(exAdapter);
            return itemView;
        }

        /**
         * Inner adapter for one group's item rows, with a fixed count of 10.
         */
        class ExItemAdapter extends BaseAdapter {

            private int index;
            private TextView totalView;
            private List<GoodsBean> goodsList;
            private Double unitPrice;
            private int count;
            private boolean expanded;
            private String label;
            public ExItemAdapter(){}


            /**
             * Stores the group index, its goods and the view that shows the group total; the
             * no-argument constructor leaves these null or 0.
             */
            public ExItemAdapter(int index,List<GoodsBean> goodsList,TextView totalView) {
                this.goodsList = goodsList;
                this.totalView = totalView;
                this.index = index;
            }

            @Override
            public int getCount() {
                return 10;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            /**
             * Holder and row of the latest getView call, kept as fields and replaced on each call.
             */
            ItemHolder holder = null;

            View itemView =  null;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // First use inflates the row, looks up its child views once and stores them as the
                // row's tag; a recycled row gets its holder back from the tag instead of searching
                // again.
                if(convertView == null){
                    itemView = View.inflate(getActivity(), R.layout.list_ex_shoppingcar_item,null);
                    holder = new ItemHolder();
                    holder.checkBox = (CheckBox) itemView.findViewById(R.id.cb__ex_shoppingcar);
                    holder.nameView = (TextView) itemView.findViewById(R.id.tv_ex_shoppingcar_name);
                    holder.priceView = (TextView) itemView.findViewById(R.id.tv_ex_shoppingcar_price);
                    holder.reduceView = (TextView) itemView.findViewById(R.id.tv_ex_shopingcar_reduce);
                    holder.addView = (TextView) itemView.findViewById(R.id.tv_ex_shoppingcar_add);
                    holder.numberView = (TextView) itemView.findViewById(R.id.tv_ex_shoppingcar_number);
                    holder.iconView = (ImageView) itemView.findViewById(R.id.img_ex_shoppiingcar);
                    holder.markView = (ImageView) itemView.findViewById(R.id.img_ex_shoppingcar_mark);
                    itemView.setTag(holder);
                }else{
                    itemView = convertView;
                    holder = (ItemHolder) itemView.getTag();
                }
                return itemView;
            }

            /**
             * Caches one item row's child views so recycled rows skip findViewById.
             */
            class ItemHolder{
                CheckBox checkBox;
                TextView nameView,priceView,reduceView,addView,numberView;
                ImageView iconView,markView;
            }
        }


    }
}
