/*
 * standardUserDefaults gives one shared instance. Every call reopens the "user_defaults"
 * preferences through UIApplication.getApp(), so it works only after the application has been
 * created.
 */
package com.welbelix.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.welbelix.qianming.UIApplication;

/**
 * Small values kept between starts, in the app's shared preferences.
 */
public class UserDefaults {
	private static UserDefaults _instance;

	public static UserDefaults standardUserDefaults() {
		if (_instance == null) {
			_instance = new UserDefaults();
		}
		return _instance;
	}

	private SharedPreferences prefs() {
		return UIApplication.getApp().getSharedPreferences("user_defaults", Context.MODE_PRIVATE);
	}

	public String stringForKey(String key, String defaultValue) {
		return prefs().getString(key, defaultValue);
	}

	public void setObject(String key, String value) {
		// apply saves in the background, but the next stringForKey sees the value at once.
		prefs().edit().putString(key, value).apply();
	}
}
