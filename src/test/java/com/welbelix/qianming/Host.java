package com.welbelix.qianming;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.welbelix.lib.NotificationCenter;
import com.welbelix.lib.RemoteManager;

import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * What the tests share: the stand-in server, a new start of the app's process-wide managers (the
 * sandbox keeps static fields between tests), and waiting while the main looper runs.
 */
public class Host {

    public static void start() throws Exception {
        StubServer.start();
        for (Class<?> c : new Class<?>[]{DataManager.class, RemoteManager.class, NotificationCenter.class, PhotoStickerManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("_instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        ShadowLog.clear();
    }

    /** Runs the main looper until done answers true, for ten seconds at most. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Clicks the view below root that shows text, e.g. an action sheet row. */
    public static boolean clickText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            root.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return true;
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            if (clickText(((android.view.ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The WeChat stand-in's log lines, one a request. */
    public static java.util.List<String> weixinLog() {
        return log("WXAPI");
    }

    /** The ad stand-in's log lines, one a load. */
    public static java.util.List<String> adLog() {
        return log("AD");
    }

    private static java.util.List<String> log(String tag) {
        java.util.List<String> lines = new java.util.ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
