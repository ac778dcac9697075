/*
 * Shows a two-column, pull-to-refresh product list that four dropdown filter tabs narrow down.
 * onCreate starts one background fetch of the filter options and the first page load. Each page
 * load copies the current filter ids and page number into a fresh map and runs MilktubeControl on
 * a worker thread. The result comes back to handleMessage on the UI thread through handler.
 * Tapping a tab fills the dropdown from that tab's option list, and picking an entry stores its
 * id, relabels the tab and reloads from page 1; scrolling to the end appends the next page.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.huewu.pla.lib.MultiColumnPullToRefreshListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.vellavan.babygo.Control.MilktubeControl;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.ImageFetcher;
import com.vellavan.babygo.adapter.BidandAidAdapter;
import com.vellavan.babygo.adapter.MilktubeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MilktubeActivity extends Activity implements Handler.Callback,View.OnClickListener, AdapterView.OnItemClickListener {
    private Handler handler;
    private ImageFetcher mImageFetcher;
    private MilktubeAdapter milktubeAdapter;
    private AQuery aq;
    private String statement="";
    private MultiColumnPullToRefreshListView Listview;
    private ListView pulllistView;
    private Boolean istouch=false;
    /**
     * Option lists for the four filter tabs. They start empty, so a tab tapped before TRUE_BID
     * arrives shows an empty dropdown. handleMessage then replaces each one with the server's
     * list, headed by a shared all-entries item.
     */
    private ArrayList<HashMap<String,Object>> PinpaiListItem=new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String,Object>> DuanshuListItem=new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String,Object>> ChandiListItem=new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String,Object>> FahuocangListItem=new ArrayList<HashMap<String, Object>>();
    private boolean isReflash=false;//判断是否是下拉刷新操作
    private boolean isAdd=false;//判断是否是加载更多操作
    private boolean isRun=false;
    boolean canscoll=false;
    private String Statement="";
    private String bid="";
    private String chandiid="";
    private String duanshuid="";
    private String fahuocangid="";
    /**
     * Request parameters for the product list. It is refilled on the UI thread, and only copies of
     * it reach worker threads.
     */
    private Map<String,String> map=new HashMap<String, String>();
    /**
     * Parameters for the filter-option request. Nothing is put into it here, so that request goes
     * out with no entries.
     */
    private Map<String,String> mapa_id=new HashMap<String, String>();
    /**
     * Rows shown by milktubeAdapter. A page-1 answer swaps in the server's list object, so this
     * field does not keep one list across loads. goods_pic taps index into it by position.
     */
    ArrayList<HashMap<String,Object>> ListItem=new ArrayList<HashMap<String, Object>>();

    /**
     * Message codes: TRUE and FALSE answer a product-list request, and TRUE_BID and FALSE_BID
     * answer the filter-option request. FALSE and FALSE_BID mean the control call returned null.
     */
    private final  int TRUE_BID=201;
    private final  int FALSE_BID=405;
    private final  int TRUE=200;
    private final  int FALSE=404;
    /**
     * Last page asked for, counting from 1. Page-1 loads reset it, and each load-more raises it by
     * one before building the request.
     */
    private int curpage=1;
    private String shareid="";
    //点击按钮事件
    private int casetxt=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_milktube);
        mImageFetcher = new ImageFetcher(this, 300);
        mImageFetcher.setLoadingImage(R.drawable.icon);
        handler = new Handler(this);

        aq=new AQuery(this);

        // The filter options load alongside the first page. The order in which they arrive does
        // not matter, because they only fill the dropdown lists.
        new Thread(runnable_bid).start();

        initview();
        Getdatas();

    }

    private void initview()
    {
        findViewById(R.id.btn_headerleft_home).setOnClickListener(this);

        findViewById(R.id.radio_0).setOnClickListener(this);
        findViewById(R.id.radio_1).setOnClickListener(this);
        findViewById(R.id.radio_2).setOnClickListener(this);
        findViewById(R.id.radio_3).setOnClickListener(this);



        Listview=(MultiColumnPullToRefreshListView)findViewById(R.id.listView_MilkHome);
        pulllistView=(ListView)findViewById(R.id.listView_aid_list);

        // The activity is also handed to the adapter as its third argument. onClick expects
        // R.id.goods_pic views tagged with their position in ListItem.
        milktubeAdapter = new MilktubeAdapter(this, ListItem,this);
        Listview.setItemsCanFocus(false);
        Listview.setAdapter(milktubeAdapter);
        //实现下拉刷新操作
        Listview.setOnRefreshListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // ListItem is emptied and the adapter redrawn at once, so old rows vanish while
                // page 1 is fetched.
                isAdd = false;
                isReflash = true;
                curpage = 1;
                ListItem.clear();
                milktubeAdapter.notifyDataSetChanged();
                Getdatas();
            }
        });
        //ListView滚动事件
        Listview.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
                // Loading more needs three things: a non-empty list, scrolling stopped, and the
                // last item visible. curpage advances on every such stop; a page that fails
                // puts it back.
                if (milktubeAdapter.getCount() > 0 && scrollState == PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    isReflash = false;
                    isAdd = true;
                    curpage = curpage + 1;
                    // map is not cleared here; every key that Getdatas puts is overwritten, so no
                    // value from an earlier request is left behind.
                    map.put("cdid", chandiid);
                    map.put("dsid", duanshuid);
                    map.put("fhcid", fahuocangid);
                    map.put("p_id", bid);
                    map.put("curpage", curpage + "");
                    new Thread(runnable(new HashMap<String, String>(map))).start();
                }
                else {
                    // Any other scroll state change, such as the start of a drag, closes the
                    // filter dropdown and resets all four tab colours.
                    findViewById(R.id.list_milk).setVisibility(View.GONE);
                    //点击后的颜色回归
                    aq.id(R.id.radio_0).backgroundColor(getResources().getColor(R.color.header_bg));
                    aq.id(R.id.radio_1).backgroundColor(getResources().getColor(R.color.header_bg));
                    aq.id(R.id.radio_2).backgroundColor(getResources().getColor(R.color.header_bg));
                    aq.id(R.id.radio_3).backgroundColor(getResources().getColor(R.color.header_bg));
                }
            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        //主动触发一次刷新
        Listview.setRefreshing();

    }

    /**
     * Starts a page-1 load with the current filter ids but leaves curpage alone, so callers that
     * reload reset curpage themselves. Example: with brand 12 picked and nothing else, the request
     * carries p_id=12, empty cdid, dsid and fhcid, and curpage=1.
     */
    private void Getdatas()
    {
        map.clear();
        map.put("cdid", chandiid);
        map.put("dsid", duanshuid);
        map.put("fhcid", fahuocangid);
        map.put("p_id", bid);
        map.put("curpage", "1");
            new Thread(runnable(new HashMap<String, String>(map))).start();
    }

    @Override
    public void onClick(View view) {
        // A tab tap records the open tab in casetxt (1 brand, 2 origin, 3 stage, 4 warehouse) and
        // greys that tab while resetting the other three. It then opens the dropdown with that
        // tab's option list. onItemClick uses casetxt to know which filter id to set.
        switch (view.getId()){
            case R.id.btn_headerleft_home:
                finish();
                break;
            //点击品牌
            case  R.id.radio_0: {
                casetxt=1;
                aq.id(R.id.radio_0).backgroundColor(getResources().getColor(R.color.textcolor_gray2));
                aq.id(R.id.radio_1).backgroundColor(getResources().getColor(R.color.header_bg));
                aq.id(R.id.radio_2).backgroundColor(getResources().getColor(R.color.header_bg));
                aq.id(R.id.radio_3).backgroundColor(getResources().getColor(R.color.header_bg));
                findViewById(R.id.list_milk).setVisibility(View.VISIBLE);
                initListView(PinpaiListItem);
                break;
            }
            //点击产地
            case  R.id.radio_1: {
                casetxt=2;
                aq.id(R.id.radio_0).backgroundColor(getResources().getColor(R.color.header_bg));
                aq.id(R.id.radio_1).backgroundColor(getResources().getColor(R.color.textcolor_gray2));
                aq.id(R.id.radio_2).backgroundColor(getResources().getColor(R.color.header_bg));
                aq.id(R.id.radio_3).backgroundColor(getResources().getColor(R.color.header_bg));
                findViewById(R.id.list_milk).setVisibility(View.VISIBLE);
                initListView(ChandiListItem);
                break;
            }
            //点击段数
            case  R.id.radio_2: {
                casetxt=3;
                aq.id(R.id.radio_0).backgroundColor(getResources().getColor(R.color.header_bg));
                aq.id(R.id.radio_1).backgroundColor(getResources().getColor(R.color.header_bg));
                aq.id(R.id.radio_2).backgroundColor(getResources().getColor(R.color.textcolor_gray2));
                aq.id(R.id.radio_3).backgroundColor(getResources().getColor(R.color.header_bg));
                findViewById(R.id.list_milk).setVisibility(View.VISIBLE);
                statement = "发货仓";
                initListView(DuanshuListItem);
                break;
            }
            //点击发货仓
            case  R.id.radio_3: {
                casetxt=4;
                aq.id(R.id.radio_0).backgroundColor(getResources().getColor(R.color.header_bg));
                aq.id(R.id.radio_1).backgroundColor(getResources().getColor(R.color.header_bg));
                aq.id(R.id.radio_2).backgroundColor(getResources().getColor(R.color.header_bg));
                aq.id(R.id.radio_3).backgroundColor(getResources().getColor(R.color.textcolor_gray2));
                findViewById(R.id.list_milk).setVisibility(View.VISIBLE);
                statement = "发货仓";
                initListView(FahuocangListItem);
                break;
            }
            case R.id.goods_pic:
            {
                // The tag is the row position, so the id is read from ListItem as it stands now;
                // the row map must carry goods_id.
                int i=(int)view.getTag();
                String goodsid=ListItem.get(i).get("goods_id").toString();
                startActivity(new Intent(this,GoodsDetailActivity.class).putExtra("goods_id",goodsid));
                break;
            }
            default:
                break;

        }
    }

    /**
     * Runs off the UI thread and reports to the UI thread through handler. Each thread gets its own
     * copy of the parameters, so a later load that refills map cannot change them. A null result
     * means the request failed and is sent as FALSE with no obj.
     */
    Runnable runnable(final Map<String, String> params) {
        return new Runnable() {

            @Override
            public void run() {
                HashMap<String, Object> result = MilktubeControl.GetMiketubeDatas(params);
                Message message = handler.obtainMessage();
                if (result != null) {
                    message.what = TRUE;
                    message.obj = result;
                    handler.sendMessage(message);

                } else {
                    message.what = FALSE;
                    handler.sendMessage(message);
                }
            }
        };
    }
    /**
     * Fetches the four filter option lists with mapa_id as parameters and reports TRUE_BID or
     * FALSE_BID to the UI thread.
     */
    Runnable runnable_bid = new Runnable() {

        @Override
        public void run() {
            HashMap<String, Object> result_bid = MilktubeControl.GetMiketubeBidDatas(mapa_id);
            Message message = handler.obtainMessage();
            if (result_bid != null) {
                message.what = TRUE_BID;
                message.obj = result_bid;
                handler.sendMessage(message);

            } else {
                message.what = FALSE_BID;
                handler.sendMessage(message);
            }
        }
    };

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what)
        {
            case TRUE:
                HashMap<String,Object> hash=(HashMap<String,Object>)message.obj;
                // result is unboxed from Boolean, so every product-list response must carry it; a
                // missing key throws here.
                if ((Boolean)hash.get("result"))
                {
                    if (isAdd)
                    {
                        ArrayList<HashMap<String,Object>> list=(ArrayList<HashMap<String,Object>>)hash.get("arraylist");
                        Log.i("statement",statement);
                        // "hasmore" must be present and is compared as a string. Anything other
                        // than "true" means this is the last page: it is shown with the end-of-list toast.
                        for (int i=0;i<list.size();i++)
                        {
                            ListItem.add(list.get(i));
                        }
                        milktubeAdapter.notifyDataSetChanged();
                        if(!hash.get("hasmore").equals("true")){
                            Toast.makeText(this, "已经到底了", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                       // A page-1 answer replaces ListItem with the server's list and hands that
                       // same list to the adapter. Example: if page 1 returns 20 rows, the list
                       // holds exactly those 20, whatever was appended before.
                       ListItem=(ArrayList<HashMap<String,Object>>)hash.get("arraylist");
                       milktubeAdapter.updata(ListItem);
                        milktubeAdapter.notifyDataSetChanged();

                    }
                    Listview.onRefreshComplete();
                }
                else
                {
                    // On a server-side failure the adapter is rebound to ListItem as it stands.
                    // After a refresh or filter change it has already been cleared, so the list
                    // shows empty. A further page that failed is asked for again on the next
                    // scroll to the end.
                    Toast.makeText(this,hash.get("error").toString(),Toast.LENGTH_SHORT).show();
                    if (isAdd) curpage--;
                    milktubeAdapter.updata(ListItem);
                    milktubeAdapter.notifyDataSetChanged();
                    Listview.onRefreshComplete();
                }

                break;
            // The worker got null back, so only the indicator is stopped and the rows stay as they
            // are.
            case FALSE:
                Toast.makeText(this,"网络异常",Toast.LENGTH_SHORT).show();
                Listview.onRefreshComplete();
                break;
            case TRUE_BID:
                HashMap<String,Object> hash_bid=(HashMap<String,Object>)message.obj;
                if ((Boolean)hash_bid.get("result"))
                {
                    // The same allOption map goes at index 0 of all four lists, with an empty
                    // brand_id and the label onItemClick checks to restore a tab's title. If
                    // result is false, the option lists keep their old contents and no message is
                    // shown.
                    PinpaiListItem=(ArrayList<HashMap<String,Object>>)hash_bid.get("listItem");
                    HashMap<String,Object> allOption=new HashMap<String, Object>();
                    allOption.put("brand_name", "全部选择");
                    allOption.put("brand_id", "");
                    PinpaiListItem.add(0, allOption);
                    FahuocangListItem=(ArrayList<HashMap<String,Object>>)hash_bid.get("listItemfhc");
                    FahuocangListItem.add(0, allOption);
                    DuanshuListItem=(ArrayList<HashMap<String,Object>>)hash_bid.get("listItemds");
                    DuanshuListItem.add(0, allOption);
                    ChandiListItem=(ArrayList<HashMap<String,Object>>)hash_bid.get("listItemcd");
                    ChandiListItem.add(0, allOption);
                }
                break;
            case FALSE_BID:
                Toast.makeText(this,"网络异常",Toast.LENGTH_SHORT).show();
                Listview.onRefreshComplete();
                break;

            default:
                break;
        }

        // Returning false lets the Handler's own handleMessage run too; handler is a plain Handler
        // built in onCreate.
        return false;
    }
    /**
     * Sizes the dropdown ListView to fit at most five rows, so longer lists scroll inside it. Each
     * row is built through the adapter and measured with measure(0, 0), an unspecified spec for
     * both dimensions, and its height is added. Example: eight options of 60 px give len 5 and a
     * height of 300 px. A null adapter changes nothing.
     */
    public void fixListViewHeight(ListView listView,
                                  BaseAdapter listAdpter) {
        int totalHeight = 0;
        int i;
        if (listAdpter != null) {
            int len = listAdpter.getCount();
            if(len > 5){
                len = 5;
            }

            for (i = 0; i < len; i++) {

                View listViewItem = listAdpter.getView(i, null, listView);
                listViewItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                listViewItem.measure(0, 0);
                totalHeight += listViewItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight ;
            listView.setLayoutParams(params);
            listView.setAdapter(listAdpter);
        }
    }
    public void initListView(ArrayList<HashMap<String,Object>> listItem)
    {
        // A new adapter is built on each tab tap, so the dropdown shows whatever list the field
        // holds at that moment.
        BidandAidAdapter adapter=new BidandAidAdapter(this,listItem);
        fixListViewHeight(pulllistView, adapter);
        pulllistView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The tapped row's own views supply both the label and the id, so the row layout must
        // contain both TextViews.
        TextView item=(TextView)view.findViewById(R.id.txt_aidorbidname);
        String itemtxt=item.getText().toString();
        TextView itemid=(TextView)view.findViewById(R.id.txt_aidorbidid);
        findViewById(R.id.list_milk).setVisibility(View.GONE);
        switch (casetxt)
        {
            case 1:
                aq.id(R.id.radio_0).backgroundColor(getResources().getColor(R.color.header_bg));
                bid=itemid.getText().toString();
                // The all-entries row restores the tab's default title; any other row puts the
                // picked name on the tab.
                if(itemtxt.equals("全部选择"))
                {
                    aq.id(R.id.radio_0).text("品牌");
                }
                else
                {
                    aq.id(R.id.radio_0).text(itemtxt);
                }
                break;
            case 2:
                aq.id(R.id.radio_1).backgroundColor(getResources().getColor(R.color.header_bg));
                chandiid=itemid.getText().toString();
                if(itemtxt.equals("全部选择"))
                {
                    aq.id(R.id.radio_1).text("产地");
                }
                else{
                    aq.id(R.id.radio_1).text(itemtxt);
                }
                break;
            case 3:
                duanshuid=itemid.getText().toString();
                aq.id(R.id.radio_2).backgroundColor(getResources().getColor(R.color.header_bg));
                if(itemtxt.equals("全部选择"))
                {
                    aq.id(R.id.radio_2).text("段数");
                }
                else{
                    aq.id(R.id.radio_2).text(itemtxt);
                }
                break;
            case 4:
                fahuocangid=itemid.getText().toString();
                aq.id(R.id.radio_3).backgroundColor(getResources().getColor(R.color.header_bg));
                if(itemtxt.equals("全部选择"))
                {
                    aq.id(R.id.radio_3).text("发货仓");
                }
                else{
                    aq.id(R.id.radio_3).text(itemtxt);
                }
                break;
            default:
                break;
        }
        // Any pick, the all-entries one included, reloads from page 1 with the updated filter ids.
        // Clearing isAdd makes the answer replace the rows instead of appending to them.
        isAdd=false;
        ListItem.clear();
        Listview.setRefreshing();
        curpage=1;
        Getdatas();
    }
}
