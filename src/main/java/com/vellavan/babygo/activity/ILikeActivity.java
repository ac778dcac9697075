/*
 * Shows the user's liked items in a multi-column list, with two tabs that set is_have_match to "1"
 * or "2". Each fetch runs MyControl.MylikeList on a new thread and posts the reply to handler, so
 * rows only change in handleMessage on the main thread. isAdd decides whether a reply replaces the
 * rows (page 1, from Getdatas) or is appended (later pages, from scrolling to the end).
 * handleMessage reads page, isAdd and is_have_match when the reply arrives, not when the request
 * was sent. Tapping a picture opens one of two detail screens, depending on the tab.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.androidquery.AQuery;
import com.huewu.pla.lib.MultiColumnPullToRefreshListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.vellavan.babygo.Control.MyControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.ImageFetcher;
import com.vellavan.babygo.Tools.Loger;
import com.vellavan.babygo.Tools.VolleyTool;
import com.vellavan.babygo.view.LoadingDialog;
import com.vellavan.babygo.view.ScaleImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ILikeActivity extends Activity implements View.OnClickListener, Handler.Callback {
	/**
	 * Set in onCreate and used to read the stored userkey before each request.
	 */
	public static MyApplication app;
	/**
	 * Parameters of the latest request; it is cleared and refilled before each fetch.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Message codes sent by runnable: TRUE carries the reply map, FALSE carries nothing.
	 */
	private final int TRUE = 200;// 返回数据无误
	private final int FALSE = 404;// 网络链接异常
	/**
	 * Rows on screen, shared with listAdapter; after a page-1 reply it is replaced by the reply's
	 * own list, which the adapter then holds too.
	 */
	private ArrayList<HashMap<String, Object>> ListItem = new ArrayList<HashMap<String, Object>>();
	private MultiColumnPullToRefreshListView Listview;
	protected LoadingDialog loadingDialog;

	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount1;
	private ListAdapter listAdapter;
	private ImageView img1;
	private ImageView img2;
	private RadioGroup group;
	/**
	 * "1" for radio_0 (the default), "2" for radio_1; it is sent to the server and also picks the
	 * row layout and the detail screen.
	 */
	private String is_have_match = "1";
	private Handler handler;
	/**
	 * Set to 1 by Getdatas, raised by one on each scroll to the end, and lowered again when that
	 * page's reply reports failure.
	 */
	private int page = 1;
	private String per_page = "10";
	private boolean isReflash = false;
	/**
	 * True only for scroll-to-end requests, so handleMessage appends rather than replaces.
	 */
	private boolean isAdd = false;
	private ImageFetcher mImageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ilike);
		app = (MyApplication) getApplication();
		handler = new Handler(this);
		mImageFetcher = new ImageFetcher(this, 240);
		mImageFetcher.setLoadingImage(R.drawable.icon);
		initview();
		isReflash = true;
		isAdd = false;
		Getdatas();
	}
	/**
	 * Each thread gets its own copy of map, filled before the thread starts, so a fetch started
	 * meanwhile cannot change its parameters. A null result is sent as FALSE with no payload.
	 */
	Runnable runnable(final Map<String, String> params) {
		return new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> result = MyControl.MylikeList(params);
				Message msg = handler.obtainMessage();
				if (result != null) {
					msg.what = TRUE;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					msg.what = FALSE;
					handler.sendMessage(msg);
				}
			}
		};
	}

	/**
	 * Always requests page 1 for the current tab. The key is read from preferences and is "" if
	 * none is stored. isAdd is reset, so handleMessage replaces the rows.
	 */
	private void Getdatas() {
		Listview.setRefreshing();
		map.clear();
		page = 1;
		isAdd = false;
		String userkey = app.getPreferences().getString("userkey", "");
		map.put("key", userkey);
		map.put("is_have_match", is_have_match);
		map.put("page", "" + page);
		map.put("per_page", per_page);
		new Thread(runnable(new HashMap<String, String>(map))).start();
	}
	private void initview() {
		findViewById(R.id.btn_headerleft).setOnClickListener(this);
		Listview = (MultiColumnPullToRefreshListView) findViewById(R.id.listView);
		listAdapter = new ListAdapter(this, ListItem, null);
		group = (RadioGroup) findViewById(R.id.main_radio);
		img1 = (ImageView) findViewById(R.id.img1);
		img1.setBackgroundColor(Color.parseColor("#34aaee"));
		img2 = (ImageView) findViewById(R.id.img2);
		// Both tabs reset page, set is_have_match, and empty the shared list so the old tab's rows
		// vanish at once, then load page 1. The checked tab's bar gets #34aaee and the other gets
		// #f1f1f1.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				group.check(checkedId);
				switch (checkedId) {
				case R.id.radio_0: {
					page = 1;
					is_have_match = "1";
					ListItem.clear();
					listAdapter.notifyDataSetChanged();
					Getdatas();
					img1.setBackgroundColor(Color.parseColor("#34aaee"));
					img2.setBackgroundColor(Color.parseColor("#f1f1f1"));
					break;
				}
				case R.id.radio_1: {
					page = 1;
					is_have_match = "2";
					ListItem.clear();
					listAdapter.notifyDataSetChanged();
					Getdatas();
					img2.setBackgroundColor(Color.parseColor("#34aaee"));
					img1.setBackgroundColor(Color.parseColor("#f1f1f1"));
					break;
				}
				}
			}
		});
		Listview = (MultiColumnPullToRefreshListView) findViewById(R.id.listView);
		listAdapter = new ListAdapter(this, ListItem, this);
		Listview.setAdapter(listAdapter);
		// Pull-to-refresh empties the rows and reloads page 1 of the current tab.
		Listview.setOnRefreshListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Listview.setRefreshing();
				ListItem.clear();
				listAdapter.notifyDataSetChanged();
				Getdatas();
			}
		});
		Listview.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {

				int itemsLastIndex = listAdapter.getCount() - 1; // 数据集最后一项的索引
				Loger.i("TAG", "lastIndex:" + itemsLastIndex);
				// Fires only when there are rows, scrolling has stopped and the last position is
				// visible; e.g. with 10 rows, a last visible position of 9 requests page 2.
				if ((itemsLastIndex + 1) > 0 && scrollState == PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					page++;
					isReflash = false;
					isAdd = true;
					// map is rebuilt with this page's parameters; the thread gets a copy of it.
					map.clear();
					String userkey = app.getPreferences().getString("userkey", "");
					map.put("key", userkey);
					map.put("is_have_match", is_have_match);
					map.put("page", "" + page);
					map.put("per_page", per_page);
					new Thread(runnable(new HashMap<String, String>(map))).start();
				}
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				ILikeActivity.this.visibleLastIndex = firstVisibleItem + visibleItemCount1 + 1;
				Loger.i("TAG", "visibleLastIndex:" + visibleLastIndex);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_headerleft:
			finish();
			break;
		case R.id.goods_pic:
			// The tag is the row position set in getView; the id comes from that row's
			// waterfall_id in the adapter's current list.
			int position = (Integer) v.getTag();
			ArrayList<HashMap<String, Object>> listItem = listAdapter.listItem;
			String goodsid = listItem.get(position).get("waterfall_id").toString();
			// Tab "1" opens GoodsInfoActivity_da, tab "2" opens GoodsInfoActivity, both with the
			// same goodsid extra.
			if (is_have_match.equals("1")) {
				startActivity(new Intent(this, GoodsInfoActivity_da.class).putExtra("goodsid", goodsid));
			} else {
				startActivity(new Intent(this, GoodsInfoActivity.class).putExtra("goodsid", goodsid));
			}
			break;

		default:
			break;
		}
	}
	private void startAnim() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
	}
	@Override
	public boolean handleMessage(Message msg) {
		HashMap<String, Object> result;
		switch (msg.what) {
		case TRUE:
			result = (HashMap<String, Object>) msg.obj;
			// The reply holds a Boolean under "result" and, on success, the rows under
			// "arraylist".
			if ((Boolean) result.get("result")) {

				ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) result.get("arraylist");
				// Only page-1 replies switch between the list and the ll_ilike_null view; appended
				// pages leave the visibility as it is.
				if (page == 1 && datas.size() > 0) {
					Listview.setVisibility(View.VISIBLE);
					findViewById(R.id.ll_ilike_null).setVisibility(View.GONE);
				} else if (page == 1 && datas.size() == 0) {
					Listview.setVisibility(View.GONE);
					findViewById(R.id.ll_ilike_null).setVisibility(View.VISIBLE);
				}
				// An empty further page adds nothing and only shows a toast that the end has been
				// reached.
				if (isAdd) {
					if (datas.size() > 0) {
						listAdapter.add(datas);
					} else {
						Toast.makeText(this, "已经到底了", Toast.LENGTH_SHORT).show();
					}
				} else {
					// Page-1 replies replace the rows: the old list is emptied, then both ListItem
					// and the adapter point at the reply's list.
					ListItem.clear();
					listAdapter.notifyDataSetChanged();
					ListItem = (ArrayList<HashMap<String, Object>>) result.get("arraylist");
					listAdapter.updata(ListItem);
					Listview.setRefreshing();
				}
				Listview.onRefreshComplete();
			} else {
				Toast.makeText(this, result.get("error").toString(), Toast.LENGTH_SHORT).show();
				// A further page that failed is asked for again on the next scroll to the end.
				if (isAdd) page--;
				// The failed reply is also passed on through EventBus as a Keyresult.
				EventBus.getDefault().post(new Keyresult(result, this));
			}
			Listview.onRefreshComplete();
			break;

		case FALSE:
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			Listview.onRefreshComplete();
			break;
		}
		// Returning false lets the Handler also run its own handleMessage, which a plain Handler
		// leaves empty.
		return false;
	}
	/**
	 * 适配器
	 */
	class ListAdapter extends BaseAdapter {
		/**
		 * Public so that onClick can look up a tapped row; updata swaps this reference and add
		 * appends to it.
		 */
		public ArrayList<HashMap<String, Object>> listItem;
		Context context;
		private View.OnClickListener onClickListener;
		@Override
		public int getCount() {
			return listItem.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// The holder caches the picture view and its image request; the other views are
				// found again on each call.
				convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ilike_waterfall_listitem, null);
				holder = new ViewHolder();
				holder.img = (ScaleImageView) convertView.findViewById(R.id.goods_pic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String goods_image_url = listItem.get(position).get("waterfall_image_url").toString();
			// Every key read here must be present, since toString on a missing value throws
			// NullPointerException, and the numeric ones must parse as int.
			Integer defaultImg = Integer.parseInt(listItem.get(position).get("defaultImg").toString());
			AQuery aq = new AQuery(context);
			String thumbnail = listItem.get(position).get("waterfall_small_image_url").toString();
			aq.getCachedImage(thumbnail);
			// The ScaleImageView is given the row's width and height before its picture is
			// requested.
			holder.img.setImageWidth(Integer.parseInt(listItem.get(position).get("img_pro_width").toString()));
			holder.img.setImageHeight(Integer.parseInt(listItem.get(position).get("img_pro_height").toString()));
			// Volley's listener shows R.drawable.icon while loading and again if the load fails.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.img, R.drawable.icon, R.drawable.icon);
			// A reused view drops the request of the item it showed before, so a late picture of
			// that item cannot replace this one.
			ImageLoader.ImageContainer last = holder.imageContainer;
			holder.imageContainer = VolleyTool.getInstance(context).getmImageLoader().get(goods_image_url, listener);
			if (last != null) last.cancelRequest();
			
			// Tab "2" hides img_da and shows the price with the p_price icon; tab "1" shows
			// total_clicks with the p_click icon and indents the title. Bounds are set first
			// because setCompoundDrawables draws each drawable at its own bounds.
			if (is_have_match.equals("2")) {
				convertView.findViewById(R.id.img_da).setVisibility(View.GONE);
				TextView txt = ((TextView) convertView.findViewById(R.id.goodsshare));
				Drawable drawable = getResources().getDrawable(R.drawable.p_price);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				txt.setCompoundDrawables(drawable, null, null, null);

				aq.id(convertView.findViewById(R.id.goodsname)).text(listItem.get(position).get("title").toString());
				aq.id(convertView.findViewById(R.id.goodsshare)).text("   " + listItem.get(position).get("price").toString());
			} else {
				TextView txt = ((TextView) convertView.findViewById(R.id.goodsshare));
				Drawable drawable = getResources().getDrawable(R.drawable.p_click);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				txt.setCompoundDrawables(drawable, null, null, null);
				txt.setText("   " + listItem.get(position).get("total_clicks").toString());
				aq.id(convertView.findViewById(R.id.goodsname)).text("        " + listItem.get(position).get("title").toString());
			}
			// The like count is shown on both tabs.
			aq.id(convertView.findViewById(R.id.goodslike)).text("   " + listItem.get(position).get("total_likes").toString());

			// Clicks go to the activity's onClick, which reads the position back from this tag.
			convertView.findViewById(R.id.goods_pic).setOnClickListener(onClickListener);
			convertView.findViewById(R.id.goods_pic).setTag(position);
			return convertView;
		}

		public ListAdapter(Context context, ArrayList<HashMap<String, Object>> data, View.OnClickListener onClickListener) {
			listItem = data;
			this.context = context;
			this.onClickListener = onClickListener;
		}

		/**
		 * Takes the given list as its own, so later add calls append into that same list.
		 */
		public void updata(ArrayList<HashMap<String, Object>> listItem) {
			this.listItem = listItem;
			notifyDataSetChanged();
		}

		/**
		 * Appends in reply order and redraws once, after the last row has been added.
		 */
		public void add(ArrayList<HashMap<String, Object>> listItem) {
			for (HashMap<String, Object> hashMap : listItem) {
				this.listItem.add(hashMap);
			}
			notifyDataSetChanged();
		}

	}

	/**
	 * Only img and imageContainer are filled in by getView.
	 */
	class ViewHolder {
		public ScaleImageView img;
		public ImageLoader.ImageContainer imageContainer;
		public TextView week;
		public TextView time;
		public TextView day;
		public TextView month;
		public LinearLayout lin;
		public TextView goodsname;
		public TextView goodsshare;
		public TextView goodslike;
		public ImageView img_da;
	}

	 /**
	  * onResume also follows onCreate, so this reload runs on first start as well as on each
	  * return, such as from a detail screen.
	  */
	 @Override
	protected void onResume() {
		super.onResume();
		 ListItem.clear();
		 listAdapter.notifyDataSetChanged();
		 Getdatas();
	}
}
