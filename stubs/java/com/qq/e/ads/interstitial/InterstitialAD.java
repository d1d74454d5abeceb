/*
 * Stand-in for the ad SDK's interstitial (com.qq.e, not served by Maven Central). It has no ad
 * to give: every load is logged under the tag AD and answers onNoAD, so show is never reached.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.util.Log;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {
    private AbstractInterstitialADListener listener;

    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        Log.i("AD", "interstitial: no ad");
        if (listener != null) {
            listener.onNoAD(new AdError(5004, "no ad in this stand-in"));
        }
    }

    public void show() {
    }

    public void showAsPopupWindow() {
    }
}
