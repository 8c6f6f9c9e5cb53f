/*
 * Async result callback whose isActive lets a caller skip delivery to a stale receiver.
 */
package com.telralor.price.image2;

public interface ResultCallback {
	// 是否还有效
	boolean isActive();
	// 处理结果回调
	void onResult(Object t, String strJsonHead, boolean success);
}
