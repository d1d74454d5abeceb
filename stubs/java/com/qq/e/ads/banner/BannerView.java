/*
 * Stand-in for the ad SDK's banner (com.qq.e, not served by Maven Central). It is an empty view
 * and has no ad to give: every load is logged under the tag AD and answers onNoAD.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class BannerView extends FrameLayout {
    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        Log.i("AD", "banner: no ad");
        if (listener != null) {
            listener.onNoAD(new AdError(5004, "no ad in this stand-in"));
        }
    }
}
