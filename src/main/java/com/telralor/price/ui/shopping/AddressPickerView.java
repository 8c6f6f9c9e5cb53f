/*
 * Three-level region picker. The constructor parses each resource row into province, city and
 * county names and adds three weighted spinners and a confirm button. Choosing in a level refills
 * every level below it from the rows matching the choices above. The confirm button reads the
 * current three picks and passes them to the listener.
 */
package com.telralor.price.ui.shopping;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.telralor.price.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Region picker: province, city and county spinners over R.array.address_regions; 确定 hands the
 * choice to the listener.
 */
public class AddressPickerView extends LinearLayout {

    public interface OnAddressPickerSureListener {
        void onSure(String address, String province, String city, String county);
    }

    /**
     * Each entry is one split resource row, where index 0, 1 and 2 are province, city and county.
     */
    private final List<String[]> regions = new ArrayList<>();
    private final Spinner[] levels = new Spinner[3];
    private OnAddressPickerSureListener listener;

    public AddressPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rows are split on single spaces and need at least three parts. A shorter row makes fill
        // throw when it reads the missing index, and a name containing a space shifts the columns.
        for (String row : getResources().getStringArray(R.array.address_regions)) regions.add(row.split(" "));
        for (int l = 0; l < 3; l++) {
            final int level = l;
            levels[l] = new Spinner(context);
            levels[l].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only province and city choices cascade; a county choice changes nothing
                    // else.
                    if (level < 2) fill(level + 1);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Weight 1 with width 0 gives the three spinners equal widths.
            addView(levels[l], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        Button sure = new Button(context);
        sure.setText("确定");
        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A spinner with no items yields an empty string. The combined address joins the
                // three names with no separator.
                String province = pick(0), city = pick(1), county = pick(2);
                if (listener != null) listener.onSure(province + city + county, province, city, county);
            }
        });
        addView(sure);
        // Fills all three levels once at start-up, since fill(0) recurses down.
        fill(0);
    }

    public void setOnAddressPickerSure(OnAddressPickerSureListener listener) {
        this.listener = listener;
    }

    /** Fills a level with the names under the choices above it, then the levels below it. */
    private void fill(int level) {
        List<String> names = new ArrayList<>();
        for (String[] r : regions) {
            boolean under = true;
            // A row is under the current choice when each higher level equals that level's pick.
            // For level 2 with picks P and C, only rows starting P C count.
            for (int l = 0; l < level; l++) under &= r[l].equals(pick(l));
            // Skips repeated names, keeping the order of first appearance in the resource.
            if (under && !names.contains(r[level])) names.add(r[level]);
        }
        // A new adapter resets the spinner to its first item, which the lower levels are filled
        // against next.
        levels[level].setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, names));
        // Recursing keeps the lower levels consistent with the new first selection without waiting
        // for the spinner's selection callback.
        if (level < 2) fill(level + 1);
    }

    private String pick(int level) {
        Object o = levels[level].getSelectedItem();
        // Returns an empty string when the level has no items; it never returns null.
        return o == null ? "" : o.toString();
    }
}
