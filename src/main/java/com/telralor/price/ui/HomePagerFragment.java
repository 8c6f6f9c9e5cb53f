/*
 * Shows the fragment_home_pager layout and sets up a TitleBar with an empty title and hidden
 * background, left icon and right side, both when the view is created and on every visibility
 * change.
 */
package com.telralor.price.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;

/**
 * 程序主页面
 */
public class HomePagerFragment extends FragmentRoot {

	private View contentView;

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Inflated with the activity's inflater and no parent, so the layout_* attributes of the
		// layout root are not applied.
		contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_pager, null);

		initTitleBar();
		return contentView;
	}


	@Override
	public void onVisibilityChange(int state) {
		initTitleBar();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar(){
		TitleBar titleBar = new TitleBar(getActivity());
		titleBar.setTitle("");

		titleBar.hideBackground();

		titleBar.setLeftIconVisible(false);

		titleBar.setRightVisible(false);
	}
}
