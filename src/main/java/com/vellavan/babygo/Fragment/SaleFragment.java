/*
 * Shows a paged list of sales, each row with a banner, a discount and three goods images, and
 * reloads it when the filters change. Getdatas and GetdatasAdd build the request map from the
 * shared filter fields (cateId, ageId, bid, endtime_interval) and the page counter, then run
 * SaleControl.Saledatas on a new thread. The reply comes back as a Message to handleMessage on the
 * main thread, where the isAdd flag, read at reply time, decides whether the rows are appended or
 * replace the list. Reloads are started by pull-down, tab changes, the sliding menu closing,
 * onResume and onActivityCreated, while pull-up asks for the next page.
 */
package com.vellavan.babygo.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.vellavan.babygo.Control.SaleControl;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.Loger;
import com.vellavan.babygo.Tools.VolleyTool;
import com.vellavan.babygo.activity.MainActivity;
import com.vellavan.babygo.activity.SalelistActivity;
import com.vellavan.babygo.view.ScaleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the Handler.Callback for its own handler, so worker replies reach handleMessage on the
 * thread that created the handler in onActivityCreated.
 */
public class SaleFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener,Handler.Callback {
	private ListAdapter listAdapter;
	private PullToRefreshListView listView;
	private View view;
	private Map<String, String> param = new HashMap<String, String>();
	/**
	 * Message codes: TRUE marks a non-null reply from SaleControl.Saledatas, FALSE a null one.
	 */
	private final int TRUE = 200;
	private final int FALSE = 404;
	private Handler handler;
	/**
	 * Rows on screen; handleMessage reassigns this field to each refreshed list, and updata makes
	 * the adapter hold that same list object.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private boolean isReflash = false;
	/**
	 * Read when a reply arrives, not when the request left: true appends the rows, false replaces
	 * them.
	 */
	private boolean isAdd = true;
	private String cateId = "";
	private String ageId = "";
	private TextView headertitle;
	/**
	 * Getdatas always asks for page 1 and GetdatasAdd increments before sending, so after a reload
	 * the first pull-up asks for page 2.
	 */
	private int curPage = 1;
	/**
	 * Page size, sent under the key "page".
	 */
	private String limit = "16";
	private RadioGroup group;
	private ImageView img1, img2;
	/**
	 * Sent as endtime_interval; the radio tabs set it to "0" or "2".
	 */
	private String endtime_interval = "0";
	/**
	 * Set as a side effect of each Getdatas from MainActivity.babytype: "-1", "" or the stored
	 * babyid.
	 */
	private String bid ="";
	private ImageButton btn_headerleft;
	private boolean isinfo = false;
	/**
	 * Static, assigned in onActivityCreated and again when the menu closes; Getdatas reads
	 * preferences through it, so no request may start before onActivityCreated.
	 */
	public static MyApplication app;
	private int lastVisibleItemPosition;
	private OnOpenSMLinstener onOpenSMLinstener;

	// 自定义接口
	public interface OnOpenSMLinstener {
		/**
		 * Called by onClick for the header's left button.
		 */
		void openSM1();
		
		void openSM();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 判断该Activity是否实现OnOpenSMLinstener接口
		try {
			// 强转Activity对象
			onOpenSMLinstener = (OnOpenSMLinstener) activity;
		} catch (ClassCastException e) {
			// Fails the attach at once when the host lacks the interface, so onClick can later
			// call onOpenSMLinstener without a null check.
			throw new ClassCastException(activity.toString()
					+ " must implement OnOpenSMLinstener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the header title is found within this inflated view; the other widgets are found
		// through getActivity().findViewById in onActivityCreated.
		view = inflater.inflate(R.layout.fragment_sale, container, false);
		final MyApplication fragementhomeapp = (MyApplication)getActivity().getApplication();
		new AQuery(getActivity());
		headertitle = (TextView) view.findViewById(R.id.headertitle);
		//判断是否有登陆
		if(fragementhomeapp.getPreferences().getString("userkey", "").equals("")){
			headertitle.setText("您还未登陆呢,亲");
		}else {
			String babyname = fragementhomeapp.getPreferences().getString("babyname", "");
			String babyage = fragementhomeapp.getPreferences().getString("babyage", "");
			String babysex = fragementhomeapp.getPreferences().getString("babysex", "");
			// Joins name, age and sex with single spaces, e.g. "A", "2" and "B" give "A 2 B".
			headertitle.setText(babyname+" "+babyage+" "+babysex);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = (MyApplication)getActivity().getApplication();
		// Bound to the main thread here, before the Getdatas at the end of this method starts a
		// worker that posts to it.
		handler = new Handler(this);
		btn_headerleft = (ImageButton) getActivity().findViewById(R.id.btn_headerleft);
		btn_headerleft.setOnClickListener(this);
		bid = app.getPreferences().getString("babyid", "");
		getActivity().findViewById(R.id.btn_close).setOnClickListener(this);
		
		listView = (PullToRefreshListView) getActivity().findViewById(R.id.listView_sale);
		
		listView.setOnRefreshListener(listener);
		
		listItem = new ArrayList<HashMap<String, Object>>();
		
		// The adapter is given this list object, so rows it adds also land in listItem until a
		// refresh swaps both to the reply's list.
		listAdapter = new ListAdapter(getActivity(), listItem);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// Reads the adapter's list, which is the one on screen; the position is one higher
				// than the row index, so a tap on position 3 opens row 2.
				ArrayList<HashMap<String, Object>> listItem =  listAdapter.listItem;
				String saleid = listItem.get(arg2-1).get("sale_id").toString();
				
				startActivity(new Intent(getActivity(), SalelistActivity.class).putExtra("sale_id", saleid));
				isinfo = true;
			}
		});
		//自动刷新
		listView.setRefreshing();
		// The menu is a static on MainActivity; its close callback only reloads when
		// MainActivity.show is "2".
		MainActivity.mSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				Loger.i("TAG","fm.type_select_sale:"+fm_left.type_select_sale);
				if(MainActivity.show.equals("2")){
					if (!fm_left.type_select_sale.equals("")) {
						// Drops the last character of the menu selection, e.g. "12," becomes "12";
						// an empty selection clears the category filter.
						cateId = fm_left.type_select_sale.substring(0,fm_left.type_select_sale.length() - 1);
					} else {
						cateId = "";
					}
					app = (MyApplication)getActivity().getApplication();
					
					if(MainActivity.babytype == "-3"){
						headertitle.setText(app.getPreferences().getString("babyname", "")+" "+app.getPreferences().getString("babyage", "")+" "+app.getPreferences().getString("babysex", ""));
					}else if(MainActivity.babytype == "-2"){
						headertitle.setText("随便逛逛");
					}else if(MainActivity.babytype == "-1"){
						headertitle.setText("所有宝宝");
					}
					// Starts over at page 1 with the new filter; isAdd false makes the reply
					// replace the list.
					curPage = 1;
					isAdd = false;
					isReflash = true;
					// setRefreshing only shows the pull-down header (the library calls no listener
					// for it), so page 1 is asked for here; BOTH keeps pull-up paging working.
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					listView.setRefreshing();
		    		listView.setMode(PullToRefreshBase.Mode.BOTH);
		    		Getdatas();
				}
			}
		});
		img1 = (ImageView)getActivity().findViewById(R.id.img1);
		img2 = (ImageView)getActivity().findViewById(R.id.img2);
		group = (RadioGroup)getActivity().findViewById(R.id.main_radio_sale);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Empties the list at once so rows of the old tab do not show while the new tab's
				// page loads.
				listAdapter.listItem.clear();
				listAdapter.notifyDataSetChanged();
				group.check(checkedId);
				switch (checkedId) {
				case R.id.radio_0_sale:
		    		isAdd = false;
		    		isReflash = true;
		    		endtime_interval = "0";
		    		curPage = 1;
		    		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					listView.setRefreshing();
		    		listView.setMode(PullToRefreshBase.Mode.BOTH);
		    		Getdatas();
		    		// The indicator under the chosen tab turns #34AAEE and the other one white.
		    		img1.setBackgroundColor(Color.parseColor("#34AAEE"));
		    		img2.setBackgroundColor(Color.parseColor("#FFFFFF"));
					break;
				case R.id.radio_2_sale:
		    		isAdd = false;
		    		isReflash = true;
		    		endtime_interval = "2";
		    		curPage = 1;
		    		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		    		listView.setRefreshing();
		    		listView.setMode(PullToRefreshBase.Mode.BOTH);
		    		Getdatas();
		    		img1.setBackgroundColor(Color.parseColor("#FFFFFF"));
		    		img2.setBackgroundColor(Color.parseColor("#34AAEE"));
		    		Loger.i("TAG", "curPage:"+curPage);
					break;

				default:
					break;
				}
			}
		});
		// Loads page 1 with the current filters once handler, adapter and listeners exist.
		isAdd = false;
		isReflash = true;
		Getdatas();
	}

	// 监听下拉和上拉事件
	private PullToRefreshBase.OnRefreshListener2<ListView> listener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Pull-down reloads from page 1 and replaces the list.
			isAdd = false;
			isReflash = true;
			curPage = 1;
			Getdatas();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Pull-up appends; GetdatasAdd advances curPage.
			isAdd = true;
			isReflash = false;
			GetdatasAdd();
		}

	};

	// 多线程获得详细数据，每个线程带着自己的 param
	Runnable runnable(final Map<String, String> param) {
		return new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread; a null result becomes FALSE, any other map TRUE with
				// the map as msg.obj.
				HashMap<String, Object> result = SaleControl.Saledatas(param);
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

	// 获取listview数据
	private void Getdatas() {
		// The map is rebuilt from scratch for every request; each worker thread gets a copy of it.
		param.clear();
		// cateId comes from the sliding menu; ageId is only set at its declaration, so it is
		// always sent as "".
		param.put("pc_id", cateId);
		param.put("age", ageId);
		// Always "1" here, whatever curPage holds.
		param.put("curpage", "1");
		param.put("page", limit);
		// "-1" sends "-1", "-2" sends "", anything else the stored babyid; the assignment also
		// keeps the value in bid for GetdatasAdd.
		if(MainActivity.babytype.equals("-1")){
			param.put("bid", bid = "-1");
		}else if(MainActivity.babytype.equals("-2")){
			param.put("bid", bid = "");
		}else {
			param.put("bid", bid = app.getPreferences().getString("babyid", ""));
		}
		param.put("key", app.getPreferences().getString("userkey", ""));
		param.put("endtime_interval", endtime_interval);
		// The copy is needed because param is cleared and refilled on the main thread by the next
		// call while an earlier worker may still be reading it.
		new Thread(runnable(new HashMap<String, String>(param))).start();
	}

	// 上拉加载数据
	private void GetdatasAdd() {
		// Example: after a reload curPage is 1, so this sends curpage "2"; a failed reply sets it
		// back in handleMessage.
		curPage++;
		param.clear();
		param.put("pc_id", cateId);
		param.put("age", ageId);
		param.put("curpage", curPage + "");
		param.put("page", limit);
		// Paging sends the bid of the last Getdatas.
		param.put("bid", bid);
		param.put("key", app.getPreferences().getString("userkey", ""));
		param.put("endtime_interval", endtime_interval);
		new Thread(runnable(new HashMap<String, String>(param))).start();
	}

	// listview内部类
	class ListAdapter extends BaseAdapter {
		/**
		 * The adapter's own list reference; updata swaps it, add appends to it.
		 */
		Context context;
		private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		public ListAdapter(Context home,
				ArrayList<HashMap<String, Object>> listItems) {
			listItem = listItems;
			context = home;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_list_sale, null);
			}
			// Each row view's tag is its data map; every map must hold defaultImg, a drawable id
			// written as text and parsed to an int.
			convertView.setTag(listItem.get(position));
			// 加载时显示的默认图片
			int defaultImg = Integer.parseInt(listItem.get(position).get(
					"defaultImg").toString());
			// 显示文字
			AQuery aq = new AQuery(getActivity());
			// The discount is shown with the suffix 折起, e.g. "5" shows "5折起"; the banner below
			// loads with memory and file caching, target width 200 and defaultImg as fallback.
			aq.id(convertView.findViewById(R.id.textView_title)).text(listItem.get(position).get("sale_name").toString());
			aq.id(convertView.findViewById(R.id.textView_zhekou)).text(listItem.get(position).get("sale_zhekou").toString()+"折起");
			// 显示活动图片
			aq.id(convertView.findViewById(R.id.icon)).image(
					listItem.get(position).get("sale_imga").toString(), true,
					true, 200, defaultImg);
			// 显示三张商品
			
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, Object>> goodsinfodatas = (ArrayList<HashMap<String, Object>>) listItem.get(position).get("goods_info");

			// goods_info is read at indexes 0 to 2, so it must hold at least three goods; each
			// thumbnail view is set to 360 by 360.
			ScaleImageView img1 = (ScaleImageView) convertView.findViewById(R.id.imageView1_list);
			img1.setImageWidth(360);
			img1.setImageHeight(360);
			
			ScaleImageView img2 = (ScaleImageView) convertView.findViewById(R.id.imageView2_list);
			img2.setImageWidth(360);
			img2.setImageHeight(360);
			
			ScaleImageView img3 = (ScaleImageView) convertView.findViewById(R.id.imageView3_list);
			img3.setImageWidth(360);
			img3.setImageHeight(360);
			
			// Volley shows R.drawable.icon both while loading and on error; requests go through
			// the loader held by VolleyTool.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(img1, R.drawable.icon, R.drawable.icon);
	    	VolleyTool.getInstance(context).getmImageLoader().get(goodsinfodatas.get(0).get("goods_image").toString(), listener);
	    	
	    	ImageLoader.ImageListener listener1 = ImageLoader.getImageListener(img2, R.drawable.icon, R.drawable.icon);
	    	VolleyTool.getInstance(context).getmImageLoader().get(goodsinfodatas.get(1).get("goods_image").toString(), listener1);
	    	
	    	ImageLoader.ImageListener listener2 = ImageLoader.getImageListener(img3, R.drawable.icon, R.drawable.icon);
	    	VolleyTool.getInstance(context).getmImageLoader().get(goodsinfodatas.get(2).get("goods_image").toString(), listener2);
			
			// Only the first good's price is shown, prefixed "￥ ".
			aq.id(convertView.findViewById(R.id.imageView1_price)).text("￥ "+goodsinfodatas.get(0).get("xianshi_price").toString());
			
			return convertView;
		}

		@Override
		public int getCount() {
			return listItem.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, not the row map; callers read rows from listItem.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		public void updata(ArrayList<HashMap<String, Object>> LM) {
			// Keeps the passed list object, not a copy, so later changes to it change what the
			// adapter shows.
			this.listItem = LM;
			notifyDataSetChanged();
		}

		public void add(ArrayList<HashMap<String, Object>> LM) {
			// Appends to the current list, which after a refresh is the fragment's listItem
			// object, then redraws once.
			for (HashMap<String, Object> m : LM) {
				this.listItem.add(m);
			}
			notifyDataSetChanged();
		}
    
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_headerleft:
			// Asks the host activity, through the interface checked in onAttach, to open its menu.
			onOpenSMLinstener.openSM1();
			break;
		case R.id.btn_close:
			// Hides the activity's prompt view.
			getActivity().findViewById(R.id.prompt).setVisibility(android.view.View.GONE);
			break;
		
		
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		// getActivity is null once the fragment is detached; returning here avoids Toasts and view
		// updates without a context.
		if (getActivity() == null) return false;
		switch (msg.what) {
		case TRUE:
			HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
			// The reply map carries a Boolean "result": true comes with the "arraylist" rows,
			// false with an "error" text.
			if ((Boolean) result.get("result")) {
				// 上拉加载
				if (isAdd) {
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) result.get("arraylist");
					// An empty page on pull-up means no more rows, and the list stays as it is.
					if (datas.size() > 0) {
						listAdapter.add(datas);
					} else {
						Toast.makeText(
								getActivity(), "已经到底了",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// 刷新
					listItem = (ArrayList<HashMap<String, Object>>) result
							.get("arraylist");
					// A refresh replaces the rows with the reply's list, even when that list is
					// empty.
					listAdapter.updata(listItem);
				}
			} else {
				Toast.makeText(getActivity(), result.get("error").toString(), Toast.LENGTH_SHORT).show();
				// A failed pull-up gives its page back, so the next one asks for it again.
				if (isAdd) curPage--;
			}
			// Hides the refresh header whether the server reported success or an error.
			listView.onRefreshComplete();
			break;
		case FALSE:
			// A null result from SaleControl ends here with a network error toast.
			Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
			listView.onRefreshComplete();
			break;

		default:
			break;
		}
		return false;
	}
	
  //页面展示时触发
	@Override
	public void onResume() {
		// Each time the fragment shows again, e.g. back from SalelistActivity, the list reloads
		// from page 1; listView is already set because onActivityCreated runs before the first
		// onResume.
		curPage = 1;
		isAdd = false;
		isReflash = true;
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setRefreshing();
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		Getdatas();
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		Loger.i("TAG", "SaleFar_onDestroy");
		// Drops the replies still queued; one that comes later is dropped by handleMessage.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
