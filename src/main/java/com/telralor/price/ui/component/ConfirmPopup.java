/*
 * Popup showing a message with OK and cancel buttons; each button calls close and then notifies an
 * optional ConfirmListener.
 */
package com.telralor.price.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.price.R;

public class ConfirmPopup extends BasePopupWindow {
	public static interface ConfirmListener {
		public void onConfirm();
		public void onCancel();
	}
	
	private String message;
	private Button okButton;
	private Button cancelButton;
	private String okText;
	private String cancelText;
	private ConfirmListener listener;
	
	public ConfirmPopup(Context context, String message, ConfirmListener listener) {
		super(context);
		this.listener = listener;
		this.message = message;
	}	

	/**
	 * Can run before the view exists: the text is kept and applied once onCreateView finds the
	 * button.
	 */
	public void setOkText(String text) {
		okText = text;
		applyText(okButton, okText);
	}
	
	public void setCancelText(String text) {
		cancelText = text;
		applyText(cancelButton, cancelText);
	}
	
	/**
	 * A null button, or null or empty text, leaves the button's layout text as it is.
	 */
	private void applyText(Button b, String text) {
		if (b != null && text != null && text.length() > 0) {
			b.setText(text);
		}
	}
	
	@Override
	protected View onCreateView(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.confirm_popwnd, null, false);

		TextView tipView = (TextView)v.findViewById(R.id.confirm_tip);
		tipView.setText(this.message);
		
		okButton = (Button)v.findViewById(R.id.confirm_ok);
		cancelButton = (Button)v.findViewById(R.id.confirm_cancel);
		// Applies texts that were set before inflation.
		applyText(okButton, this.okText);
		applyText(cancelButton, this.cancelText);
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons call close before the listener, so the popup closes even when
				// listener is null.
				close();
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		
		return v;
	}
}
