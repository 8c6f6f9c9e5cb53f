/*
 * Custom quantity picker made of a count text view between subtract and add image buttons,
 * inflated from a layout into this LinearLayout. Clicks step the count by one within minValue and
 * maxValue, write it back to the text view and then notify an optional OnNumberChangeListener. The
 * defaults of 1, 1 and 10, and the button images, can be overridden from XML attributes.
 */
package com.telralor.price.ui.shopping;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.price.R;

public class NumberAddSubView extends LinearLayout implements View.OnClickListener{

    /**
     * Current count; setValue keeps it and tv_count in step, and getValue refreshes it from the
     * text.
     */
    private int value = 1;
    private int minValue = 1;
    private int maxValue = 10;

    private TextView tv_count;

    private OnNumberChangeListener listener;
    private ImageView btn_sub;
    private ImageView btn_add;

    public NumberAddSubView(Context context) {
        this(context, null);
    }

    public NumberAddSubView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public NumberAddSubView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this as root attaches the layout's children directly to this view before
        // they are looked up.
        View view = View.inflate(context, R.layout.number_add_sub_layout, this);
        btn_sub = (ImageView) view.findViewById(R.id.btn_sub);
        btn_add = (ImageView) view.findViewById(R.id.btn_add);
        tv_count = (TextView) view.findViewById(R.id.tv_count);

        // Seeds value from whatever count the inflated layout shows.
        value = getValue();
        btn_add.setOnClickListener(this);
        btn_sub.setOnClickListener(this);

        // When created from code with no attributes, the view keeps the field defaults.
        if(attrs == null) {
            return;
        }

        TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.NumberAddSubView);
        // value 代表默认值
        int _value = a.getInt(R.styleable.NumberAddSubView_value, 0);
        // Only positive attribute values override the defaults, so an absent attribute (read as 0)
        // or a negative one leaves value, minValue and maxValue as they are.
        if(_value > 0) {
            setValue(_value);
        }

        int _minValue = a.getInt(R.styleable.NumberAddSubView_minValue, 0);
        if(_minValue > 0) {
            setMinValue(_minValue);
        }

        int _maxValue = a.getInt(R.styleable.NumberAddSubView_maxValue, 0);
        if(_maxValue > 0) {
            setMaxValue(_maxValue);
        }

        Drawable addDrawable = a.getDrawable(R.styleable.NumberAddSubView_addBtnDrawable);
        if(addDrawable != null) {
            btn_add.setImageDrawable(addDrawable);
        }

        Drawable subDrawable = a.getDrawable(R.styleable.NumberAddSubView_subBtnDrawable);
        if(subDrawable != null) {
            btn_sub.setImageDrawable(subDrawable);
        }
    }

    /**
     * Reads the count back from the text view and stores it in value before returning it.
     */
    public int getValue() {
        // 从界面上获取 最新的值
        String v = tv_count.getText().toString().trim();
        if(v != null) {
            value = Integer.valueOf(v);
        }
        return value;
    }

    /**
     * Stores the value and shows it without checking minValue or maxValue; the bounds apply only
     * to add and subtract clicks.
     */
    public void setValue(int value) {
        this.value = value;
        // 同步更新界面值
        tv_count.setText(String.valueOf(value));
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public void onClick(View v) {
        // Any click source other than btn_add is handled as a subtract, since only the two buttons
        // register this listener. The listener gets the value after the step and is called even
        // when a bound stopped the change; at value 10 with maxValue 10, for example, an add click
        // reports 10.
        if(v.getId() == R.id.btn_add) {
            increase();
            if(listener != null) {
                listener.onAdd(v, value);
            }
        } else {
            decrease();
            if(listener != null) {
                listener.onSub(v, value);
            }
        }
    }

    /**
     * Steps down by one unless already at minValue, then redraws; with minValue 1, a value of 1
     * stays 1.
     */
    private void decrease() {
        if(value > minValue) {
            value = value - 1;
        }
        setValue(value);
    }

    private void increase() {
        if(value < maxValue) {
            value = value + 1;
        }
        setValue(value);
    }

    public void setOnNumberChangeListener(OnNumberChangeListener listener) {
        this.listener = listener;
    }

    public interface OnNumberChangeListener {
        void onAdd(View v, int value);
        void onSub(View v, int value);
    }
}
