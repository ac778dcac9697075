/*
 * Wraps one lazily created dialog that shows a spinning image and is dismissed on request. A show
 * call while the dialog is visible does nothing, and a close call on a dialog that was never shown
 * does nothing.
 */
package com.vellavan.babygo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;

import com.vellavan.babygo.R;

/**
 * 加载中对话框：一个旋转的图标。同一个对象反复显示时复用同一个对话框。
 */
public class LoadingDialog {
	private Context context;
	private Dialog dialog;

	public LoadingDialog(Context context) {
		this.context = context;
	}

	/** 显示加载框，layout 中需有 imageView_dialog_loading */
	public void showRoundProcessDialog(int layout) {
		// The layout from the first call is kept; later calls reuse that dialog whatever layout
		// they pass.
		if (dialog == null) {
			dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
			dialog.setContentView(layout);
		}
		if (!dialog.isShowing()) {
			dialog.show();
			// The animation is started after dialog.show, so it restarts each time the dialog is
			// shown again.
			dialog.findViewById(R.id.imageView_dialog_loading).startAnimation(
					AnimationUtils.loadAnimation(context, R.anim.loading));
		}
	}

	/** 关闭加载框 */
	public void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
