package com.welbelix.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.githang.statusbar.StatusBarCompat;

public class DisplayUtil {

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * dark: dark status bar text and icons, for a light page.
	 */
	public static void setStatusBarDark(Activity activity, boolean dark) {
		StatusBarCompat.setLightStatusBar(activity.getWindow(), dark);
	}

	public static void setStatusBarTransparent(Activity activity) {
		StatusBarCompat.setTranslucent(activity.getWindow(), true);
	}

	/**
	 * Gives view the status bar's height, so the page below it starts under the status bar.
	 */
	public static void updateNotch(View view, Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = id > 0 ? res.getDimensionPixelSize(id) : 0;
		view.setLayoutParams(lp);
	}
}
