/*
 * Builds the search home screen: a text box, a flow of hot-word chips and nine fixed category
 * tiles. Each of these hands its keyword to startSearch, which hides the keyboard and opens
 * SearchActivity with the key in the "key" extra. Hot words come from DataManager's shared words
 * list. The fragment registers an observer for "words_updated", asks DataManager to refresh, and
 * rebuilds the chips both at once and on every later notification. The observer is removed in
 * onDestroyView. In review mode the banner area, the first tile row and three hot words are
 * hidden.
 */
package com.welbelix.qianming;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbelix.lib.DisplayUtil;
import com.welbelix.lib.FlowLayout;
import com.welbelix.lib.NotificationCenter;
import com.welbelix.lib.RemoteManager;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class SearchFragment extends Fragment {
	FlowLayout wordsContainer;
	EditText mSearchEdit;

	/**
	 * Filtered copy of DataManager's list; chip tags are indexes into it, so it must match the
	 * chips last built from it.
	 */
	ArrayList<String> words = new ArrayList<String>();
	/**
	 * Chips now in the container; cleared and refilled together with it.
	 */
	ArrayList<TextView> buttons = new ArrayList<TextView>();
	
	/**
	 * Rebuilds every chip each time a "words_updated" notification arrives.
	 */
	Observer observer = new Observer() {
		
		@Override
		public void update(Observable observable, Object data) {
			reloadWords();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search, container, false);
		
		mSearchEdit = (EditText) v.findViewById(R.id.search_edit);
		mSearchEdit.setImeActionLabel("搜索", KeyEvent.KEYCODE_ENTER);
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts both the action id given with the label above (the Enter key code) and
				// the search action.
				if (actionId == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_SEARCH) {
					String key = v.getText().toString();
					startSearch(key);
				}
				return true;
			}
		});
		
		wordsContainer = (FlowLayout) v.findViewById(R.id.words_container);
		
		// The observer is registered before the refresh is requested. The immediate reloadWords
		// draws whatever words DataManager holds now, and later notifications redraw them.
		NotificationCenter.defaultCenter().addObserver("words_updated", observer);
		DataManager.sharedManager().updateHotWords();
		reloadWords();
		
		RelativeLayout adContent = (RelativeLayout) v.findViewById(R.id.adcontent);

		bv = new BannerView(getActivity(), ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_BANNER_POS_ID");
		bv.setRefresh(30);
		bv.setADListener(new AbstractBannerADListener() {

			@Override
			public void onADReceiv() {
			}

			@Override
			public void onNoAD(AdError arg0) {
			}
		});
		RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rll.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rll.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		bv.setLayoutParams(rll);
		if (!RemoteManager.sharedManager().inReview()) {
			adContent.addView(bv);
			bv.loadAD();
		} else {
			adContent.setVisibility(View.GONE);
		}
		
		// titles and ids pair up by index, so tile image3 searches titles[2]; both arrays must
		// keep the same length and order.
		final String[] titles = {"美女图片", "搞笑图片", "风景图片", "男生头像", "女生头像", "表情", "美食图片", "文字图片", "节日节气"};
		int ids[] = {R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6, R.id.image7, R.id.image8, R.id.image9};
		for (int i = 0; i < ids.length; i++) {
			View view = v.findViewById(ids[i]);
			
			// The tile's index is stored in its tag and parsed back on click to pick the title.
			view.setTag(i);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int index = Integer.parseInt(v.getTag().toString());
					startSearch(titles[index]);
				}
			});
		}
		
		// Only hides the row if the layout actually contains a view with id line1.
		if (RemoteManager.sharedManager().inReview()) {
			ViewGroup line = (ViewGroup) v.findViewById(R.id.line1);
			if (line != null) {
				line.setVisibility(View.GONE);
			}
		}
		return v;
	}
	
	/**
	 * Rebuilds all chips from scratch. In review mode, three listed words are removed before
	 * drawing, the first occurrence of each only.
	 */
	public void reloadWords() {
		words.clear();
		words.addAll(DataManager.sharedManager().words);
		if (RemoteManager.sharedManager().inReview()) {
			words.remove("捆缚诱惑");
			words.remove("美女");
			words.remove("丝袜");
		}

		wordsContainer.removeAllViews();
		buttons.clear();
		wordsContainer.requestLayout();
		for (int i = 0; i < words.size(); i++) {
			TextView btn_word = new TextView(getActivity());

			btn_word.setBackgroundResource(R.drawable.corner_bg_btn);
			btn_word.setText(words.get(i));
			btn_word.setTextColor(0xFF6D6D7B);
			btn_word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			int pH = DisplayUtil.dip2px(getActivity(), 15);
			int pV = DisplayUtil.dip2px(getActivity(), 8);
			btn_word.setPadding(pH, pV, pH, pV);
			
			int m = DisplayUtil.dip2px(getActivity(), 12);
			FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(m, m); 
			// Width and height are set to wrap content, so each chip sizes to its padded text.
			lp.width = LayoutParams.WRAP_CONTENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			btn_word.setLayoutParams(lp);

			// On click, the word is read back from words through this index, so words must not
			// change unless the chips are rebuilt.
			btn_word.setTag(i);
			btn_word.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = Integer.parseInt(v.getTag().toString());
					String word = words.get(index);
					startSearch(word);
				}
			});
			wordsContainer.addView(btn_word);
			buttons.add(btn_word);
		}
		wordsContainer.requestLayout();
	}

	// 进行搜索的函数
	public void startSearch(String key) {
		// Null and empty keys are both ignored here, while SearchActivity.startSearch still
		// searches an empty key.
		if (key == null || key.length() ==0)
			return;
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
		}
		Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("key", key);
        getActivity().startActivity(intent);
	}

	/**
	 * Pairs with the registration in onCreateView, so a later notification cannot rebuild chips
	 * for a destroyed view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		NotificationCenter.defaultCenter().removeObserver("words_updated", observer);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	BannerView bv;
}
