/*
 * Opens the settings tab of MainActivity and checks its buttons: rate and contact start store and
 * profile intents, clear cache empties the app folder, each recommended app row enqueues a
 * download, and the rating prompt shows on one start only. Each test works on the activity and
 * decor view that setUp builds.
 */
package com.welbelix.qianming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbelix.lib.RateManager;
import com.welbelix.lib.RemoteManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MainActivity activity;
    private View root;

    /**
     * Waits for the recommended apps from the remote config before opening the settings tab, so
     * its app rows are built from a filled list.
     */
    @Before
    public void setUp() throws Exception {
        Host.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = activity.getWindow().getDecorView();
        Host.waitFor(() -> !RemoteManager.sharedManager().recommandApps.isEmpty());
        Host.click(root, R.id.tab4);
    }

    @Test
    public void rateFeedbackAndContactOpenTheStoreAndTheWeiboProfile() {
        Host.click(root, R.id.btn_rate);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.welbelix.qianming"), store.getData());

        Host.click(root, R.id.btn_feedback);
        assertEquals("https://weibo.com/u/1234567890", shadowOf(activity).getNextStartedActivity().getDataString());
        // Registering an activity for the app link makes the contact button start that link rather
        // than a web page.
        Intent weibo = new Intent(Intent.ACTION_VIEW, Uri.parse("sinaweibo://userinfo?uid=1234567890"));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "com.sina.weibo";
        app.activityInfo.name = "Profile";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(weibo, app);
        Host.click(root, R.id.btn_contact);
        assertEquals(weibo.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void clearCacheDeletesTheFilesUnderTheAppFolder() throws Exception {
        File nested = new File(UIApplication.mAppPath + "pkgs/a.gif");
        nested.getParentFile().mkdirs();
        assertTrue(nested.createNewFile());
        // Clearing removes files in subfolders as well as config.json at the top of the folder.
        Host.click(root, R.id.btn_clear);
        assertFalse(nested.exists());
        assertFalse(new File(UIApplication.mAppPath + "config.json").exists());
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recommendedAppsShowAndDownload() {
        ViewGroup apps = activity.findViewById(R.id.container_apps);
        assertEquals(2, apps.getChildCount());
        assertEquals("头像大全", ((TextView) apps.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("每天更新的好看头像", ((TextView) apps.getChildAt(1).findViewById(R.id.tv_desc)).getText().toString());

        // The download button of row 1 and a tap on row 0 each enqueue a request, kept in tap
        // order, so row 1's file is request 0.
        apps.getChildAt(1).findViewById(R.id.btn_download).performClick();
        apps.getChildAt(0).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(2, downloads.getRequestCount());
        assertEquals(Uri.parse("http://words.example/apps/touxiang.apk"), shadowOf(downloads.getRequest(0)).getUri());
        assertEquals(Uri.parse("http://words.example/apps/biaoqing.apk"), shadowOf(downloads.getRequest(1)).getUri());
    }

    @Test
    public void theFifthStartAsksOnceForARatingAndYesOpensTheStore() {
        // Each pass calls updateRate once more, numbered 2 to 6, and only pass 5 shows the dialog;
        // on pass 6 the dismissed dialog is still the latest one, which is why the check also asks
        // isShowing.
        for (int start = 2; start <= 6; start++) {
            RateManager.sharedManager().updateRate(activity);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(start == 5, ask != null && ask.isShowing());
            if (ask != null && ask.isShowing()) {
                ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // Idling the main looper runs the work the click posted before the started
                // activity is read.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals("market://details?id=com.welbelix.qianming", shadowOf(activity).getNextStartedActivity().getDataString());
            }
        }
        // The loop started only the one store intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
