/*
 * Inflates the search row into itself and wires its actions to optional listeners. The back view
 * calls ClickBackListener. The search view and the keyboard's search action both run search().
 * Every text edit reports the whole field to ClickEdtBackListener. Listeners are read when an
 * event fires, so they may be set or replaced at any time, and an unset one means the event is
 * ignored.
 */
package com.telralor.price.ui.simulationofcoin.minesearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.price.R;

/** Search box: back, keyword field and search button. A blank keyword is not searched. */
public class SearchView extends LinearLayout {
    private final EditText edit;
    private ClickBackListener backListener;
    private ClickSearchListener searchListener;
    private ClickEdtBackListener edtBackListener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Inflates into this view, so the layout must contain et_search, tv_searchBack and
        // tv_searchGo, or the lookups here fail.
        LayoutInflater.from(context).inflate(R.layout.view_search, this);
        edit = (EditText) findViewById(R.id.et_search);
        findViewById(R.id.tv_searchBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) backListener.onClickBack();
            }
        });
        findViewById(R.id.tv_searchGo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so their default handling still runs.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
                search();
                return true;
            }
        });
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change, including setText and clearing. It passes the untrimmed
                // current text, which may be empty.
                if (edtBackListener != null) edtBackListener.onClickEdtBack(s.toString());
            }
        });
    }

    private void search() {
        String key = edit.getText().toString().trim();
        // Whitespace alone trims to an empty key and is dropped. "  btc " reaches the listener as
        // "btc".
        if (key.length() > 0 && searchListener != null) searchListener.onClickSearch(key);
    }

    public void setOnClickBack(ClickBackListener l) { backListener = l; }

    public void setOnClickSearch(ClickSearchListener l) { searchListener = l; }

    public void setOnClickEdtBack(ClickEdtBackListener l) { edtBackListener = l; }
}
