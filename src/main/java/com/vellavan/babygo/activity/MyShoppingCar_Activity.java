/*
 * Shows the signed-in user's shopping cart as a list. The user can tick rows to build a running
 * total, change quantities, delete rows or go on to order confirmation. Each cart call to
 * MyControl runs on a background thread built by one of the three Runnable factories at the end.
 * Each thread posts a Message whose what code routes the reply to handleMessage on the main
 * thread. The displayed total text is itself the running state: check and quantity handlers parse
 * it, adjust it by a row's price and write it back, while listItem holds one map per cart row.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavan.babygo.Control.MyControl;
import com.vellavan.babygo.Manages.Carresult;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.Loger;
import com.vellavan.babygo.adapter.ShoppingCarListAdapter;
import com.vellavan.babygo.view.LoadingDialog;
import com.vellavan.babygo.view.MyEditText;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyShoppingCar_Activity extends Activity implements Handler.Callback,View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	/**
	 * Request map. Each request clears and refills it, and its thread gets a copy of its own, so
	 * a later request does not change what an earlier thread sends.
	 */
	Map<String,String> params = new HashMap<String, String>();
	/**
	 * Source of the shared preferences; every request reads the login key from them under
	 * "userkey".
	 */
	private MyApplication app;
	private Handler handler;
	/**
	 * Message codes: TRUE carries a loaded list, FALSE means a MyControl call returned null, and
	 * TRUE_UPDATE and TRUE_DEL carry quantity and delete replies.
	 */
	private final int TRUE = 200;
	private final int FALSE = 404;
	private final int TRUE_UPDATE=202;
	private final int TRUE_DEL=204;
	/**
	 * One map per cart row with goods fields plus the "isEdit" and "goods_isselect" flags; null
	 * until the first TRUE message replaces it.
	 */
	private ArrayList<HashMap<String, Object>> listItem;
	private ListView listView;
	private ShoppingCarListAdapter adapter;
	protected LoadingDialog loadingDialog;

	/**
	 * The check handler sets this to the new displayed total, and the update handler moves it by
	 * the reply's goods_price; either way it is then stored as the row's goods_sum.
	 */
	private BigDecimal sum= new BigDecimal("0");
	private TextView textView_total_price_value;
	/**
	 * Row index of the last click or check. An update request carries its own row, and its
	 * response sets this field back to it, since another row may be clicked in the meantime.
	 */
	private int position;
	/**
	 * Direction of the quantity change ("minus" or "add"). Carried by its update request like the
	 * row; TRUE_UPDATE reads it to choose whether to add or subtract the unit price.
	 */
	private String action = "";
	/**
	 * Delete confirmation dialog; both of its buttons are routed back to onClick.
	 */
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		// Built on the main thread, so handleMessage runs there and may touch views even though
		// the requests run elsewhere.
		handler = new Handler(this);
		setContentView(R.layout.activity_myshoppingcar);
		initview();
		// An empty key means nobody is signed in, so no request is started.
		String loginkey = app.getPreferences().getString("userkey", "");
		if (!loginkey.equals("")){
			startAnim();
			params.put("key",loginkey);
			new Thread(runnable(new HashMap<String, String>(params))).start();
		}else{
			Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
		}
	}
  /**
   * Switches between checkout mode and delete mode; the value is copied into every row map under
   * "isEdit" before the adapter redraws.
   */
  private boolean isEdit = false;
	private void initview(){
		findViewById(R.id.btn_headerleft).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView_cart);
		// Tapping a row toggles its checkbox, which then runs the per-row branch of
		// onCheckedChanged.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                   CheckBox btn =(CheckBox)view.findViewById(R.id.checkBox__item_collect);
				   btn.setChecked(!btn.isChecked());
			}
		});
		textView_total_price_value = (TextView) findViewById(R.id.textView_total_price_value);
		findViewById(R.id.button_buy).setOnClickListener(this);
		findViewById(R.id.text_editing).setOnClickListener(this);
		findViewById(R.id.text_goshopping).setOnClickListener(this);
		CheckBox box=(CheckBox)findViewById(R.id.checkBox__item_all);
		// The select-all box shares this activity's listener with the row checkboxes.
		box.setOnCheckedChangeListener(this);
	}
	private void startAnim() {
		// Created once and reused for every later request.
		if (loadingDialog==null){
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_headerleft:
				finish();
				break;

			// Swaps the header and bottom button labels and pushes the new mode into every row
			// map.
			case R.id.text_editing:
				TextView tv =(TextView)findViewById(R.id.text_editing);
				Button btn = (Button)findViewById(R.id.button_buy);
				if (isEdit) {
					tv.setText("编辑");
					btn.setText("结算");
					isEdit = false;
					for (int i = 0; i < listItem.size(); i++) {
						listItem.get(i).put("isEdit", isEdit);
					}
				}else{
					tv.setText("完成");
					btn.setText("删除");
					isEdit = true;
					for (int i = 0; i < listItem.size(); i++) {
						listItem.get(i).put("isEdit", isEdit);
					}
				}
				adapter.notifyDataSetChanged();
				break;

			case R.id.button_buy:

				// Checkout builds "cart_id|goods_num," for each selected row: rows 5 (qty 2) and 8
				// (qty 1) give "5|2,8|1,", and the substring below drops the last comma to give
				// "5|2,8|1".
				if (!isEdit){
					String productid ="";
					//普通订单
					for (int i=0;i<listItem.size();i++){
						if ((Boolean)listItem.get(i).get("goods_isselect")){
							productid =productid+listItem.get(i).get("cart_id")+"|"+listItem.get(i).get("goods_num")+",";
						}
					}
					if (!productid.equals("")){
						Intent intent = new Intent();
						intent.setClass(this,ConfirmOrderActivity.class);
						String cart_id = productid.substring(0,productid.length()-1);
						intent.putExtra("cart_id",cart_id);
						Loger.i("TAG","cart_id:"+cart_id);
						// Passed to ConfirmOrderActivity together with the cart_id string.
						intent.putExtra("ifcart",1);
						startActivity(intent);
					}else{
						Toast.makeText(this,"请至少选择一件商品，以进行结算！", Toast.LENGTH_SHORT).show();
					}
				}else{
					// Delete mode builds "cart_id|" per selected row and keeps the trailing bar,
					// for example "5|8|".
					String cartid ="";
					for (int i=0;i<listItem.size();i++){
						if ((Boolean)listItem.get(i).get("goods_isselect")){
							cartid =cartid+listItem.get(i).get("cart_id")+"|";
						}
					}
					if (!cartid.equals("")){
						// Kept in the params field because the request is only sent later, when
						// the dialog's confirm button is tapped.
						params.clear();
						params.put("key",app.getPreferences().getString("userkey",""));
						params.put("cart_id",cartid);
						View view = LayoutInflater.from(this).inflate(R.layout.dialog_del, null);
						dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(view);
						dialog.setCancelable(true);
						view.findViewById(R.id.text_del_left).setOnClickListener(this);
						view.findViewById(R.id.text_del_right).setOnClickListener(this);
						dialog.show();
					}else{
						Toast.makeText(this,"请至少选择一件商品！", Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case R.id.text_goshopping:
				EventBus.getDefault().post(new Carresult());
				finish();
				break;

			// Confirm: sends a copy of the params prepared by the delete button.
			case R.id.text_del_left:
				startAnim();
				new Thread(runnable_del(new HashMap<String, String>(params))).start();
				dialog.dismiss();
				break;
			case R.id.text_del_right:
				dialog.dismiss();
				break;


			// The view's tag holds the row index. A goods_id above zero opens the native detail
			// screen; otherwise a product web page opens in WebViewActivity.
			case R.id.textView_item_name_collect:
				position= (Integer) v.getTag();
				if(Integer.parseInt(listItem.get(position).get("goods_id").toString())>0){
					Intent intent = new Intent(this,GoodsDetailActivity.class);
					intent.putExtra("goods_id",listItem.get(position).get("goods_id").toString());
					startActivity(intent);
				}else{
					String url ="http://www.demoshop.example/wap/tmpl/product_detail.html?goods_id="+listItem.get(position).get("goods_id");
					Loger.i("TAG","url:"+url);
					Intent intent = new Intent(this,WebViewActivity.class);
					intent.putExtra("title","demoshop");
					intent.putExtra("url",url);
					startActivity(intent);
				}

				break;
			// Lowers the quantity by one. A row at quantity 1 sends nothing and only shows a
			// toast. action is set before updatecar, so the request carries it.
			case R.id.bt01:
				position= (Integer) v.getTag();
				int number = Integer.parseInt(listItem.get(position).get("goods_num").toString())-1;
				action="minus";
				if (number>0){
					updatecar(listItem.get(position).get("cart_id").toString(),number);
				}else{
					Toast.makeText(this,"不能再减少了！", Toast.LENGTH_SHORT).show();
				}
			break;

			// Raises the quantity by one; no upper limit is checked here.
			case R.id.bt02:
				position= (Integer) v.getTag();
				int number1 = Integer.parseInt(listItem.get(position).get("goods_num").toString())+1;
				action="add";
				updatecar(listItem.get(position).get("cart_id").toString(),number1);
				break;
		}
	}

	/**
	 * Because num is a float, ""+num sends the quantity as, for example, "3.0" for 3. The current
	 * position and action fields are captured into the thread so the reply refers to this row.
	 */
	private void updatecar(String catr_id,float num){
		startAnim();
		String loginkey = app.getPreferences().getString("userkey", "");
		if (!loginkey.equals("")){
			params.clear();
			params.put("key",loginkey);
			params.put("cart_id",catr_id);
			params.put("quantity",""+num);
			new Thread(runnable_update(new HashMap<String, String>(params), position, action)).start();
		}else{
			Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what){
			case TRUE:
				HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
				// If the reply's result flag is false, its error text is shown and a Keyresult is
				// posted on EventBus for other subscribers.
				if ((Boolean)result.get("result")){
					listItem = (ArrayList<HashMap<String, Object>>)result.get("arraylist");
					// An empty cart shows the empty-cart layout and hides the list and the edit
					// toggle.
					if (listItem.size()==0){
						findViewById(R.id.ll_nullshopingcar).setVisibility(View.VISIBLE);
						findViewById(R.id.ll_shoppingcar_find).setVisibility(View.GONE);
						findViewById(R.id.text_editing).setVisibility(View.GONE);
					}else{
						// Newly loaded rows take on the current mode.
						for (int i = 0; i < listItem.size(); i++) {
							listItem.get(i).put("isEdit", isEdit);
						}
						findViewById(R.id.ll_shoppingcar_find).setVisibility(View.VISIBLE);
						findViewById(R.id.ll_nullshopingcar).setVisibility(View.GONE);
						findViewById(R.id.text_editing).setVisibility(View.VISIBLE);
						// The total restarts at zero together with the fresh adapter; later check
						// events add to it from there.
						textView_total_price_value.setText("￥0.0");
						adapter = new ShoppingCarListAdapter(this,listItem,this,this);
						listView.setAdapter(adapter);
						Loger.i("TAG","listItem:"+listItem.toString());
					}
				}else {
					Log.i("result1111",result.toString());
					Toast.makeText(this,result.get("error").toString(), Toast.LENGTH_SHORT).show();
					EventBus.getDefault().post(new Keyresult(result,this));
				}
				break;

			case FALSE:
				Toast.makeText(this,"您的网络异常", Toast.LENGTH_SHORT).show();
				break;

			case TRUE_UPDATE:
				HashMap<String, Object> result1 = (HashMap<String, Object>) msg.obj;
				position = (Integer) result1.get("position"); // 这次修改的行和加减，不是之后点的行
				action = result1.get("action").toString();

				if ((Boolean)result1.get("result")){
					// Rows are tagged with their list index, which is how the row for position is
					// found. A row scrolled off the screen meanwhile is bound afresh by the adapter.
					View itemView = adapter.getView(position, listView.findViewWithTag(position), listView);
					MyEditText myEdiText=(MyEditText)itemView.findViewById(R.id.myEditText_count_collect);
					CheckBox checkBox=(CheckBox)itemView.findViewById(R.id.checkBox__item_collect);
					// The count shown is the quantity returned in the reply.
					myEdiText.setCount(result1.get("quantity").toString());
					// For a checked row the shown total moves by one unit price. Tapping minus at
					// "￥30.00" with goods_price 10.00 shows "￥20.00"; substring(1) strips the
					// currency sign before parsing. This local sum hides the field.
					if (action.equals("minus")){
						if (checkBox.isChecked()){
							String totalprice = textView_total_price_value.getText().toString();
							BigDecimal sum = new BigDecimal(totalprice.substring(1,totalprice.length()));
							BigDecimal price = new BigDecimal(listItem.get(position).get("goods_price").toString());

							textView_total_price_value.setText("￥"+sum.subtract(price));
						}
						// The field moves by the reply's goods_price whether or not the row is
						// checked.
						sum=sum.subtract(new BigDecimal(result1.get("goods_price").toString()));
					}else if (action.equals("add")){
						if (checkBox.isChecked()){
							String totalprice = textView_total_price_value.getText().toString();
							BigDecimal sum = new BigDecimal(totalprice.substring(1,totalprice.length()));
							BigDecimal price = new BigDecimal(listItem.get(position).get("goods_price").toString());
							textView_total_price_value.setText("￥"+sum.add(price));
						}
						sum=sum.add(new BigDecimal(result1.get("goods_price").toString()));
					}
					// The row map keeps the new figure and quantity, so the next plus or minus
					// starts from the confirmed count.
					listItem.get(position).remove("goods_sum");
					listItem.get(position).put("goods_sum",sum);
					listItem.get(position).remove("goods_num");
					listItem.get(position).put("goods_num",result1.get("quantity").toString());
				}else{
					Toast.makeText(this,result1.get("error").toString(), Toast.LENGTH_SHORT).show();
					EventBus.getDefault().post(new Keyresult(result1,this));
				}
				break;
			// On success, the list is reloaded with a copy of params, which still holds the key
			// and cart_id from the delete request.
			case TRUE_DEL:
				HashMap<String, Object> result_del = (HashMap<String, Object>) msg.obj;

				if ((Boolean)result_del.get("result")){
					Toast.makeText(this,"删除成功", Toast.LENGTH_SHORT).show();
					startAnim();
					new Thread(runnable(new HashMap<String, String>(params))).start();
				}else{
					Toast.makeText(this,result_del.get("error").toString(), Toast.LENGTH_SHORT).show();
					EventBus.getDefault().post(new Keyresult(result_del,this));
				}
				break;
		}
		// Runs once for every message code handled above.
		loadingDialog.closeDialog();
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()){
			case R.id.checkBox__item_all:
				for (int i=0;i<listItem.size();i++){
					// Setting each row's checkbox fires the per-item branch below, which adjusts
					// the total row by row. A row off the screen is bound afresh by the adapter.
					CheckBox checkBox =(CheckBox) adapter.getView(i, listView.findViewWithTag(i), listView).findViewById(R.id.checkBox__item_collect);
				    checkBox.setChecked(isChecked);
				}
				break;
			// Adds or subtracts price × goods_num from the shown total: from "￥0.0", checking a
			// row priced 12.5 with quantity 2 gives "￥25.0".
			case  R.id.checkBox__item_collect:
				TextView tv = (TextView)findViewById(R.id.textView_total_price_value);
				// The tag on each row checkbox holds its list index as text or a number, which is
				// parsed here.
				position= Integer.valueOf(buttonView.getTag().toString());
				HashMap<String, Object> map = listItem.get(position);
				BigDecimal price = new BigDecimal(map.get("goods_price").toString());
				int	count=Integer.parseInt(listItem.get(position).get("goods_num").toString());
				if (isChecked){
						BigDecimal totalPrice = new BigDecimal(tv.getText().toString().replace("￥",""));
						totalPrice = totalPrice.add(price.multiply(new BigDecimal(""+count)));
						sum = totalPrice;
						tv.setText("￥"+sum);
				}else{
						BigDecimal totalPrice = new BigDecimal(tv.getText().toString().replace("￥",""));
						totalPrice = totalPrice.subtract(price.multiply(new BigDecimal(""+count)));
						tv.setText("￥"+totalPrice);
						sum = totalPrice;
				}
				// Stores the selection that the buy and delete actions read.
				listItem.get(position).put("goods_isselect",isChecked);
				listItem.get(position).put("goods_sum",sum);

				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String loginkey = app.getPreferences().getString("userkey", "");
		if (!loginkey.equals("")) {
			startAnim();
			((CheckBox) findViewById(R.id.checkBox__item_all)).setChecked(false);
			params.put("key", loginkey);
			new Thread(runnable(new HashMap<String, String>(params))).start();
		}
	}

	/**
	 * Loads the cart list off the main thread. A null reply becomes FALSE, and anything else is
	 * sent as TRUE with the map attached.
	 */
	Runnable runnable(final Map<String, String> params) {
		return new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> result = MyControl.MyShoppingCarList(params);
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
	 * Same pattern for DeleteCar, with success replies routed as TRUE_DEL.
	 */
	Runnable runnable_del(final Map<String, String> params) {
		return new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> result = MyControl.DeleteCar(params);
				Message msg = handler.obtainMessage();
				if (result != null) {
					msg.what = TRUE_DEL;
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
	 * The row and direction captured at request time are put into the reply. TRUE_UPDATE then
	 * restores them instead of using whatever row was clicked last.
	 */
	Runnable runnable_update(final Map<String, String> params, final int position, final String action) {
		return new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> result = MyControl.UpdateCar(params);
				Message msg = handler.obtainMessage();
				if (result != null) {
					result.put("position", position);
					result.put("action", action);
					msg.what = TRUE_UPDATE;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					msg.what = FALSE;
					handler.sendMessage(msg);
				}
			}
		};
	}
}
