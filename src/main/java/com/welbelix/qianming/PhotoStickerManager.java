/*
 * Keeps the list of saved photo stickers, loaded lazily from photos.json in the sticker directory
 * and rewritten in full after each change. Constructing the shared instance creates the Gifs,
 * Thumbs and Orig subdirectories. savedStickers must run before insertGif, indexFor,
 * modifySticker, removeGif or save, because the list stays null until it loads. Mutating calls
 * save and then post PHOTO_STICKER_UPDATED through NotificationCenter. The userInfo carries the
 * affected index, or is null when a removal may have shifted indices.
 */
package com.welbelix.qianming;

import com.welbelix.lib.FileHelper;
import com.welbelix.lib.JsonHelper;
import com.welbelix.lib.NotificationCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PhotoStickerManager {
    public static String PHOTO_STICKER_UPDATED = "PHOTO_STICKER_UPDATED";
    private static PhotoStickerManager _instance;
    public PhotoStickerManager(){
        String path = PhotoStickerManager.stickersPath();
        File f = new File(path+"Gifs");
        if (!f.exists())
            f.mkdirs();
        f = new File(path+"Thumbs");
        if (!f.exists()){
            f.mkdirs();
        }
        f = new File(path+"Orig");
        if (!f.exists()){
            f.mkdirs();
        }
    }

    public static PhotoStickerManager sharedManager(){
        if (_instance == null){
            _instance = new PhotoStickerManager();
        }
        return _instance;
    }

    private LinkedList<PhotoStickerInfo> _savedStickers = null;

    public static String stickersPath(){
        return UIApplication.mAppPath + "pkgs/photo/";
    }

    /**
     * Parses the file once and caches the result, and later calls return the same live list. A
     * missing or unreadable file, or one without a photos key, yields an empty list, and entries
     * that are not maps are skipped.
     */
    public List<PhotoStickerInfo> savedStickers(){
        if (_savedStickers == null){
            _savedStickers = new LinkedList<PhotoStickerInfo>();
            String path = stickersPath() + "photos.json";
            try{
                String text = FileHelper.readFileAsString(path);
                Map<String,Object> m = JsonHelper.toMap(text);
                if (m != null && m.containsKey("photos")){
                    List<Object> stickerList = (List<Object>)m.get("photos");
                    for (int i=0;i<stickerList.size();i++){
                        Object obj = stickerList.get(i);
                        if (obj instanceof Map){
                            Map<String,Object> dic = (Map<String,Object>)obj;
                            PhotoStickerInfo sticker = new PhotoStickerInfo(dic);
                            _savedStickers.add(sticker);
                        }
                    }
                }
            }
            catch (Throwable e){

            }
        }
        return _savedStickers;
    }

    /**
     * Rewrites photos.json as a single photos array built from the current list. Write failures
     * are caught and dropped.
     */
    public void save(){
        HashMap<String,Object> jsonObj = new HashMap<String,Object>();
        ArrayList<Object> photos = new ArrayList<Object>();
        for (int i=0;i<_savedStickers.size();i++){
            PhotoStickerInfo info = _savedStickers.get(i);
            HashMap<String,?> dic = info.encodeAsDic();
            if (dic != null){
                photos.add(dic);
            }
        }
        jsonObj.put("photos",photos);
        String path = PhotoStickerManager.stickersPath()+"photos.json";
        try{
            FileHelper.writeFileAsString(path, JsonHelper.toJSON(jsonObj).toString());
        }
        catch(Throwable e){

        }
    }

    /**
     * Appends the sticker and reports its new last index, so with two stickers already saved the
     * userInfo index is "2".
     */
    public void insertGif(PhotoStickerInfo gifSticker){
        _savedStickers.add(gifSticker);
        save();
        Map<String,String> userInfo = new HashMap<String,String>();
        userInfo.put("index",""+(_savedStickers.size()-1));
        NotificationCenter.defaultCenter().postNotification(PHOTO_STICKER_UPDATED,userInfo);
    }

    /**
     * Matches ids ignoring case and returns the first match's position, or -1 if none matches.
     */
    public int indexFor(String strID){
        for (int i=0;i<_savedStickers.size();i++){
            PhotoStickerInfo info = _savedStickers.get(i);
            if (info.strID.equalsIgnoreCase(strID)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces only the first sticker whose id matches ignoring case. If none matches the list is
     * unchanged, but it is still saved and the notification carries index -1.
     */
    public void modifySticker(PhotoStickerInfo info){
        int modifyIndex = -1;
        for (int i=0;i<_savedStickers.size();i++){
            PhotoStickerInfo s = _savedStickers.get(i);
            if (s.strID.equalsIgnoreCase(info.strID)){
                _savedStickers.set(i,info);
                modifyIndex = i;
                break;
            }
        }
        save();
        Map<String,String> userInfo = new HashMap<String,String>();
        userInfo.put("index",""+modifyIndex);
        NotificationCenter.defaultCenter().postNotification(PHOTO_STICKER_UPDATED,userInfo);
    }

    /**
     * Removes every sticker whose id matches ignoring case. A null id does nothing and posts
     * nothing.
     */
    public void removeGif(String strID){
        if (strID != null){
            // The loop walks backward so that removing at i does not shift entries that are still
            // to be checked.
            for (int i=_savedStickers.size()-1;i>=0;i--){
                PhotoStickerInfo info = _savedStickers.get(i);
                if (info.strID.equalsIgnoreCase(strID))
                    _savedStickers.remove(i);
            }
            save();
            NotificationCenter.defaultCenter().postNotification(PHOTO_STICKER_UPDATED,null);
        }
    }

    public void removeGif(int index){
        // An out-of-range index is ignored, with no save and no notification.
        if (index >= 0 && index < _savedStickers.size()){
            _savedStickers.remove(index);
            save();
            NotificationCenter.defaultCenter().postNotification(PHOTO_STICKER_UPDATED,null);
        }
    }

}
