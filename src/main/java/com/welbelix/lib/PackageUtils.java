package com.welbelix.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PackageUtils {

	/**
	 * Opens the Weibo profile of uid in the Weibo app, or its web page when no app takes the link.
	 */
	public static void jumpToWeiboProfileInfo(Context context, String uid) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sinaweibo://userinfo?uid=" + uid));
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			intent.setData(Uri.parse("https://weibo.com/u/" + uid));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
