/*
 * Shows the RightModel list passed to the constructor in a RecyclerView with vertical dividers,
 * one image per row. Each row's image is loaded from the model's imageUrl, and tapping a row shows
 * a toast with its 1-based position.
 */
package com.telralor.price.ui.financefragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.image2.ImageHelper;
import com.telralor.price.ui.bean.RightModel;

import java.util.List;

public class BriefFragment extends FragmentRoot
{
    private View rootView;
    private String hint = "";
    private String titleText ;
    private String subtitle ;
    private List<RightModel> rightModels;

    /**
     * Keeps the list reference as given; the adapter built in initView is handed that same list.
     */
    public BriefFragment(String title,String subTitle,List<RightModel> lists) {
        this.titleText = title;
        this.subtitle = subTitle;
        this.rightModels = lists;
    }

    @Override
    protected View createView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle)
    {
        this.rootView = layoutInflater.inflate(R.layout.fragment_brief, viewGroup, false);

        initView();
        return this.rootView;
    }

    private void initView() {

        // Looked up in rootView, so it must run after the inflate in createView.
        RecyclerView classicalRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewInformation);
        BriefAdapter classicalAdapter = new BriefAdapter(R.layout.list_item_brown_pic, rightModels);
        classicalRecycler.setAdapter(classicalAdapter);

        classicalRecycler.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL));
            //设置监听
        classicalAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter position is 0-based, so the first row shows 1 in the toast.
                Toast.makeText(getActivity(), "点击了第" + (position + 1) + "条条目", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onVisibilityChange(int i)
    {

    }
    /**
     * Binds each RightModel to a list_item_brown_pic row by loading its imageUrl into img_bg
     * through ImageHelper.
     */
    class BriefAdapter extends BaseQuickAdapter<RightModel,BaseViewHolder> {
        public BriefAdapter(@LayoutRes int layoutResId, @Nullable List<RightModel> data) {
            super(layoutResId,data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RightModel item) {

            ImageView mimg = helper.getView(R.id.img_bg);

            ImageHelper.displayImage(item.imageUrl,mimg,true);

        }
    }
}
