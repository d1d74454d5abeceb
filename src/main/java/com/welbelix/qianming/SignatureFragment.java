package com.welbelix.qianming;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welbelix.lib.DisplayUtil;

/**
 * The signature tab: the categories and the favourites, both made once and kept, one shown at a
 * time, and a button that shows another batch of the chosen category's lines.
 */
public class SignatureFragment extends Fragment {
	CategoryFragment categoryFragment;
	FavorFragment favorFragment;
	Button btnCategory, btnFavor, btnRandom;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_signature, container, false);
		DisplayUtil.updateNotch(v.findViewById(R.id.status_bar), getActivity());
		// Both are added at once, so FavorFragment clears its list before any line is added.
		FragmentManager m = getChildFragmentManager();
		categoryFragment = (CategoryFragment) m.findFragmentByTag("category");
		favorFragment = (FavorFragment) m.findFragmentByTag("favor");
		if (categoryFragment == null) {
			categoryFragment = new CategoryFragment();
			favorFragment = new FavorFragment();
			m.beginTransaction().add(R.id.sig_content, categoryFragment, "category")
					.add(R.id.sig_content, favorFragment, "favor").hide(favorFragment).commit();
		}
		btnCategory = (Button) v.findViewById(R.id.btn_category);
		btnFavor = (Button) v.findViewById(R.id.btn_favor);
		btnRandom = (Button) v.findViewById(R.id.btn_random);
		btnCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFavor(false);
			}
		});
		btnFavor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFavor(true);
			}
		});
		btnRandom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				categoryFragment.showRandom();
			}
		});
		btnCategory.setTextColor(0xFF1565D0);
		return v;
	}

	private void showFavor(boolean favor) {
		getChildFragmentManager().beginTransaction()
				.hide(favor ? categoryFragment : favorFragment)
				.show(favor ? favorFragment : categoryFragment).commit();
		if (favor) {
			// Lines were added to the shared list while the favourites were hidden.
			favorFragment.adapter.notifyDataSetChanged();
		}
		btnRandom.setVisibility(favor ? View.GONE : View.VISIBLE);
		btnCategory.setTextColor(favor ? 0xFF6D6D7B : 0xFF1565D0);
		btnFavor.setTextColor(favor ? 0xFF1565D0 : 0xFF6D6D7B);
	}
}
