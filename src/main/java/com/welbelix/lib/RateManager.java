package com.welbelix.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Counts the calls to updateRate (each main screen created, each search screen resumed) and, once,
 * at the fifth, asks the user to rate the app.
 */
public class RateManager {
	private static final int ASK_AT_START = 5;
	private static RateManager _instance;

	public static RateManager sharedManager() {
		if (_instance == null) {
			_instance = new RateManager();
		}
		return _instance;
	}

	public void updateRate(final Activity activity) {
		UserDefaults defaults = UserDefaults.standardUserDefaults();
		int starts = Integer.parseInt(defaults.stringForKey("rate_starts", "0")) + 1;
		defaults.setObject("rate_starts", "" + starts);
		if (starts == ASK_AT_START) {
			new AlertDialog.Builder(activity).setTitle("给个好评").setMessage("喜欢的话，去应用市场给个好评吧")
					.setPositiveButton("好的", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							rateMe(activity);
						}
					}).setNegativeButton("以后再说", null).show();
		}
	}

	/**
	 * Opens this app's page in the store.
	 */
	public void rateMe(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
