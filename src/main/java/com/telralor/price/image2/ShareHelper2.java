package com.telralor.price.image2;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Shares a web page's text, picture link and page link. The share SDK's stand-in has no sharing
 * service, so the system's share sheet carries it.
 */
public class ShareHelper2 {

    public static void share(Activity activity, String content, String imgLink, String linkUrl,
                             SHARE_MEDIA platform, UMShareListener listener) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, content + "\n" + imgLink + "\n" + linkUrl);
        activity.startActivity(Intent.createChooser(send, "分享"));
    }
}
