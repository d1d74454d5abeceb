/*
 * The constructor loads the saved config file. updateConfig fetches a new copy and, on success,
 * parses it first and saves it only if parsing succeeds. The getters return whatever the last
 * successful parse set, or the defaults when nothing has parsed.
 */
package com.welbelix.lib;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.welbelix.qianming.UIApplication;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * The remote config: review mode, the recommendation and the recommended apps. The last config
 * fetched is kept in config.json and read back on the next start.
 */
public class RemoteManager {
	private static final String CONFIG_URL = "http://words.example/soso/content/get_config.php";
	private static RemoteManager _instance;

	public ArrayList<AppInfo> recommandApps = new ArrayList<AppInfo>();
	private boolean review = false;
	private String desc = "";
	private String url = "";

	public static RemoteManager sharedManager() {
		if (_instance == null) {
			_instance = new RemoteManager();
		}
		return _instance;
	}

	private RemoteManager() {
		try {
			// With no file, readFileAsString returns null and parsing it throws. The catch below
			// then keeps the defaults: no review, empty texts, no apps.
			parse(FileHelper.readFileAsString(configPath()));
		} catch (Throwable e) {
			// no config kept yet
		}
	}

	private static String configPath() {
		return UIApplication.mAppPath + "config.json";
	}

	public boolean inReview() {
		return review;
	}

	public String recommandDesc() {
		return desc;
	}

	public String recommandUrl() {
		return url;
	}

	public void updateConfig() {
		new AsyncHttpClient().get(CONFIG_URL, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] data) {
				try {
					String str = new String(data, "utf-8");
					// Parsing comes before writing, so a body that fails to parse is neither used
					// nor saved.
					parse(str);
					// If this write fails after a good parse, the new values are used for this
					// run, but the next start reads the old file.
					FileHelper.writeFileAsString(configPath(), str);
				} catch (Throwable e) {
					// the config in use stays
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
			}
		});
	}

	private void parse(String str) throws JSONException {
		Map<String, Object> map = JsonHelper.toMap(str);
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		// A missing "apps" key gives an empty list. A value of another type, or an entry that is
		// not an object, throws a ClassCastException, which the callers catch.
		List<?> list = (List<?>) map.get("apps");
		for (int i = 0; list != null && i < list.size(); i++) {
			Map<?, ?> m = (Map<?, ?>) list.get(i);
			AppInfo app = new AppInfo();
			app.iconUrl = (String) m.get("icon");
			app.title = (String) m.get("title");
			app.desc = (String) m.get("desc");
			app.downloadUrl = (String) m.get("url");
			apps.add(app);
		}
		// Only a JSON true turns review on; the string "true" or a missing key leaves it false.
		review = Boolean.TRUE.equals(map.get("review"));
		// A key that is present with a JSON null value yields null here, not "".
		desc = map.containsKey("recommand_desc") ? (String) map.get("recommand_desc") : "";
		url = map.containsKey("recommand_url") ? (String) map.get("recommand_url") : "";
		// The list is replaced, not cleared, so anyone still holding the old list keeps its old
		// contents.
		recommandApps = apps;
	}
}
