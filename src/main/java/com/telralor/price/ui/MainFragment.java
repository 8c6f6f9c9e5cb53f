/*
 * Builds the main screen: a bottom RadioGroup of five buttons and a SuperViewPager with sliding
 * off, each page supplied by a FragmentHelper stored in tabFragments at the index of its TAB_
 * constant. Button clicks go through selectTab, which initializes the chosen helper, moves the
 * pager and marks the matching button selected. On the first resume in the process it checks for a
 * forced-update promotion and may show an update dialog. It also intercepts the back key so that
 * two presses within two seconds leave for the launch activity.
 */
package com.telralor.price.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.telralor.price.GameApp;
import com.telralor.price.R;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentHelper;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.image2.CommonUtils;
import com.telralor.price.ui.promotion.PromotionManager;
import com.telralor.price.ui.component.AppUpdateManager;
import com.telralor.price.ui.component.SuperViewPager;
import com.telralor.price.ui.financefragment.FinanceTabController;
import com.telralor.price.ui.ranking.RankingTabController;
import com.telralor.price.ui.simulationofcoin.simulationtypes.SimulationTabsController;

import java.util.ArrayList;

/**
 * 程序主页面
 */
public class MainFragment extends FragmentRoot implements
		CommonFragmentActivity.BackPressInterceptor {

	/**
	 * These values are also the indices in tabFragments, the pager positions and the offsets in
	 * selectTab's id array, so all three must keep this 0 to 4 order.
	 */
	public static final int TAB_HOME = 0; // 主页
	public static final int TAB_RANK = 1; // 排行
	public static final int TAB_OPTIONAL = 2; // 自选
	public static final int TAB_TYPE = 3; // 类型
	public static final int TAB_PRICE_PREDICTION = 4; // 价格预测

	public static final int TAB_COUNT = 5;

	private View rootView;

	private SuperViewPager viewPager;
	private int currentTab = 0;
	private RadioGroup tabGroup;

	/**
	 * Filled by initTabs with add(index, item) in ascending order, which works only because each
	 * index equals the list size at that moment.
	 */
	private ArrayList<FragmentHelper> tabFragments = new ArrayList<FragmentHelper>(
			TAB_COUNT);

	/**
	 * Static, so it is shared by every instance: the promotion check runs on the first onResume in
	 * the process, not once per fragment.
	 */
	static boolean firstResume = true;

	/**
	 * On its call it clears the fragment's result listener via setResultListener(null) and returns
	 * false.
	 */
	FragmentRoot.ActivityResultListener activityResultListener = new FragmentRoot.ActivityResultListener() {
		@Override
		public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
			MainFragment.this.setResultListener(null);
			return false;
		}
	};

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.main_fragment, null);

		PromotionManager.getInstance().setPromotionListener(
				new PromotionManager.PromotionListener() {

					@Override
					public void onPromotionChanged() {
					}
				});


		// initTabGroup must run before any selectTab call, including those from the click handlers
		// bound next, since it creates tabFragments and viewPager.
		initTitleBar();
		initTabGroup();

		bindTabClicks();

		return rootView;
	}

	private void onPromotionDone() {


	}




	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(getActivity());
		titleBar.setTitle("");
		titleBar.setLeftIconVisible(false);
		titleBar.setRightVisible(false);
		titleBar.hideBackground();
	}

	/**
	 * Re-registers this fragment as back-press interceptor on each visibility change and passes
	 * the state only to the helper of the current tab.
	 */
	@Override
	public void onVisibilityChange(int state) {
		initTitleBar();
		this.registerBackPressInterceptor(true, this);

		FragmentHelper fh = tabFragments.get(this.currentTab);
		if (fh != null) {
			fh.onStateChanged(state);
		}
	}

	private long lastBackPressTime = 0;

	@Override
	public boolean intercept() {

		// lastBackPressTime starts at 0, so the first press always shows the toast. A second press
		// at +1500 ms finishes the activity and opens the launch activity; one at +2500 ms toasts
		// again and restarts the window. Both branches return true.
		if (System.currentTimeMillis() - this.lastBackPressTime > 2000) {

			ToastUtil.showToast(getActivity(),
					getString(R.string.exitapp_toast));

			this.lastBackPressTime = System.currentTimeMillis();
		} else {
			getActivity().finish();
			GameApp.startLaunchActivity(getActivity());
		}

		return true;
	}

	private void initTabGroup() {
		tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_main);
		// The home button is checked before selectTab(TAB_HOME), so the RadioGroup and the pager
		// both start on the first tab.
		tabGroup.check(R.id.rb_home);

		initTabs();
		selectTab(TAB_HOME);
	}

	void initTabs() {

		HomePage homePage = new HomePage(this);
		tabFragments.add(TAB_HOME, homePage);

		RankingTabController ranking = new RankingTabController(this);
		tabFragments.add(TAB_RANK, ranking);

		SimulationTabsController opt = new SimulationTabsController(this);
		tabFragments.add(TAB_OPTIONAL, opt);

		FinanceTabController finance = new FinanceTabController(this);
		tabFragments.add(TAB_TYPE, finance);

		AnalystDataPage analystDataPage = new AnalystDataPage(this);
		tabFragments.add(TAB_PRICE_PREDICTION, analystDataPage);


		// The adapter is set only after tabFragments is filled, because instantiateItem reads from
		// it.
		viewPager = (SuperViewPager) rootView.findViewById(R.id.pager);
		viewPager.setSlide(false);
		viewPager.setVisibility(View.VISIBLE);
		viewPager.setAdapter(new TabPagerAdapter());
	}

	/**
	 * tab must be 0 to TAB_COUNT - 1, or tabFragments.get throws. onInitialize runs on every
	 * selection, including a tap on the tab already shown.
	 */
	public void selectTab(int tab) {
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_home:
						tabGroup.check(R.id.rb_home);
						break;
					case R.id.rb_rank:
						tabGroup.check(R.id.rb_rank);
						break;
					case R.id.rb_optional:
						tabGroup.check(R.id.rb_optional);
						break;
					case R.id.rb_type:
						tabGroup.check(R.id.rb_type);
						break;
					case R.id.rb_pricePrediction:
						tabGroup.check(R.id.rb_pricePrediction);
						break;
				}
			}
		});
		currentTab = tab;
		FragmentHelper fh = tabFragments.get(tab);
		if (fh != null) {
			fh.onInitialize();
		}

		viewPager.setCurrentItem(tab);

		// Ordered like the TAB_ constants, so for tab 2 only rb_optional gets setSelected(true)
		// and the other four get false.
		int[] ids = {R.id.rb_home, R.id.rb_rank, R.id.rb_optional, R.id.rb_type, R.id.rb_pricePrediction};
		for (int i = 0; i < ids.length; i++) {
			View v = rootView.findViewById(ids[i]);
			v.setSelected(tab == i);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (firstResume) {
			firstResume = false;
			// A zero delay still posts to the view's message queue, so checkPromotion runs after
			// onResume has returned.
			rootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					checkPromotion();
				}
			}, 0);
		}
	}

	private void bindTabClicks() {
		rootView.findViewById(R.id.rb_home).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectTab(TAB_HOME);
					}
				});

		rootView.findViewById(R.id.rb_rank).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectTab(TAB_RANK);
					}
				});

		rootView.findViewById(R.id.rb_type).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectTab(TAB_TYPE);
					}
				});
		rootView.findViewById(R.id.rb_optional).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectTab(TAB_OPTIONAL);
					}
				});
		rootView.findViewById(R.id.rb_pricePrediction).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectTab(TAB_PRICE_PREDICTION);
					}
				});
	}

	/**
	 * Only a forceUpdate promotion is shown; a null or non-forced one leads to onPromotionDone,
	 * and only once the login manager reports ready.
	 */
	private void checkPromotion() {
		PromotionManager.Promotion promotion = PromotionManager.getInstance().getPromotion();

		if (promotion != null && promotion.forceUpdate) {
			showPromotion(promotion);
		} else {
			if (ServiceLocator.getLoginManager().isReady() == true) {
				onPromotionDone();
			}
		}
	}

	private void showPromotion(final PromotionManager.Promotion promotion) {
		// A null or empty minVersion shows nothing; the dialog appears only when compareVersion
		// puts the installed version name below minVersion. Confirm calls onPromotionDone, cancel
		// does nothing.
		if (promotion.minVersion != null && promotion.minVersion.length() > 0) {
			String curVersion = GameApp.getVersionName(getActivity());
			boolean needsUpdate = CommonUtils.compareVersion(curVersion,
					promotion.minVersion) < 0;
			if (needsUpdate) { // 比较当前版本和最小版本。如果比服务器那边的最小版本小，则提示下载
				AppUpdateManager updateMgr = new AppUpdateManager(
						getActivity(), promotion.message,
						promotion.downloadUrl, new AppUpdateManager.UpdateCallback() {
							@Override
							public void onConfirm() {
								onPromotionDone();
							}

							@Override
							public void onCancel() {
							}
						});
				updateMgr.show();
			}
		}

	}





	/**
	 * Pages are plain views, not fragments: each position maps to the helper at the same index in
	 * tabFragments, and isViewFromObject matches the returned object by identity.
	 */
	private class TabPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return TAB_COUNT;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			switch (position) {
				case TAB_HOME: {
					FragmentHelper fh = tabFragments.get(TAB_HOME);
					container.addView(fh.createView());
					return fh.createView();
				}

				case TAB_RANK: {
					FragmentHelper fh = tabFragments.get(TAB_RANK);
					container.addView(fh.createView());
					return fh.createView();
				}
				case TAB_OPTIONAL: {
					FragmentHelper fh = tabFragments.get(TAB_OPTIONAL);
					container.addView(fh.createView());
					return fh.createView();
				}
				case TAB_TYPE: {
					FragmentHelper fh = tabFragments.get(TAB_TYPE);
					container.addView(fh.createView());
					return fh.createView();
				}
				case TAB_PRICE_PREDICTION: {
					FragmentHelper fh = tabFragments.get(TAB_PRICE_PREDICTION);
					container.addView(fh.createView());
					return fh.createView();
				}
			}

			// Reached only for positions outside 0 to 4.
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the object returned by instantiateItem, which is a View for every handled
			// position.
			container.removeView((View) object);
		}
	}

}
