/*
 * Text-entry popup built on BasePopupWindow. onCreateView inflates the layout, presets the field
 * with the given text, and wires the two buttons. Each button closes the popup first and then
 * calls the listener, which must be non-null.
 */
package com.telralor.price.ui.component;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.telralor.price.R;

/**
 * Popup with one text field. Confirm closes it and passes the typed text; cancel only closes it.
 */
public class InputDialog extends BasePopupWindow {
    public interface InputDialogListener {
        void onConfirm(String text);

        void onCancel();
    }

    private final String text;
    private final InputDialogListener listener;

    public InputDialog(Activity activity, String text, InputDialogListener listener) {
        super(activity);
        this.text = text;
        this.listener = listener;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater) {
        // Inflated with no parent; the full-screen PopupWindow supplies its size.
        View v = inflater.inflate(R.layout.input_popwnd, null, false);
        final EditText input = (EditText) v.findViewById(R.id.input_text);
        input.setText(text);
        v.findViewById(R.id.input_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                // Closing first lets the listener open another popup or screen without this one
                // still showing. Any OnDismissListener also fires through the base class.
                close();
                // The field reference is still valid after close, so the typed text is read from
                // it.
                listener.onConfirm(input.getText().toString());
            }
        });
        v.findViewById(R.id.input_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                close();
                listener.onCancel();
            }
        });
        return v;
    }
}
