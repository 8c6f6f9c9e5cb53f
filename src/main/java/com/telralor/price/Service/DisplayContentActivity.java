/*
 * Shows the title and content passed in the starting intent as a MessageDialog on an otherwise
 * empty, full-screen centered layout, and leaves the activity once that dialog is dismissed.
 * onCreate only builds the container; the dialog is created the first time window focus changes.
 */
package com.telralor.price.Service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telralor.price.ui.component.BasePopupWindow;
import com.telralor.price.ui.component.MessageDialog;

public class DisplayContentActivity extends Activity {
	/**
	 * Extra names read by showDialog; PushClickHandle writes extras under the same strings.
	 */
	public static final String titleKey = "Title_Key";
	public static final String contentKey = "Content_Key";
	ViewGroup container;
	MessageDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupContentView();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus changes repeatedly (gain, loss, regain), and dialog stays null only until the
		// first showDialog, so the dialog is built and shown at most once per activity instance,
		// after the container is already in the window.
		if (dialog == null) {
			showDialog();
		}
	}
	
	private Runnable dialogRunner = new Runnable() {
		@Override
		public void run() {
			showDialog();
		}
	};
	
	private void setupContentView() {
		container = createLayout(this, false);
		setContentView(container);
	}
	
	/**
	 * Always fills the parent and centers its children; the background is set only when
	 * whiteBackground is true, and setupContentView passes false.
	 */
	public LinearLayout createLayout(Context context, boolean whiteBackground) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setLayoutParams(layoutParams); 
		rootLayout.setGravity(Gravity.CENTER);
		if (whiteBackground) {
			rootLayout.setBackgroundColor(Color.WHITE);
		}
		return rootLayout;
	}
	
	private void showDialog() {
		Intent intent = getIntent();
		String title = intent.getStringExtra(titleKey);
		title = (title == null)? "" : title;
		String content = intent.getStringExtra(contentKey);
		// A missing title becomes empty, while missing content is replaced with a fixed error text
		// so the dialog never shows a blank body.
		content = (content == null)? "出错了!" : content;
		dialog = new MessageDialog(this, title, content, "");
		dialog.setListener(new BasePopupWindow.OnDismissListener() {
			@Override
			public void onDismiss(BasePopupWindow.DismissEvent event) {
				// Dismissing the dialog by any means runs the back action, so the activity does
				// not stay behind as an empty screen.
				DisplayContentActivity.this.onBackPressed();
			}
		});
		dialog.show(container);
	}
}
