/*
 * Drives the app as a chain of activity starts. Each pass builds the activity named by the current
 * intent, lets the looper run and saves the screen. It then does that screen's taps and takes the
 * next intent the app started. The first controller built is kept as the launcher, so a later quit
 * intent is delivered to it instead of opening a new activity. The loop ends when nothing more was
 * started, when an activity cannot be built, or on the quit intent.
 */
package com.telralor.price;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.price.launch.LaunchActivity;
import com.telralor.price.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

/**
 * The start command (mvn -q test -Dtest=AppStart): starts the backend stand-in, launches the app as the
 * launcher does, follows every activity it starts and writes each screen's visible text and a PNG
 * under target/start/NN-Name.{txt,png}; on the main screen it taps the five tabs, then leaves by back twice.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	static final File OUT = new File("target/start");
	/**
	 * Counts saved screens across the whole run. It is incremented before formatting, so the first
	 * files are 01-....
	 */
	int screens = 0;

	@Test
	public void start() throws Exception {
		OUT.mkdirs();
		Backend.start();
		GameApp app = (GameApp) RuntimeEnvironment.getApplication();
		// The launcher's intent for this package. A null here ends the run before any activity is
		// built.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<?> launcher = null;
		while (intent != null) {
			System.out.println("start: " + intent);
			// Checked only once a launcher exists, so the very first intent is always built.
			if (launcher != null && intent.getBooleanExtra(LaunchActivity.quitExtra, false)) { // the exit
				// Delivered to the first activity's controller, which then reports whether it is
				// finishing.
				launcher.newIntent(intent);
				System.out.println("quit: LaunchActivity finishing = " + launcher.get().isFinishing());
				return;
			}
			Activity activity;
			try {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// setup runs create, start and resume and makes the window visible, so views are
				// laid out before the screenshot.
				ActivityController<?> c = Robolectric.buildActivity(cls, intent).setup();
				if (launcher == null) launcher = c;
				activity = (Activity) c.get();
			} catch (Throwable e) {
				System.out.println("start ends: cannot open " + intent.getComponent().getClassName() + ": " + e);
				return;
			}
			settle();
			shot(activity, activity.getClass().getSimpleName());
			ViewPager guide = activity.findViewById(R.id.game_welcome_nav);
			if (guide != null) { // the first-run guide: to its last page, then its enter button
				// getCount() - 1 is the last page: with four pages, index 3.
				guide.setCurrentItem(guide.getAdapter().getCount() - 1);
				activity.findViewById(R.id.iv_endImg).performClick();
			}
			if (activity instanceof MainActivity) {
				// Each tab is clicked, given time to load, and saved under its label, so each tab
				// view must be a TextView.
				for (int id : new int[]{R.id.rb_home, R.id.rb_rank, R.id.rb_optional, R.id.rb_type, R.id.rb_pricePrediction}) {
					activity.findViewById(id).performClick();
					settle();
					shot(activity, "MainActivity-" + ((TextView) activity.findViewById(id)).getText());
				}
				String ad = GlobalAttrStore.getValue("WelcomeImageId");
				// File.length is 0 for a file that does not exist, so an ad that never downloaded
				// prints 0 bytes.
				System.out.println("launch ad " + ad + ": " + new File(GameApp.buildLocalPath("/Welcome/", null) + ad).length() + " bytes");
				activity.onBackPressed(); // back twice within 2 s leaves
				activity.onBackPressed();
			}
			// Takes the oldest start not yet taken, including starts from timers run during
			// settle.
			intent = shadowOf(app).getNextStartedActivity();
		}
	}

	/** Runs the main looper for 3 s of app time (timers, network answers). */
	public static void settle() throws InterruptedException {
		// 30 steps of 100 ms make the 3 s. The 40 ms real sleep gives other threads, such as
		// network replies, time to post back before the next step.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(40);
		}
	}

	/** Writes the activity's shown text and a PNG of its window. */
	public void shot(Activity activity, String name) throws Exception {
		// %02d pads to two digits, so the seventh screen, a tab named X, becomes
		// 07-MainActivity-X.
		String base = String.format("%02d-%s", ++screens, name);
		View root = activity.getWindow().getDecorView();
		try (PrintWriter w = new PrintWriter(new File(OUT, base + ".txt"), "UTF-8")) {
			text(root, w);
		}
		// Math.max(1, ...) keeps createBitmap from getting a zero size when the decor view was
		// never laid out.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream(new File(OUT, base + ".png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen " + base);
	}

	static void text(View v, PrintWriter w) {
		// isShown checks this view and all its ancestors, so hidden views and everything under
		// them are skipped.
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty EditText reports its hint instead, so a blank field still shows what it
			// asks for.
			CharSequence s = t.getText().length() == 0 && t instanceof EditText ? t.getHint() : t.getText();
			if (s != null && s.length() > 0) w.println(s);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) text(((ViewGroup) v).getChildAt(i), w);
		}
	}
}
