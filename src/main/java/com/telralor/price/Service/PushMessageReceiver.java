/*
 * Receives push text messages from the push SDK and passes the context and the message unchanged
 * to PushClickHandle.handlePush.
 */
package com.telralor.price.Service;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;

public class PushMessageReceiver extends XGPushBaseReceiver {
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		PushClickHandle.handlePush(context, message);
	}
}
