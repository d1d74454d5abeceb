package com.welbelix.qianming;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbelix.lib.RemoteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host here: the stand-in server, then MainActivity from the manifest, and
 * prints the texts of its first screen. Not a test: run it with mvn test -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Host.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> new java.io.File(UIApplication.mAppPath + "config.json").exists());
        System.out.println("first screen of " + activity.getClass().getName() + ":");
        print(activity.getWindow().getDecorView());
        System.out.println("remote config from the stand-in server: " + RemoteManager.sharedManager().recommandApps.size()
                + " recommended apps, recommendation: " + RemoteManager.sharedManager().recommandDesc());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
