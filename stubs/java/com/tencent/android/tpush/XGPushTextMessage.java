// Stand-in for the push SDK's XGPushTextMessage (not served by any registry):
// a pushed message with a title, a content and a custom content (JSON text).
package com.tencent.android.tpush;

public class XGPushTextMessage {
    private final String title, content, customContent;

    public XGPushTextMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getTitle() { return title; }

    public String getContent() { return content; }

    public String getCustomContent() { return customContent; }
}
