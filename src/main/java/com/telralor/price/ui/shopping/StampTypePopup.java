/*
 * Popup holding two check boxes that behave as a single-choice group, plus a cancel image that
 * closes it. onCreateView inflates the layout, fills the checkBoxes array and registers this class
 * as the change listener of both boxes.
 */
package com.telralor.price.ui.shopping;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.telralor.price.R;
import com.telralor.price.ui.component.BasePopupWindow;

public class StampTypePopup extends BasePopupWindow implements CompoundButton.OnCheckedChangeListener {


    public StampTypePopup(Context context) {
        super(context);
    }

    /**
     * Filled in onCreateView; onCheckedChanged relies on both slots being set by then.
     */
    private CheckBox[] checkBoxes = new CheckBox[2];

    @Override
    protected View onCreateView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.stamp_type_popwnd, null, false);

        checkBoxes[0] = (CheckBox) contentView.findViewById(R.id.mCxUnitPrice);
        checkBoxes[1] = (CheckBox) contentView.findViewById(R.id.mCxWholesalePrice);
        checkBoxes[0].setOnCheckedChangeListener(this);
        checkBoxes[1].setOnCheckedChangeListener(this);

        ImageView iv = (ImageView) contentView.findViewById(R.id.mIVCancel);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StampTypePopup.this.close();
            }
        });

        return contentView;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a check does anything, so unchecking the chosen box leaves both unchecked.
        if (isChecked) {
            for (int i = 0; i < checkBoxes.length; i++) {
                // Boxes are matched by their label text, not identity, so two equal labels would
                // both end up checked. Setting the other box to false fires this listener again
                // with isChecked false, which returns at once.
                if (checkBoxes[i].getText().toString().equals(buttonView.getText().toString())) {
                    checkBoxes[i].setChecked(true);
                } else {
                    checkBoxes[i].setChecked(false);
                }
            }
        }
    }
}
