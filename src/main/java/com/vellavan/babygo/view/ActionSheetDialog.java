/*
 * An option menu anchored to the bottom of the screen, built in steps. builder() inflates the
 * layout and creates the dialog, so it must run before setCancelable, setCanceledOnTouchOutside,
 * addSheetItem or show, which all use the dialog or content layout it sets. Each added item
 * becomes a text row; a click on it reports the row's 1-based position and then dismisses the
 * menu. The cancel row only dismisses.
 */
package com.vellavan.babygo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellavan.babygo.R;

/**
 * 从底部弹出的选项菜单（布局 toast_view_actionsheet）。
 * 用法：new ActionSheetDialog(context).builder().addSheetItem(...).show()；
 * 点击某项回调 onClick(which)，which 从 1 开始按添加顺序计数，随后关闭菜单。
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_content;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view_actionsheet, null);
		// The minimum width is set to the screen width so the sheet spans the whole display.
		view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.LEFT | Gravity.BOTTOM);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// The index is the number of rows already added plus one, so the third call gets which =
		// 3; it is final so the click listener can capture it.
		final int which = lLayout_content.getChildCount() + 1;
		float density = context.getResources().getDisplayMetrics().density;
		TextView textView = new TextView(context);
		textView.setText(strItem);
		textView.setTextSize(18);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(context.getResources().getColor(color.color));
		textView.setBackgroundResource(R.drawable.actionsheet_single_selector);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(which);
				dialog.dismiss();
			}
		});
		// The row height is 45 dp converted to pixels; at density 2.0 that is 90 px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (45 * density));
		// 各项之间留 1px 露出底色作分隔线
		lp.topMargin = which > 1 ? 1 : 0;
		lLayout_content.addView(textView, lp);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public enum SheetItemColor {
		/**
		 * Only one color is offered; each constant carries a color resource id.
		 */
		Blue(R.color.actionsheet_blue);

		private int color;

		SheetItemColor(int color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}
}
