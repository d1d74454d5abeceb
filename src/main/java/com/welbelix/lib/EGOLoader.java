/*
 * sharedLoader hands out one lazily made loader. Each load starts an asynchronous GET whose
 * response handler writes the body to a file and then gives the observer either that file's
 * absolute path or the error's text.
 */
package com.welbelix.lib;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.welbelix.qianming.UIApplication;

import java.io.File;

import org.apache.http.Header;

/**
 * Downloads a url into a file in the app folder and answers on the main thread.
 */
public class EGOLoader {
	private static EGOLoader _instance;

	public interface EGOLoaderObserver {
		void onSuccess(String strFilePath);

		void onFailure(String error);
	}

	public static EGOLoader sharedLoader() {
		if (_instance == null) {
			_instance = new EGOLoader();
		}
		return _instance;
	}

	public void load(String url, final EGOLoaderObserver observer) {
		// The file name comes from the url's hashCode in hex, so the same url always maps to the
		// same file, and two urls with equal hash codes share one. UIApplication.mAppPath must
		// already be set.
		File file = new File(UIApplication.mAppPath + "ego_" + Integer.toHexString(url.hashCode()));
		new AsyncHttpClient().get(url, new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File f) {
				observer.onSuccess(f.getAbsolutePath());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, File f) {
				// String.valueOf renders the Throwable, so a null error reaches the observer as
				// "null".
				observer.onFailure(String.valueOf(error));
			}
		});
	}
}
