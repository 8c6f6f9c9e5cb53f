/*
 * Builds one ShareAction for the chosen platform with the text, an image loaded from the given
 * link and the target link, then starts the share. The activity is also the image's context, and
 * nothing is kept afterwards.
 */
package com.telralor.price.image2;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Shares a web page's text, picture link and page link through the share SDK; the listener hears
 * the outcome.
 */
public class ShareHelper {

    public static void share(Activity activity, String content, String imgLink, String linkUrl,
                             SHARE_MEDIA platform, UMShareListener listener) {
        new ShareAction(activity).setPlatform(platform).withText(content)
                .withMedia(new UMImage(activity, imgLink)).withTargetUrl(linkUrl)
                .setCallback(listener).share();
    }
}
