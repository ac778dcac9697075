/*
 * A compound view that inflates my_edit_text into itself and exposes only a setter for the et01
 * text. The buttons are reached by id from outside.
 */
package com.vellavan.babygo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.vellavan.babygo.R;

/**
 * 购物车数量框：bt01 减、et01 数量、bt02 加（布局 my_edit_text）。
 * 加减按钮的点击由使用者通过 findViewById(R.id.bt01 / R.id.bt02) 设置。
 */
public class MyEditText extends LinearLayout {
	private EditText et;

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.my_edit_text, this);
		et = (EditText) findViewById(R.id.et01);
	}

	/** 显示数量 */
	public void setCount(String count) {
		et.setText(count);
	}
}
