/*
 * Builds the payment page: a title bar with a back button and no right item, and four
 * payment-method check boxes that all report to this fragment's single checked-change handler.
 * Balance and the lockpay option clear each other when checked, while the other two boxes are
 * independent and only raise a toast.
 */
package com.telralor.price.ui.shopping;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.telralor.price.R;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;

public class PayForOrderFragment extends FragmentRoot implements CompoundButton.OnCheckedChangeListener {

    private View rootView;
    private CheckBox balanceCheckBox;
    private CheckBox alipayCheckBox;
    private CheckBox wxpayCheckBox;
    private CheckBox lockpayCheckBox;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pay_for_order, container, false);
        setupTitleBar();
        initViews();
        return rootView;
    }

    private void setupTitleBar() {
        TitleBar tb = new TitleBar(getActivity());
        tb.setTitle("支付");
        tb.showBackButton();
        tb.setRightVisible(false);
    }

    private void initViews() {
        balanceCheckBox = (CheckBox) rootView.findViewById(R.id.cb_check_blance);
        alipayCheckBox = (CheckBox) rootView.findViewById(R.id.cb_alipay);
        wxpayCheckBox = (CheckBox) rootView.findViewById(R.id.cb_wxpay);
        lockpayCheckBox = (CheckBox) rootView.findViewById(R.id.cb_lockpay);

        // One shared listener; onCheckedChanged tells the boxes apart by view id.
        balanceCheckBox.setOnCheckedChangeListener(this);
        alipayCheckBox.setOnCheckedChangeListener(this);
        wxpayCheckBox.setOnCheckedChangeListener(this);
        lockpayCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs on both checking and unchecking, so a toast shows either way.
        switch (buttonView.getId()) {
            case R.id.cb_check_blance:
                // balance and lockpay exclude each other
                if(balanceCheckBox.isChecked()){
                    // Unchecking lockpay here re-enters this method for that box; because that box
                    // is now unchecked it leaves balance alone, so the pair settles after one
                    // round with balance checked and lockpay cleared.
                    lockpayCheckBox.setChecked(false);
                }
                ToastUtil.show(getActivity(), "余额");
                break;
            case R.id.cb_alipay:
                ToastUtil.show(getActivity(), "cb_alipay");
                break;
            case R.id.cb_wxpay:
                ToastUtil.show(getActivity(), "cb_wxpay");
                break;
            case R.id.cb_lockpay:
                // Mirror of the balance case: checking lockpay clears balance, which re-enters
                // once without undoing this box.
                if(lockpayCheckBox.isChecked()){
                    balanceCheckBox.setChecked(false);
                }
                ToastUtil.show(getActivity(), "cb_lockpay");
                break;
        }
    }
}
