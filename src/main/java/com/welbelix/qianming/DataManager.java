/*
 * Keeps favourite pictures and hot words in one shared instance and persists them as JSON files
 * under UIApplication.mAppPath. favor.json holds a list of objects with "orig" and "thumb" keys,
 * and words.json holds an object with a "words" array. The constructor loads both files.
 * updateHotWords replaces the words from the network, writes them to disk, and posts
 * "words_updated" on the main thread. Every favourite change rewrites favor.json in full, and
 * read, write and network errors are silently ignored.
 */
package com.welbelix.qianming;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.welbelix.lib.FileHelper;
import com.welbelix.lib.JsonHelper;
import com.welbelix.lib.NotificationCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class DataManager {

	public ArrayList<PicInfo> pics;
	public ArrayList<String> words;

	private static DataManager _instance;

	public DataManager() {
		pics = new ArrayList<PicInfo>();
		words = new ArrayList<String>();
		loadData();
	}

	/**
	 * Built on the first call, which also reads both files from disk.
	 */
	static public DataManager sharedManager() {
		if (_instance == null) {
			_instance = new DataManager();
		}
		return _instance;
	}

	public void updateHotWords() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get("http://words.example/soso/content/get_words.php?count=15",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String str = new String(arg2, "utf-8");
							// The raw response is saved before parsing, so words.json is
							// overwritten even when the body has no "words" key.
							FileHelper.writeFileAsString(UIApplication.mAppPath
									+ "words.json", str);
							Map<String, Object> map = JsonHelper.toMap(str);
							if (map.containsKey("words")) {
								words.clear();
								words.addAll((Collection<? extends String>) map
										.get("words"));
							}
							// The notification is posted only when parsing and saving both
							// succeeded. It carries an empty map.
							UIApplication.getApp().postInMainThread(new Runnable() {
								@Override
								public void run() {
									NotificationCenter.defaultCenter()
											.postNotification("words_updated",
													new HashMap<String, String>());
								}
							});
						} catch (Throwable e) {
							// nothing to do
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// nothing to do
					}
				});
	}

	/**
	 * Clears only pics. words keeps its current contents unless words.json supplies a "words" key.
	 */
	public void reloadData() {
		File f = new File(UIApplication.mAppPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		pics.clear();
		loadData();
	}

	/**
	 * A single try wraps both files. A malformed favourite entry stops the loop, keeps the entries
	 * already added, and skips loading the words.
	 */
	private void loadData() {
		try {
			String favorsPath = UIApplication.mAppPath + "favor.json";
			String str = FileHelper.readFileAsString(favorsPath);
			if (str != null) {
				List<?> picsMap = JsonHelper.toList(str);
				for (int i = 0; i < picsMap.size(); i++) {
					Map<?, ?> map = (Map<?, ?>) picsMap.get(i);
					PicInfo pic = new PicInfo();
					pic.origURL = (String) map.get("orig");
					pic.thumbURL = (String) map.get("thumb");
					pics.add(pic);
				}
			}
			String wordsPath = UIApplication.mAppPath + "words.json";
			str = FileHelper.readFileAsString(wordsPath);
			if (str != null) {
				Map<String, Object> map = JsonHelper.toMap(str);
				if (map.containsKey("words")) {
					words.clear();
					words.addAll((Collection<? extends String>) map
							.get("words"));
				}
			}
		} catch (Throwable e) {
			// nothing to do
		}
	}

	/**
	 * Favourites with a null URL are written without that key, and the reader then gets null for
	 * it.
	 */
	public void saveData() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < pics.size(); i++) {
			PicInfo pic = pics.get(i);
			HashMap<String, String> map = new HashMap<String, String>();
			if (pic.origURL != null) {
				map.put("orig", pic.origURL);
			}
			if (pic.thumbURL != null) {
				map.put("thumb", pic.thumbURL);
			}
			list.add(map);
		}
		try {
			String json = JsonHelper.toJSON(list).toString();
			FileHelper.writeFileAsString(UIApplication.mAppPath + "favor.json",
					json);
		} catch (Throwable e) {
			// nothing to do
		}
	}

	/**
	 * Inserts at the front, so the newest favourite comes first. No duplicate check is made.
	 */
	public void addFavor(PicInfo o) {
		pics.add(0, o);
		saveData();
	}

	/**
	 * Removes only the first entry whose origURL matches ignoring case; entries with a null
	 * origURL never match. The file is rewritten even when nothing was removed.
	 */
	public void removeFavor(PicInfo o) {
		for (int i = 0; i < pics.size(); i++) {
			if (pics.get(i).origURL != null && o.origURL != null
					&& pics.get(i).origURL.equalsIgnoreCase(o.origURL)) {
				pics.remove(i);
				break;
			}
		}
		saveData();
	}

	/**
	 * Uses the same matching rule as removeFavor.
	 */
	public boolean isFavored(PicInfo o) {
		for (int i = 0; i < pics.size(); i++) {
			if (pics.get(i).origURL != null && o.origURL != null
					&& pics.get(i).origURL.equalsIgnoreCase(o.origURL)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Empties the list and writes an empty list to favor.json.
	 */
	public void clear() {
		pics.clear();
		saveData();
	}

}
