/*
 * Stand-in for the ad SDK's banner size (com.qq.e, not served by Maven Central).
 */
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
