/*
 * Checks every share path: a made signature line and the picture viewer each open a share sheet
 * whose rows send to a friend, to the timeline or to the album, and WeixinManager's send methods
 * are called directly. Sends are read back as text lines from Host.weixinLog, where scene 0 is a
 * friend and scene 1 the timeline, followed by the media kind and its address. The viewer gets its
 * pictures from ImageActivity.startPlay before it is built.
 */
package com.welbelix.qianming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.welbelix.lib.WeixinManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /**
     * Returns the newest send line; an empty log would throw at index -1.
     */
    private static String lastSend() {
        java.util.List<String> log = Host.weixinLog();
        return log.get(log.size() - 1);
    }

    /** Picks a row of the share sheet the last tap opened; the sheet closes. */
    private static void pick(String text) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(Host.clickText(sheet.getWindow().getDecorView(), text));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void aMadeSignatureGoesToAFriendTheTimelineAndTheAlbum() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_edit)).setText("Han Meimei");
        Host.click(activity.getWindow().getDecorView(), R.id.btn_make);
        DesignFragment design = (DesignFragment) activity.getSupportFragmentManager().findFragmentByTag("design");
        // Waits for the third line's address, which each share of that line must send.
        Host.waitFor(() -> design.urls[2] != null);

        // Each share needs a fresh tap, because picking a row closes the sheet.
        design.lines.get(2).performClick();
        pick("微信好友");
        assertTrue(lastSend(), lastSend().matches("sendReq scene=0 .* media=image " + design.urls[2]));
        design.lines.get(2).performClick();
        pick("微信朋友圈");
        assertTrue(lastSend(), lastSend().matches("sendReq scene=1 .* media=image " + design.urls[2]));
        design.lines.get(2).performClick();
        pick("保存到相册");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Saving inserts into the external images table and shows a toast.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void theViewerOpensAtThePictureSharesSavesAndCloses() throws Exception {
        // restarted by the system after its process died, the viewer has no pictures and closes
        java.lang.reflect.Field handedOver = ImageActivity.class.getDeclaredField("_param");
        handedOver.setAccessible(true);
        handedOver.set(null, null);
        assertTrue(Robolectric.buildActivity(ImageActivity.class).setup().get().isFinishing());

        ArrayList<PicInfo> pics = new ArrayList<PicInfo>();
        for (int i = 0; i < 4; i++) {
            PicInfo pic = new PicInfo();
            pic.origURL = "http://pic.sogou.com/img/o/sky/" + i + ".png";
            pics.add(pic);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // startPlay hands over the list and index through static state, so the next ImageActivity
        // built without an intent opens on page 2.
        ImageActivity.startPlay(main, pics, 2);
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class).setup().get();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());

        // The log size before sharing lets the waits below see each new send, since the viewer's
        // shares arrive later and send a numbered .jpg written under the app folder.
        int sent = Host.weixinLog().size();
        Host.click(activity.getWindow().getDecorView(), R.id.btn_share);
        pick("微信好友");
        Host.waitFor(() -> Host.weixinLog().size() > sent);
        assertTrue(lastSend(), lastSend().matches("sendReq scene=0 .* media=image " + UIApplication.mAppPath + "\\d+\\.jpg"));
        Host.click(activity.getWindow().getDecorView(), R.id.btn_share);
        pick("微信朋友圈");
        Host.waitFor(() -> Host.weixinLog().size() > sent + 1);
        assertTrue(lastSend(), lastSend().startsWith("sendReq scene=1 "));
        Host.click(activity.getWindow().getDecorView(), R.id.btn_share);
        pick("保存到相册");
        Host.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        Host.click(activity.getWindow().getDecorView(), R.id.btn_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weixinManagerSendsEachKindWithItsAddressAndScene() throws Exception {
        WeixinManager weixin = WeixinManager.sharedManager();
        weixin.regWeixin(RuntimeEnvironment.getApplication());
        assertFalse(weixin.isWeixinInstalled());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.versionName = "8.0.1";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        assertTrue(weixin.isWeixinInstalled());
        assertEquals("8.0.1", WeixinManager.getWeixinVersion(RuntimeEnvironment.getApplication()));

        String gif = UIApplication.mAppPath + "a.gif";
        // An 8x8 bitmap written as PNG gives the send methods a real file at the .gif path.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(gif));
        // The web request and Square methods send to scene 1 and the image request to scene 0; for
        // the methods taking a boolean, true gives scene 1 and false scene 0.
        weixin.sendWebReqToWeixi("http://words.example/a", new byte[1], "t", "d");
        assertTrue(lastSend().matches("sendReq scene=1 .* media=webpage http://words.example/a"));
        weixin.sendWebRequestToWeixi(false, "http://words.example/b");
        assertTrue(lastSend().matches("sendReq scene=0 .* media=webpage http://words.example/b"));
        weixin.sendEmotionToWeixin(true, gif);
        assertTrue(lastSend().matches("sendReq scene=1 .* media=emoji " + gif));
        weixin.sendImageReqToWeixin(gif, new byte[1], "", "");
        assertTrue(lastSend().matches("sendReq scene=0 .* media=image " + gif));
        weixin.sendImageReqToSquare(gif, new byte[1], "", "");
        assertTrue(lastSend().matches("sendReq scene=1 .* media=image " + gif));
        weixin.sendImageToWeixin(false, gif);
        assertTrue(lastSend().matches("sendReq scene=0 .* media=image " + gif));
        assertEquals(402, weixin.lastMessage);
        weixin.openWXApp();
        assertEquals("openWXApp", lastSend());
    }
}
