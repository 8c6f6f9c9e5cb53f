/*
 * Draws a red circle with white centred text over the label after TextView has drawn it, with both
 * sized from the label's text size.
 */
package com.telralor.price.chongnengbase.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A label with a small count badge at its top right corner.
 */
public class TipsTextView extends TextView {
    private String tipsText = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TipsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTipsText(String text) {
        tipsText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty string hides the badge, and tipsText must not be null.
        if (tipsText.length() == 0) {
            return;
        }
        // Example: a text size of 20 px gives radius 12, a circle centred 12 px in from the right
        // and top edges, and badge text of 14.4 px with its baseline at 16.8 px.
        float r = getTextSize() * 0.6f;
        paint.setColor(Color.RED);
        canvas.drawCircle(getWidth() - r, r, r, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(r * 1.2f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(tipsText, getWidth() - r, r * 1.4f, paint);
    }
}
