package com.qq.e.ads.banner;

/**
 * Stand-in for the ad SDK's banner size (com.qq.e, not served by Maven Central).
 */
public enum ADSize {
    BANNER
}
