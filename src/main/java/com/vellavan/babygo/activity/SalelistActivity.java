/*
 * Shows one limited-time sale as a pull-to-refresh, multi-column grid of goods, with a countdown
 * to the sale's end. Getdatas starts a worker thread that asks SaleControl for one page and posts
 * the outcome to handler, so handleMessage, running on the main thread, fills ListAdapter and the
 * header. The first page replaces the rows, sets the title and starts a one-second Timer whose
 * task posts the remaining seconds back to the same handler. Later pages are requested when the
 * grid is scrolled to its last item, and they are appended. The scroll listener and handleMessage
 * share isAdd and curPage, and these decide which of the two paths a result takes.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.androidquery.AQuery;
import com.huewu.pla.lib.MultiColumnPullToRefreshListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.vellavan.babygo.Control.SaleControl;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.ImageFetcher;
import com.vellavan.babygo.Tools.Loger;
import com.vellavan.babygo.Tools.VolleyTool;
import com.vellavan.babygo.view.ScaleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SalelistActivity extends Activity implements  OnClickListener,Callback{
	private MultiColumnPullToRefreshListView Listview;
	/**
	 * Rows are maps with goods_id, goods_name, goods_image, defaultImg, goods_marketprice and
	 * xianshi_price. The adapter holds this same list object, so appending through the adapter
	 * also appends to ListItem.
	 */
	private ArrayList<HashMap<String, Object>> ListItem=new ArrayList<HashMap<String,Object>>();
	private ListAdapter listAdapter;
	private int visibleLastIndex=0;
	private int visibleItemCount1;
	private boolean isReflash=false,isAdd=false;
	private Map<String, String> map=new HashMap<String, String>();
	/**
	 * TRUE and FALSE mark a page result and a failed request.
	 */
	private final int TIME=1,TIME_FALSE=2,TRUE=200,FALSE=404;
	private Handler handler;
	/**
	 * Page number sent to the server. It starts at 1, the scroll listener raises it, and a failed
	 * further page lowers it again.
	 */
	private int curPage=1;
	private String limit="15",shareid="";
	private Timer timer;
	/**
	 * The sale's end in seconds since the epoch, read from info.end_time of a first-page result;
	 * the timer task measures the remaining time against it.
	 */
	private long endtime;
	private ImageFetcher mImageFetcher; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_salelist);
		 mImageFetcher = new ImageFetcher(this, 300);
		 mImageFetcher.setLoadingImage(R.drawable.icon);
		// The handler is created on the main thread, so messages sent from the worker thread and
		// the timer thread are handled by handleMessage on the main thread.
		handler=new Handler(this);
		
		initview();
 
		
		// Shows the refresh indicator while the first page loads; handleMessage ends it with
		// onRefreshComplete on both success and failure.
		Listview.setRefreshing();
		Getdatas();
	}
	private void initview(){
		findViewById(R.id.btn_headerleft).setOnClickListener(this);
		Listview=(MultiColumnPullToRefreshListView)findViewById(R.id.listView);
		listAdapter = new ListAdapter(this,ListItem,this);
		Listview.setItemsCanFocus(false);
		Listview.setAdapter(listAdapter);
		 Listview.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {          
	            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) { 
	            	// The count check stops an empty grid, before the first page arrives, from
	            	// asking for page 2.
	            	if(listAdapter.getCount()>0){
	                if (scrollState == PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE ){
	                    // The next page loads only when scrolling stops with the last item
	                    // visible; isAdd makes handleMessage append the rows instead of replacing
	                    // them.
	                    if (view.getLastVisiblePosition()==view.getCount()-1){                   	
							isReflash=false;
							isAdd=true;
							curPage++;
							Getdatas();
	                    	}
	                    }
	                }
	                }
	            public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount,
	                    int totalItemCount) { 
	            
	            }
	        });
	        Listview.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(PLA_AdapterView<?> parent, View view,int position, long id) {
					// The position is shifted down by one before it is used to index ListItem.
					Loger.i("TAG", "goods_id:"+ListItem.get(position-1).get("goods_id"));
					// A positive goods_id opens the native detail screen with the id and the sale
					// price; any other id opens the web product page in WebViewActivity.
					if (Integer.parseInt(ListItem.get(position-1).get("goods_id").toString())>0) {
						Intent intent1=new Intent(SalelistActivity.this, GoodsDetailActivity.class);
						intent1.putExtra("goods_id", ListItem.get(position-1).get("goods_id").toString());
						intent1.putExtra("xianshi_price", ListItem.get(position-1).get("xianshi_price").toString());
						startActivity(intent1);
					}else{
						String url = "http://www.shop.example/wap/tmpl/product_detail.html?goods_id="+ListItem.get(position-1).get("goods_id");
						Loger.i("TAG", "url:"+url);
						Intent intent=new Intent(SalelistActivity.this,WebViewActivity.class);
						intent.putExtra("title","shop");
						intent.putExtra("url",url);
						startActivity(intent);
					}
				}
			});
		
		
		}
	/**
	 * map is cleared and refilled before each start, and the worker thread gets its own copy, so
	 * a later page cannot change the parameters of a request still running. The sale id comes from
	 * the "sale_id" intent extra.
	 */
	private void Getdatas(){
		
		map.clear();
		map.put("xqId", getIntent().getStringExtra("sale_id"));
		map.put("curPage", ""+curPage);
		map.put("pageSize", limit);
		new Thread(runnable(new HashMap<String, String>(map))).start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_headerleft:
			finish();
			break;
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		 switch (msg.what) {
	        case TIME:{
		    	// msg.obj holds the seconds left. For example, 90061 s becomes 90,061,000 ms,
		    	// giving day = 1, hour = 25 − 24 = 1, min = 1501 − 1440 − 60 = 1 and second =
		    	// 90061 − 86400 − 3600 − 60 = 1.
		    	long time=Long.valueOf(msg.obj+"")*1000;
		    		long day=time/(24*60*60*1000);//天
		    		long hour=(time/(60*60*1000)-day*24);//小时
		    		long min=((time/(60*1000))-day*24*60-hour*60);//分钟
		    		long second=((time/1000)-day*24*60*60-hour*60*60-min*60);//秒
		    		TextView txttime=(TextView)findViewById(R.id.txttime);
		    		// At or past the end, the text shows zeros and the timer stops, so no more
		    		// ticks arrive.
		    		if(day<=0&&hour<=0&&min<=0&&second<=0){
		    			txttime.setText("还剩0天0小时0分0秒");
		    			timer.cancel();
		    		}else{
		    			txttime.setText("还剩时间"+day+"天"+hour+"小时"+min+"分"+second+"秒");
		    		}
	        }
	        break;
	        case TIME_FALSE:
	        	// Stops the ticking without changing the text.
	        	timer.cancel();
	        	break;
	        case TRUE:{
							HashMap<String, Object> result=(HashMap<String, Object>)msg.obj;
							// The result map carries result (a success flag), arraylist (the
							// rows), info (the sale data) and error (the message on failure).
							if((Boolean) result.get("result")){
								if(isAdd){
									ArrayList<HashMap<String, Object>> datas=(ArrayList<HashMap<String, Object>>)result.get("arraylist");
									// An empty further page means there are no more goods; the
									// user is told the end is reached, and curPage keeps its
									// raised value.
									if(datas.size()>0)
										listAdapter.add(datas);
									else{
										Toast.makeText(this, "已经到底了", Toast.LENGTH_SHORT).show();
									}
								}else{
									Long starttime=Long.valueOf(((HashMap<String,Object>)result.get("info")).get("start_time").toString());
									SalelistActivity.this.endtime=Long.valueOf(((HashMap<String,Object>)result.get("info")).get("end_time").toString());
									// A TimerTask can be scheduled only once, so the timer is
									// created a single time; the task reads endtime anew on every
									// tick.
									if(timer==null){
										timer=new Timer(true);
										timer.schedule(task, 1000, 1000);
									}
									// Draws the countdown at once from the current clock instead
									// of waiting a second for the first tick; the split into units
									// works as in the TIME case.
									long time=(System.currentTimeMillis()/1000);
									time=Long.valueOf(endtime-time)*1000;
									long day=time/(24*60*60*1000);//天
						    		long hour=(time/(60*60*1000)-day*24);//小时
						    		long min=((time/(60*1000))-day*24*60-hour*60);//分钟
						    		long second=((time/1000)-day*24*60*60-hour*60*60-min*60);//秒
						    		TextView txttime=(TextView)findViewById(R.id.txttime);
					    		if(day<=0&&hour<=0&&min<=0&&second<=0){
					    			txttime.setText("还剩0天0小时0分0秒");
					    			timer.cancel();
					    		}else{
					    			txttime.setText("还剩时间"+day+"天"+hour+"小时"+min+"分"+second+"秒");
					    		}
									// A first-page result replaces the rows rather than appending
									// to them.
									ListItem=(ArrayList<HashMap<String, Object>>)result.get("arraylist");
									listAdapter.updata(ListItem);
								}
								AQuery aq=new AQuery(this);
								
								HashMap<String,Object> inforesult=(HashMap<String, Object>) result.get("info");
								// The header title comes from info.xianshi_name on every
								// successful page, not only the first.
								aq.id(findViewById(R.id.headertitle)).text(inforesult.get("xianshi_name").toString());
								Listview.onRefreshComplete();
							}else{
								Toast.makeText(this, result.get("error").toString(), Toast.LENGTH_SHORT).show();
								// A further page that failed is asked for again on the next scroll
								// to the end.
								if(isAdd)
									curPage--;
								Listview.onRefreshComplete();
							}
			        }
			        break;
	        case FALSE:

			        	Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
						Listview.onRefreshComplete();
			        break;
			}
			        
		// Returning false lets the Handler's own handleMessage run as well, which does nothing for
		// a plain Handler.
		return false;
	}
	/**
	 * Binds ListItem rows to sale_waterfall_listitem views. getItem and getItemId both return the
	 * position, so onItemClick reads its rows from ListItem directly.
	 */
	class ListAdapter extends BaseAdapter{  
	    public ArrayList<HashMap<String, Object>> listItem;  
	    Context context;
	      
	    private  OnClickListener onClickListener;
	  
	    public ListAdapter(Context context,ArrayList<HashMap<String, Object>> data,OnClickListener onClickListener){  
	        listItem=data;  
	        this.context=context;
	        this.onClickListener=onClickListener;
	    }  
	    @Override 
	    public int getCount() {  
	        return listItem.size();
	    } 
	  
	    @Override  
	    public Object getItem(int position) {  
	        return position;
	    }

	    @Override  
	    public long getItemId(int position) {  
	        return position;
	    } 

	  
	    @Override 
	    public View getView(final int position, View convertView, ViewGroup parent) {  
	    	ViewHolder holder = null;

			// A view is inflated only when none is recycled; the holder kept as the view's tag
			// saves looking up the picture view again.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				convertView = mInflater.inflate(R.layout.sale_waterfall_listitem, null);
				holder = new ViewHolder();
				holder.img = (ScaleImageView) convertView.findViewById(R.id.goods_pic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				
			}
				String goods_image_url=listItem.get(position).get("goods_image").toString();
				int defaultImg = Integer.parseInt(listItem.get(position).get("defaultImg").toString());
			 	AQuery aq=new AQuery(context);
				holder.img.setImageWidth(200);
				holder.img.setImageHeight(200);
				
				 // Shows the icon both while the picture loads and if the load fails.
				 ImageListener listener = ImageLoader.getImageListener(holder.img, R.drawable.icon,
						 R.drawable.icon);
				// A reused view drops the request of the item it showed before, so a late picture
				// of that item cannot replace this one.
				ImageLoader.ImageContainer last = holder.imageContainer;
				holder.imageContainer = VolleyTool.getInstance(context).getmImageLoader().get(goods_image_url, listener);
				if (last != null) last.cancelRequest();
				aq.id(convertView.findViewById(R.id.goodsname)).text(listItem.get(position).get("goods_name").toString());
					aq.id(convertView.findViewById(R.id.goodsprice)).text("￥"+listItem.get(position).get("goods_marketprice").toString());
				
					aq.id(convertView.findViewById(R.id.goodsprice1)).text("￥"+listItem.get(position).get("xianshi_price").toString());
				
				TextView t=(TextView) convertView.findViewById(R.id.goodsprice);
				// Strikes through the market price so that it reads as the price before the sale
				// price shown next to it.
				t.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	        return convertView;
	    }
	    
	    /**
	     * Swaps in a new list object, which the caller and the adapter then share.
	     */
	    public void updata(ArrayList<HashMap<String, Object>> listItem){
	    	this.listItem=listItem;
	    	notifyDataSetChanged(); 
	    }
	    /**
	     * Appends in place to the current list, which is also ListItem, and then redraws.
	     */
	    public void add(ArrayList<HashMap<String, Object>> listItem){
	    	for(HashMap<String, Object> hashMap:listItem){
	    		this.listItem.add(hashMap);
	    	}
	    	notifyDataSetChanged(); 
	    }
	}
	
	/**
	 * Kept as each row view's tag. getView fills img and imageContainer, the pending request that
	 * a recycled row cancels.
	 */
	class ViewHolder {
		
		public TextView goodsname;
		public TextView goodslike;
		public TextView goodsshare;
		public ImageView img_da;
		public ScaleImageView img;
		public ImageLoader.ImageContainer imageContainer;
		public TextView day;
		public TextView month;
		public TextView time;
		public TextView week;
		public LinearLayout lin;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks so the timer thread no longer posts to a finished activity.
		if(timer!=null)
			timer.cancel();
	}
	/**
	 * Runs SaleControl.Salelistsdatas off the main thread with the copied parameters. A null
	 * result is reported as FALSE; anything else is reported as TRUE with the map as obj.
	 */
	Runnable runnable(final Map<String, String> params) {
		return new Runnable() {
		
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
			
			
				  HashMap<String, Object> result=SaleControl.Salelistsdatas(params);
					
				  Message msg=handler.obtainMessage();
				  if(result!=null){
					  msg.what=TRUE;
					  msg.obj=result;
					  handler.sendMessage(msg);
				  }else{
					  msg.what=FALSE;
					  handler.sendMessage(msg);
				  }
		  
			}
		};
	}
	/**
	 * Runs every second on the timer's daemon thread from the first page on. Each tick computes
	 * the seconds left until endtime and posts them to handler, where handleMessage turns them
	 * into the countdown text.
	 */
	TimerTask task=new TimerTask() {

		public void run() {
			
			Message message = new Message();      
			long time=System.currentTimeMillis()/1000;
			long spare=endtime-time;
			if(time<=0){
				message.what=TIME_FALSE;
			}
			else{
			message.what = TIME;
			message.obj=spare;
			}
			handler.sendMessage(message);    
		}	
	};
}
