/*
 * Shows a screen split into a left list of years loaded from the server and a right two-column
 * grid of 30 locally built entries, inside a MaterialRefreshLayout. createView inflates the
 * layout, and initViews looks up the three views before the two setup methods use them.
 * Pull-to-refresh and load-more both end after a fixed 3-second delay without fetching anything.
 * Tapping a grid entry opens StampDetailInfoFragment in a CommonFragmentActivity, while tapping a
 * year only shows a toast with its position.
 */
package com.telralor.price.ui.financefragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.price.R;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.ui.component.LineItemDecoration;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllFlashNewsFragment extends FragmentRoot {

	private View rootView;

	private RecyclerView leftList;
	private RecyclerView rightList;
	/**
	 * Shared by reference with LeftYearAdapter, so the request callback fills this same list and
	 * then notifies the adapter.
	 */
	private List<YearItem> leftItems = new ArrayList<>();
	private List<NewsItem> rightItems;
	private boolean loadMoreEnabled = true;
	private MaterialRefreshLayout refreshLayout;

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_all_flash_news, container, false);
		setupTitleBar();
		
		initViews();

		return rootView;
	}

	private void initViews() {
		leftList = (RecyclerView) rootView.findViewById(R.id.mRvLeftView);
		rightList = (RecyclerView) rootView.findViewById(R.id.mRvRightView);
		refreshLayout = (MaterialRefreshLayout) rootView.findViewById(R.id.materialRefreshLayout);

		setupLeftList();
		setupRightList();
	}

	private void setupRightList() {
		rightItems = new ArrayList<>();
		// Creates 30 entries, which the 2-span grid below lays out as 15 rows.
		for (int i = 0; i < 30; i++) {
			NewsItem newsItem = new NewsItem();
			newsItem.title = "201" + i;
			rightItems.add(newsItem);
		}
		RightNewsAdapter rightNewsAdapter = new RightNewsAdapter(R.layout.list_item_right, rightItems);
		rightList.setAdapter(rightNewsAdapter);
		// Places entries two per row: entry 0 goes left and entry 1 right in the first row, and
		// entry 2 starts the second row.
		rightList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
		refreshLayout.setLoadMore(loadMoreEnabled);
		refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				// The Handler is bound to the thread running this listener and runs the task there
				// after 3000 ms.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// The fragment may have been detached during the delay, so it returns
						// before using a missing activity.
						if (getActivity() == null) return;
						Toast.makeText(getActivity(), "已经没有更多数据了", Toast.LENGTH_SHORT).show();
						refreshLayout.finishRefresh();
					}
				}, 3000);
			}

			@Override
			public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						loadMoreEnabled = false;
						// Hides the load-more indicator once the delay ends.
						refreshLayout.finishRefreshLoadMore();
					}
				}, 3000);
			}
		});
		rightList.addItemDecoration(new LineItemDecoration());
		rightNewsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// Position is 0-based, so tapping the first entry reports 1 and the fifth reports
				// 5.
				Toast.makeText(getActivity(), "点击了第" + (position + 1) + "条条目", Toast.LENGTH_SHORT).show();
				// Builds the intent from the fragment's class name, so CommonFragmentActivity
				// hosts StampDetailInfoFragment.
				Intent intent = CommonFragmentActivity.createIntent(getActivity(), StampDetailInfoFragment.class.getName());
				startActivity(intent);
			}
		});
		rightNewsAdapter.openLoadAnimation(2);
	}

	/**
	 * Starts the year request and then configures the list. The layout manager, adapter and
	 * divider are set right away, and the data arrives later through the callback.
	 */
	private void setupLeftList() {
		leftItems.clear();
		String url = String.format("%s/stamp/year_navs", HttpRequest.BASE_URL);
		HttpRequest httpRequest = new HttpRequest(url, 0);
		// The request starts before the adapter is attached below. Because onResult calls
		// leftList.getAdapter(), the adapter must be in place by the time a result is delivered.
		httpRequest.request(new HttpRequest.ApiCallback() {
			@Override
			public boolean isValid() {
				return AllFlashNewsFragment.this.isActive();
			}

			@Override
			public void onResult(Object tag, String text, JSONObject obj, boolean success) {
				// leftItems gets entries only here. On failure or a missing "items" key the list
				// stays as it was and the adapter is not notified.
				if (success) {
					try {
						JSONArray jsonArray = (JSONArray) obj.get("items");
						if (jsonArray != null && jsonArray.length() > 0) {
							// If getJSONObject throws partway through, the entries already added
							// stay in leftItems but the notify below is skipped.
							for (int i = 0; i < jsonArray.length(); i++) {
								YearItem yearItem = new YearItem();
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								yearItem.title = JsonUtils.getString(jsonObject, "title");
								yearItem.type = JsonUtils.getString(jsonObject, "type");
								yearItem.year = JsonUtils.getString(jsonObject, "year");
								leftItems.add(yearItem);
							}
							// The list was changed in place, and the adapter holds that same list,
							// so this call is what makes the new rows appear.
							leftList.getAdapter().notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		leftList.setLayoutManager(layoutManager);
		LeftYearAdapter leftYearAdapter = new LeftYearAdapter(R.layout.list_item_left, leftItems);
		leftList.setAdapter(leftYearAdapter);
		leftList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
		leftYearAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				Toast.makeText(getActivity(), "点击了第" + (position + 1) + "条条目", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void setupTitleBar() {
		TitleBar title = new TitleBar(getActivity());
		title.setTitle("");
		title.hideBackground();
		title.setLeftIconVisible(false);
		title.setRightVisible(false);
	}

	@Override
	public void onVisibilityChange(int state) {

	}

	/**
	 * Holds one year entry parsed from the response, and LeftYearAdapter displays its year field.
	 */
	public class YearItem {
		private String title = "";
		private String type = "";
		private String year = "";
	}

	public class NewsItem {
		private String title = "";
	}


	private class LeftYearAdapter extends BaseQuickAdapter<YearItem, BaseViewHolder> {

		private LeftYearAdapter(@LayoutRes int layoutResId, @Nullable List<YearItem> data) {
			super(layoutResId, data);
		}

		@Override
		protected void convert(BaseViewHolder helper, YearItem item) {
			helper.setText(R.id.tv_date, item.year);
		}
	}

	private class RightNewsAdapter extends BaseQuickAdapter<NewsItem, BaseViewHolder> {

		public RightNewsAdapter(@LayoutRes int layoutResId, @Nullable List<NewsItem> data) {
			super(layoutResId, data);
		}

		@Override
		protected void convert(BaseViewHolder helper, NewsItem item) {
			// Every cell gets the same drawable whatever the item holds.
			helper.setImageResource(R.id.iv_pic, R.drawable.coin_fish_empty_img);
		}
	}
}
