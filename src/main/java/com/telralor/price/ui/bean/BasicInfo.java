/*
 * Holds a serializable title, subtitle, image URL and extra text, each empty by default.
 */
package com.telralor.price.ui.bean;

import java.io.Serializable;

/**
 * 基本信息
 */

public class BasicInfo implements Serializable {

    public String title = "";
    public String subtitle = "";
    public String imageUrl = "";
    public String extra = "";
}
