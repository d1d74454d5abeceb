/*
 * Stand-in for the WeChat SDK's API (com.tencent.mm.sdk, not served by Maven Central).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);

    boolean isWXAppInstalled();

    boolean openWXApp();
}
