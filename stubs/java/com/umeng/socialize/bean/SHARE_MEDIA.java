// Stand-in for the share SDK's SHARE_MEDIA (not served by any registry): the platform a share event is about.
// No sharing service exists here, so no platform is named.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
}
