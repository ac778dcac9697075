/*
 * Binds a list of baby records, each a map with string keys, to rows of the mybaby_listitem
 * layout. Each row shows a photo loaded through AQuery, the name followed by the sex, and the age.
 * getView reads the held list on every call. setData swaps that list without notifying the list
 * view, so the caller has to trigger the redraw.
 */
package com.vellavan.babygo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.vellavan.babygo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MybabyListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private View.OnClickListener onClickListener;
	private Context context;
	/**
	 * Each map must hold baby_sex, baby_name, baby_age, baby_image_url and defaultImg, because
	 * getView calls toString on every one of them.
	 */
	public ArrayList<HashMap<String, Object>> listItem;

	public MybabyListAdapter(Context context,
			ArrayList<HashMap<String, Object>> listItem,
			View.OnClickListener onClickListener) {
		super();
		layoutInflater = LayoutInflater.from(context);
		this.onClickListener = onClickListener;
		this.context = context;
		this.listItem = listItem;
	}

	@Override
	public int getCount() {
		return (listItem == null) ? 0 : listItem.size();
	}

	@Override
	public Object getItem(int position) {
		return listItem != null ? listItem.get(position) : null;
	}

	/**
	 * Empties the list currently held before switching to arr, so a caller that still references
	 * the old list finds it emptied; arr itself is kept as given.
	 */
	public void setData(ArrayList<HashMap<String, Object>> arr) {
		this.listItem.clear();
		this.listItem = null;
		this.listItem = arr;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.mybaby_listitem, null);
		}
		// The row's tag is the whole item map, so code holding the row view can read its record
		// straight from getTag.
		convertView.setTag(listItem.get(position));
		String sex = listItem.get(position).get("baby_sex").toString();
		String mybabyname = listItem.get(position).get("baby_name").toString();
		String mybabyage = listItem.get(position).get("baby_age").toString();
		String image = listItem.get(position).get("baby_image_url").toString();
		// defaultImg is a drawable resource id kept in the map in any form whose text is a decimal
		// integer; it becomes the fallback image below.
		int defaultImg = Integer.parseInt(listItem.get(position).get("defaultImg").toString());
		AQuery aq = new AQuery(context);
		// AQuery loads the photo with memory and file caching on, scaled to a target width of 200
		// pixels, and shows defaultImg when no image can be loaded.
		aq.id(convertView.findViewById(R.id.headimg)).image(image, true, true,
				200, defaultImg);
		// Name and sex are joined by two spaces, e.g. name Lily and sex F give "Lily  F".
		aq.id(convertView.findViewById(R.id.mybabyname)).text(
				mybabyname + "  " + sex);

		aq.id(convertView.findViewById(R.id.mybabyage)).text(mybabyage);
		return convertView;
	}

	public class ViewHolder {
	}

}
