/*
 * Stand-in for the WeChat SDK's web page object (com.tencent.mm.sdk, not served by Maven Central).
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public String toString() {
        return "webpage " + webpageUrl;
    }
}
