/*
 * Notice popup built on BasePopupWindow. onCreateView fills title and message and relabels the
 * button when a label was given, and the button only closes the popup.
 */
package com.telralor.price.ui.component;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.price.R;

/**
 * Popup with a title, a message and one button that closes it. An empty button text keeps the
 * layout's text.
 */
public class MessageDialog extends BasePopupWindow {
    private final String title;
    private final String content;
    private final String buttonText;

    public MessageDialog(Activity activity, String title, String content, String buttonText) {
        super(activity);
        this.title = title;
        this.content = content;
        this.buttonText = buttonText;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater) {
        // Inflated with no parent; the popup window supplies its size.
        View v = inflater.inflate(R.layout.message_popwnd, null, false);
        ((TextView) v.findViewById(R.id.message_title)).setText(title);
        ((TextView) v.findViewById(R.id.message_content)).setText(content);
        Button ok = (Button) v.findViewById(R.id.message_ok);
        // Calls length() directly, so buttonText must be non-null. Pass an empty string to keep
        // the default label.
        if (buttonText.length() > 0) {
            ok.setText(buttonText);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal is reported only through the base OnDismissListener; there is no
                // separate button callback.
                close();
            }
        });
        return v;
    }
}
