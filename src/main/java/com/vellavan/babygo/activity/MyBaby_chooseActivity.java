/*
 * Lets the user pick one baby from a list fetched over the network, or pick one of two footer
 * modes, and then closes the screen. onCreate reads the stored baby id, shows a loading dialog and
 * starts a worker thread that calls MyControl.MybabyList with the user key. The result comes back
 * through the Handler to handleMessage on the main thread, which swaps in a new list and adapter,
 * or shows the error, and then closes the dialog. Choices go into the static
 * MainActivity.babytype: btn_all sets "-1", btn_suibian sets "-2" and a tapped row sets "-3". A
 * tapped baby's fields are also saved with app.putInfo. The adapter reads selectid and writes
 * selectIndex, so the checked row follows the stored id.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.vellavan.babygo.Control.MyControl;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.Loger;
import com.vellavan.babygo.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyBaby_chooseActivity extends Activity implements	View.OnClickListener, Handler.Callback {
	private MybabyListAdapter adapter;             //定义一个自定义适配器
	private ListView babyList;						  //宝宝列表
	private RadioButton selectradio;
	/**
	 * Created in onCreate on the main thread with this activity as its Callback, so messages sent
	 * from the worker thread run handleMessage on the UI thread.
	 */
	private Handler handler ;	    //定义handller
	/**
	 * Static, and reassigned on every onCreate.
	 */
	public static MyApplication app;
	protected LoadingDialog loadingDialog;		//开启动画
	/**
	 * Request parameters shared with the worker runnable; they are cleared and refilled with the
	 * user key before each thread start.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Message codes: TRUE when the control call returned a map, FALSE when it returned null.
	 */
	private final int TRUE =200,FALSE=404;
	/**
	 * Backing rows for the adapter; handleMessage replaces this reference with the fetched list.
	 */
	private  ArrayList<HashMap<String, Object>> listItem=new ArrayList<HashMap<String, Object>>();//获取我的宝宝的值
	/**
	 * Id of the chosen baby, seeded from the "babyid" preference; when no baby is stored it is the
	 * empty default, so no row matches.
	 */
	private String selectid ="";
	/**
	 * Position of the highlighted row, or -1 when no row is highlighted.
	 */
	private int selectIndex = -1;
	/**
	 * Set only when AddBabyActivity is opened, so onResume refetches just on return from it.
	 */
	private boolean isadd = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mybabycloose);
		app = (MyApplication) getApplication();
		handler = new Handler(MyBaby_chooseActivity.this);
		selectid = app.getPreferences().getString("babyid", "");
		initview();  //初始化控件
		// The dialog is closed in handleMessage whatever the reply.
		startAnim();

		map.clear();
		map.put("key", app.getPreferences().getString("userkey", ""));
		new Thread(runnable).start();
	}
    
	private void initview() {
		findViewById(R.id.btn_headerleft).setOnClickListener(this);
		babyList = (ListView) findViewById(R.id.listView_baby);
		//加载宝宝列表
    	adapter = new MybabyListAdapter(this, listItem,this);
    	View v = View.inflate(this, R.layout.addbaby_choosefooter, null);
    	v.findViewById(R.id.addbaby).setOnClickListener(this);
    	v.findViewById(R.id.btn_all).setOnClickListener(this);
    	v.findViewById(R.id.btn_suibian).setOnClickListener(this);
    	// The adapter does not count the footer, and with no header view, list positions index
    	// listItem directly.
    	babyList.addFooterView(v, null, false);// 底部行不是一个宝宝，不作列表项点击

    	// Only "-1" draws the all-babies box with dashborder; any other mode uses dashborder_h.
    	if (MainActivity.babytype.equals("-1")){
    		((RelativeLayout)this.findViewById(R.id.allbaby_bg)).setBackgroundResource(R.drawable.dashborder);			
        }else {
        	((RelativeLayout)this.findViewById(R.id.allbaby_bg)).setBackgroundResource(R.drawable.dashborder_h);
        	}
    	
    	babyList.setAdapter(adapter);
    	babyList.setItemsCanFocus(false);
		babyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				((RelativeLayout)MyBaby_chooseActivity.this.findViewById(R.id.allbaby_bg)).setBackgroundResource(R.drawable.dashborder_h);
				MainActivity.babytype = "-3";
				// Un-highlight the previously selected row before marking the new one.
				if(selectIndex != -1){
					View view = getViewByPosition(selectIndex, babyList);
					((RadioButton)view.findViewById(R.id.radio)).setChecked(false);
					((RelativeLayout)view.findViewById(R.id.rel)).setBackgroundResource(R.drawable.dashborder_h);
				}
				selectIndex = arg2;
				// arg2 is the tapped list position, which equals the listItem index because there
				// is no header.
				selectid = listItem.get(arg2).get("baby_id").toString();
				((RadioButton)v.findViewById(R.id.radio)).setChecked(true);
				((RelativeLayout)v.findViewById(R.id.rel)).setBackgroundResource(R.drawable.dashborder);
				// Other screens read the chosen baby from these preferences after this activity
				// finishes.
				app.putInfo("babyid", selectid);
		    	app.putInfo("babyname", listItem.get(arg2).get("baby_name").toString());
		    	app.putInfo("babyage", listItem.get(arg2).get("baby_age").toString());
		    	app.putInfo("babysex", listItem.get(arg2).get("baby_sex").toString());
		    	app.putInfo("babyimage", listItem.get(arg2).get("baby_image_url")
								.toString());
		    	
		    	Loger.i("TABBABY", "选择宝宝selectid:"+selectid);
		    	Loger.i("TABBABY", "选择宝宝selectid:"+listItem.get(arg2).get("baby_name").toString());
		    	Loger.i("TABBABY", "选择宝宝selectid:"+listItem.get(arg2).get("baby_sex").toString());
		    	Loger.i("TABBABY", "选择宝宝selectid:"+listItem.get(arg2).get("baby_age").toString());
		    	
				// Closes at once; the caller sees the choice through babytype and the saved
				// preferences.
				MyBaby_chooseActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_headerleft:
			finish();
			break;	
		case R.id.addbaby:
			// Flag tells onResume to reload, so the new baby appears on return.
			isadd = true;
			startActivity(new Intent(this, AddBabyActivity.class));
			break;
		case R.id.btn_all:
			MainActivity.babytype = "-1";
			Loger.i("TABBABY", "所有宝宝："+selectid);
			selectIndex = -1;	
			((RelativeLayout)this.findViewById(R.id.allbaby_bg)).setBackgroundResource(R.drawable.dashborder);
			if(selectIndex != -1){
				View view = getViewByPosition(selectIndex, babyList);
				((RadioButton)view.findViewById(R.id.radio)).setChecked(false);
				RelativeLayout rel = ((RelativeLayout)view.findViewById(R.id.rel));
				rel.setBackgroundResource(R.drawable.dashborder_h);
			}
			
			finish();
			break;
		case R.id.btn_suibian:
			MainActivity.babytype = "-2";
			Loger.i("TABBABY", "随便逛逛："+selectid);
			selectIndex = -1;	
			((RelativeLayout)this.findViewById(R.id.allbaby_bg)).setBackgroundResource(R.drawable.dashborder_h);

			finish();
			break;		
		default:
			break;
		}
	}

	/**
	 * Each row map must hold baby_sex, baby_name, baby_age, baby_image_url, baby_id, defaultImg as
	 * an integer string and select as a Boolean; otherwise toString, the cast or parseInt throws
	 * in getView.
	 */
	class MybabyListAdapter extends BaseAdapter {
		private int temp = -1;
		private View.OnClickListener onClickListener;
		public ArrayList<HashMap<String, Object>> listItem;
		private Context context;
		private LayoutInflater layoutInflater;
		/**
		 * 构造函数
		 * 
		 * @param context
		 * @param objects
		 */
		public MybabyListAdapter(Context context,
				ArrayList<HashMap<String, Object>> objects,View.OnClickListener onClickListener) {
			layoutInflater = LayoutInflater.from(context);
			this.onClickListener = onClickListener;
			this.context = context;
			this.listItem = objects;		
		}

		@Override
		public int getCount() {
			return listItem == null ? 0 : listItem.size();
		}

		@Override
		public Object getItem(int position) {
			return listItem == null ? null : listItem.get(position);
		}
		
		/**
		 * Clears the list object currently held, which is the caller's own list when one was
		 * passed in, before pointing at arr.
		 */
		public void setData(ArrayList<HashMap<String, Object>> arr){
			listItem.clear();
			listItem = null;
			listItem = arr;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses a recycled row view and inflates only when none is given.
			if (convertView == null) {
				LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(R.layout.mybabycloose_listitem, null);	
			}
			convertView.setTag(listItem.get(position));

			String sex=listItem.get(position).get("baby_sex").toString();
			String mybabyname=listItem.get(position).get("baby_name").toString();
			String mybabyage=listItem.get(position).get("baby_age").toString();
			String image = listItem.get(position).get("baby_image_url").toString();
			int defaultImg = Integer.parseInt(listItem.get(position).get("defaultImg").toString());
			AQuery aq = new AQuery(context);
			// AQuery loads the image with memory and file caching at a target width of 200,
			// showing defaultImg as the fallback.
			aq.id(convertView.findViewById(R.id.headimg)).image(image, true, true, 200, defaultImg);
			aq.id(convertView.findViewById(R.id.mybabyname)).text(mybabyname + "  " +sex);
			aq.id(convertView.findViewById(R.id.mybabyage)).text(mybabyage);		

			final	RadioButton radio = (RadioButton) convertView
					.findViewById(R.id.radio);
			radio.setTag(listItem.get(position).get("baby_id").toString());
			// The map's "select" flag sets the radio first; in mode "-3" the check against
			// selectid below overrides it.
			radio.setChecked((Boolean)listItem.get(position).get("select"));
			if(MainActivity.babytype.equals("-3")){
				// The row whose id equals selectid is checked and its position stored, so a later
				// tap can un-highlight it.
				if(selectid.equals(listItem.get(position).get("baby_id").toString())){
					radio.setChecked(true);
					selectid = listItem.get(position).get("baby_id").toString();
					selectIndex = position;
					((RelativeLayout)convertView.findViewById(R.id.rel)).setBackgroundResource(R.drawable.dashborder);
				}else {
					radio.setChecked(false);
					((RelativeLayout)convertView.findViewById(R.id.rel)).setBackgroundResource(R.drawable.dashborder_h);
				}				
			}

			radio.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});		
			return convertView;
		}

		public class ViewHolder {
			RadioButton radio;
		}
	}
	/**
	 * The dialog is built once and reused by later calls.
	 */
	private void startAnim() {
		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(this);
		loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
	}
	/**
	 * Runs on a worker thread: a non-null result is sent as TRUE with the map attached, and null
	 * is sent as FALSE.
	 */
	Runnable runnable  =new Runnable() {
		@Override
		public void run() {
			//请求地址（调接口）
			HashMap<String, Object> result = MyControl.MybabyList(map);
			Message msg = handler.obtainMessage();
			if(result!=null){		
				//查询有我的宝宝的信息
				msg.what = TRUE;
				msg.obj = result;
				handler.sendMessage(msg);
			}else{
				//此网络无网络信息	
				msg.what = FALSE;
				handler.sendMessage(msg);
			}		
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// onCreate's fetch covers the first display, because isadd is still false when onResume
		// follows onCreate.
		if(isadd){
			isadd = false;
			startAnim();
			map.clear();
			map.put("key", app.getPreferences().getString("userkey", ""));
			new Thread(runnable).start();
		}	
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case TRUE:
			//将listItem清空
			HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
			// The reply map carries a Boolean "result"; on success "arraylist" holds the rows, and
			// on failure "error" holds the message.
			if((Boolean) result.get("result")){
				//将请求回来的数据listItem 替换当前listItem，让adapter刷新
				listItem.clear();
				// A fresh adapter is built around the new list, because the old adapter keeps a
				// reference to the previous list.
				listItem = (ArrayList<HashMap<String, Object>>) result.get("arraylist");
				adapter = new MybabyListAdapter(this, listItem,this);
		    	babyList.setAdapter(adapter);
		    	adapter.notifyDataSetChanged();
				
			}else {
				//---------获取错误信息-------传递回来的map集合（result:false error:"error信息"）
				Toast.makeText(this, result.get("error").toString(), Toast.LENGTH_SHORT).show();
			}			
			break;
		case FALSE:
			//网络有异常，请重新尝试。
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		// Runs for every message code, so the dialog from startAnim is always dismissed.
		loadingDialog.closeDialog();
		return false;
	}
	/**
	 * Visible rows are children offset by the first visible position: with first=5 and 4 children,
	 * positions 5 to 8 are visible, and pos 7 gives child 2; any other position gets a detached
	 * view built by the adapter.
	 */
	public View getViewByPosition(int pos, ListView listView) {
	        final int firstListItemPosition = listView.getFirstVisiblePosition();
	        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

	        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
	            return listView.getAdapter().getView(pos, null, listView);
	        } else {
	            final int childIndex = pos - firstListItemPosition;
	            return listView.getChildAt(childIndex);
	        }
	    }
}
