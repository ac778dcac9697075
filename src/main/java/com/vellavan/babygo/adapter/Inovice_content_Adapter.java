/*
 * ArrayAdapter over strings that writes each item into the type_name text view of whatever row
 * layout the caller passes.
 */
package com.vellavan.babygo.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.vellavan.babygo.R;

import java.util.List;

/**
 * 发票内容列表：每行布局（type_list_item）里的 type_name 显示一条内容，如“明细”。
 */
public class Inovice_content_Adapter extends ArrayAdapter<String> {

	public Inovice_content_Adapter(Context context, int resource, List<String> data) {
		super(context, resource, R.id.type_name, data);
	}
}
