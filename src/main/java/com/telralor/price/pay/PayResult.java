/*
 * Carries a payment outcome between screens as three Intent extras: putPayExtras writes them and
 * fromIntent reads them back.
 */
package com.telralor.price.pay;

import android.content.Intent;

public class PayResult
{
	// { 支付结果
	public static int RESULT_OK = 1;
	public static int RESULT_NONE = 0;	// 未设定状态
	public static int RESULT_CANCEL = -1;
	
	public int event = PayInfo.statusNone;
	public int result = RESULT_NONE;
	public String detail = "";
	// }
	
	public static void putPayExtras(Intent intent, int event, int result, String strDetail) {
		intent.putExtra("pay_event", event);
		intent.putExtra("pay_result", result);
		intent.putExtra("pay_detail", strDetail != null ? strDetail : "");
	}
	
	/**
	 * A null intent gives the defaults with an empty detail. A missing or empty detail becomes
	 * "支付取消" when result is RESULT_CANCEL (-1) and "支付失败!" for any other result, including
	 * RESULT_OK.
	 */
	public static PayResult fromIntent(Intent intent) {
		PayResult payResult = new PayResult();
		if (intent != null) {
			payResult.event = intent.getIntExtra("pay_event", PayInfo.statusNone);
			payResult.result = intent.getIntExtra("pay_result", PayResult.RESULT_NONE);
			payResult.detail = intent.getStringExtra("pay_detail");
			if (payResult.detail == null || payResult.detail.length() == 0) {
				if (payResult.result == PayResult.RESULT_CANCEL)
					payResult.detail = "支付取消";
				else 
					payResult.detail = "支付失败!";
			}
		}
		
		return payResult;
	}
}
