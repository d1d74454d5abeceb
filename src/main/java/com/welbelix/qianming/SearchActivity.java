/*
 * Shows a grid of image search results for one keyword, typed into the search box or passed in as
 * the "key" intent extra. startSearch empties the shared images list, requests the first page from
 * a remote image search endpoint and fills the list from the response's items. fetchMore runs when
 * the grid stops scrolling with its last cell visible; it asks for the next page, using the
 * current list size as the start offset, and appends the results. fetchMore skips while the
 * fetching flag is set, and both request paths set that flag. ItemAdapter draws thumbnails from
 * the same images list, and a tap opens ImageActivity at that position. Banner and interstitial
 * ads run only when RemoteManager does not report review mode.
 */
package com.welbelix.qianming;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.welbelix.lib.DisplayUtil;
import com.welbelix.lib.JsonHelper;
import com.welbelix.lib.RateManager;
import com.welbelix.lib.RemoteManager;
import com.welbelix.lib.WeixinManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class SearchActivity extends Activity {
	ItemAdapter adapter;
	/**
	 * Shared by the adapter, both response handlers and ImageActivity.startPlay; the handlers
	 * append to it and startSearch clears it.
	 */
	ArrayList<PicInfo> images = new ArrayList<PicInfo>();
	GridView gridView = null;
	EditText searchEdit;
	ProgressBar progressBar;
	Button cancelBtn;
	/**
	 * Set to the last key passed to startSearch, even a key the keyword check then refuses;
	 * fetchMore reuses it for every later page.
	 */
	public String mSearchKey = null;
	/**
	 * Set when a page request starts and cleared when it succeeds or fails; fetchMore returns at
	 * once while it is set.
	 */
	public boolean fetching = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setTranslucent(getWindow(), true);
        StatusBarCompat.setLightStatusBar(getWindow(), true);
		setContentView(R.layout.activity_search);
		DisplayUtil.updateNotch(findViewById(R.id.status_bar), this);

		adapter = new ItemAdapter(this);

		cancelBtn = (Button) findViewById(R.id.btn_search);
		searchEdit = (EditText) findViewById(R.id.edit_search);
		progressBar = (ProgressBar) findViewById(R.id.progressbar_loading);

		gridView = (GridView) findViewById(R.id.gridview1);
		gridView.setAdapter(adapter);

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getWindow().peekDecorView();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// If the input method service is unavailable, the button does nothing at all.
				if (imm != null) {
					// Close the page only when the keyboard was not showing
					if (!imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0))
						finish();
				}
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other editor actions run no search, but returning true still marks them as
				// handled.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String key = v.getText().toString();

					startSearch(key);
				}
				return true;
			}
		});

		RelativeLayout adContent = (RelativeLayout) findViewById(R.id.adcontent);
		bv = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_BANNER_POS_ID");
		bv.setRefresh(30);
		bv.setADListener(new AbstractBannerADListener() {

			@Override
			public void onADReceiv() {
			}

			@Override
			public void onNoAD(AdError arg0) {
			}
		});
		// Pins the banner to the bottom centre of the ad container.
		RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rll.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rll.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		bv.setLayoutParams(rll);
		// In review mode the banner is never attached or loaded, and the whole ad area is hidden.
		if (!RemoteManager.sharedManager().inReview()) {
			adContent.addView(bv);
			bv.loadAD();
		} else {
			adContent.setVisibility(View.GONE);
		}
		// A key handed over by the launching screen (SearchFragment passes one) starts the search
		// straight away, and the box then shows that key.
		if (getIntent().hasExtra("key")) {
			String key = getIntent().getExtras().getString("key");
			startSearch(key);
			searchEdit.setText(key);
		}
		DisplayUtil.setStatusBarTransparent(this);
		DisplayUtil.setStatusBarDark(this, true); 

		gridView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// Loads more only once scrolling settles with the last cell on screen; for
					// example, with 48 results, position 47 being visible at rest calls fetchMore.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						fetchMore();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	// For Android Lifecycle
	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
		WeixinManager.sharedManager().regWeixin(this);
		RemoteManager.sharedManager().updateConfig();
		RateManager.sharedManager().updateRate(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Passes the whole result list and the tapped index to ImageActivity.
	 */
	public void onClickListItem(int position) {
		ImageActivity.startPlay(this, images, position);
	}

	// 进行搜索的函数
	public void startSearch(String key) {
		if (key == null)
			return;

		this.mSearchKey = key;

		// Keywords refused while the app is under review
		ArrayList<String> cutWords = new ArrayList<String>();
		cutWords.add("做爱");
		cutWords.add("苍井空");
		cutWords.add("冲田杏梨");
		// The check matches exact keys only. A refused key still replaces mSearchKey, while the
		// current results stay on screen.
		if (RemoteManager.sharedManager().inReview() && cutWords.contains(key)) {
			Toast.makeText(this, "您搜索的关键字尺度太大，请换其他关键字",
					Toast.LENGTH_LONG).show();
		} else {
			if (!RemoteManager.sharedManager().inReview()) {
				// Outside review mode, about one search in five (a random value above 0.8) also
				// loads an interstitial ad.
				if (Math.random() > 0.8) {
					showAD();
				} 
			}
			// Set before the request so that a scroll-triggered fetchMore cannot ask for a second
			// page while this first page is loading.
			this.fetching = true;
			searchEdit.clearFocus();
			progressBar.setVisibility(View.VISIBLE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}

			// Old results are dropped and the grid is redrawn empty before the request, so a
			// failed request leaves the grid empty.
			this.images.clear();
			adapter.notifyDataSetChanged();
			
			// First page, with start offset 0; fetchMore builds the same URL but uses the current
			// result count as the offset.
			String url = "http://pic.sogou.com/pics?query=" + toURLEncoded(this.mSearchKey) +
					"&mood=0&picformat=0&mode=1&di=0&p=40030500&dp=1&w=05009900&dr=1&_asf=pic.sogou.com&start=" + 0 + "&reqType=ajax&tn=0&reqFrom=result";
			AsyncHttpClient client = new AsyncHttpClient();
			
			client.get(url, new AsyncHttpResponseHandler() {

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

					try {
						// The body is decoded as GB2312, and its CR and LF characters are removed
						// before JsonHelper turns it into maps and lists.
						String jsonString = new String(binaryData, "gb2312");

						jsonString = jsonString.replace("\r", "");
						jsonString = jsonString.replace("\n", "");

						Map<String, Object> jsonObj = JsonHelper.toMap(jsonString);

						if (jsonObj.containsKey("items")) {
							List<Map<String, Object>> list = (List<Map<String, Object>>) jsonObj.get("items");
							for (int i = 0; i < list.size(); i++) {
								Map<String, Object> obj = list.get(i);
								// Entries missing either URL are skipped, so a page can add fewer
								// images than the server returned.
								if (obj.containsKey("thumbUrl") && obj.containsKey("pic_url")) {
									PicInfo info = new PicInfo();
									info.origURL = (String) obj.get("pic_url");
									info.thumbURL = (String) obj.get("thumbUrl");
									images.add(info);
								}
							}
						}
						adapter.notifyDataSetChanged();

					} catch (Throwable e) {
					}
					fetching = false;
					progressBar.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					// Hides the spinner and shows a short network-error toast; the emptied grid
					// stays empty.
					progressBar.setVisibility(View.INVISIBLE);
					Toast.makeText(SearchActivity.this, "网络不给力哦~", Toast.LENGTH_SHORT).show();
					fetching = false;
				}
			});
		}
	}

	/**
	 * Appends the next page for mSearchKey. The offset is the current result count, so after 48
	 * results the request asks for start=48. Unlike startSearch, it shows no spinner and no
	 * message on failure. Before any search, mSearchKey is null, and toURLEncoded turns it into an
	 * empty query.
	 */
	public void fetchMore() {
		if (fetching)
			return;
		fetching = true;
		
		String url = "http://pic.sogou.com/pics?query=" + toURLEncoded(this.mSearchKey) +
				"&mood=0&picformat=0&mode=1&di=0&p=40030500&dp=1&w=05009900&dr=1&_asf=pic.sogou.com&start=" + images.size() + "&reqType=ajax&tn=0&reqFrom=result";
		AsyncHttpClient client = new AsyncHttpClient();
		
		client.get(url, new AsyncHttpResponseHandler() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				try {
					String jsonString = new String(binaryData, "gb2312");

					jsonString = jsonString.replace("\r", "");
					jsonString = jsonString.replace("\n", "");

					Map<String, Object> jsonObj = JsonHelper.toMap(jsonString);

					if (jsonObj.containsKey("items")) {
						List<Map<String, Object>> list = (List<Map<String, Object>>) jsonObj.get("items");
						for (int i = 0; i < list.size(); i++) {
							Map<String, Object> obj = list.get(i);
							if (obj.containsKey("thumbUrl") && obj.containsKey("pic_url")) {
								PicInfo info = new PicInfo();
								info.origURL = (String) obj.get("pic_url");
								info.thumbURL = (String) obj.get("thumbUrl");
								images.add(info);
							}
						}
					}
					adapter.notifyDataSetChanged();

				} catch (Throwable e) {
				}
				fetching = false;
			}
			
			@Override
			public void onFailure(int arg0, Header[] header, byte[] data, Throwable throwable) {
				fetching = false;
			}
		});
	}
	

	
	//================ For Toolkit ================
	
    public static String toURLEncoded( String paramString )
    {
      if(paramString == null || paramString.equals(""))
        return "";
 
      try
      {
        String str = new String(paramString.getBytes(), "UTF-8");
        str = URLEncoder.encode(str, "UTF-8");
        return str;
      }
      catch(Exception localException)
      {
      }
      return "";
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	//================ For ListView ================
	
	public class ItemAdapter extends BaseAdapter {
		
			Activity activity;
			
	        /**
	         * Thumbnails are cached in memory and on disk, so a cell scrolled back into view can
	         * load from cache.
	         */
	        DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
	                .cacheInMemory()
	                .cacheOnDisc().build();			
	        
			public ItemAdapter(Activity act) {
				this.activity = act;
			}

			@Override
			public int getCount() {
				if (images != null) {
					return images.size();
				}
				return 0;
			}

			@Override
			public Object getItem(int arg0) {
				return arg0;
			}

			/**
			 * Reuses convertView only when its tag is a ViewHolder; otherwise it inflates
			 * list_item and tags it with a new holder. Clearing the bitmap first stops a recycled
			 * cell from showing its old thumbnail while the new one loads.
			 */
			private View getView(View convertView, ViewGroup parent, PicInfo info) {
				ViewHolder holder = null;
				if (convertView != null && convertView.getTag() instanceof ViewHolder) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					convertView = activity.getLayoutInflater().inflate(R.layout.list_item, null);
					holder = new ViewHolder();
					holder.image = (ImageView) convertView.findViewById(R.id.imageview);
					convertView.setTag(holder);
				}
				
				if (info == null) {
					return null;
				} else {
					holder.image.setImageBitmap(null);
					ImageLoader.getInstance().displayImage(info.thumbURL, holder.image, mOptions);
				}

				return convertView;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// The click listener is set again on every bind, so a recycled cell opens the
				// position it now shows, not the one it first held.
				View v = getView(convertView, parent, images.get(position));
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickListItem(position);
					}
				});
				return v;
			}

			@Override
			public long getItemId(int arg0) {
				return arg0;
			}

			private class ViewHolder {
				public ImageView image;
			}
		}

	InterstitialAD iad;

	/**
	 * Creates the interstitial on first use and reuses that same instance for later searches.
	 */
	private InterstitialAD getIAD(){
		if(iad == null){
			iad =  new InterstitialAD(this, "YOUR_GDT_APP_ID", "YOUR_INTERSTITIAL_POS_ID");
		}
		return iad;
	}

	/**
	 * Replaces the listener on each call and then loads. The ad is shown as soon as it arrives,
	 * and a no-fill result does nothing.
	 */
	private void showAD(){
		getIAD().setADListener(new AbstractInterstitialADListener() {
			@Override
			public void onNoAD(AdError arg0) {
			}
			@Override
			public void onADReceive() {
				iad.show();
			}
		});
		iad.loadAD();
	}

	/**
	 * Same load flow as showAD, but a received ad is shown as a popup window.
	 */
	private void showAsPopup(){
		getIAD().setADListener(new AbstractInterstitialADListener() {
			@Override
			public void onNoAD(AdError arg0) {
			}
			@Override
			public void onADReceive() {
				iad.showAsPopupWindow();
			}
		});
		iad.loadAD();
	}

	/**
	 * Banner built in onCreate; it joins the layout only outside review mode.
	 */
	BannerView bv;
}
