/*
 * Drives a side panel with two filter groups and a baby picker. On start it launches three
 * background fetches: home categories, idle-sale categories (type 1), and, when a stored user key
 * exists, the user's baby list. Each worker posts a message to a Handler bound to the main thread,
 * and handleMessage builds the CheckBox groups or fills the ListView. Checked filter ids collect
 * in the static comma-terminated strings type_select and type_select_sale. Tapping a baby or one
 * of the two buttons sets MainActivity.babytype and the static selectIndex/selectId, and saves the
 * baby's details through app.putInfo.
 */
package com.vellavan.babygo.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.vellavan.babygo.Control.MyControl;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.Http_Value;
import com.vellavan.babygo.Tools.Loger;
import com.vellavan.babygo.activity.AddBabyActivity;
import com.vellavan.babygo.activity.Login_otherActivity;
import com.vellavan.babygo.activity.MainActivity;
import com.vellavan.babygo.adapter.BabyChooseAdapter;
import com.vellavan.babygo.view.RadioButtonView;
import com.vellavan.babygo.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 功能 左侧边栏界面
 * 包名 com.vellavan.babygo.Fragment
 */
public class fm_left extends Fragment implements Handler.Callback,View.OnClickListener,AdapterView.OnItemClickListener 
{
	
	
	private RelativeLayout.LayoutParams RP_FW = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	
	private View view;
	/**
	 * Request body for the baby-list call; it is cleared or refilled with the "key" entry before
	 * each runnable_baby start.
	 */
	private HashMap<String, String> params;
	private String loginkey;	
	
	/*订单类型*/

	public static String type_select="";
	/**
	 * Public static, comma-terminated id lists with a trailing comma. Checking ids 3 then 7 gives
	 * "3,7,"; an empty string means no filter is checked.
	 */
	public static String type_select_sale ="";
	
	/**
	 * Created in onActivityCreated on the main thread, so handleMessage always runs there even
	 * though the runnables post from worker threads.
	 */
	private Handler handler;
	public static MyApplication app;
	private RadioButton r1;
	
	private Map<String, String> parem = new HashMap<String, String>();
	private RadioButtonView group;
	/**
	 * These message codes are matched in handleMessage. The sale and baby workers also send FALSE
	 * on a null result, and that case is ignored.
	 */
	private final int TRUE=200;
	private final int FALSE=404;
	private final int TRUE_SALE=202;
	private final int FALSE_SALE=406;
	private ListView listView;
	/**
	 * Static list position of the checked baby row, with -1 for none. It is reset by both buttons
	 * and overwritten by onItemClick.
	 */
	public static int selectIndex = -1;
	public boolean flag=true;
	public static String selectId="";
	private Button btn_1;
	private Button btn_2;
	private final int TRUE_BABY=201;
	private BabyChooseAdapter adapter;
	/**
	 * Replaced by the server's list on each successful baby load; onItemClick indexes into it by
	 * row position.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private RefreshableView refreshableView;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Shared static application object. Its preferences hold "userkey", and its putInfo stores
		// the chosen baby fields.
		app=((MyApplication)getActivity().getApplication());
	    params= new HashMap<String,String>();
	    loginkey = app.getPreferences().getString("userkey", "");
		listView = (ListView) getActivity().findViewById(R.id.listView_order_list1);
		listView.setOnItemClickListener(this);
		btn_1 = (Button)getActivity().findViewById(R.id.btn_1);
		btn_2 = (Button)getActivity().findViewById(R.id.btn_2);
		btn_1.setOnClickListener(this);
		btn_2.setOnClickListener(this);
		getActivity(). findViewById(R.id.ll_null_key).setOnClickListener(this);	
		getActivity(). findViewById(R.id.ll_null_baby).setOnClickListener(this);
		handler = new Handler(this);
		refreshableView = (RefreshableView)getActivity(). findViewById(R.id.refreshable_view);
		// The refresh listener reads "userkey" again rather than the cached loginkey, so a login
		// or logout made after creation is honoured.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
				
				@Override
				public void onRefresh() {
						params.clear();						
						if(app.getPreferences().getString("userkey", "").equals(""))
						{
							// Clearing goes through the handler because the adapter must only be
							// notified on the main thread. The size check skips the call when
							// nothing was loaded and adapter may still be unset.
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									if (listItem.size() != 0) {
										listItem.clear();
										adapter.notifyDataSetChanged();
									}
									
								}
							});
						}
						else {
							params.put("key", app.getPreferences().getString("userkey", ""));
							new Thread(runnable_baby).start();
						}
						// Called right away, so the spinner closes before the background baby
						// request returns; the list updates later in handleMessage.
						refreshableView.finishRefreshing();
					}
				},0);
		
		// Both category fetches run whether or not the user is logged in; only the baby list needs
		// the key.
		new Thread(runnable).start();
		new Thread(runnable_sale).start();
		if(!loginkey.equals(""))
		{
		    params.put("key", loginkey);
		    new Thread(runnable_baby).start();
		}
		else {
			// With no key, the log-in prompt is shown and the list area and empty-baby prompt are
			// hidden. Tapping ll_null_key opens the login screen.
			getActivity(). findViewById(R.id.ll_null_key).setVisibility(View.VISIBLE);
			getActivity(). findViewById(R.id.ll_null_baby).setVisibility(View.GONE);
			getActivity(). findViewById(R.id.refreshable_view).setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
		}
	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = LayoutInflater.from(getActivity()).inflate(R.layout.fm_left, null);
		return inflater.inflate(R.layout.fm_left, null);
		
	}

	/**
	 * 
	 * 功能 添加筛选条件到流式布局中
	 * 参数 @param type
	 * 返回值 void
	 */
	private void RadioButtonView(ArrayList<HashMap<String, Object>> type) {
		// Each category map must hold "category_id" and "category_name". The id goes into the
		// CheckBox tag, which the listeners use as the filter token.
		group = (RadioButtonView)getActivity(). findViewById(R.id.flowlauout_home);		
		for (int i = 0; i < type.size(); i++) {
			View radioView = LayoutInflater.from(getActivity()).inflate(R.layout.rb,null);
			CheckBox radio = (CheckBox) radioView.findViewById(R.id.checkBox);
			radio.setTag(type.get(i).get("category_id").toString());
			radio.setText(type.get(i).get("category_name").toString());
			radio.setTextSize(16);
			radio.setTextColor(getResources().getColor(R.color.username));
			radio.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_style3));
			radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(final CompoundButton buttonView,boolean isChecked) {
					// A second CheckBox is inflated mirroring the tapped one, and the id is
					// appended. When that copy is unchecked, it removes the id and unchecks the
					// original.
					if(isChecked){
						View radioView =  LayoutInflater.from(getActivity()).inflate(R.layout.rb,null);
						final CheckBox box = (CheckBox) radioView.findViewById(R.id.checkBox);
						box.setTag(buttonView.getTag().toString());
						box.setText(buttonView.getText().toString());
						box.setChecked(true);
						type_select += buttonView.getTag()+ ",";
						                
					     box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView1,boolean ischeck) {
								if(!ischeck)
								{
									String str = ","+buttonView1.getTag()+","; 									
									// Prefixing a comma lets the first id match ",id," too. For
									// "3,7," removing 3 gives ",3,7," -> ",7," -> "7,". If the id
									// is absent, the string comes back unchanged.
									type_select = (","+type_select).replace(str,",").substring(1);
									buttonView.setEnabled(true);
									buttonView.setChecked(false);
								}						
							}
						});

				}
					else{
						buttonView.getTag().toString();
						// Same removal as above. It also runs when the copy box unchecks the
						// original, and the second pass finds nothing and leaves the string as it
						// was.
						type_select=(","+type_select).replace(","+buttonView.getTag()+",", ",").substring(1);
					}
			Loger.i("TAG", type_select);
		}
		
	});
			group.addView(radioView);
		}
		}

	

	/**
	 * Sale version of RadioButtonView: it reads "id"/"name" from each map, fills flowlauout_sale,
	 * and maintains type_select_sale with the same add and remove logic.
	 */
	private void RadioButtonView_Sale(ArrayList<HashMap<String, Object>> type) {
		group = (RadioButtonView)getActivity(). findViewById(R.id.flowlauout_sale);		
		for (int i = 0; i < type.size(); i++) {
			View radioView = LayoutInflater.from(getActivity()).inflate(R.layout.rb,null);
			CheckBox radio = (CheckBox) radioView.findViewById(R.id.checkBox);
			radio.setTextSize(16);
			radio.setTextColor(getResources().getColor(R.color.username));
			radio.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_style3));
			radio.setTag(type.get(i).get("id").toString());
			radio.setText(type.get(i).get("name").toString());
			radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton buttonView,boolean isChecked) {
					if(isChecked){
						View radioView =  LayoutInflater.from(getActivity()).inflate(R.layout.rb,null);
						final CheckBox box = (CheckBox) radioView.findViewById(R.id.checkBox);	
						box.setTag(buttonView.getTag().toString());
						box.setText(buttonView.getText().toString());
						box.setChecked(true);
						type_select_sale+=buttonView.getTag() + ",";
					     box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {						
								@Override
							public void onCheckedChanged(CompoundButton buttonView1,boolean ischeck) {
								if(!ischeck)
								{
									String str = ","+buttonView1.getTag()+",";
									type_select_sale = (","+type_select_sale).replace(str,",").substring(1);
									buttonView.setEnabled(true);
									buttonView.setChecked(false);
								}					
							}
						});
				}
					else{
						buttonView.getTag().toString();
						type_select_sale=(","+type_select_sale).replace(","+buttonView.getTag()+",", ",").substring(1);
					}
				Loger.i("TAG", type_select_sale);
			}
		}
				);
			
				group.addView(radioView);
		}
		}

		/**
		 * 功能 获取首页筛选条件
		 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Called with a null parameter map. A null result means the request failed, and the
			// main thread receives FALSE.
			HashMap<String, Object> result = Http_Value.Gethome_Menu(null);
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
	
		/**
		 * 
		 * 功能 获取闲置筛选条件
		 */
		Runnable runnable_sale = new Runnable() {
			
			@Override
			public void run() {
				// parem is a field reused on each run and reset here, so only "type"=1 is sent.
				parem.clear();
				parem.put("type", "1");
				HashMap<String, Object> result = Http_Value.Getsale_Menu(parem);
				Message msg = handler.obtainMessage();
				if (result!=null) {
					msg.what = TRUE_SALE;
					msg.obj = result;
					handler.sendMessage(msg);	
				}
				else
				{
					msg.what = FALSE;
					handler.sendMessage(msg);
				}
			}
		};
		
		
		/**
		 * 功能 获取宝宝列表
		 */
		Runnable runnable_baby = new Runnable() {		
			@Override
			public void run() {
				// Reads the shared params map, which the caller must fill with "key" before
				// starting this thread.
				HashMap<String, Object> result = MyControl.MybabyList(params);
				Message msg = handler.obtainMessage();
				if (result!=null) {
					msg.what = TRUE_BABY;
					msg.obj = result;
					handler.sendMessage(msg);							
				}
				else {
					msg.what = FALSE;
					handler.sendMessage(msg);
				}
			}
		};
		
		
		@Override
			public boolean handleMessage(Message msg) {
			// A reply can arrive after the fragment has left its activity; in that case it is
			// dropped before any view lookup.
			if (getActivity() == null) return false;
		    // FALSE messages carry no obj, so result stays null there. Only the TRUE_* cases
		    // dereference it, after checking the boolean "result" entry.
		    HashMap<String, Object> result=(HashMap<String, Object>)msg.obj;
			switch (msg.what) {
			case TRUE:
				if ((Boolean) (result.get("result"))) {
					
					ArrayList<HashMap<String, Object>> listitem = (ArrayList<HashMap<String, Object>>) result.get("arraylist");					
					RadioButtonView(listitem);		    
			
				}
				break;
			case FALSE:
				break;
			case TRUE_SALE:
				if ((Boolean) (result.get("result"))) {
					
					ArrayList<HashMap<String, Object>> listitem = (ArrayList<HashMap<String, Object>>) result.get("arraylist");
					RadioButtonView_Sale(listitem);
			
				}
				break;
			case TRUE_BABY:
				if ((Boolean) (result.get("result"))) {	
					getActivity(). findViewById(R.id.ll_null_key).setVisibility(View.GONE);
					getActivity(). findViewById(R.id.ll_null_baby).setVisibility(View.GONE);
					getActivity(). findViewById(R.id.refreshable_view).setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
					// The adapter is rebuilt around the new list and gets this fragment, so each
					// successful load resets the rows. Both buttons are drawn unselected.
					listItem = (ArrayList<HashMap<String, Object>>) (result.get("arraylist")); 					
					adapter = new BabyChooseAdapter(getActivity(), listItem,this);
					listView.setAdapter(adapter);
					btn_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_style3));
					btn_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_style3));
				}
				 else {
					getActivity(). findViewById(R.id.ll_null_key).setVisibility(View.GONE);
					// Only this specific error text shows the empty-baby prompt, which opens
					// AddBabyActivity when tapped. Any other failure hides both prompts.
					if (result.get("error").equals("没有获取到相关信息")) {
						getActivity(). findViewById(R.id.ll_null_baby).setVisibility(View.VISIBLE);
					}
					else {
						getActivity(). findViewById(R.id.ll_null_baby).setVisibility(View.GONE);
					}
					// Without a baby list, the state matches pressing btn_2: babytype "-2" and
					// btn_2 drawn highlighted.
					MainActivity.babytype = "-2";
					btn_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_style3));
					btn_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_style2));
				}
				break;
			case FALSE_SALE:
				break;
			}
			
			return false;
		}
		
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.btn_1:
				if (app.getPreferences().getString("userkey", "").equals("")) {
					startActivity(new Intent(getActivity(), Login_otherActivity.class));
				}
				else {
					// Rows are located by a tag equal to the boxed position index, so the earlier
					// radio can be unchecked before the selection is cleared.
					if (selectIndex != -1) {
						View view = listView.findViewWithTag(selectIndex);
						r1 = (RadioButton) view.findViewById(R.id.radio);
						r1.setChecked(false);
					}
					selectIndex = -1;			
					MainActivity.babytype = "-1";
					// btn_1 needs a login and stores babyid "-1". btn_2 below works without one
					// and stores an empty babyid with babytype "-2".
					app.putInfo("babyid", "-1");
					btn_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_style2));
					
					btn_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_style3));
							
				}
			break;
			case R.id.btn_2:
				if (selectIndex != -1) {
					View view = listView.findViewWithTag(selectIndex);
					r1 = (RadioButton) view.findViewById(R.id.radio);
					r1.setChecked(false);
				}
				selectIndex = -1;
				MainActivity.babytype = "-2";
				app.putInfo("babyid", "");
				btn_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_style3));
				
				btn_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_style2));
			    break;
			case R.id.ll_null_key:
				startActivity(new Intent(getActivity(),Login_otherActivity.class));				
				break;
			case R.id.ll_null_baby:
				startActivity(new Intent(getActivity(),AddBabyActivity.class));
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
			// "-3" marks a specific baby as chosen. The same value is set in onResume whenever a
			// key exists.
			MainActivity.babytype = "-3";
			// getViewByPosition is used here instead of findViewWithTag; it still returns a view
			// for a row scrolled off screen.
			if (selectIndex != -1) {
				View view2 = getViewByPosition(selectIndex, listView);
				RadioButton radio = (RadioButton) view2.findViewById(R.id.radio);
				radio.setChecked(false);
			}
			btn_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_style3));	
			btn_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_style3));	
			selectIndex = i;
			// The row map must contain baby_id, baby_name, baby_age, baby_sex and baby_image_url,
			// or toString throws on a missing key.
			selectId= listItem.get(i).get("baby_id").toString();
			r1 = (RadioButton) view.findViewById(R.id.radio);
			r1.setChecked(true);
			app.putInfo("babyid",selectId);
			app.putInfo("babyname",listItem.get(i).get("baby_name").toString());
			app.putInfo("babyage",listItem.get(i).get("baby_age").toString());
			app.putInfo("babysex",listItem.get(i).get("baby_sex").toString());
			app.putInfo("babyimage",listItem.get(i).get("baby_image_url").toString());}
	
		
		/**
		 * 获取ListView当前位置的View
		 * 
		 * @param pos
		 * @param listView
		 * @return
		 */
		public View getViewByPosition(int pos, ListView listView) {
			// Maps an adapter position to a view. With first visible 4 and 6 children, rows 4–9
			// are on screen: pos 7 gives child 3, and pos 12 gets a fresh adapter view.
			final int firstListItemPosition = listView.getFirstVisiblePosition();
			final int lastListItemPosition = firstListItemPosition
					+ listView.getChildCount() - 1;

			if (pos < firstListItemPosition || pos > lastListItemPosition) {
				return listView.getAdapter().getView(pos, null, listView);
			} else {
				final int childIndex = pos - firstListItemPosition;
				return listView.getChildAt(childIndex);
			}
		}
			
		
		@Override
		public void onResume() {
			super.onResume();
			// onResume runs after onActivityCreated, so on first display a logged-in user's baby
			// list is requested twice; later resumes pick up a login or logout.
			String key = app.getPreferences().getString("userkey", "");
			if (!key.equals("")) {
				MainActivity.babytype = "-3";
				params.put("key", app.getPreferences().getString("userkey", ""));
				new Thread(runnable_baby).start();
			}
			else if (key.equals("")){
				getActivity(). findViewById(R.id.ll_null_key).setVisibility(View.VISIBLE);
				getActivity(). findViewById(R.id.ll_null_baby).setVisibility(View.GONE);
				getActivity(). findViewById(R.id.refreshable_view).setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
		
				btn_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_style3));
				
				btn_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_style2));		
			}		
			// Caches the key seen on this resume.
			loginkey=key;
		}
	
}
