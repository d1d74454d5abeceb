/*
 * Holds one online ad's id, title, link and thumbnail URL, built from a decoded map.
 */
package com.welbelix.qianming;

import java.util.Map;

public class OnlineAdInfo {
    public String strID;
    public String strTitle;
    public String strAdURL;
    public String strThumbURL;

    /**
     * Returns null unless all four ad_ keys are present. Values are cast to String, so a
     * non-string value throws ClassCastException.
     */
    public static OnlineAdInfo adInfoWithDic(Map<String,?> dic){
        if (dic.containsKey("ad_id") && dic.containsKey("ad_title") && dic.containsKey("ad_url") && dic.containsKey("ad_thumb")){
            OnlineAdInfo info = new OnlineAdInfo();
            info.strID = (String)dic.get("ad_id");
            info.strTitle = (String) dic.get("ad_title");
            info.strAdURL = (String) dic.get("ad_url");
            info.strThumbURL = (String) dic.get("ad_thumb");
            return info;
        }
        return null;
    }
}
