/*
 * Empty implementations of every share callback, so a subclass overrides only the ones it needs
 * among start, result, error and cancel.
 */
package com.telralor.price.ui.component;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享监听类基类，监听分享的交互过程
 */
public class ShareListenerAdapter implements UMShareListener {
    @Override
    public void onStart(SHARE_MEDIA media) {

    }

    @Override
    public void onResult(SHARE_MEDIA media) {

    }

    @Override
    public void onError(SHARE_MEDIA media, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA media) {

    }
}
