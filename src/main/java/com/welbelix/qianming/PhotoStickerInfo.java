/*
 * Describes one saved photo sticker by its id and its top and bottom text. It converts to and from
 * a string map for JSON storage and derives the sticker's file paths under the sticker directory.
 */
package com.welbelix.qianming;

import java.util.HashMap;
import java.util.Map;

public class PhotoStickerInfo {
    public String strTopText;
    public String strBottomText;
    public String strID;

    public PhotoStickerInfo(){

    }

    /**
     * Missing keys leave the matching fields null, and encodeAsDic omits null fields, so a map
     * round-trips without gaining keys.
     */
    public PhotoStickerInfo(Map<String,?> m){
        if (m.containsKey("id"))
            strID = (String)m.get("id");
        if (m.containsKey("top"))
            strTopText = (String)m.get("top");
        if (m.containsKey("bottom"))
            strBottomText = (String)m.get("bottom");
    }

    public HashMap<String, ?> encodeAsDic(){
        HashMap<String, ? super Object> m = new HashMap<String, Object>();
        if (strID != null)
            m.put("id", strID);
        if (strTopText != null)
            m.put("top", strTopText);
        if (strBottomText != null)
            m.put("bottom",strBottomText);
        return m;
    }

    /**
     * With id abc this yields stickersPath followed by Gifs/abc.gif, and with a null id it returns
     * the bare directory. thumbPath and origPath follow the same pattern under Thumbs and Orig,
     * all with a .gif extension.
     */
    public String gifPath(){
        String path = PhotoStickerManager.stickersPath();
        if (strID != null){
            path += "Gifs/"+strID+".gif";
        }
        return path;
    }

    public String thumbPath(){
        String path = PhotoStickerManager.stickersPath();
        if (strID != null){
            path += "Thumbs/"+strID+".gif";
        }
        return path;
    }

    public String origPath(){
        String path = PhotoStickerManager.stickersPath();
        if (strID != null){
            path += "Orig/"+strID+".gif";
        }
        return path;
    }
}
