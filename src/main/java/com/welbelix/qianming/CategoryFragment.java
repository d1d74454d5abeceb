/*
 * Shows two lists: the categories from a string-array resource, and the lines of the chosen
 * category in shuffled order. Tapping a category records category_cur_pos, refills names_strs in
 * place, and refreshes both adapters so the highlight moves too. Tapping a line opens a dialog
 * that adds it to the shared favourites list or copies it to the clipboard. names_strs is the list
 * the name adapter was built on, so every refresh clears and refills that same object rather than
 * replacing it.
 */
package com.welbelix.qianming;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CategoryFragment extends Fragment {

	private ListView lv_category;
	private ListView lv_names;
	private List<String> category_strs;
	private List<String> names_strs;
	/**
	 * Holds the list FavorFragment.objList refers to when this fragment is created, so additions
	 * made here go into that same list object.
	 */
	private List<String> favorList = FavorFragment.objList;
	private int category_cur_pos = 0;

	CategoryAdapter categoryAdapter;
	ArrayAdapter<String> nameAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.category, container, false);

		// Must exist before getCategory, which appends to it, and before the adapter, which reads
		// it.
		category_strs = new ArrayList<String>();
		getCategory();
		lv_category = (ListView) v.findViewById(R.id.lv_category);
		lv_names = (ListView) v.findViewById(R.id.lv_names);

		categoryAdapter = new CategoryAdapter(getActivity());
		lv_category.setAdapter(categoryAdapter);
		lv_category.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// This exact list is given to nameAdapter. Later refreshes must mutate it, because
		// assigning a new list would leave the adapter showing the old one.
		names_strs = getNames();
		nameAdapter = new ArrayAdapter<String>(v.getContext(),
				R.layout.listitem2, R.id.listitemtxt, names_strs);

		lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				category_cur_pos = pos;
				names_strs.clear();
				names_strs.addAll(getNames());
				nameAdapter.notifyDataSetChanged();
				// The category adapter is notified too, because its rows pick their colours from
				// category_cur_pos.
				categoryAdapter.notifyDataSetChanged();
			}
		});
		lv_names.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, // 每一项中的view
					final int position, long arg3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle("选择一个动作");
				// 指定下拉列表的显示数据
				final String[] items = { "添加收藏", "复制", "取消" };
				// 设置一个下拉的列表选择项
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 adds to favourites, item 1 copies the line, and any other choice
						// only reports cancellation. The copy reads names_strs when the dialog is
						// clicked, using the position captured at the tap.
						if (which == 0) {
							addToFavor(position);
							Toast.makeText(getActivity(), "收藏成功",
									Toast.LENGTH_SHORT).show();
						} else if (which == 1) {
							ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(names_strs.get(position));
							Toast.makeText(getActivity(), "复制成功",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), "取消操作",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				builder.show();
			}
		});
		lv_names.setAdapter(nameAdapter);
		return v;
	}

	private List<String> getCategory() {
		category_strs.addAll(Arrays.asList(getResources().getStringArray(R.array.categories)));
		return category_strs;
	}

	/**
	 * A new list of the chosen category's lines, in a fresh random order.
	 */
	private List<String> getNames() {
		// Each entry of category_lines is the id of a string array, indexed by category position,
		// so it must list arrays in the same order as the categories array. A missing entry yields
		// id 0.
		TypedArray lines = getResources().obtainTypedArray(R.array.category_lines);
		List<String> names = new ArrayList<String>(Arrays.asList(
				getResources().getStringArray(lines.getResourceId(category_cur_pos, 0))));
		lines.recycle();
		Collections.shuffle(names);
		return names;
	}

	/**
	 * Scans for an equal string and appends only when none is found, so repeated taps add a line
	 * once. Any exception, such as a stale position, is swallowed, and nothing is added.
	 */
	private void addToFavor(int position) {
		try {
			int i = 0;
			boolean r = true;
			while (true) {
				if (i >= favorList.size()) {
					break;
				}
				if (favorList.get(i).equals(names_strs.get(position))) {
					r = false;
					break;
				}
				i++;
			}
			if (r) {
				favorList.add(names_strs.get(position));
			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Reshuffles the current category's lines. It relies on onCreateView having already created
	 * names_strs and nameAdapter.
	 */
	public void showRandom() {
		names_strs.clear();
		names_strs.addAll(getNames());
		nameAdapter.notifyDataSetChanged();
	}

	private class CategoryAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public CategoryAdapter(Context c) {
			inflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return category_strs.size();
		}

		@Override
		public Object getItem(int arg0) {
			return category_strs.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Inflates a fresh row on every call instead of reusing the recycled view. The row
		 * matching category_cur_pos gets the highlight colours; the others get a background with
		 * zero alpha, which is fully transparent.
		 */
		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			View rv = inflater.inflate(R.layout.listitem, null, false);
			TextView txt = (TextView) rv.findViewById(R.id.listitemtxt);
			txt.setText(category_strs.get(pos));
			if (pos == category_cur_pos) {
				rv.setBackgroundColor(Color.parseColor("#3f95c7"));
				txt.setTextColor(Color.parseColor("#FFFFFF"));
			} else {
				rv.setBackgroundColor(0x00EEEEEE);
				txt.setTextColor(Color.parseColor("#555555"));
			}
			return rv;
		}

	}
}
