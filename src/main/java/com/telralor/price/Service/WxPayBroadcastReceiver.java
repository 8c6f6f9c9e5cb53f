/*
 * Converts the "errcode" extra of a pay broadcast into a PayResult and, when WeChat pay is
 * enabled, reports it to the registered pay fragment from a TimerScheduler callback instead of
 * directly in onReceive.
 */
package com.telralor.price.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telralor.price.pay.PayInfo;
import com.telralor.price.pay.PayResult;
import com.telralor.price.image2.TimerScheduler;
import com.telralor.price.ui.pay.PayGoodsActivity;
import com.telralor.price.ui.pay.PayGoodsFragment;

public class WxPayBroadcastReceiver extends BroadcastReceiver {
	TimerScheduler payTask = null;
	PayGoodsFragment payFragment = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.telralor.price".equals("com.telralor.game"))
			return;

		if (!PayGoodsActivity.wxPayEnabled) {
			return;
		}
		
		// Mapping: 0 gives RESULT_OK, -2 gives RESULT_CANCEL, and anything else, including a
		// missing extra (-1), gives RESULT_NONE.
		final int error = intent.getIntExtra("errcode", -1);
    	final int result;;
    	if (error == 0) {
    		result = PayResult.RESULT_OK;
    	} else if (error == -2) {
    		result = PayResult.RESULT_CANCEL;
    	}else {
    		result = PayResult.RESULT_NONE;
    	}
    	
    	// report the result to the pay page from a timer callback
    	payTask = new TimerScheduler(new TimerScheduler.TimerListener() {
			@Override
			public void onTimer(int timerID) {
				// The task is cancelled on its first callback, so the result is delivered at most
				// once per broadcast.
				payTask.cancelTask(timerID);
				// setPayFragment must have been called on this receiver instance before the timer
				// fires; otherwise the result is dropped.
				if (payFragment != null) {
					payFragment.onPayResult(PayInfo.PayType.EnPay_WxPay, result, "");
				}
			}
			
		});
		payTask.startTimer(1, 0, 1000);
	}
	
	public void setPayFragment(PayGoodsFragment f) {
		payFragment = f;
	}
}
