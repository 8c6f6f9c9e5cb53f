/*
 * Payment fragment whose view is an empty placeholder. Its job is to turn a payment result into a
 * toast.
 */
package com.telralor.price.ui.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.pay.PayInfo;
import com.telralor.price.pay.PayResult;

public class PayGoodsFragment extends FragmentRoot {

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A bare View: the fragment shows nothing of its own.
		return new View(getActivity());
	}

	@Override
	public void onVisibilityChange(int visibility) {
	}

	public void onPayResult(PayInfo.PayType type, int result, String detail) {
		// Falls back to a fixed text when no detail came. RESULT_OK and RESULT_CANCEL get their
		// own texts, and every other code gets the failure text.
		if (detail == null || detail.length() == 0) {
			detail = result == PayResult.RESULT_OK ? "支付成功" : result == PayResult.RESULT_CANCEL ? "支付取消" : "支付失败!";
		}
		// The PayType argument is not used; every type gets the same toast.
		ToastUtil.show(getActivity(), detail);
	}
}
