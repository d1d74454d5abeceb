/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served by Maven Central). No WeChat runs
 * here: its API accepts each request and logs it under the tag WXAPI.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.i("WXAPI", "registerApp " + id);
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                Log.i("WXAPI", "sendReq scene=" + req.scene + " transaction=" + req.transaction
                        + " media=" + req.message.mediaObject);
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean openWXApp() {
                Log.i("WXAPI", "openWXApp");
                return true;
            }
        };
    }
}
