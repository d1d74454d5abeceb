/*
 * showAlert builds the sheet by hand as one vertical LinearLayout of TextViews. Index -1 is the
 * title, 0 to n-1 are the items and n is the cancel row. Each clickable row dismisses the dialog
 * before it calls alertDo with its own index. The window is pinned to the bottom of the screen at
 * full width.
 */
package com.welbelix.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An action sheet at the bottom of the screen: the title, one row a item, then 取消.
 */
public class MMAlert {

	public enum ActionSheetStyle {
		ACTIONSHEET_STYLE_ICON
	}

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	public static class ItemType {
		public String item;
		public int iconId;
	}

	public static ItemType newItemType() {
		return new ItemType();
	}

	/**
	 * Picking a row passes its index and closes the sheet; 取消 passes items.length.
	 */
	public static Dialog showAlert(Context context, String title, ActionSheetStyle style, ItemType[] items,
			DialogInterface.OnCancelListener cancelListener, final OnAlertSelectId alertDo) {
		final Dialog dlg = new Dialog(context);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFFFFFFFF);
		int pad = DisplayUtil.dip2px(context, 14);
		// The loop runs from -1 through items.length inclusive. With 3 items it makes 5 rows: the
		// title, items 0 to 2, and the cancel row, which reports 3.
		for (int i = -1; i <= items.length; i++) {
			TextView row = new TextView(context);
			row.setPadding(pad, pad, pad, pad);
			row.setTextSize(16);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setTextColor(0xFF333333);
			layout.addView(row);
			// The title row gets no click listener, so tapping it does nothing.
			if (i < 0) {
				row.setText(title);
				row.setTextColor(0xFF999999);
				continue;
			}
			if (i == items.length) {
				row.setText("取消");
			} else {
				row.setText(items[i].item);
				// Icons are shown only for the icon style, so a null style shows text alone.
				if (style == ActionSheetStyle.ACTIONSHEET_STYLE_ICON) {
					row.setCompoundDrawablesWithIntrinsicBounds(items[i].iconId, 0, 0, 0);
					row.setCompoundDrawablePadding(pad);
				}
			}
			// The final copy gives each listener its own index instead of the loop variable.
			final int which = i;
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet is closed before the callback runs.
					dlg.dismiss();
					alertDo.onClick(which);
				}
			});
		}
		dlg.setContentView(layout);
		// A cancel such as Back goes to cancelListener and never reaches alertDo, so no index is
		// passed.
		dlg.setOnCancelListener(cancelListener);
		Window window = dlg.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// This is set after setContentView so the sheet spans the screen's width at its content's
		// height.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dlg.show();
		return dlg;
	}
}
