/*
 * Shows one goods item. A worker thread fetches the item's details and its evaluations, and
 * another fetches the cart count when a user key is stored. Each worker posts a Message whose what
 * code picks the branch of handleMessage that updates the views on the main thread and closes the
 * loading dialog. Spec radio groups are rebuilt from each successful load. Choosing a spec value
 * turns the chosen value ids into a key that spec_list maps to another goods id, which is then
 * loaded the same way. Cart, collect, buy and cart-screen actions open the login screen while no
 * user key is stored.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.vellavan.babygo.Control.CollectControl;
import com.vellavan.babygo.Control.EvaluationControl;
import com.vellavan.babygo.Control.MyControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.Http_Value;
import com.vellavan.babygo.Tools.Loger;
import com.vellavan.babygo.adapter.MPagerAdapter;
import com.vellavan.babygo.view.HorizontalListView;
import com.vellavan.babygo.view.LoadingDialog;
import com.vellavan.babygo.view.MyScrollView;
import com.vellavan.babygo.view.RadioButtonView;
import com.vellavan.babygo.view.ScrollViewListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the shared request maps, the current goods id and the spec selection state. The worker
 * Runnables and handleMessage read and write these in turn.
 */
public class GoodsDetailActivity extends Activity implements
		Callback, OnClickListener, ScrollViewListener {

	private TextView txt_goodsname, txt_goodsprice, txt_scope;

	private Button btn_addshoppingcar, btn_gobuy,btn_collect;

	private MPagerAdapter topadapter;
	private ViewPager viewpager;
	private ImageView[] imageViews;
	private ViewGroup viewgroup;

	/**
	 * These are the what codes of the Messages that workers post. Every worker failure, whatever
	 * the request, arrives as FALSE.
	 */
	private final int TRUE = 200;
	private final int TRUE_ADD = 201;
	private final int FALSE = 404;
	private final int TRUE_ADD_COLLECT=203;
	private final int TRUE_C=204;

	private Handler handler;

	/**
	 * app and myapp are both set to the same application object, and the preferences are read
	 * through app.
	 */
	private MyApplication app;
	private MyApplication myapp;

	private LinearLayout layout;

	/**
	 * `map` is filled for runnable, runnable_addcar and runnable_collect. Each caller clears and
	 * refills it just before starting its thread; runnable gets a copy of its own, since the goods
	 * load of onCreate is still running when onResume refills the map.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	
	/**
	 * Holds only the user key for the cart count request. Callers pass a copy of it to
	 * runnable_count.
	 */
	private Map<String, String> map_count = new HashMap<String, String>();

	private ArrayList<View> topviews = new ArrayList<View>();

	private LinearLayout.LayoutParams LP_FW = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

	private LinearLayout.LayoutParams LP_FF = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	List<String> urllist = new ArrayList();
	
	/**
	 * Starts as the intent's goods_id extra and is replaced when a spec choice maps to another
	 * goods id. Buy, collect, add-to-cart, the info page and the evaluation screen all use its
	 * current value.
	 */
	private String productid = "";
	private String spec = "";
	/**
	 * Maps each spec group id to its chosen value id. It is cleared on every successful load and
	 * refilled as RadioButtonView checks the preselected values.
	 */
	private Map<String, String> specmap = new HashMap<String, String>();
	/**
	 * Replaced on every successful load. It is looked up with sorted value ids joined by "|", such
	 * as "3|12", to find a goods id.
	 */
	private Map<String, String> spec_list = new HashMap<String, String>();
	
	/**
	 * Evaluation rows from the last load. Only the first row is shown.
	 */
	private  ArrayList<HashMap<String, Object>> listItem;
	
	  /**
	 * 弹出等待层
	 */
	
	protected LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsdetail);

		// The handler is created on the main thread, so handleMessage runs there. Workers only
		// post Messages and never touch views.
		handler = new Handler(this);

		app = (MyApplication) getApplication();
		myapp = (MyApplication) getApplication();

		
	
		/**
		* 设置头部渐变
		 */
	View v=findViewById(R.id.goods_header);
	// The header starts fully transparent, and onScrollChanged raises its alpha as the page
	// scrolls.
	v.getBackground().setAlpha(0);
  	MyScrollView scrollView = (MyScrollView)findViewById(R.id.scroll);
  		scrollView.setScrollViewListener(this);
  		
		initview();
		
		productid = getIntent().getStringExtra("goods_id");
		
		Loger.i("TAG", "onCreate--specmap.size:" + specmap.size());
		
		String userkey=app.getPreferences().getString("userkey", "");
		
		if(!userkey.equals(""))
		{
	  		// Each request started here is answered by one handleMessage call, and that call
	  		// closes the dialog.
	  		startAnim();
	  		
	  		map_count.clear();
	  		map_count.put("key",userkey);
	  		// The thread gets a copy, so a later clear of map_count in onResume cannot change what
	  		// this thread reads.
	  		new Thread(runnable_count(new HashMap<String, String>(map_count))).start();
		}
		
		startAnim();

		map.clear();
		map.put("goods_id", productid);
		new Thread(runnable(new HashMap<String, String>(map))).start();

	}

	/**
	 * 启动动画加载框
	 */
	private void startAnim() {
		// One dialog is created lazily and then shown again for every request.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
	}

	private void initview() {
		findViewById(R.id.btn_headerleft).setOnClickListener(this);
		txt_goodsname = (TextView) findViewById(R.id.txt_goodsname);
		txt_goodsname.setOnClickListener(this);
		txt_goodsprice = (TextView) findViewById(R.id.txt_goodsprice);
		txt_scope = (TextView) findViewById(R.id.txt_scope);

		btn_addshoppingcar = (Button) findViewById(R.id.btn_addshoppingcar);
		btn_addshoppingcar.setOnClickListener(this);
		btn_gobuy = (Button) findViewById(R.id.btn_gobuy);
		btn_gobuy.setOnClickListener(this);
		btn_collect = (Button) findViewById(R.id.btn_collect);
		btn_collect.setOnClickListener(this);

		layout = (LinearLayout) findViewById(R.id.layout_guige);

		topadapter = new MPagerAdapter(topviews);

		viewpager = (ViewPager) findViewById(R.id.viewpager1);
		viewpager.setAdapter(topadapter);
		viewgroup = (ViewGroup) findViewById(R.id.viewGroup);
		findViewById(R.id.text_shoppingcar).setOnClickListener(this);
		
		   // Makes the pager container a square whose side is the screen width, by changing its
		   // existing layout params object in place.
		   DisplayMetrics metric = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(metric);
		    LinearLayout ll_viewpager=(LinearLayout) findViewById(R.id.ll_viewpager);
		    ViewGroup.LayoutParams lp= ll_viewpager.getLayoutParams();
		    lp.width=metric.widthPixels;
		    lp.height=metric.widthPixels;
		    
		viewpager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Marks the selected page's dot as dot2 and every other dot as dot1. For example,
				// selecting page 2 of 4 leaves dots 0, 1 and 3 as dot1. imageViews is built by
				// TopinitPagerView.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[arg0]
							.setBackgroundResource(R.drawable.dot2);
					if(arg0 != i)
					{
						imageViews[i]
								.setBackgroundResource(R.drawable.dot1);
					
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Read once per click. An empty key means no user is logged in.
		String key=app.getPreferences().getString("userkey", "");
		switch (v.getId()) {

		case R.id.btn_headerleft:
			finish();
			break;
		case R.id.txt_goodsname:
			
			// Uses the current productid, so after a spec change the info page shows the newly
			// chosen goods.
			String url="http://www.shop.example/wap/tmpl/product_info.html?goods_id="+productid;
			  Intent mintent = new Intent(this, WebViewActivity.class)
				.putExtra("title", "detall").putExtra("url", url);
	         startActivity(mintent);
	         
			break;
			
		case R.id.btn_collect:
			//收藏
			if(key.equals(""))
			{
				startActivity(new Intent(this, Login_otherActivity.class));
			}else
			{
				// runnable_collect reads this shared map directly, so the map must be filled
				// before start() is called.
				map.clear();
				map.put("key", app.getPreferences().getString("userkey", ""));
				map.put("goods_id",productid);
				new Thread(runnable_collect).start();
			}
			
			break;
			
		case R.id.btn_addshoppingcar:
			if(key.equals(""))
			{
				startActivity(new Intent(this, Login_otherActivity.class));
			}else
			{
				startAnim();
				map.clear();
				map.put("key", app.getPreferences().getString("userkey", ""));
				map.put("goods_id",productid);
				// Add-to-cart always sends a quantity of 1.
				map.put("quantity","1");
				new Thread(runnable_addcar).start();
			}
			
			break;
		case R.id.btn_gobuy:
           if(key.equals(""))
			{
				startActivity(new Intent(this, Login_otherActivity.class));
			}else
			{
				Intent intent = new Intent();
				intent.setClass(GoodsDetailActivity.this,
						ConfirmOrderActivity.class);
				// cart_id packs the goods id and a quantity of 1 as id|1, for example "100|1".
				intent.putExtra("cart_id", productid + "|1");
				intent.putExtra("ifcart", 0);

				startActivity(intent);
			}
			
			break;
			
		case R.id.text_shoppingcar:
			if(key.equals(""))
			{
				startActivity(new Intent(this, Login_otherActivity.class));
			}else
			{
				startActivity(new Intent(this, MyShoppingCar_Activity.class));
			}
			
			break;

		}
	}

	/**
	 * This loads the goods info and its evaluation list with the same `map` (the caller's copy). The
	 * evaluation result is nested under "pinglun" so one TRUE message carries both.
	 */
	Runnable runnable(final Map<String, String> map) {
		return new Runnable() {
			@Override
			public void run() {

				// Both requests run one after the other on this worker thread. The evaluation
				// result is dropped when the goods result is null.
				HashMap<String, Object> result = Http_Value.GoodsInfo(map);
				HashMap<String, Object> result_pinglun = EvaluationControl
				.MyEvaliationList(map);
				// obtainMessage takes a pooled Message that is already targeted at this handler.
				Message msg = handler.obtainMessage();
				if (result != null) {
					result.put("pinglun", result_pinglun);
					Loger.i("TAG", "result:" + result.size());
					msg.what = TRUE;
					msg.obj = result;
					handler.sendMessage(msg);
				}else
				{
					msg.what = FALSE;
					handler.sendMessage(msg);
				}
			}
		};
	}
	
	Runnable runnable_addcar = new Runnable() {
		@Override
		public void run() {

			// Reads the shared map that onClick filled just before starting this thread.
			HashMap<String, Object> result = MyControl.AddCar(map);

			Message msg = handler.obtainMessage();
			if (result != null) {
				msg.what = TRUE_ADD;
				msg.obj = result;
				handler.sendMessage(msg);
			} else {
				msg.what = FALSE;
				handler.sendMessage(msg);
			}
		}
	};
	
Runnable runnable_count(final Map<String, String> map_count) {
		return new Runnable() {
		
			@Override
			public void run() {
				// On success, "datas" carries the count that handleMessage shows as "(n)".
				HashMap<String, Object> result = Http_Value.GetMyShoppingCarCount(map_count);
			
				Message msg = handler.obtainMessage();
				if (result != null) {
					msg.what = TRUE_C;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					msg.what = FALSE;
					handler.sendMessage(msg);
				}	
			}
		};
	}
	
	Runnable runnable_collect = new Runnable() {
		
		@Override
		public void run() {
			HashMap<String, Object> result=CollectControl.Add_Collect(map);
			Message msg = handler.obtainMessage();
			if (result != null) {
				msg.what = TRUE_ADD_COLLECT;
				msg.obj = result;
				handler.sendMessage(msg);
			} else {
				msg.what = FALSE;
				handler.sendMessage(msg);
			}	
		}
	};
	
	@Override
	public boolean handleMessage(Message msg) {
		// Each branch tests the Boolean "result" entry. A server-side failure shows the "error"
		// text instead.
		switch (msg.what) {

		case TRUE:
			HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
			if ((Boolean) result.get("result")) {
				// Clearing specmap and the old spec rows here keeps CreateGGView from adding a
				// second copy of each row on every reload.
				specmap.clear();
				layout.removeAllViewsInLayout();
				txt_goodsname.setText(result.get("goods_name").toString());
				// A non-empty promotion_price is shown in place of goods_price.
				if (!result.get("promotion_price").toString().equals("")) {
					txt_goodsprice.setText("价格：￥ "
							+ result.get("promotion_price").toString());
				} else {
					txt_goodsprice.setText("价格：￥ "
							+ result.get("goods_price").toString());
				}
				     // Parsed to an int for the rating switch below.
				     int evaluation_good_star=Integer.parseInt(result.get("evaluation_good_star").toString());
				
	          String evaluation_count=result.get("evaluation_count").toString();
	          
	/**********************评价信息**************************/
              AQuery aq = new AQuery(this);
              
               HashMap<String, Object> result1 = (HashMap<String, Object>) result.get("pinglun");
              // The evaluation block runs only when the nested "pinglun" result reports success.
              if(((Boolean)result1.get("result")))
              {
          aq.id(R.id.textView_appraisal_num).text("("+result1.get("all_evaluate").toString()+")");
          Log.i("ALL", result1.get("all_evaluate").toString());
          listItem =(ArrayList<HashMap<String, Object>>) result1.get("arraylist");
          if(listItem.size()!=0)
          {
        	  
        	  ArrayList<HashMap<String, Object>> babyList=(ArrayList<HashMap<String, Object>>) listItem.get(0).get("babylist");
        	  
        		 String goods_spec=listItem.get(0).get("goods_spec").toString();
				
				String buyer_name=listItem.get(0).get("buyer_name").toString();
        		// Masks the buyer name to its first and last character, so "abcd" becomes "a***d"
        		// and a one-character name "a" becomes "a***a".
        		String name_frist=buyer_name.substring(0, 1);
				String name_end=buyer_name.substring(buyer_name.length()-1, buyer_name.length());
        	  
        	  // Only the first evaluation row is shown, and the baby avatar only when that row has
        	  // a non-empty babylist.
        	  aq.id(findViewById(R.id.linear_pingjia)).visibility(View.VISIBLE);
        	  aq.id(findViewById(R.id.txt_buyer_name)).text(name_frist+"***"+name_end);
        	  aq.id(findViewById(R.id.textView_content_item_end_evaluation)).text(listItem.get(0).get("geval_content").toString());
				aq.id(findViewById(R.id.btn_headerright_home)).image(listItem.get(0).get("buyer_avatar").toString(),
						 true,true,200,R.drawable.icon);
				if(babyList.size()!=0)
				{
					aq.id(findViewById(R.id.image_baby_avater)).image(babyList.get(0).get("avatar").toString(),
							 true,true,200,R.drawable.icon);
					
				}
				
        	  if(!goods_spec.equals(""))
        	         {
        	  		 // Splitting on the double quote puts each quoted token at an odd index (1, 3,
        	  		 // 5, 7). So spec[3] is the second quoted token, shown as size, and spec[7] is
        	  		 // the fourth, shown as colour; a spec of one attribute has no colour.
        	  		 String[] spec=goods_spec.split("\"");
        	  		 
        	  		// The colour row is shown only when the split gives more than 7 pieces. The
        	  		// size row is always shown.
        	  		aq.id(findViewById(R.id.txt_goodscolor)).visibility(spec.length > 7 ? View.VISIBLE : View.GONE);
        	  		aq.id(findViewById(R.id.txt_goodssize)).visibility(View.VISIBLE);
        	  		
        	  		 if (spec.length > 7) aq.id(findViewById(R.id.txt_goodscolor)).text("颜色分类： "+spec[7]);
        	  		aq.id(findViewById(R.id.txt_goodssize)).text("尺码： "+spec[3]);
        	 
        	  		 }
          }
   
              }
          
              // Ratings 1 to 5 are passed through unchanged. Any other value leaves the rating
              // view as it was.
              switch (evaluation_good_star) {
              case 1:
            	  aq.id(R.id.imageView_appraisal_star).rating(1);
				 break;
              case 2:
            	  aq.id(R.id.imageView_appraisal_star).rating(2);
				 break;
              case 3:
            	  aq.id(R.id.imageView_appraisal_star).rating(3);
				 break;
              case 4:
            	  aq.id(R.id.imageView_appraisal_star).rating(4);
				 break;
              case 5:
            	  aq.id(R.id.imageView_appraisal_star).rating(5);
				 break;
			default:
				break;
			}
              
				// spec_name maps group names to group ids, and spec_value maps each group id to a
				// map of value names to value ids. goods_spec lists the selected value ids.
				CreateGGView(
						(HashMap<String, String>) result.get("spec_name"),
						(HashMap<String, Object>) result.get("spec_value"),
						result.get("goods_spec").toString());
				spec = result.get("goods_spec").toString();

				spec_list = (HashMap<String, String>) result.get("spec_list");

				TopinitPagerView((ArrayList<String>) result
						.get("goods_image"));
				initHorizontalListView((ArrayList<HashMap<String, Object>>) result
						.get("horizontalListItem"));
				
				// The detail page is reloaded with the current productid after every successful
				// load, with JavaScript enabled.
				WebView webview=(WebView) findViewById(R.id.web_detail);
				String url="http://www.shop.example/wap/tmpl/product_info.html?goods_id="+productid;
				webview.getSettings().setJavaScriptEnabled(true);
				webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				webview.loadUrl(url);
				   webview.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);  
				   webview.getSettings().setLoadWithOverviewMode(true);
			} else {
				Toast.makeText(this, result.get("error").toString(),
						Toast.LENGTH_SHORT).show();
			}

			break;
		case TRUE_ADD:
			HashMap<String, Object> result1 = (HashMap<String, Object>) msg.obj;
			if ((Boolean) result1.get("result")) {
				
				TextView shopping = (TextView) findViewById(R.id.text_shoppingcar);
				// After a successful add, the cart label shows the returned "datas" count.
				shopping.setText("(" + result1.get("datas").toString() + ")");
				Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, result1.get("error").toString(), Toast.LENGTH_SHORT).show();
				// Hands the whole failed result and this activity to EventBus subscribers as a
				// Keyresult.
				EventBus.getDefault().post(new Keyresult(result1, this));
			}

			break;
		case TRUE_ADD_COLLECT:
			HashMap<String, Object> result2 = (HashMap<String, Object>) msg.obj;
			if ((Boolean) result2.get("result")) {
				
				Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, result2.get("error").toString(), Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new Keyresult(result2, this));
			}

			break;
			
		case TRUE_C:
			HashMap<String, Object> result3 = (HashMap<String, Object>) msg.obj;
			// The cart label changes only on success, and a failed count leaves it untouched.
			TextView shopping = (TextView) findViewById(R.id.text_shoppingcar);
			if ((Boolean) result3.get("result")) {
				shopping.setText("(" + result3.get("datas").toString() + ")");
			} 
			break;
		case FALSE:
			Toast.makeText(GoodsDetailActivity.this, "您的网络异常",
					Toast.LENGTH_SHORT).show();
			break;
		}
		// Runs for every message code, so the dialog is closed by whichever request replies first.
		loadingDialog.closeDialog();
		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}
	
	private void CreateGGView(HashMap<String, String> map_spec_name,
			HashMap<String, Object> map_spec_value, String goods_spce) {
		
		// Each spec group becomes a RelativeLayout holding its name and, below it, a radio group
		// of its values.
		for (String key : map_spec_name.keySet()) {
			String value = map_spec_name.get(key);

			RelativeLayout.LayoutParams lpreceivelayout = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			RelativeLayout realtive = new RelativeLayout(this);
			realtive.setLayoutParams(lpreceivelayout);

			TextView txt_name = new TextView(this);
			txt_name.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			txt_name.setTextColor(getResources().getColor(R.color.contentname));
			txt_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			txt_name.setText(key);
			txt_name.setTag(key);
			// The name view takes the numeric group id as its view id, so the BELOW rule can refer
			// to it. A group id that is not numeric makes parseInt throw.
			txt_name.setId(Integer.parseInt(value));
			
			 HashMap<String, String> valuesmap = new HashMap<String, String>();
			 
		    // The new HashMap is replaced at once by this group's value-name to value-id map.
		    valuesmap=(HashMap<String, String>)map_spec_value.get(value);
		    
			RadioButtonView group = new RadioButtonView(this);

			RelativeLayout.LayoutParams group_params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			group_params.addRule(RelativeLayout.BELOW, Integer.parseInt(value));
			group.setLayoutParams(group_params);
			// The group's tag is its group id, which onCheckedChanged uses as the specmap key.
			group.setTag(value);

			RadioButtonView(value, valuesmap, group, goods_spce);

			realtive.addView(txt_name);
			realtive.addView(group);
			layout.addView(realtive);
		}

	}

	private void RadioButtonView(String groupvalue,
			HashMap<String, String> type, RadioButtonView group,
			String goods_spce) {
		for (String key : type.keySet()) {
			String value = type.get(key);

			RadioButton radio = (RadioButton) LayoutInflater.from(this)
					.inflate(R.layout.rb1, null);
			// goods_spce is "vid,vid,": a whole-id match, so "2" does not match "12". A value that
			// is checked here is recorded in specmap under its group's id.
			if (("," + goods_spce).contains("," + value + ",")) {

				radio.setChecked(true);
				specmap.put(groupvalue, value);
			}
			// The radio's id is the value id, so checkedId in the listener is that value id.
			radio.setId(Integer.parseInt(value));
			radio.setText(key);
			group.addView(radio);
			
			// Set once per radio. Each call replaces the previous listener, and every one does the
			// same work.
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
	        {
	            @Override
	            public void onCheckedChanged(RadioGroup group, int checkedId)
	            {
	            	RadioButton r = (RadioButton)(group.findViewById(checkedId));
	            	if(r!=null)
	            	{
	            		
	            		Loger.i("TAG", "onCheckedChanged--group:"+group.getTag());
	            		Loger.i("TAG", "onCheckedChanged--radio:"+checkedId);
	                // Records the choice, then joins all chosen value ids with commas and strips
	                // the trailing comma. For example, {1:"12", 2:"3"} gives "12,3", and sort
	                // turns that into "3|12|".
	                specmap.put(group.getTag().toString(), checkedId+"");
	                Iterator it = specmap.keySet().iterator();
					String  value1="";
					while(it.hasNext())
					{
						Object key = it.next();
						String value=specmap.get(key);
						value1=value1+value+",";
					}
					String []spec=value1.substring(0, value1.length()-1).split(",");
					String specstr=sort(spec);
					
					Loger.i("TAG", "bbbbbb:"+specstr.substring(0, specstr.length()-1));
					// Drops sort's trailing "|" so the key matches spec_list, such as "3|12".
					productid=spec_list.get(specstr.substring(0, specstr.length()-1));
					
	        		startAnim();
					map.clear();
					map.put("goods_id", productid);
					// Reloads the page for the new goods id, using a copy of map as onCreate does.
					new Thread(runnable(new HashMap<String, String>(map))).start();
	            	Loger.i("TAG", "specmap.size:"+specmap.size());
	            	}
	            }
	        });
			
			
		}

		
		
	}
	
	/**
	 * Takes a View so it can act as a click handler, and opens the evaluation screen for the
	 * current productid.
	 */
	public void onEvaluationClick(View source)
	{
		Intent intent = new Intent();
		intent.setClass(GoodsDetailActivity.this,
				EndEvaluationActivity.class);
		intent.putExtra("goods_id",productid);
		startActivity(intent);
	}

	@Override
	public void onScrollChanged(MyScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// Alpha steps up with scroll distance: 0 up to 150, then 67, 127, and 255 beyond 500.
		if( y<=150)
  		{
  			View v=findViewById(R.id.goods_header);
  			v.getBackground().setAlpha(0);
  		}
  		if( y>150 && y< 350)
  		{
  			View v=findViewById(R.id.goods_header);
  			v.getBackground().setAlpha(67);
  		}
  		if( y >350 && y<500)
  		{
  			View v=findViewById(R.id.goods_header);
  			v.getBackground().setAlpha(127);
  		}
  		if( y >500 && y <700)
  		{
  			View v=findViewById(R.id.goods_header);
  			v.getBackground().setAlpha(255);
  		}
  		if( y > 700)
  		{
  			View v=findViewById(R.id.goods_header);
  			v.getBackground().setAlpha(255);
  		}

	}
	
	private void TopinitPagerView(ArrayList<String> urllist) {
		// topviews is the same list that topadapter holds, so clearing and refilling it followed
		// by notifyDataSetChanged shows the new pages.
		topviews.clear();
		for (int i = 0; i < urllist.size(); i++) {

			RelativeLayout relativelayout = new RelativeLayout(this);
			relativelayout.setLayoutParams(LP_FW);

			final ImageView image = new ImageView(this);
			image.setId(i);
			image.setLayoutParams(LP_FF);
			image.setScaleType(ScaleType.FIT_XY);
			
			AQuery aq = new AQuery(this);
			aq.id(image).image(urllist.get(i).toString(),
					 true,true,200,R.drawable.icon);

			DisplayMetrics metric = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(metric);
		    // Replaces the LP_FF params set above with a square as wide as the screen.
		    image.setLayoutParams(new LinearLayout.LayoutParams(metric.widthPixels, metric.widthPixels));
		    
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			relativelayout.addView(image);
			topviews.add(relativelayout);
		}

		viewgroup.removeAllViews();
		// One dot per page, and the first dot starts as dot2. The sizes and margins are raw
		// pixels.
		imageViews = new ImageView[topviews.size()];
		for (int i = 0; i < topviews.size(); i++) {
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			margin.setMargins(10, 0, 0, 0);
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(15, 15));
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.dot2);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.dot1);
			}
			viewgroup.addView(imageViews[i], margin);
		}

		topadapter.notifyDataSetChanged();

	}
	
	public void initHorizontalListView(
			ArrayList<HashMap<String, Object>> horizontalListItem) {
		HorizontalListView listView = (HorizontalListView) findViewById(R.id.horizon_listview);
		HorizontalListAdapter horizontalListAdapter = new HorizontalListAdapter(
				this, horizontalListItem);
		listView.setAdapter(horizontalListAdapter);

		// Opening a related item starts a new detail screen for its goods id and finishes this
		// one.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View arg1,
					int arg2, long arg3) {
				HorizontalListAdapter adapter = (HorizontalListAdapter) ((HorizontalListView) listView)
						.getAdapter();

				String goods_id = adapter.horizontalListItem.get(arg2)
						.get("goods_id").toString();

				Intent it = new Intent(GoodsDetailActivity.this,
						GoodsDetailActivity.class);
				it.putExtra("goods_id", goods_id);
				startActivity(it);
				finish();

			}
		});
	}
	
	/**
	 * Bubble-sorts the numeric strings in place, which changes the caller's array, then joins them
	 * with a trailing "|". For example, ["12","3"] becomes "3|12|". An empty array gives "", and a
	 * non-numeric entry throws NumberFormatException.
	 */
	public static String sort(String[] num) {
		for (int j = 0; j < num.length; j++) {
			for (int i = 0; i < num.length - 1; i++) {
				if (Integer.parseInt(num[i]) > Integer.parseInt(num[i + 1])) {
					String temp = num[i];
					num[i] = num[i + 1];
					num[i + 1] = temp;
				}
			}
		}
		
		String str="";
		for(int i=0;i<num.length;i++)
		{
			str=str + num[i]+"|";
		}
		return str;
	}
	
	/**
	 * Each row map must hold goods_name, goods_image_url and defaultImg, the last being a drawable
	 * id stored as a string.
	 */
	class HorizontalListAdapter extends BaseAdapter {
		Context context;

		public ArrayList<HashMap<String, Object>> horizontalListItem;

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			// Reuses a recycled row view when one is given and inflates a new one only when
			// convertview is null.
			if (convertview == null) {
				convertview = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.horizontallist_item_interest1, null);
			}

			String goods_name = horizontalListItem.get(position)
					.get("goods_name").toString();

			String goods_image_url = horizontalListItem.get(position)
					.get("goods_image_url").toString();
			int defaultImg = Integer.parseInt(horizontalListItem.get(position)
					.get("defaultImg").toString());

			AQuery aq = new AQuery(convertview);
			aq.id(R.id.imageView_h_list_item_interest).image(
					goods_image_url, true, true, 200,defaultImg);
			aq.id(R.id.textView_name_h_list_item_interest)
					.text(goods_name);

			convertview.setTag(horizontalListItem.get(position));
			return convertview;
		}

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
		public Object getItem(int arg0) {
			// Returns the position, not the row map. The click listener reads horizontalListItem
			// directly instead.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("onResume", "asdadwasdqw");

		// Resets productid to the intent's goods id, so a spec choice made earlier is replaced
		// when the screen resumes.
		productid = getIntent().getStringExtra("goods_id");
		if(!app.getPreferences().getString("userkey", "").equals(""))
		{
	  		startAnim();
	  		
	  		map_count.clear();
	  		map_count.put("key",app.getPreferences().getString("userkey", ""));
	  		new Thread(runnable_count(new HashMap<String, String>(map_count))).start();
		}
		
		
		startAnim();

		map.clear();
		map.put("goods_id", productid);
		// Starts another goods load. Together with onCreate, the first showing of the screen
		// starts two loads.
		new Thread(runnable(new HashMap<String, String>(map))).start();

	}
}
