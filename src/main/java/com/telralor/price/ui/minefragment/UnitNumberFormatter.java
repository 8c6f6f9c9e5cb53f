/*
 * Formats numbers with two decimals and the largest Chinese unit they exceed.
 */
package com.telralor.price.ui.minefragment;

import java.util.Locale;

/**
 * 将数字格式化为带单位的格式的格式化器。
 */
public class UnitNumberFormatter implements NumberFormatter {

    private int[] UNIT_THRESHOLDS = {10000, 1000000, 100000000};
    private String[] UNIT_NAMES = {"万", "百万", "亿"};

    @Override
    public String format(float num) {
        String unit = "";
        // Checks from the largest threshold down and needs strictly greater: 2500000 gives
        // "2.50百万", while exactly 10000 gives "10000.00".
        for (int i = UNIT_THRESHOLDS.length - 1; i >= 0; --i) {
            if (num > UNIT_THRESHOLDS[i]) {
                num /= UNIT_THRESHOLDS[i];
                unit = UNIT_NAMES[i];
                break;
            }
        }

        return String.format(Locale.getDefault(), "%.2f", num) + unit;
    }
}
