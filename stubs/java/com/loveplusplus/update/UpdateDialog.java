/*
 * Stand-in for the update-dialog library com.loveplusplus.update (not served by Maven Central):
 * a dialog whose button downloads the file at the address through the system DownloadManager.
 */
package com.loveplusplus.update;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

public class UpdateDialog {

    public static void show2(final Context context, String title, String content, final String downloadUrl) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(content)
                .setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToDownload(context, downloadUrl);
                    }
                }).setNegativeButton("以后再说", null).show();
    }

    public static void goToDownload(Context context, String downloadUrl) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
