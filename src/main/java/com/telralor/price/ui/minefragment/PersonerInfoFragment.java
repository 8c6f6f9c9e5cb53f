/*
 * Shows the personal centre: five order badges, a personal info row and a close button, all routed
 * through one onClick. A badge opens MyOrderCentreFragment on the matching tab, the info row opens
 * SetPersonerInfoFragment when logged in and the login screen otherwise, and the close button
 * finishes the hosting activity.
 */
package com.telralor.price.ui.minefragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telralor.price.R;
import com.telralor.price.chongnengbase.ui.TipsTextView;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.ui.NewLoginFragment;
import com.telralor.price.ui.shopping.MyOrderCentreFragment;

public class PersonerInfoFragment extends FragmentRoot implements View.OnClickListener {
    private View rootView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated before the badge setup, which looks up every view through rootView.
        rootView = inflater.inflate(R.layout.fragment_personer_info, container, false);
        setupTitleBar();

        bindOrderBadges();

        return rootView;
    }

    /**
     * Every badge uses this fragment as its click listener. onClick opens the order centre on each
     * badge's tab, and handles iv_close and ll_personal_info.
     */
    private void bindOrderBadges() {
        // Each cast assumes the layout defines these ids as TipsTextView.
        TipsTextView waitPayTipsText = (TipsTextView)rootView.findViewById(R.id.view_wait_pay_order);
        TipsTextView waitDeliverTipsText = (TipsTextView)rootView.findViewById(R.id.view_wait_deliver_order);
        TipsTextView waitReceiveTipsText = (TipsTextView)rootView.findViewById(R.id.view_wait_receive_order);
        TipsTextView waitCommentTipsText = (TipsTextView)rootView.findViewById(R.id.view_wait_evaluate_order);
        TipsTextView refundTipsText = (TipsTextView)rootView.findViewById(R.id.view_refund_order);

        waitPayTipsText.setOnClickListener(this);
        waitDeliverTipsText.setOnClickListener(this);
        waitReceiveTipsText.setOnClickListener(this);
        waitCommentTipsText.setOnClickListener(this);
        refundTipsText.setOnClickListener(this);

        // Every badge gets the same fixed text "1"; no order counts are fetched in this class.
        String orderCount = "1";
        waitPayTipsText.setTipsText(orderCount);
        waitDeliverTipsText.setTipsText(orderCount);
        waitReceiveTipsText.setTipsText(orderCount);
        waitCommentTipsText.setTipsText(orderCount);
        refundTipsText.setTipsText(orderCount);

        LinearLayout personalInfoLayout = (LinearLayout)rootView.findViewById(R.id.ll_personal_info);
        personalInfoLayout.setOnClickListener(this);

        ImageView closePersonInfo = (ImageView)rootView.findViewById(R.id.iv_close);
        closePersonInfo.setOnClickListener(this);
    }

    /**
     * Builds a title bar with an empty title, no background, and neither the left icon nor the
     * right side shown.
     */
    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.hideBackground();
        titleBar.setLeftIconVisible(false);
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    @Override
    public void onClick(View v) {
        // Only views wired up in bindOrderBadges reach here; any other id falls to the default and
        // is ignored.
        switch (v.getId()) {
            case R.id.iv_close: {
                getActivity().finish();
            }break;
            case R.id.ll_personal_info: {
                // The login state is checked on each click, so logging in elsewhere changes where
                // the next tap goes.
                if (!ServiceLocator.getLoginManager().isLoggedIn()) {
                    navigateToLogin();
                }else {
                    CommonFragmentActivity.start(getActivity(), SetPersonerInfoFragment.class.getName());
                }
            }break;
            case R.id.view_wait_pay_order: openOrders(MyOrderCentreFragment.TAB_WAIT_PAY); break;
            case R.id.view_wait_deliver_order: openOrders(MyOrderCentreFragment.TAB_WAIT_DELIVER); break;
            case R.id.view_wait_receive_order: openOrders(MyOrderCentreFragment.TAB_WAIT_RECEIVE); break;
            case R.id.view_wait_evaluate_order: openOrders(MyOrderCentreFragment.TAB_WAIT_EVALUATE); break;
            case R.id.view_refund_order: openOrders(MyOrderCentreFragment.TAB_REFUND); break;
            default:
                break;
        }
    }

    /**
     * Opens MyOrderCentreFragment in a CommonFragmentActivity with pageType under pageTypeKey; for
     * example the wait-pay badge passes TAB_WAIT_PAY.
     */
    private void openOrders(int pageType) {
        Intent intent = CommonFragmentActivity.createIntent(getActivity(), MyOrderCentreFragment.class.getName());
        intent.putExtra(MyOrderCentreFragment.pageTypeKey, pageType);
        startActivity(intent);
    }

    /**
     * Starts the login fragment through CommonFragmentActivity.
     */
    private void navigateToLogin() {
        CommonFragmentActivity.start(getActivity(), NewLoginFragment.class.getName());
    }
}
