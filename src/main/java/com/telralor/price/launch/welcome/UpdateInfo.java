/*
 * Gson-mapped record of a version update; each field reads the JSON key named in its
 * SerializedName annotation.
 */
package com.telralor.price.launch.welcome;

import com.google.gson.annotations.SerializedName;

/**
 * 版本更新信息
 */
public class UpdateInfo {
    @SerializedName("version")
    public String version;

    @SerializedName("versionCode")
    public int versionCode;

    @SerializedName("updateDescription")
    public String updateDescription;

    @SerializedName("updateUrl")
    public String updateUrl;

    @SerializedName("updateType")
    public int updateType;
}
