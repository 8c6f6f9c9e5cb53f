/*
 * Activity used for goods payment. It adds only a static flag to CommonFragmentActivity.
 */
package com.telralor.price.ui.pay;

import com.telralor.price.framework.CommonFragmentActivity;

public class PayGoodsActivity extends CommonFragmentActivity {
	// WeChat pay results are relayed only while a WeChat payment is under way
	public static boolean wxPayEnabled = false;
}
