/*
 * Exercises the app's push, dialog, web view, watermark, payment-result, activity-redirect and
 * popup handling under Robolectric, with every component built against the shared test
 * Application. Started activities and shown popups are observed through the Application's shadow:
 * next and popup read the latest one, and intents obtained that way are fed back into
 * Robolectric.buildActivity to test the follow-on screen. pushMessages changes the simulated
 * foreground state between deliveries, so the order of its calls matters. The static
 * PayGoodsActivity.wxPayEnabled is set back to false in a finally block.
 */
package com.telralor.price.handlers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Base64;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telralor.price.Backend;
import com.telralor.price.GameApp;
import com.telralor.price.R;
import com.telralor.price.Service.DisplayContentActivity;
import com.telralor.price.Service.PushClickHandle;
import com.telralor.price.Service.UpdateDlgActivity;
import com.telralor.price.Service.WxPayBroadcastReceiver;
import com.telralor.price.framework.ActivityRedirectHook;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.image.WatermarkUtil;
import com.telralor.price.image2.CommonUtils;
import com.telralor.price.launch.LaunchActivity;
import com.telralor.price.ui.MainActivity;
import com.telralor.price.ui.component.ConfirmPopup;
import com.telralor.price.ui.component.ImagePopup;
import com.telralor.price.ui.infomationfragment.NewsFlashFragment;
import com.telralor.price.ui.pay.PayGoodsActivity;
import com.telralor.price.ui.pay.PayGoodsFragment;
import com.telralor.price.ui.webview.CNWebView;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HandlersTest {
	/**
	 * Every component, notification and started intent in these tests is observed through this
	 * Application.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Consumes the next intent started anywhere in the app and returns null when nothing was
	 * started, which pushMessages relies on.
	 */
	Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * The latest popup shown in the app, whichever screen showed it.
	 */
	PopupWindow popup() {
		return shadowOf(app).getLatestPopupWindow();
	}

	CommonFragmentActivity open(Intent i) {
		return Robolectric.buildActivity(CommonFragmentActivity.class, i).setup().get();
	}

	/**
	 * Wraps the fragment class name in a CommonFragmentActivity intent and builds that screen.
	 */
	CommonFragmentActivity open(Class<?> screen) {
		return open(new Intent(app, CommonFragmentActivity.class).putExtra(CommonFragmentActivity.EXTRA_FRAGMENT_KEY, screen.getName()));
	}

	/**
	 * The fragment hosted in the screen's R.id.content container.
	 */
	Fragment content(FragmentActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/**
	 * Delivers the message through the receiver entry point, then idles the main looper so any
	 * notification or activity start it posts has happened before the test looks.
	 */
	void push(String title, String content, String custom) {
		XGPushBaseReceiver.deliver(app, new XGPushTextMessage(title, content, custom));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Since Android 5 the task list shows only the app's own task, in front or not; the process importance tells. */
	void foreground(boolean front) {
		// The task's top activity sits in the app's own package, so the task list alone would read
		// as in front either way.
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = new ComponentName(app.getPackageName(), "Top");
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
		// IMPORTANCE_CACHED makes the process read as backgrounded.
		p.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		// Both lists are replaced on every call, so a later call overrides the earlier state.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(t));
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
	}

	/** Taps the notification with this title: runs PushClickHandle with its intent and returns what that started. */
	Intent tapNotification(String title) {
		Notification n = null;
		// When several notifications share the title the last one wins; if none matches, n stays
		// null and the next line throws.
		for (Notification each : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			if (title.equals(each.extras.getString(Notification.EXTRA_TITLE))) n = each;
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(nm.getNotificationChannel(n.getChannelId())); // Android 8+ shows only channelled ones
		assertTrue(shadowOf(n.contentIntent).isImmutable()); // required from target SDK 31
		// The PendingIntent's saved intent is what a tap would deliver; building PushClickHandle
		// with it runs the tap handling.
		Robolectric.buildActivity(PushClickHandle.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
		return next();
	}

	/** Shows the activity's message dialog and checks its texts; tapping the button closes the activity. */
	void showsDialogAndCloses(ActivityController<?> c, String title, String content) {
		// Focus is given first, and the dialog popup is read right after it.
		c.windowFocusChanged(true);
		View v = popup().getContentView();
		assertEquals(title, ((TextView) v.findViewById(R.id.message_title)).getText().toString());
		assertEquals(content, ((TextView) v.findViewById(R.id.message_content)).getText().toString());
		v.findViewById(R.id.message_ok).performClick();
		// The button must finish the host activity, not merely close the popup.
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void pushMessages() {
		// Before GameApp.onUiStart, a push with bar 1 posts a notification titled "消息通知" despite
		// its empty title, and tapping it leads to LaunchActivity.
		push("", "冷启动", "{\"bar\":1}");
		assertEquals(LaunchActivity.class.getName(), tapNotification("消息通知").getComponent().getClassName());
		// bar 0 posts no notification, so the count stays at the single one from before.
		push("", "无栏", "{\"bar\":0}");
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

		// From here on the UI counts as started and the process as in front.
		GameApp.onUiStart();
		foreground(true);
		// Malformed custom JSON still shows the message, started directly in
		// DisplayContentActivity without a notification.
		push("标题", "内容", "{bad json");
		Intent d = next();
		assertEquals(DisplayContentActivity.class.getName(), d.getComponent().getClassName());
		showsDialogAndCloses(Robolectric.buildActivity(DisplayContentActivity.class, d).setup(), "标题", "内容");
		// cmd 3 starts nothing.
		push("标题", "命令", "{\"cmd\":3}");
		assertNull(next());
		// In front, bar 1 posts a notification instead of starting the dialog; tapping it leads to
		// DisplayContentActivity.
		push("通知", "栏", "{\"bar\":1}");
		assertNull(next());
		assertEquals(DisplayContentActivity.class.getName(), tapNotification("通知").getComponent().getClassName());

		foreground(false);
		// In the background, with no bar flag, nothing is started.
		push("后台", "无栏", "{}");
		assertNull(next());
	}

	@Test
	public void updateDialogClosesActivity() {
		// Title and content travel as extras under the activity's own keys.
		Intent i = new Intent(app, UpdateDlgActivity.class).putExtra(UpdateDlgActivity.titleKey, "新版本")
				.putExtra(UpdateDlgActivity.contentKey, "修复问题");
		showsDialogAndCloses(Robolectric.buildActivity(UpdateDlgActivity.class, i).setup(), "新版本", "修复问题");
	}

	@Test
	public void webPage() {
		CommonFragmentActivity host = open(NewsFlashFragment.class);
		String url = Backend.start().url() + "/page.html";
		// Opening from a host fragment only yields an intent, which is built into a screen next.
		CommonUtils.openWebView(host, content(host), url, "帮助");
		CommonFragmentActivity a = open(next());
		CNWebView page = (CNWebView) content(a);
		assertEquals("帮助", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
		WebView web = (WebView) ((ViewGroup) page.getView().findViewById(R.id.webView)).getChildAt(0);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The page object itself is registered as the JavaScript interface named "android_app".
		assertSame(page, shadowOf(web).getJavascriptInterface("android_app"));

		// A same-site link is loaded inside the WebView, as the last check of this block confirms.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "?p=2");
		// Two history entries let the first back press go back in the page instead of closing it.
		shadowOf(web).pushEntryToHistory(url);
		shadowOf(web).pushEntryToHistory(url + "?p=2");
		a.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(a.isFinishing());
		page.share("内容", url + "/a.png", url);
		// After set_can_exit(true), back closes the screen even with history left.
		page.set_can_exit(true);
		a.onBackPressed();
		assertTrue(a.isFinishing());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/"); // another site: to the browser, away from the page's bridge
		// The outside address leaves as intent data, while the WebView keeps the same-site page as
		// its last load.
		assertEquals("https://example.com/", next().getDataString());
		assertEquals(url + "?p=2", shadowOf(web).getLastLoadedUrl());

		CommonFragmentActivity early = open(CommonFragmentActivity.createIntent(host, CNWebView.class.getName()).putExtra(CNWebView.URL_KEY, url));
		shadowOf((WebView) ((ViewGroup) early.findViewById(R.id.webView)).getChildAt(0)).pushEntryToHistory(null); // first page not committed: no URL yet
		// With no committed URL, back closes the screen instead of going back.
		early.onBackPressed();
		assertTrue(early.isFinishing());
		page = (CNWebView) content(open(CommonFragmentActivity.createIntent(host, CNWebView.class.getName()).putExtra(CNWebView.URL_KEY, url)));
		// exit_webview finishes the host activity directly.
		page.exit_webview();
		assertTrue(page.getActivity().isFinishing());

		// An empty URL and title give a screen that finishes as soon as it opens.
		CommonUtils.openWebView(host, content(host), "", "");
		assertTrue(open(next()).isFinishing());
	}

	@Test
	public void watermark() throws Exception {
		File src = new File(app.getCacheDir(), "src.png"), dst = new File(app.getCacheDir(), "dst.jpg");
		// A plain white 400x300 photo, saved as PNG, is the source image.
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.WHITE);
		try (FileOutputStream out = new FileOutputStream(src)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bitmap icon = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.BLUE);
		// Marks the photo with a 50x50 icon and two lines of text, passing a GrowableBuffer as
		// working storage.
		assertTrue(WatermarkUtil.addWatermark(app, src.getPath(), dst.getPath(), icon, "水印\n第二行", new WatermarkUtil.GrowableBuffer()));

		Bitmap out = android.graphics.BitmapFactory.decodeFile(dst.getPath());
		// The width stays 400, so the watermark does not resize the photo.
		assertEquals(400, out.getWidth());
		byte[] bytes = Files.readAllBytes(dst.toPath());
		String version = GameApp.getVersionName(null);
		// The output ends with a trailer whose last byte gives n, the length of the version name
		// stored just before the final four bytes.
		int n = bytes[bytes.length - 1];
		assertEquals(version.length(), n);
		byte[] ver = Arrays.copyOfRange(bytes, bytes.length - 4 - n, bytes.length - 4);
		// Each version byte is XORed with 0x12, and the same XOR undoes it here.
		for (int i = 0; i < n; i++) ver[i] ^= 0x12;
		assertEquals(version, new String(ver));
		// r is the UTF-8 size of the text: five CJK characters at 3 bytes each plus the newline,
		// 16. body is everything before the version bytes.
		int r = "水印\n第二行".getBytes("UTF-8").length, body = bytes.length - 4 - n, len = 0;
		while (len + 4 * ((len + r + 2) / 3) != body) len++;
		// The Base64 part decodes to the image bytes followed by the text.
		byte[] plain = Base64.decode(Arrays.copyOfRange(bytes, len, body), 0);
		// The decoded copy of the image must match the image bytes at the start of the file.
		assertArrayEquals(Arrays.copyOf(bytes, len), Arrays.copyOf(plain, len));
		assertEquals("水印\n第二行", new String(plain, len, r, "UTF-8"));
		// A media-scanner broadcast is the first broadcast sent.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void payResultReceiver() {
		// Confirms the receiver is declared for this component, not only constructed by the test.
		assertFalse(app.getPackageManager().queryBroadcastReceivers(new Intent(app, WxPayBroadcastReceiver.class), 0).isEmpty());
		PayGoodsFragment pay = (PayGoodsFragment) content(open(PayGoodsFragment.class));
		WxPayBroadcastReceiver r = new WxPayBroadcastReceiver();
		r.setPayFragment(pay);
		// With wxPayEnabled false, a success code shows no toast even after two seconds.
		r.onReceive(app, new Intent().putExtra("errcode", 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertNull(ShadowToast.getTextOfLatestToast());
		PayGoodsActivity.wxPayEnabled = true;
		try {
			// -2 shows the cancel toast and 0 then shows success; both are posted, so each is
			// polled.
			r.onReceive(app, new Intent().putExtra("errcode", -2));
			Backend.waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
			r.onReceive(app, new Intent().putExtra("errcode", 0));
			Backend.waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The flag is static, so it is reset even when an assertion fails, keeping other tests
			// unaffected.
			PayGoodsActivity.wxPayEnabled = false;
		}
	}

	/**
	 * Carries only the intent field that the redirect hook reads and rewrites in place.
	 */
	static class LaunchRecord {
		Intent intent;
	}

	@Test
	public void activityRedirect() throws Exception {
		// "a.From" is registered twice; the first dispatch below shows the later target,
		// MainActivity, is the one used.
		ActivityRedirectHook.addRedirect("a.From", "");
		ActivityRedirectHook.addRedirect("a.From", MainActivity.class.getName());
		// The hook is reached through ActivityThread's private mH handler, fetched by reflection
		// from the current thread object.
		Class<?> at = Class.forName("android.app.ActivityThread");
		Method current = at.getDeclaredMethod("currentActivityThread");
		Field mH = at.getDeclaredField("mH");
		mH.setAccessible(true);
		Handler h = (Handler) mH.get(current.invoke(null));
		LaunchRecord rec = new LaunchRecord();
		rec.intent = new Intent().setComponent(new ComponentName(app.getPackageName(), "a.From"));
		// dispatchMessage runs the handler synchronously with the record, so the rewritten
		// component can be read at once.
		h.dispatchMessage(Message.obtain(h, 100, rec));
		assertEquals(MainActivity.class.getName(), rec.intent.getComponent().getClassName());
		// A class name with no redirect passes through unchanged.
		rec.intent.setComponent(new ComponentName(app.getPackageName(), "a.Other"));
		h.dispatchMessage(Message.obtain(h, 100, rec));
		assertEquals("a.Other", rec.intent.getComponent().getClassName());
		// DisplayContentActivity built without extras stays open.
		assertFalse(Robolectric.buildActivity(DisplayContentActivity.class).setup().get().isFinishing());
	}

	@Test
	public void layoutOnlyScreensAndPopups() {
		CommonFragmentActivity a = open(NewsFlashFragment.class);
		// NewsFlashFragment only has to inflate a view.
		assertNotNull(((NewsFlashFragment) content(a)).getView());
		// A one-element array lets the anonymous listener and the lambda write to it.
		final String[] heard = {""};
		ConfirmPopup confirm = new ConfirmPopup(a, "确认删除?", new ConfirmPopup.ConfirmListener() {
			public void onConfirm() { heard[0] += "ok"; }
			public void onCancel() { heard[0] += "cancel"; }
		});
		// The popup is shown twice, OK tapped first and Cancel second; each closes it and calls
		// its listener once, giving "okcancel".
		for (int id : new int[] {R.id.confirm_ok, R.id.confirm_cancel}) {
			confirm.show(a.findViewById(R.id.content));
			assertEquals("确认删除?", ((TextView) popup().getContentView().findViewById(R.id.confirm_tip)).getText().toString());
			popup().getContentView().findViewById(id).performClick();
			assertFalse(popup().isShowing());
		}
		assertEquals("okcancel", heard[0]);

		ImagePopup image = new ImagePopup(a);
		image.setImageResource(R.drawable.no_banner);
		image.setOnImageClickListener(v -> heard[0] = "image");
		image.show(a.findViewById(R.id.content));
		popup().getContentView().findViewById(R.id.img).performClick();
		assertEquals("image", heard[0]);
		// Tapping the image calls its listener but leaves the popup open; only the delete icon
		// closes it.
		assertTrue(popup().isShowing());
		popup().getContentView().findViewById(R.id.iv_deleteLocation).performClick();
		assertFalse(popup().isShowing());
	}
}
