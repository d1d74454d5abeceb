/*
 * Robolectric tests of the data layer. They cover favourites toggled from the image viewer and
 * kept across new DataManager instances, the sticker manager's insert, modify and remove with
 * their notifications and saved file, the ad parser's required keys, and bitmap scaling.
 * Host.start runs before each test and clears the managers' _instance fields, so no singleton's
 * state carries into the next test.
 */
package com.welbelix.qianming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welbelix.lib.FileHelper;
import com.welbelix.lib.NotificationCenter;
import com.welbelix.libgif.BitmapUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /**
     * The thumb url is the original url plus "?t", so the assertions can tell which field was
     * saved.
     */
    private static PicInfo pic(String url) {
        PicInfo pic = new PicInfo();
        pic.origURL = url;
        pic.thumbURL = url + "?t";
        return pic;
    }

    @Test
    public void toggleFavorAddsAndRemovesAndTheFavouritesAreKept() throws Exception {
        // The viewer is handed one picture at index 0 through startPlay and then built by itself.
        ImageActivity.startPlay(Robolectric.buildActivity(MainActivity.class).setup().get(),
                new ArrayList<PicInfo>(Arrays.asList(pic("http://a/1.png"))), 0);
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class).setup().get();
        // Toggling a picture that is not yet a favourite adds it, and the test expects the saved
        // toast.
        viewer.toggleFavor(pic("http://a/1.png"));
        assertEquals("成功收藏", ShadowToast.getTextOfLatestToast());
        viewer.toggleFavor(pic("http://a/2.png"));
        // A new DataManager reads what was saved, so these checks test persistence and not the
        // shared instance. The newest favourite comes first: 2.png at 0 and 1.png at 1.
        DataManager kept = new DataManager();
        assertEquals("http://a/2.png", kept.pics.get(0).origURL);
        assertEquals("http://a/1.png?t", kept.pics.get(1).thumbURL);
        // The upper-case url still counts as favoured, so isFavored is expected to compare urls
        // ignoring case.
        assertTrue(kept.isFavored(pic("HTTP://A/1.PNG")));

        // Toggling by the upper-case url removes the 1.png entry and shows the removal toast,
        // leaving one saved favourite.
        viewer.toggleFavor(pic("HTTP://A/1.PNG"));
        assertEquals("成功取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new DataManager().pics.size());
        // clear on the shared manager also empties what a new instance reads back.
        DataManager.sharedManager().clear();
        assertTrue(new DataManager().pics.isEmpty());

        // Writing words.json directly and then making a new DataManager checks that the words list
        // is read from that file, in order.
        FileHelper.writeFileAsString(UIApplication.mAppPath + "words.json", "{\"words\":[\"星空\",\"古风\"]}");
        assertEquals(Arrays.asList("星空", "古风"), new DataManager().words);
    }

    @Test
    public void stickersAreInsertedModifiedRemovedSavedAndPosted() throws Exception {
        List<Object> posted = new ArrayList<Object>();
        // Collects every userInfo posted under PHOTO_STICKER_UPDATED. The counts below assume each
        // successful change posts exactly once.
        NotificationCenter.defaultCenter().addObserver(PhotoStickerManager.PHOTO_STICKER_UPDATED, (o, info) -> posted.add(info));
        PhotoStickerManager manager = PhotoStickerManager.sharedManager();
        assertTrue(manager.savedStickers().isEmpty());
        Map<String, String> dic = new HashMap<String, String>();
        dic.put("id", "A1");
        dic.put("top", "上");
        // The second insert reuses the same map with a new id, so both stickers get the top text
        // 上.
        manager.insertGif(new PhotoStickerInfo(dic));
        dic.put("id", "b2");
        manager.insertGif(new PhotoStickerInfo(dic));
        // posted.get(1) is the second insert's notice. It carries its position as the string "1",
        // so inserts append.
        assertEquals("1", ((Map<?, ?>) posted.get(1)).get("index"));
        // Ids match ignoring case: "a1" finds "A1" at 0, and an unknown id gives -1.
        assertEquals(0, manager.indexFor("a1"));
        assertEquals(-1, manager.indexFor("c3"));

        PhotoStickerInfo changed = new PhotoStickerInfo();
        changed.strID = "B2";
        changed.strBottomText = "下";
        // "B2" finds "b2", and the change is posted with index "1".
        manager.modifySticker(changed);
        assertEquals("1", ((Map<?, ?>) posted.get(2)).get("index"));
        // The modified entry is replaced whole: its top text becomes null and its bottom text is
        // 下. A new manager reads this back from the saved file.
        List<PhotoStickerInfo> reread = new PhotoStickerManager().savedStickers();
        assertEquals("上", reread.get(0).strTopText);
        assertNull(reread.get(1).strTopText);
        assertEquals("下", reread.get(1).strBottomText);

        // Posts so far: 2 inserts and 1 modify. Removing "a1" is the 4th post.
        manager.removeGif("a1");
        // Index 5 is out of range, so nothing is removed or posted and the count stays at 4.
        manager.removeGif(5);
        assertEquals(4, posted.size());
        // After "a1" was removed, "B2" sits at 0, and removing it gives the 5th post and an empty
        // saved list.
        manager.removeGif(0);
        assertEquals(5, posted.size());
        assertTrue(new PhotoStickerManager().savedStickers().isEmpty());

        // Paths are built from stickersPath with the id exactly as given, case kept.
        assertEquals(PhotoStickerManager.stickersPath() + "Gifs/B2.gif", changed.gifPath());
        assertEquals(PhotoStickerManager.stickersPath() + "Thumbs/B2.gif", changed.thumbPath());
        // With no id, origPath is just stickersPath.
        assertEquals(PhotoStickerManager.stickersPath(), new PhotoStickerInfo().origPath());
        // The Orig folder under stickersPath is expected to exist by now.
        assertTrue(new File(PhotoStickerManager.stickersPath() + "Orig").isDirectory());
    }

    @Test
    public void adInfoNeedsAllFourKeys() {
        Map<String, String> dic = new HashMap<String, String>();
        dic.put("ad_id", "7");
        dic.put("ad_title", "签名");
        dic.put("ad_url", "http://words.example/ad");
        assertNull(OnlineAdInfo.adInfoWithDic(dic));
        dic.put("ad_thumb", "http://words.example/ad.png");
        OnlineAdInfo info = OnlineAdInfo.adInfoWithDic(dic);
        assertEquals("7", info.strID);
        assertEquals("签名", info.strTitle);
        assertEquals("http://words.example/ad", info.strAdURL);
        assertEquals("http://words.example/ad.png", info.strThumbURL);
    }

    @Test
    public void bitmapsScaleToTheirLongerSide() throws Exception {
        String path = UIApplication.mAppPath + "wide.png";
        // A 400x200 image scaled to 100 keeps its ratio: the longer side becomes 100, giving
        // 100x50.
        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(path));
        Bitmap scaled = BitmapUtil.scaleImage(path, 100);
        assertEquals(100, scaled.getWidth());
        assertEquals(50, scaled.getHeight());
        // A path with no file gives null instead of throwing.
        assertNull(BitmapUtil.scaleImage(UIApplication.mAppPath + "none.png", 100));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // For 4000x3000 the test expects a sample size of 3 at a 1000x1000 request and 1 at full
        // size.
        assertEquals(3, BitmapUtil.calculateInSampleSize(options, 1000, 1000));
        assertEquals(1, BitmapUtil.calculateInSampleSize(options, 4000, 3000));

        Bitmap wide = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        // 2000x1000 scaled to 500 gives 500x250.
        assertEquals(250, BitmapUtil.scaleImage(wide, 500).getHeight());
        Bitmap small = Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888);
        // A bitmap already within the limit comes back as the same object and is not recycled.
        assertSame(small, BitmapUtil.scaleImage(small, 100));
        assertFalse(small.isRecycled());
    }
}
