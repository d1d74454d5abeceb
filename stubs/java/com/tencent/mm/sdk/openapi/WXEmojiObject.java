/*
 * Stand-in for the WeChat SDK's emoji object (com.tencent.mm.sdk, not served by Maven Central).
 */
package com.tencent.mm.sdk.openapi;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {
    public String emojiPath;

    public void setEmojiPath(String path) {
        emojiPath = path;
    }

    @Override
    public String toString() {
        return "emoji " + emojiPath;
    }
}
