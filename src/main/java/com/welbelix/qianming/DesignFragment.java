/*
 * Builds a signature screen: the user types text and gets one preview image per entry of
 * fontNames. onCreateView wires the keyboard action and the make button to make(), and createLines
 * adds one row per entry. make() resets urls and starts one background request per index. Each
 * request posts a form with the text and fontIds[index], takes the first src="..." value from the
 * HTML reply, and hands it to EGOLoader. Its success callback stores the local file path in
 * urls[index] and shows a scaled bitmap in row index. fontNames, fontIds, urls and lines are
 * parallel by index, and tapping a row passes its urls entry to MainActivity.showAlert.
 */
package com.welbelix.qianming;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbelix.lib.EGOLoader;
import com.welbelix.lib.RemoteManager;
import com.welbelix.libgif.BitmapUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DesignFragment extends Fragment
{
	ViewGroup bannerContainer;
	BannerView bv;
	EditText editText;
    /**
     * Rows in fontNames order; request i finds its row as lines.get(i), so this list must match
     * fontNames index for index.
     */
    public ArrayList<View> lines = new ArrayList<View>();
    LinearLayout buttonContainer;
    private DisplayImageOptions mOptions;

	/**
	 * The length of this array sets the number of rows and the size of urls, and fontIds must have
	 * an entry at each of its positions.
	 */
	String []fontNames = new String[]{"一笔商务签", "一笔艺术签", "明星签", "嘟嘟字", "钢笔字", "小篆体"};
	/**
	 * The value at position i is sent as the form field id2 for the row at position i.
	 */
	int []fontIds = new int[] {905, 901, 5, 308, 388, 24};
	/**
	 * urls[i] holds the local file path of row i's image after EGOLoader succeeds, and is set back
	 * to null when make() starts a new batch.
	 */
	String []urls = new String[fontNames.length];

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	final View view = inflater.inflate(R.layout.fragment_design, container, false);
        mOptions = new DisplayImageOptions.Builder()
        .cacheInMemory()
        .cacheOnDisc()
        .displayer(new RoundedBitmapDisplayer(5))
        .build();
        editText = (EditText)view.findViewById(R.id.input_edit);
        // The second argument is an action id, so the custom key reports KEYCODE_ENTER as its
        // actionId, which is why the listener below tests for that value as well as IME_ACTION_GO.
        editText.setImeActionLabel("开始",KeyEvent.KEYCODE_ENTER);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_GO) {
                    make();
                }
                // Returning true consumes every editor action, including ones that did not call
                // make().
                return true;
            }
        });

        // This must run before make() can fire, because make() uses buttonContainer and the
        // callbacks use lines.
        createLines(view);

    	bannerContainer = (ViewGroup) view.findViewById(R.id.bannerAD);

        bv = new BannerView(getActivity(), ADSize.BANNER, "YOUR_AD_APP_ID", "YOUR_BANNER_POS_ID");
        bv.setRefresh(30);
        bv.setADListener(new AbstractBannerADListener() {
            @Override
            public void onADReceiv() {
                Log.i("AD_DEMO", "ONBannerReceive");
            }
            @Override
            public void onNoAD(AdError arg0) {
            }
        });
        bannerContainer.addView(bv);
        // The banner loads only when inReview() is false. Otherwise the container's height is set
        // to 0, so it stays in the layout but takes no space.
        if(!RemoteManager.sharedManager().inReview())
        {
            bv.loadAD();
        }
        else {
            ViewGroup.LayoutParams params = bannerContainer.getLayoutParams();
            params.height = 0;
            bannerContainer.setLayoutParams(params);
        }
        
        Button btn = (Button)view.findViewById(R.id.btn_make);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	make();
            }
        });
        return view;
    }

    /**
     * Inflates one row per font into R.id.container and tags it with its index. The container
     * stays invisible until the first make().
     */
    public void createLines(View view) {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        buttonContainer = (LinearLayout)view.findViewById(R.id.container);
        // Rows from a previous view would otherwise stay in lines, and their indexes would no
        // longer match the rows in the new container.
        lines.clear();
        buttonContainer.setVisibility(View.INVISIBLE);
        for(int i = 0; i < fontNames.length; ++ i) {
        	final String fontName = fontNames[i];
        	// Inflated with no parent, so the row's size comes from the layoutParams given to
        	// addView below.
        	LinearLayout line = (LinearLayout)inflater.inflate(R.layout.makefragment_line, null);
        	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	buttonContainer.addView(line, layoutParams);
        	lines.add(line);
        	// The tag is the only link from a tapped row back to its slot in urls. The click
        	// handler reads it back with toString and parseInt.
        	line.setTag(i);
        	line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
	                // Whatever urls holds for this row is passed on; after a successful load, that
	                // is the downloaded file's local path.
	                final String url = urls[Integer.parseInt(v.getTag().toString())];
	                ((MainActivity)getActivity()).showAlert(url);
                }
            });
            TextView txtName = (TextView)line.findViewById(R.id.title);
            txtName.setText(fontName);
        }
    }

    /**
     * Shows the activity's ad unless inReview() is true, reveals the rows and hides the keyboard.
     * Non-empty text starts one request per font; empty text only shows a toast, although the rows
     * are still made visible.
     */
    private void make()
    {
        MainActivity activity = (MainActivity)getActivity();
        if(!RemoteManager.sharedManager().inReview()){
            activity.showAD();
        }
        buttonContainer.setVisibility(View.VISIBLE);
        String n = editText.getText().toString();
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
    	// The window token comes from the decor view, so each link in that chain is checked before
    	// use.
    	if (imm != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null)   
        {  
    		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0); 
    	}  
        if(n != null && n.length() > 0) {
        	for(int i = 0; i < fontNames.length; ++ i) {
        		// Clearing the slot before the new request means a tap during the batch cannot
        		// open the previous text's image.
        		urls[i] = null;
        		make(n, i);
        	}
        }else {
        	Toast.makeText(getActivity(), "请输入文字", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * doInBackground runs the blocking HTTP call on a worker thread. onPostExecute runs on the
     * main thread, where it starts the image download that fills row index.
     */
    private void make(final String strName, final int index) {
    	new AsyncTask<Void, Void, String>() {
    		@Override
    		protected String doInBackground(Void... params) {
    			FormBody.Builder builder = new FormBody.Builder();
    			// A null text simply omits the id field; the remaining fields are always sent.
    			if(strName != null) {
    				builder.add("id", strName);
    			}
    			builder.add("idi", "jiqie");
    			builder.add("id1", "1002");
    			// The font id is sent as a decimal string; for example, index 2 sends "5".
    			builder.add("id2", ""+fontIds[index]);
    			builder.add("id3", "#FF0000");
    			builder.add("id4", "FFFF00");
    			builder.add("id5", "0");
    			builder.add("id6", "");
    			
    			// Each request builds its own client, so the requests of one batch share no client
    			// state.
    			OkHttpClient httpClient = new OkHttpClient();
    			RequestBody body = builder.build();
    			Request request = new Request.Builder()
    			.url("http://www.jiqie.com/a/re19.php")
    			.post(body)
    			.build();
    			
				try {
					Response response = httpClient.newCall(request).execute();
					String content = response.body().string();
					if(content != null && content.length() > 0) {
						// extract the image address from the first src="..." attribute
						int start = content.indexOf("src=\"");
						if (start < 0) {
							return null;
						}
						String url = content.substring(start + "src=\"".length());
						// If no closing quote follows, indexOf returns -1 and substring throws;
						// the catch below then turns that into a null result.
						url = url.substring(0, url.indexOf("\""));
						return url;
					}
				} catch (Throwable e) {
				}
                return null;
            }

            @Override
            protected void onPostExecute(final String url)
            {
            	if(url != null && url.length() > 0) {
    				EGOLoader.sharedLoader().load(url, new EGOLoader.EGOLoaderObserver() {
                        @Override
                        public void onSuccess(String strFilePath) {
                            // index, captured by the outer call, ties this callback to its own
                            // row. Results can arrive in any order because each writes only its
                            // own slot.
                            View line = lines.get(index);
                            // The path is stored before decoding, so a tap on the row works even
                            // if the bitmap below fails.
                            urls[index] = strFilePath;
                            try {
	                            ImageView iv = (ImageView)line.findViewById(R.id.image);
	                            Bitmap bitmap = BitmapUtil.scaleImage(strFilePath, 300);
	                            iv.setImageBitmap(bitmap);
                            } catch (Throwable e) {
                            	// A failed decode or scale is only logged, and the row keeps
                            	// whatever image it showed before.
                            	Log.i("error", e.toString());
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                        }
                    });
            	}
            }
        }.execute();
    }
}
