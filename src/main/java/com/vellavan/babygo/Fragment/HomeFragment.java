/*
 * Shows the home screen: a pull-to-refresh, multi-column list of goods under a header that holds
 * flash-sale rows and two shop buttons. Each load runs on a new thread that calls WaterFallControl
 * or SaleControl with its own copy of the request parameters. The thread posts the result to a
 * Handler built on the main thread, and its handleMessage updates the views. A successful sale
 * load then starts a page-1 goods load, so onResume refreshes the sale rows first and the goods
 * list after them. Page, tab, category, price and baby id live in fields shared by the full reload
 * in Getdatas and by load-more, which appends the next page to the list the adapter draws.
 */
package com.vellavan.babygo.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.androidquery.AQuery;
import com.huewu.pla.lib.MultiColumnPullToRefreshListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.vellavan.babygo.Control.SaleControl;
import com.vellavan.babygo.Control.WaterFallControl;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.ImageFetcher;
import com.vellavan.babygo.Tools.Loger;
import com.vellavan.babygo.Tools.VolleyTool;
import com.vellavan.babygo.activity.DiaperActivity;
import com.vellavan.babygo.activity.GoodsInfoActivity;
import com.vellavan.babygo.activity.GoodsInfoActivity_da;
import com.vellavan.babygo.activity.MainActivity;
import com.vellavan.babygo.activity.MilktubeActivity;
import com.vellavan.babygo.activity.SalelistActivity;
import com.vellavan.babygo.view.HorizontalListView;
import com.vellavan.babygo.view.LoadingDialog;
import com.vellavan.babygo.view.ScaleImageView;
import com.vellavan.babygo.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @Description:首页瀑布流fragment
 * @FileName: HomeFragment.java
 */
public class HomeFragment extends Fragment implements Handler.Callback,
		View.OnClickListener, XListView.IXListViewListener {
	private View view;
	private Context context;
	private ListAdapter listAdapter;
	private HorizontalListAdapter horizontalListAdapter;
	private HorizontalListView listView;
	private LinearLayout horizontalscrollview;
	private Handler handler;
	private ImageFetcher mImageFetcher;
	private ImageButton btn_headerleft;
	private MultiColumnPullToRefreshListView Listview;
	private RadioGroup group;
	protected LoadingDialog loadingDialog;
	private ImageView main_me;
	private ImageView main_more;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	public static MyApplication app;
	private TextView headertitle;
	/**
	 * Request parameters for goods pages. Each request clears and refills this map, and each
	 * thread gets a copy, so a later refill cannot change a request that is already running.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private Map<String, String> salemap = new HashMap<String, String>();
	private Map<String, String> BabyMap = new HashMap<String, String>();
	/**
	 * Message.what codes between the worker threads and handleMessage: TRUE and FALSE are for
	 * goods pages, TRUE_SALE and FALSE_SALE are for the sale rows. FALSE and FALSE_SALE are sent
	 * when the control call returned null.
	 */
	private final int TRUE = 200;
	private final int FALSE = 404;
	private final int TRUE_SALE = 202;
	private final int FALSE_SALE = 406;
	private ImageView btn_naifenguan;
	private ImageView btn_zhiniaoguan;
	/**
	 * Rows of the goods list. This must stay the same object as listAdapter.listItem, because
	 * refresh clears this list and load-more appends to it while the adapter draws from its own
	 * reference.
	 */
	private ArrayList<HashMap<String, Object>> ListItem = new ArrayList<HashMap<String, Object>>();
	private boolean isReflash = false;
	private boolean isAdd = false;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount1; // 当前窗口可见项总数
	/**
	 * Getdatas resets this to 1, load-more increments it before sending, and a failed load-more
	 * decrements it again.
	 */
	private int page = 1; // 当前页
	private int count = 16; // 每页请求显示的数据
	private String bid = ""; // 宝宝id
	private String category_id = ""; // 分类id
	private String price = ""; // 价格区间
	private String tabselectid = "0"; // 当前选中的标签,默认0
	private String order = ""; // 排序
	private OnOpenSMLinstener onOpenSMLinstener; // 点击左按钮打开左侧菜单的回调接口
	boolean canscoll = false;
	private boolean isinfo = false;

	// 创建接口，反馈打开左侧菜单消息
	public interface OnOpenSMLinstener {
		public void openSM();

		/**
		 * Only openSM1 is called here, from the header's left button.
		 */
		public void openSM1();
	}

	/**
	 * Reports the pause to Umeng analytics for the hosting activity.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	public HomeFragment() {
	}

	/**
	 * Inflates the layout and, when no userkey is stored, shows a not-logged-in title. The other
	 * views are bound later in onActivityCreated, because they are looked up through the activity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MobclickAgent.setDebugMode(true);
		view = inflater.inflate(R.layout.fragment_home, container, false);
		headertitle = (TextView) view.findViewById(R.id.headertitle);
		app = (MyApplication) getActivity().getApplication();
		if (app.getPreferences().getString("userkey", "").equals("")) {
			headertitle.setText("您还未登陆呢,亲");
		}
		return view;
	}

	/**
	 * The host activity must implement OnOpenSMLinstener; otherwise attaching fails with a
	 * ClassCastException that names the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			onOpenSMLinstener = (OnOpenSMLinstener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnOpenSMLinstener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The handler must exist before any load below starts, since worker threads post to it. It
		// is created here on the main thread, so handleMessage runs there.
		handler = new Handler(this);
		btn_headerleft = (ImageButton) getActivity().findViewById(
				R.id.btn_headerleft_home);
		btn_headerleft.setOnClickListener(this);
		mImageFetcher = new ImageFetcher(getActivity(), 240);
		mImageFetcher.setLoadingImage(R.drawable.icon);
		getActivity().findViewById(R.id.btn_close_home).setOnClickListener(this);
		// The list is looked up through the activity, so it must already be in the activity's view
		// tree at this point.
		Listview = (MultiColumnPullToRefreshListView) getActivity()
				.findViewById(R.id.listView_home);
		// The adapter gets ListItem itself, so clears and appends on the field show up in the
		// list.
		listAdapter = new ListAdapter(getActivity(), ListItem, this);
		View header = View
				.inflate(getActivity(), R.layout.horizontallistview, null);
		horizontalscrollview = (LinearLayout) header.findViewById(R.id.ll);
		Listview.addHeaderView(header);
		Listview.setAdapter(listAdapter);
		/* 奶粉馆 */
		btn_naifenguan = (ImageView) header.findViewById(R.id.naifenguan);
		btn_naifenguan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), MilktubeActivity.class);
				startActivity(intent);
			}
		});
		/* 纸尿裤馆 */
		btn_zhiniaoguan = (ImageView) header.findViewById(R.id.zhiniaoguan);
		btn_zhiniaoguan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), DiaperActivity.class);
				startActivity(intent);
			}
		});
		bid = app.getPreferences().getString("babyid", "");
		Loger.i("TAG", "bid:" + bid);
		// Startup load: the sale rows go first, and their success branch in handleMessage then
		// calls Getdatas for page 1.
		isAdd = false;
		isReflash = true;
		Listview.setRefreshing();
		Getsaledatas();

		Listview.setOnRefreshListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Listview.setRefreshing();
				ListItem.clear();
				listAdapter.notifyDataSetChanged();
				Getdatas();
			}
		});
		/* 侧滑栏关闭时刷新首页的数据 */
		MainActivity.mSlidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				// Reloads only when MainActivity.show is "1". The category filter is the left
				// menu's selection with its last character dropped, e.g. "a,b," becomes "a,b"; an
				// empty selection clears the filter.
				if (MainActivity.show.equals("1")) {
					if (!fm_left.type_select.equals("")) {
						category_id = fm_left.type_select.substring(0,
								fm_left.type_select.length() - 1);
					} else {
						category_id = "";
					}
					app = (MyApplication) getActivity().getApplication();
					if (MainActivity.babytype == "-3") {
						headertitle.setText(app.getPreferences().getString(
								"babyname", "")
								+ " "
								+ app.getPreferences().getString("babyage", "") + " "
								+ app.getPreferences().getString("babysex", ""));
					} else if (MainActivity.babytype == "-2") {
						headertitle.setText("随便逛逛");
					} else if (MainActivity.babytype == "-1") {
						headertitle.setText("所有宝宝");
					}
					// Clears the shown rows and starts a full reload from page 1 with the price
					// filter cleared.
					Listview.setRefreshing();
					listAdapter.listItem.clear();
					listAdapter.notifyDataSetChanged();
					isAdd = false;
					isReflash = true;
					price = "";
					Getdatas();
				}
			}
		});

		Listview.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
				// 滚动停止且到达最后一项时加载下一页
				if (listAdapter.getCount() > 0) {
					// Requires at least one row, so an empty list never asks for the next page.
					// Example: after a reload page is 1, so this sends page 2 with the current
					// tab, baby, category, price and order.
					if (scrollState == PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == view.getCount() - 1) {
						Loger.i("TAG", "加载更多");
						isAdd = true;
						isReflash = false;
						map.clear();
						page++;
						map.put("page", "" + page);
						map.put("key", app.getPreferences().getString("userkey", ""));
						map.put("type", tabselectid);
						map.put("bid", bid);
						map.put("category_id", category_id);
						map.put("price", price);
						map.put("count", "" + count);
						map.put("order", order);
						// The thread gets a copy of the map, so the map has to be complete before
						// the thread starts.
						new Thread(runnable(new HashMap<String, String>(map))).start();
					}
				}
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				visibleLastIndex = firstVisibleItem + visibleItemCount1;
				lastVisibleItemPosition = firstVisibleItem;
			}
		});
		// Pull-to-refresh clears the rows and runs a full reload, with isAdd false, so the reply
		// replaces the list rather than appending.
		Listview.setOnRefreshListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isAdd = false;
				isReflash = true;
				ListItem.clear();
				listAdapter.notifyDataSetChanged();
				Getdatas();
			}
		});
		// Clears canscoll on each finger lift; returning false leaves the touch to the list.
		Listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					canscoll = false;
				}
				return canscoll;
			}
		});
		// Indicator images under the four tabs: the checked tab's image gets the highlight color
		// and the rest turn white.
		img1 = (ImageView) getActivity().findViewById(R.id.image1);
		img2 = (ImageView) getActivity().findViewById(R.id.image2);
		img3 = (ImageView) getActivity().findViewById(R.id.image3);
		img4 = (ImageView) getActivity().findViewById(R.id.image4);
		group = (RadioGroup) getActivity().findViewById(R.id.main_radio);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// Each tab clears the rows, sets tabselectid to its index as a string and resets price
			// before a full reload; the fourth tab also clears category_id.
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Listview.setRefreshing();
				listAdapter.listItem.clear();
				listAdapter.notifyDataSetChanged();
				group.check(checkedId);
				switch (checkedId) {
				case R.id.radio_0:
					tabselectid = "0";
					isAdd = false;
					isReflash = true;
					price = "";
					img1.setBackgroundColor(Color.parseColor("#34AAEE"));
					img2.setBackgroundColor(Color.parseColor("#FFFFFF"));
					img3.setBackgroundColor(Color.parseColor("#FFFFFF"));
					img4.setBackgroundColor(Color.parseColor("#FFFFFF"));
					Getdatas();
					break;
				case R.id.radio_1:
					tabselectid = "1";
					isAdd = false;
					isReflash = true;
					price = "";
					img1.setBackgroundColor(Color.parseColor("#FFFFFF"));
					img2.setBackgroundColor(Color.parseColor("#34AAEE"));
					img3.setBackgroundColor(Color.parseColor("#FFFFFF"));
					img4.setBackgroundColor(Color.parseColor("#FFFFFF"));
					Getdatas();
					break;
				case R.id.radio_2:
					tabselectid = "2";
					price = "";
					isAdd = false;
					isReflash = true;
					img1.setBackgroundColor(Color.parseColor("#FFFFFF"));
					img2.setBackgroundColor(Color.parseColor("#FFFFFF"));
					img3.setBackgroundColor(Color.parseColor("#34AAEE"));
					img4.setBackgroundColor(Color.parseColor("#FFFFFF"));
					Getdatas();
					break;
				case R.id.radio_3:
					tabselectid = "3";
					price = "";
					category_id = "";
					isAdd = false;
					isReflash = true;
					img1.setBackgroundColor(Color.parseColor("#FFFFFF"));
					img2.setBackgroundColor(Color.parseColor("#FFFFFF"));
					img3.setBackgroundColor(Color.parseColor("#FFFFFF"));
					img4.setBackgroundColor(Color.parseColor("#34AAEE"));
					Getdatas();
					break;
				}
			}
		});
	}

	/** 获取瀑布流数据 */
	private void Getdatas() {
		// A full reload always starts again at page 1. "bid" follows MainActivity.babytype: "-1"
		// sends "-1", "-2" sends an empty string, and anything else sends the stored babyid.
		// Load-more sends the same bid, kept in the field.
		page = 1;
		map.clear();
		map.put("page", "1");
		map.put("type", tabselectid);
		if (MainActivity.babytype.equals("-1")) {
			map.put("bid", bid = "-1");
		} else if (MainActivity.babytype.equals("-2")) {
			map.put("bid", bid = "");
		} else {
			map.put("bid", bid = app.getPreferences().getString("babyid", ""));
		}
		map.put("category_id", category_id);
		map.put("price", price);
		map.put("count", "" + count);
		map.put("order", order);
		map.put("key", app.getPreferences().getString("userkey", ""));
		// The thread gets a snapshot of map, so a load-more that clears map meanwhile does not
		// alter this request.
		new Thread(runnable(new HashMap<String, String>(map))).start();
	}

	/** 获取限时抢购数据 */
	private void Getsaledatas() {
		// Resets page and asks SaleControl for the sale rows with a fixed num of "4". The goods
		// reload follows from handleMessage only when this request succeeds.
		page = 1;
		salemap.clear();
		salemap.put("num", "4");
		new Thread(runnable_sale(new HashMap<String, String>(salemap))).start();
	}

	/** 初始化限时抢购横向列表 */
	public void initHorizontalListView(
			ArrayList<HashMap<String, Object>> horizontalListItem) {
		// Removes the previous rows first, so each successful sale load replaces them instead of
		// adding more. Each item must carry non-null store_labela to store_labeld and xianshi_id,
		// or toString throws.
		horizontalscrollview.removeAllViews();
		for (int i = 0; i < horizontalListItem.size(); i++) {
			poisition=i;
			View childview = View.inflate(getActivity(),
					R.layout.horizontallist_item_interest, null);
			String goods_image_urla = horizontalListItem.get(i)
					.get("store_labela").toString();
			String goods_image_urlb = horizontalListItem.get(i)
					.get("store_labelb").toString();
			String goods_image_urlc = horizontalListItem.get(i)
					.get("store_labelc").toString();
			String goods_image_urld = horizontalListItem.get(i)
					.get("store_labeld").toString();
			Loger.i("TAG", "goods_image_urla:" + goods_image_urla);
			AQuery aq = new AQuery(getActivity());
			// AQuery loads each image with memory and file caching, a target width of 200 and the
			// icon as fallback.
			aq.id(childview.findViewById(R.id.imageView_a)).image(
					goods_image_urla, true, true, 200, R.drawable.icon);
			aq.id(childview.findViewById(R.id.imageView_b)).image(
					goods_image_urlb, true, true, 200, R.drawable.icon);
			aq.id(childview.findViewById(R.id.imageView_c)).image(
					goods_image_urlc, true, true, 200, R.drawable.icon);
			aq.id(childview.findViewById(R.id.imageView_d)).image(
					goods_image_urld, true, true, 200, R.drawable.icon);
			Button btn_sale = (Button) childview.findViewById(R.id.btn_sale);
			// The sale id rides on the button's tag, so the click code reads it back from the
			// clicked view instead of using the loop index.
			btn_sale.setTag(horizontalListItem.get(i).get("xianshi_id")
					.toString());
			btn_sale.findViewById(R.id.btn_sale).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String saleid = v.getTag().toString();
							startActivity(new Intent(getActivity(),
									SalelistActivity.class).putExtra("sale_id",
									saleid));
							isinfo=true;
						}
					});
			horizontalscrollview.addView(childview);
		}
	}

	/* * 根据手机的分辨率将dp单位转换为px(像素)(dip) */
	public static int dp2px(Context context, int dp) {
		// Adding 0.5 before the cast rounds to nearest: 5 dp at density 1.5 gives 7.5 + 0.5 = 8.0,
		// so 8 px rather than 7.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/* 瀑布流 */
	class ListAdapter extends BaseAdapter {
		/**
		 * The adapter draws from whatever list this field points to. updata swaps the reference,
		 * so the fragment must pass in ListItem whenever it replaces ListItem.
		 */
		public ArrayList<HashMap<String, Object>> listItem;
		private View.OnClickListener onClickListener;
		Context context;

		public ListAdapter(Context context,
				ArrayList<HashMap<String, Object>> data,
				View.OnClickListener onClickListener) {
			this.listItem = data;
			this.context = context;
			this.onClickListener = onClickListener;
		}

		@Override
		public int getCount() {
			return listItem.size();
		}

		/**
		 * Returns the position itself, not the row map; callers read rows from listItem.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void updata(ArrayList<HashMap<String, Object>> listItem) {
			this.listItem = listItem;
		}

		public void add(ArrayList<HashMap<String, Object>> listItem) {
			for (HashMap<String, Object> map : listItem) {
				this.listItem.add(map);
			}
		}

		/**
		 * Each row's map must hold waterfall_image_url, integer img_pro_width and img_pro_height,
		 * total_likes, have_match and title. It also needs price or total_clicks, depending on
		 * have_match; a missing key throws on toString.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.waterfall_listitem, null);
				holder.lin = (LinearLayout) convertView.findViewById(R.id.lin);
				holder.img = (ScaleImageView) convertView
						.findViewById(R.id.goods_pic_home);
				holder.goodslike = (TextView) convertView
						.findViewById(R.id.goodslike);
				holder.img_da = (ImageView) convertView.findViewById(R.id.img_da);
				holder.goodsshare = (TextView) convertView
						.findViewById(R.id.goodsshare);
				holder.goodsname = (TextView) convertView
						.findViewById(R.id.goodsname);
				holder.week = (TextView) convertView.findViewById(R.id.week);
				holder.day = (TextView) convertView.findViewById(R.id.day);
				holder.month = (TextView) convertView.findViewById(R.id.month);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only row 0 shows the date strip (week, day, month with 月 appended, time) filled from
			// its own map; recycled views on other rows hide it again.
			if (position != 0) {
				convertView.findViewById(R.id.lin).setVisibility(View.GONE);
			} else {
				TextView week = (TextView) convertView.findViewById(R.id.week);
				TextView day = (TextView) convertView.findViewById(R.id.day);
				TextView month = (TextView) convertView.findViewById(R.id.month);
				TextView time = (TextView) convertView.findViewById(R.id.time);
				convertView.findViewById(R.id.lin).setVisibility(View.VISIBLE);
				week.setText(listItem.get(position).get("week").toString());
				day.setText(listItem.get(position).get("day").toString());
				month.setText(listItem.get(position).get("month").toString() + "月");
				time.setText(listItem.get(position).get("time").toString());
			}
			String goods_image_url = listItem.get(position)
					.get("waterfall_image_url").toString();
			AQuery aq = new AQuery(context);
			// Gives the view the row's image width and height before Volley starts loading the
			// bitmap, with the icon as placeholder and error image.
			holder.img.setImageWidth(Integer.parseInt(listItem.get(position)
					.get("img_pro_width").toString()));
			holder.img.setImageHeight(Integer.parseInt(listItem.get(position)
					.get("img_pro_height").toString()));
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.img,
					R.drawable.icon, R.drawable.icon);
			VolleyTool.getInstance(context).getmImageLoader()
					.get(goods_image_url, listener);
			// onClick reads this position tag to find the row's map.
			holder.img.setTag(position);
			aq.id(convertView.findViewById(R.id.goodslike)).text(
					"   "
							+ listItem.get(position).get("total_likes")
									.toString());
			// have_match "0" hides img_da and shows the price in red with the price icon. Any
			// other value shows img_da and the click count with the click icon, and pads the title
			// with leading spaces.
			if (listItem.get(position).get("have_match").toString().equals("0")) {
				convertView.findViewById(R.id.img_da).setVisibility(View.GONE);
				TextView txt = (TextView) convertView
						.findViewById(R.id.goodsshare);
				txt.setTextColor(Color.parseColor("#FF0000"));
				Drawable drawable = HomeFragment.this.getResources()
						.getDrawable(R.drawable.p_price);
				// setCompoundDrawables draws nothing without bounds, so the drawable's minimum
				// size is set first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				txt.setCompoundDrawables(drawable, null, null, null);
				aq.id(convertView.findViewById(R.id.goodsname)).text(
						listItem.get(position).get("title").toString());
				aq.id(convertView.findViewById(R.id.goodsshare)).text(
						"   " + listItem.get(position).get("price").toString());
			} else {
				convertView.findViewById(R.id.img_da).setVisibility(View.VISIBLE);
				TextView txt = (TextView) convertView
						.findViewById(R.id.goodsshare);
				txt.setTextColor(context.getResources().getColor(R.color.content));
				Drawable drawable = HomeFragment.this.getResources()
						.getDrawable(R.drawable.p_click);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				txt.setCompoundDrawables(drawable, null, null, null);
				txt.setText("   "
						+ listItem.get(position).get("total_clicks").toString());
				aq.id(convertView.findViewById(R.id.goodsname)).text(
						"        "
								+ listItem.get(position).get("title").toString());
			}
			// Every image shares the fragment as its listener; onClick tells images apart by view
			// id.
			holder.img.setOnClickListener(onClickListener);
			return convertView;
		}

		/**
		 * Filled once for each newly inflated row and stored in the row's tag for reuse.
		 */
		class ViewHolder {
			public LinearLayout lin;
			public TextView month;
			public TextView day, time;
			public TextView week;
			public ScaleImageView img;
			public TextView goodsshare;
			public TextView goodslike;
			public ImageView img_da;
			public TextView goodsname;

		}
	}

	/* 横向列表适配器 */
	class HorizontalListAdapter extends BaseAdapter {

		Context context;
		public ArrayList<HashMap<String, Object>> horizontalListItem;

		public HorizontalListAdapter(Context context,
				ArrayList<HashMap<String, Object>> data) {
			horizontalListItem = data;
			this.context = context;
		}

		@Override
		public int getCount() {
			return horizontalListItem.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates the sale item layout without binding any data and tags the row with its map;
		 * the header's sale rows are built by initHorizontalListView instead.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.horizontallist_item_interest, null);
			}
			convertView.setTag(horizontalListItem.get(position));
			return convertView;
		}
	}

	/**
	 * Holds the index of the last sale row built by initHorizontalListView.
	 */
	int poisition=0;
	private int lastVisibleItemPosition;

	/* * 处理handleMessage */
	@Override
	public boolean handleMessage(Message msg) {
		// Replies can arrive after the fragment is detached; without an activity, the reply is
		// dropped.
		if (getActivity() == null) return false;
		switch (msg.what) {
		case TRUE:
			// 商品列表
			@SuppressWarnings("unchecked")
			HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
			// A reply holds a Boolean "result", the rows under "arraylist", and an "error" text
			// when result is false.
			if ((Boolean) result.get("result")) {
				if (isAdd) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) result
							.get("arraylist");
					// An empty page only shows a toast.
					if (datas.size() > 0) {
						for (int i = 0; i < datas.size(); i++) {
							ListItem.add(datas.get(i));
						}
						listAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getActivity(), "已经到底了", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) result
							.get("arraylist");
					// A full reload replaces the list object, so the adapter is pointed at it
					// through updata. Otherwise later appends and clears would hit a list the
					// adapter no longer shows.
					ListItem = datas;
					listAdapter.updata(ListItem);
					listAdapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(getActivity(), result.get("error").toString(),
						Toast.LENGTH_SHORT).show();
				// A failed load-more gives its page back, so the next one asks for it again.
				if (isAdd) page--;
			}
			// Ends the refresh spinner on every goods reply, whether it succeeded or not.
			Listview.onRefreshComplete();
			break;
		case FALSE:
			Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT)
					.show();
			Listview.onRefreshComplete();
			break;
		case TRUE_SALE:
			/** 限时抢购 */
			@SuppressWarnings("unchecked")
			HashMap<String, Object> saleResult = (HashMap<String, Object>) msg.obj;
			if ((Boolean) saleResult.get("result")) {
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> bannerdatas = (ArrayList<HashMap<String, Object>>) saleResult
						.get("arraylist");
				// The goods reload follows, so the spinner started in onResume stays until that
				// reply. On failure the goods list is not reloaded, and the spinner stops here.
				initHorizontalListView(bannerdatas);
				Getdatas();

			} else {
				Toast
						.makeText(getActivity(), saleResult.get("error").toString(),
								Toast.LENGTH_SHORT).show();
				Listview.onRefreshComplete();
			}
			break;
		case FALSE_SALE:
			Toast.makeText(getActivity(), "网络异常",
					Toast.LENGTH_SHORT).show();
			Listview.onRefreshComplete();
			break;
		}
		return false;
	}

	/* 控件的监听器 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击瀑布流图片
		case R.id.goods_pic_home:
			// The position was stored on the image in getView.
			int position = (Integer) v.getTag();
			ArrayList<HashMap<String, Object>> listItem = listAdapter.listItem;
			String goodsid = listItem.get(position).get("waterfall_id")
					.toString();
			if (listItem.get(position).get("have_match").toString()
					.equals("1")) {
				// 点击图片跳转到商品详情(有搭配)
				startActivity(new Intent(getActivity(),
						GoodsInfoActivity_da.class).putExtra("goodsid", goodsid));
			} else {
				// 点击图片跳转到商品详情(无搭配)
				startActivity(new Intent(getActivity(), GoodsInfoActivity.class)
						.putExtra("goodsid", goodsid));
			}
			isinfo=true;
			break;
		case R.id.btn_headerleft_home:
			// Asks the host activity to open its side menu.
			onOpenSMLinstener.openSM1();
			break;
		case R.id.btn_close_home:// 点击叉号关闭提示
			getActivity().findViewById(R.id.prompt_home)
					.setVisibility(View.GONE);
			break;
		}
	}

	/* 瀑布流的线程，每个线程带着自己的 map */
	Runnable runnable(final Map<String, String> map) {
		// Runs on the worker thread. A null result from WaterFallControl becomes FALSE; any other
		// result is handed over whole as TRUE, and the handler delivers it on the main thread.
		return new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> result = WaterFallControl.Waterfalldatas(map);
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

	/* 限时抢购线程，每个线程带着自己的 salemap */
	Runnable runnable_sale(final Map<String, String> salemap) {
		// Same flow as runnable, with SaleControl and the TRUE_SALE and FALSE_SALE codes.
		return new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> result = SaleControl.HomeSaledatas(salemap);
				Message msg = handler.obtainMessage();
				if (result != null) {
					msg.what = TRUE_SALE;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					msg.what = FALSE_SALE;
					handler.sendMessage(msg);
				}
			}
		};
	}

	@Override
	public void onDestroy() {
		Loger.i("TAG", "HomeFar_onDestroy");
		// Drops the replies still queued; one that comes later is dropped by handleMessage.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Only resets page; this callback starts no request.
	 */
	@Override
	public void onRefresh() {
		page = 1;
	}
	/**
	 * Each resume shows the spinner and reloads the sale rows, which then reload the goods list.
	 * It relies on Listview, which onActivityCreated binds earlier.
	 */
	@Override
	public void onResume() {
		isAdd = false;
		isReflash = true;
		Listview.setRefreshing();
		Getsaledatas();
		super.onResume();
	}

	/**
	 * Builds the same next-page request as the scroll listener, keeping bid from the last full
	 * reload.
	 */
	@Override
	public void onLoadMore() {
		isAdd = true;
		isReflash = false;
		map.clear();
		page++;
		map.put("page", "" + page);
		map.put("key", app.getPreferences().getString("userkey", ""));
		map.put("type", tabselectid);
		map.put("bid", bid);
		map.put("category_id", category_id);
		map.put("price", price);
		map.put("count", "" + count);
		map.put("order", order);
		new Thread(runnable(new HashMap<String, String>(map))).start();
	}

}
