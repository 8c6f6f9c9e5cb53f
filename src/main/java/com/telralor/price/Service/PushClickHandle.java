/*
 * Turns push text messages into either a status bar notification or an on-screen dialog, and
 * handles taps on those notifications. handlePush picks the path from whether the UI has started,
 * whether the process is in the foreground, and the "bar" and "cmd" fields of the message's custom
 * JSON. A posted notification starts this activity with title, content and a show flag. onCreate
 * then opens DisplayContentActivity or forwards the text to LaunchActivity, and always finishes at
 * once.
 */
package com.telralor.price.Service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telralor.price.GameApp;
import com.telralor.price.R;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.image2.CommonUtils;
import com.telralor.price.image2.NumberParser;
import com.telralor.price.launch.LaunchActivity;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushClickHandle extends Activity {
	private static final String titleKey = "Title_Key";
	/**
	 * Taken from DisplayContentActivity so the extra names match; titleKey repeats the same
	 * literal that DisplayContentActivity uses.
	 */
	private static final String contentKey = DisplayContentActivity.contentKey;
	private static final String showUiKey = "ClickShowUI_Key";
	
	/**
	 * unset is parseBar's result when "bar" is absent or the JSON is malformed; cmdNone is
	 * parseCmd's default, so a message without "cmd" counts as plain content.
	 */
	static final int unset = -1;
	static final int cmdNone = 0;
	static final int barNotify = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CommonUtils.log("[dev] PushClickHandle onCreate, pid = %d", android.os.Process.myPid());
		
		Intent intent = getIntent();
		
		if (GameApp.isUiStarted()) {
			if (PushClickHandle.isAppForeground(this) && 
				intent.getBooleanExtra(showUiKey, false) ) {				
				PushClickHandle.openDisplayActivity(this, intent.getStringExtra(titleKey), intent.getStringExtra(contentKey));				
			}
		} else {
			Intent launchIntent = new Intent();
			launchIntent.setClass(this, LaunchActivity.class);
			String title = intent.getStringExtra(titleKey);
			title = (title == null)? "" : title;			
			String content = intent.getStringExtra(contentKey);
			// Nulls become empty strings before they are forwarded, so the receiving activity
			// always gets both extras.
			content = (content == null)? "" : content;
			launchIntent.putExtra(titleKey, title);
			launchIntent.putExtra(contentKey, content);
			startActivity(launchIntent);
		}
		// Reached on every branch; this activity has no UI of its own and only routes the tap.
		finish();
	}
	
	@Override
	protected void onNewIntent (Intent intent) {
		CommonUtils.log("[dev] PushClickHandle onNewIntent, pid = %d", android.os.Process.myPid());
	}	
		
	public static void openDisplayActivity(Context context, String title, String content) {
		Intent displayIntent = new Intent(context, DisplayContentActivity.class);
		displayIntent.putExtra(titleKey, title);
		displayIntent.putExtra(contentKey, content);
		// NEW_TASK is required because the caller may be a non-activity context, such as the one
		// passed to handlePush.
		displayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(displayIntent);
	}
	
	private static void handleUnknownCommand(int cmd) {
		if (!GameApp.isUiStarted()) {
		}
	}
	
	public static void handlePush(Context context, XGPushTextMessage message) {
		String title = message.getTitle();
		// getTitle must return non-null here; an empty title is replaced with a fixed default
		// text.
		title = (title.length() == 0)? "消息通知" : title;
		
		String customContent = message.getCustomContent();
		int bar = PushClickHandle.parseBar(customContent);
		int cmd = PushClickHandle.parseCmd(customContent);
		
		if (GameApp.isUiStarted()) {
			if (PushClickHandle.isAppForeground(context)) {
				// app is in the foreground: show the content directly unless a status bar notification is requested
				if (bar == barNotify) {
					PushClickHandle.showNotification(context, title, message.getContent(),true);
				} else {
					if (cmd == cmdNone) {
						PushClickHandle.openDisplayActivity(context, title, message.getContent());
					} else {
						PushClickHandle.handleUnknownCommand(cmd);
					}
				}
			} else {
				// app is in the background, show status bar message
				if (bar == barNotify) {
					PushClickHandle.showNotification(context, title, message.getContent(),true);
				} else {
					// In the background, a message with bar other than 1 and no cmd produces
					// nothing at all.
					if (cmd != cmdNone) {
						PushClickHandle.handleUnknownCommand(cmd);
					}
				}
			}
		} else {
			// This branch checks bar != 0, not bar == 1, so missing or malformed custom content
			// (bar = -1) still posts a notification. Example: custom content "{}" gives bar -1 and
			// a notification, whereas with the UI started the same message would open the dialog
			// or be dropped.
			if (bar != 0) {
				PushClickHandle.showNotification(context, title, message.getContent(), true);
			}
		}
	}
	
	private static int parseBar(String customString) {
		int bar = unset;

		try {
			JSONObject jsonObject = new JSONObject(customString);
			// JSONException is swallowed, so a bad payload silently falls back to unset.
			bar = JsonUtils.getInt(jsonObject, "bar", unset);
		} catch (JSONException e) {
		}

		return bar;
	}

	private static int parseCmd(String customString) {
		int cmd = cmdNone;
		
		try {
			JSONObject jsonObject = new JSONObject(customString);
			cmd = JsonUtils.getInt(jsonObject, "cmd", cmdNone);
		} catch (JSONException e) {
		}
		
		return cmd;
	}
	
	/**
	 * Reads only this process's importance; a process that is visible but not
	 * IMPORTANCE_FOREGROUND counts as background.
	 */
	public static boolean isAppForeground(Context context) {
		// 5.0 起 getRunningTasks 只列出本应用的任务, 改看本进程的重要性
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(info);

		if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
			return true;
		}
		return false;
	}
	
	@SuppressWarnings("deprecation")
	static void showNotification(Context context, String title, String content, boolean show) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(context, PushClickHandle.class);
		intent.putExtra(titleKey, title);
		intent.putExtra(contentKey, content);
		intent.putExtra(showUiKey, show);
		
	    // The millisecond clock is truncated to int and used as both the PendingIntent request
	    // code and the notification id. Each notification therefore keeps its own extras under
	    // FLAG_UPDATE_CURRENT; two posts in the same millisecond share an id and the later one
	    // replaces the earlier.
	    int id = (int) System.currentTimeMillis();  
		PendingIntent resultPendingIntent = PendingIntent.getActivity(
				context, 
				id, 
				intent, 
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder =  new Notification.Builder(context);
		// From API 26 a notification needs a channel; the "push" channel is created before the
		// builder is tied to it.
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new android.app.NotificationChannel("push", "消息通知", NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("push");
		}
		builder.setSmallIcon(R.drawable.coin_market_log2)
				.setTicker(NumberParser.truncate(content, 20))
				.setContentTitle(title)
				.setContentText(content)
				.setVibrate(new long[]{0, 15000, 2000, 3000})
				.setContentIntent(resultPendingIntent); 

		Notification notify = builder.build();

		// Plain assignment replaces whatever flags build() set before lights are OR-ed in;
		// auto-cancel removes the notification when it is tapped.
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		notify.flags |= Notification.FLAG_SHOW_LIGHTS;
		
		notify.defaults |= Notification.DEFAULT_LIGHTS;
		notify.defaults |= Notification.DEFAULT_VIBRATE;
		notify.defaults |= Notification.DEFAULT_SOUND;
		
		manager.notify(id, notify);
	}
}
