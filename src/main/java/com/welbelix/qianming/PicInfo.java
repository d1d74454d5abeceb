/*
 * Pairs a picture's thumbnail URL with its original URL.
 */
package com.welbelix.qianming;

public class PicInfo {
    public String thumbURL;
    public String origURL;
}
