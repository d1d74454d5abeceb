package com.welbelix.qianming;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * The application: owns the app's data folder and the main-thread handler, and sets up the image
 * loader before any screen uses it.
 */
public class UIApplication extends Application {
	/** The app's data folder, ending in "/". */
	public static String mAppPath;
	private static UIApplication _app;
	private Handler mHandler;

	public static UIApplication getApp() {
		return _app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		_app = this;
		mHandler = new Handler(Looper.getMainLooper());
		File dir = new File(getFilesDir(), "qianming");
		dir.mkdirs();
		mAppPath = dir.getAbsolutePath() + "/";
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void postInMainThread(Runnable r) {
		mHandler.post(r);
	}
}
