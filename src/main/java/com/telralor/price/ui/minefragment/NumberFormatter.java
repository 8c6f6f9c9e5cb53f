/*
 * Contract implemented by UnitNumberFormatter, which scales numbers into unit-suffixed text.
 */
package com.telralor.price.ui.minefragment;

/**
 * 对数字进行符合界面显示的要求的格式化的接口。
 */
public interface NumberFormatter {

    String format(float num);
}
