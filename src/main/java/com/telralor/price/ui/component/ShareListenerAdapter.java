package com.telralor.price.ui.component;

import com.umeng.socialize.UMShareListener;

/**
 * 分享监听类基类，监听分享的交互过程
 */
public class ShareListenerAdapter implements UMShareListener {
    /**
     * Empty callbacks, so subclasses override only the share events they need.
     */
    @Override
    public void onStart(com.umeng.socialize.bean.SHARE_MEDIA d) {

    }

    @Override
    public void onResult(com.umeng.socialize.bean.SHARE_MEDIA d) {

    }

    @Override
    public void onError(com.umeng.socialize.bean.SHARE_MEDIA d, Throwable throwable) {

    }

    @Override
    public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA d) {

    }
}
