/*
 * Stand-in for the ad SDK's interstitial listener (com.qq.e, not served by Maven Central).
 */
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {
    public abstract void onADReceive();

    public abstract void onNoAD(AdError error);
}
