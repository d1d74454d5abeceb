/*
 * Stand-in for the WeChat SDK's image object (com.tencent.mm.sdk, not served by Maven Central).
 */
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }

    @Override
    public String toString() {
        return "image " + imagePath;
    }
}
