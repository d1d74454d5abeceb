package com.welbelix.lib;

/**
 * One recommended app from the remote config.
 */
public class AppInfo {
	public String iconUrl;
	public String title;
	public String desc;
	public String downloadUrl;
}
