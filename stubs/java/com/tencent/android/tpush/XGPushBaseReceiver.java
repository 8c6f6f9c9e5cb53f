// Stand-in for the push SDK's XGPushBaseReceiver (not served by any registry):
// the app's receiver gets each pushed text message in onTextMessage. deliver() is how this stand-in
// pushes one: a broadcast to the app's receivers of ACTION_PUSH_MESSAGE.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public static void deliver(Context context, XGPushTextMessage message) {
        context.sendBroadcast(new Intent(ACTION_PUSH_MESSAGE).setPackage(context.getPackageName())
                .putExtra("title", message.getTitle()).putExtra("content", message.getContent())
                .putExtra("custom_content", message.getCustomContent()));
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"),
                    intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
        }
    }
}
