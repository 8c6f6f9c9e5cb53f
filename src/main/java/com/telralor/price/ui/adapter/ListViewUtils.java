/*
 * Fixes a ListView's height to the summed height of all its rows plus the dividers between them,
 * so the list shows every row at once.
 */
package com.telralor.price.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView的工具类
 */

public class ListViewUtils {
    public static void setListViewHeight(ListView mListView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = mListView.getAdapter();
        if (listAdapter == null){
            // pre-condition
            return;
        }

        int totalHeight = 0;

        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, mListView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row, built anew by getView without a
            // recycled view, reports its natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        // Example: three rows of 40 px with a 2 px divider give 120 + 2 × 2 = 124.
        params.height = totalHeight + (mListView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符的高度
        // params.height设置ListView完全显示需要的高度

        mListView.setLayoutParams(params);
    }
}
