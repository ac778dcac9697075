/*
 * Shows a two-column, pull-to-refresh list of diaper goods that the user can narrow by five
 * filters: brand, origin, size, shipping warehouse and type. A background thread loads the filter
 * options once, and further threads load one page of goods each, taking a private copy of the
 * current filter and page values. Every thread posts its result to a Handler bound to this
 * activity, so all list and field updates happen in handleMessage on the main thread. The isAdd
 * and isReflash flags, set before each request, decide whether a returned page is appended or
 * replaces the list. A filter tab opens a dropdown whose height is fitted to at most five rows,
 * and picking a row stores that filter's id and reloads from page 1.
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
import com.vellavan.babygo.Control.DiaperControl;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.ImageFetcher;
import com.vellavan.babygo.adapter.BidandAidAdapter;
import com.vellavan.babygo.adapter.MilktubeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *  Diaper列表( 尿不湿 )
 */
public class DiaperActivity extends Activity implements Handler.Callback, View.OnClickListener,
        AdapterView.OnItemClickListener {

    private MultiColumnPullToRefreshListView Listview;
    private Handler handler;
    private AQuery aq;
    /**
     * Set to a label when the size, warehouse or type tab is opened; here it is only written to
     * the log when a further page arrives.
     */
    private String statement = "";
    private Boolean istouch = false;
    private ImageFetcher mImageFetcher;//Bitmapfun请求图片
    private MilktubeAdapter diaperadapter;

    //品牌，size，品牌。。。筛选
    private ArrayList<HashMap<String, Object>> PinpaiListItem = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> SizeListItem = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> ChandiListItem = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> FahuocangListItem = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> LXListItem = new ArrayList<HashMap<String, Object>>();

    private ListView pulllistView;
    /**
     * Set on pull-to-refresh and cleared before a further page; handleMessage reads only isAdd.
     */
    private boolean isReflash = false;//是否刷新
    /**
     * True while a further page is loading, so handleMessage appends instead of replacing and puts
     * curpage back on a server error.
     */
    private boolean isAdd = false;//是否分页
    boolean canscoll = false;

    private String Statement = "";

    private String bid = "";//品牌id
    private String chandiid = "";//产地
    private String sizeid = "";//sizeid
    private String fahuocangid = "";//fahuocangid
    private String lxid = "";//尿不湿类型

    /**
     * Shared parameter map for goods requests; each thread receives its own HashMap copy, so later
     * edits here do not reach a request already sent.
     */
    private Map<String, String> map = new HashMap<String, String>();//尿不湿列表Map
    /**
     * Never filled here, so the filter-option request always goes out with an empty parameter map.
     */
    private Map<String, String> mapa_id = new HashMap<String, String>();//尿不湿筛选列表Map

    /**
     * The rows on screen; the adapter is built on it, and goods_pic clicks index into it by row
     * position.
     */
    ArrayList<HashMap<String, Object>> ListItem = new ArrayList<HashMap<String, Object>>();

    /**
     * Message codes posted by the two request threads: 201 and 405 are the filter-option result
     * and its failure, 200 and 404 the goods-page result and its failure.
     */
    private final int TRUE_BID = 201;
    private final int FALSE_BID = 405;
    private final int TRUE = 200;
    private final int FALSE = 404;
    /**
     * Last page number requested; it is reset to 1 whenever the list is reloaded from the start.
     */
    private int curpage = 1;//分页

    /**
     * Which filter tab opened the dropdown: 1 to 5 match radio_0 to radio_4, and 0 means none has
     * been opened yet.
     */
    private int casetxt = 0;//帅选点击类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diaper);
        mImageFetcher = new ImageFetcher(this, 250);
        mImageFetcher.setLoadingImage(R.drawable.icon);
        // Created on the main thread with the activity as callback, so worker threads can post
        // results back to the UI thread.
        handler = new Handler(this);
        aq = new AQuery(this);
        // The filter options load in parallel with the first page; until they arrive, the five
        // option lists are empty and a tapped tab shows an empty dropdown.
        new Thread(runnable_bid).start();//品牌请求
        initview();
        Getdatas();//请求数据
    }

    /**
     * Wires the header button and the five filter tabs to onClick, attaches the goods adapter, and
     * sets up the refresh and scroll listeners.
     */
    private void initview() {
        findViewById(R.id.btn_headerleft_home).setOnClickListener(this);
        findViewById(R.id.radio_0).setOnClickListener(this);
        findViewById(R.id.radio_1).setOnClickListener(this);
        findViewById(R.id.radio_2).setOnClickListener(this);
        findViewById(R.id.radio_3).setOnClickListener(this);
        findViewById(R.id.radio_4).setOnClickListener(this);
        Listview = (MultiColumnPullToRefreshListView) findViewById(R.id.listView_DiaperHome);
        pulllistView = (ListView) findViewById(R.id.listView_aid_list);
        diaperadapter = new MilktubeAdapter(DiaperActivity.this,
                ListItem, DiaperActivity.this);
        Listview.setItemsCanFocus(false);

        Listview.setAdapter(diaperadapter);
        // Pull-to-refresh empties the list at once and asks again for page 1 with the current
        // filters.
        Listview.setOnRefreshListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                isAdd = false;
                isReflash = true;
                curpage = 1;
                ListItem.clear();
                diaperadapter.notifyDataSetChanged();
                Getdatas();
            }
        });

        Listview.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(PLA_AbsListView view,
                                             int scrollState) {
                // 停止滚动且到达底部时加载下一页
                if (diaperadapter.getCount() > 0
                        && scrollState == PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // Marks this request as a further page, so its rows are appended instead of
                    // replacing the list.
                    isReflash = false;
                    isAdd = true;
                    // Paging counts up from the last page asked for. From the first load (curpage
                    // 1), the first bottom hit sends "curpage"="2"; a page that fails puts it back.
                    curpage++;
                    map.put("cdid", chandiid);
                    map.put("sizeid", sizeid);
                    map.put("fhcid", fahuocangid);
                    map.put("lxid", lxid);
                    map.put("p_id", bid);
                    map.put("curpage", curpage + "");
                    // Puts every filter key again, because map may still hold an older curpage or
                    // filter from an earlier request.
                    new Thread(runnable(new HashMap<String, String>(map))).start();

                } else {
                    // Any other scroll state change, including scrolling that does not reach the
                    // end, closes the filter dropdown and returns all five tabs to the header
                    // colour.
                    findViewById(R.id.list_diaper).setVisibility(View.GONE);
                    aq.id(R.id.radio_0)
                            .backgroundColor(getResources().getColor(
                                    R.color.header_bg));
                    aq.id(R.id.radio_1)
                            .backgroundColor(getResources().getColor(
                                    R.color.header_bg));
                    aq.id(R.id.radio_2)
                            .backgroundColor(getResources().getColor(
                                    R.color.header_bg));
                    aq.id(R.id.radio_3)
                            .backgroundColor(getResources().getColor(
                                    R.color.header_bg));
                    aq.id(R.id.radio_4)
                            .backgroundColor(getResources().getColor(
                                    R.color.header_bg));
                }
            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        // Puts the list into its refreshing state; each goods or network-failure result ends it
        // with onRefreshComplete.
        Listview.setRefreshing();

    }

    /**
     * Requests page 1 with the current five filter ids; an empty id is sent as an empty string.
     */
    private void Getdatas() {
        map.clear();
        map.put("cdid", chandiid);
        map.put("sizeid", sizeid);
        map.put("fhcid", fahuocangid);
        map.put("lxid", lxid);
        map.put("p_id", bid);
        map.put("curpage", "1");
        new Thread(runnable(new HashMap<String, String>(map))).start();
    }

    @Override
    public void onClick(View v) {
        // A tab click marks itself grey, resets the other four tabs, records its number in casetxt
        // and opens the dropdown with that filter's options.
        switch (v.getId()) {

            case R.id.btn_headerleft_home:
                finish();
                break;
            case R.id.radio_0:
                casetxt = 1;
                aq.id(R.id.radio_0)
                        .backgroundColor(getResources().getColor(
                                R.color.textcolor_gray2));
                aq.id(R.id.radio_1).backgroundColor(getResources()
                        .getColor(R.color.header_bg));
                aq.id(R.id.radio_2).backgroundColor(getResources()
                        .getColor(R.color.header_bg));
                aq.id(R.id.radio_3).backgroundColor(getResources()
                        .getColor(R.color.header_bg));
                aq.id(R.id.radio_4).backgroundColor(getResources()
                        .getColor(R.color.header_bg));
                findViewById(R.id.list_diaper).setVisibility(View.VISIBLE);
                // radio_0 shows the brand options; radio_1 below shows origin and radio_2 shows
                // size, matching the ids that onItemClick sets for cases 2 and 3.
                initListView(PinpaiListItem);
                break;
            case R.id.radio_1:
                casetxt = 2;
                aq.id(R.id.radio_0).backgroundColor(getResources()
                        .getColor(R.color.header_bg));
                aq.id(R.id.radio_1)
                        .backgroundColor(getResources().getColor(
                                R.color.textcolor_gray2));
                aq.id(R.id.radio_2).backgroundColor(getResources()
                        .getColor(R.color.header_bg));
                aq.id(R.id.radio_3).backgroundColor(getResources()
                        .getColor(R.color.header_bg));
                aq.id(R.id.radio_4).backgroundColor(getResources()
                        .getColor(R.color.header_bg));
                findViewById(R.id.list_diaper).setVisibility(View.VISIBLE);
                initListView(ChandiListItem);
                break;
            case R.id.radio_2:
                casetxt = 3;
                aq.id(R.id.radio_0).backgroundColor(getResources()
                        .getColor(R.color.header_bg));
                aq.id(R.id.radio_1).backgroundColor(getResources()
                        .getColor(R.color.header_bg));
                aq.id(R.id.radio_2)
                        .backgroundColor(getResources().getColor(
                                R.color.textcolor_gray2));
                aq.id(R.id.radio_3).backgroundColor(getResources()
                        .getColor(R.color.header_bg));
                aq.id(R.id.radio_4).backgroundColor(getResources()
                        .getColor(R.color.header_bg));
                findViewById(R.id.list_diaper).setVisibility(View.VISIBLE);
                initListView(SizeListItem);
                statement = "发货仓";
                break;
            case R.id.radio_3:
                casetxt = 4;
                aq.id(R.id.radio_0).backgroundColor(getResources()
                        .getColor(R.color.header_bg));
                aq.id(R.id.radio_1).backgroundColor(getResources()
                        .getColor(R.color.header_bg));
                aq.id(R.id.radio_2).backgroundColor(getResources()
                        .getColor(R.color.header_bg));
                aq.id(R.id.radio_3)
                        .backgroundColor(getResources().getColor(
                                R.color.textcolor_gray2));
                aq.id(R.id.radio_4).backgroundColor(getResources()
                        .getColor(R.color.header_bg));
                findViewById(R.id.list_diaper).setVisibility(View.VISIBLE);
                statement = "发货仓";
                initListView(FahuocangListItem);
                break;
            case R.id.radio_4:
                casetxt = 5;
                aq.id(R.id.radio_0).backgroundColor(getResources()
                        .getColor(R.color.header_bg));
                aq.id(R.id.radio_1).backgroundColor(getResources()
                        .getColor(R.color.header_bg));
                aq.id(R.id.radio_2).backgroundColor(getResources()
                        .getColor(R.color.header_bg));
                aq.id(R.id.radio_3).backgroundColor(getResources()
                        .getColor(R.color.header_bg));
                aq.id(R.id.radio_4)
                        .backgroundColor(getResources().getColor(
                                R.color.textcolor_gray2));
                findViewById(R.id.list_diaper).setVisibility(View.VISIBLE);
                statement = "LEXING";
                initListView(LXListItem);
                break;
            case R.id.goods_pic:
                // Clicks on a goods picture arrive with the row index as an Integer tag; that
                // row's goods_id is passed to the detail screen.
                int position = (Integer) v.getTag();
                String goodsid = ListItem.get(position).get("goods_id").toString();
                Intent in = new Intent(DiaperActivity.this,
                        GoodsDetailActivity.class).putExtra("goods_id", goodsid);
                startActivity(in);
                break;

            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the main thread for every posted result; the goods payload holds result,
        // arraylist, hasmore and error, and the filter payload holds one option list per filter.
        switch (msg.what) {
            case TRUE:
                HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                if ((Boolean) result.get("result")) {
                    // isAdd was set before the request, so the mode is fixed when the result comes
                    // back.
                    if (isAdd) {
                        ArrayList<HashMap<String, Object>> datas;

                        datas = (ArrayList<HashMap<String, Object>>) result
                                .get("arraylist");
                        Log.i("statement", statement);
                        // The page is appended; unless the server reports hasmore as the string
                        // "true", it is the last page and the end-of-list toast shows.
                        for (int i = 0; i < datas.size(); i++) {
                            ListItem.add(datas.get(i));
                        }
                        diaperadapter.notifyDataSetChanged();
                        if (!result.get("hasmore").equals("true")) {
                            Toast.makeText(this, "已经到底了", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        // On a first page or reload, ListItem becomes the returned list and is
                        // passed to the adapter with updata, so later appends and goods_pic
                        // lookups use that same list.
                        ListItem = (ArrayList<HashMap<String, Object>>) result
                                .get("arraylist");
                        diaperadapter.updata(ListItem);
                        diaperadapter.notifyDataSetChanged();
                    }
                    // Ends the refreshing state on both the append and the replace path.
                    Listview.onRefreshComplete();
                } else {
                    Toast.makeText(this, result.get("error").toString(),
                            Toast.LENGTH_SHORT).show();
                    // On a server-reported error, the current rows are shown again and the
                    // pull-to-refresh spinner is stopped, so the list does not stay in its loading
                    // state. A further page that failed is asked for again on the next scroll to
                    // the end.
                    if (isAdd) curpage--;
                    diaperadapter.updata(ListItem);
                    diaperadapter.notifyDataSetChanged();
                    Listview.onRefreshComplete();
                }
                break;
            case TRUE_BID:
                HashMap<String, Object> result_bid = (HashMap<String, Object>) msg.obj;
                if ((Boolean) result_bid.get("result")) {
                    // Each option list is replaced by the server's list, so any rows shown before
                    // the options arrived are dropped.
                    PinpaiListItem = (ArrayList<HashMap<String, Object>>) result_bid.get("listItem");
                    // The same "全部选择" map, with an empty brand_id, is put at index 0 of all five
                    // lists; choosing it makes onItemClick restore the tab's default title.
                    HashMap<String, Object> allOption = new HashMap<String, Object>();
                    allOption.put("brand_name", "全部选择");
                    allOption.put("brand_id", "");
                    PinpaiListItem.add(0, allOption);
                    FahuocangListItem = (ArrayList<HashMap<String, Object>>) result_bid.get("listItemfhc");
                    FahuocangListItem.add(0, allOption);
                    SizeListItem = (ArrayList<HashMap<String, Object>>) result_bid.get("listItemsize");
                    SizeListItem.add(0, allOption);
                    ChandiListItem = (ArrayList<HashMap<String, Object>>) result_bid.get("listItemcd");
                    ChandiListItem.add(0, allOption);
                    LXListItem = (ArrayList<HashMap<String, Object>>) result_bid.get("listItemlx");
                    LXListItem.add(0, allOption);
                }
                break;
            // The goods thread got a null result; the toast shows and the refreshing state ends,
            // while the list and curpage stay as they are.
            case FALSE:
                Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
                Listview.onRefreshComplete();
                break;
            case FALSE_BID:
                Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
                Listview.onRefreshComplete();
                break;
            default:
                break;
        }
        // Returning false from a Handler.Callback lets the Handler also run its own handleMessage,
        // which does nothing for a plain Handler.
        return false;
    }

    //请求筛选列表
    Runnable runnable_bid = new Runnable() {
        @Override
        public void run() {
            // Runs on a worker thread; a null result is taken as a network failure and posted as
            // FALSE_BID.
            HashMap<String, Object> result_bid = DiaperControl
                    .GetDiaperBidDatas(mapa_id);
            // The message comes from the main-thread handler, so the result is delivered to
            // handleMessage on the UI thread.
            Message msg = handler.obtainMessage();
            if (result_bid != null) {
                msg.what = TRUE_BID;
                msg.obj = result_bid;
                handler.sendMessage(msg);
            } else {
                msg.what = FALSE_BID;
                handler.sendMessage(msg);
            }
        }
    };

    //请求数据（每个线程带着自己的一份参数）
    Runnable runnable(final Map<String, String> params) {
        // Every call builds a new Runnable bound to the params it was given, so two requests in
        // flight never share parameters.
        return new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> result = DiaperControl
                        .GetDiaperDatas(params);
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

    //-----------------筛选列表---------------------
    public void initListView(ArrayList<HashMap<String, Object>> listItem) {
        // A new adapter is built on each tab click, so the dropdown always shows that tab's
        // current option list.
        BidandAidAdapter listItemAdapter = new BidandAidAdapter(this,
                listItem);
        // 添加并且显示
        fixListViewHeight(pulllistView, listItemAdapter);
        // The activity handles row picks; casetxt, set by the tab click just before, decides which
        // filter a pick changes.
        pulllistView.setOnItemClickListener(this);
    }

    /**
     * 动态加载高度
     */
    public void fixListViewHeight(ListView listView, BaseAdapter listAdpter) {
        // 如果没有设置数据适配器，则ListView没有子项，返回。
        if (listAdpter == null) {
            // A null adapter leaves the list's height and adapter as they were.
            return;
        }

        int totalHeight = 0;
        int len = listAdpter.getCount();
        // Caps the fitted height at five rows; for 8 options each 40 px high, only the first 5 are
        // measured, giving 200 px, and the rest are reached by scrolling.
        if (len > 5) {
            len = 5;
        }
        for (int i = 0; i < len; i++) {
            // Each row is inflated fresh, with no view to reuse, so it can be measured on its own.
            View listViewItem = listAdpter.getView(i, null, listView);
            //计算子项View 的宽高
            listViewItem.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // measure(0, 0) passes UNSPECIFIED in both directions, so each row reports its natural
            // wrap-content height.
            listViewItem.measure(0, 0);
            // 计算所有子项的高度和
            totalHeight += listViewItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // 高度为最多前5个子项的高度和
        params.height = totalHeight;
        // The height is set before the adapter; an empty option list gives a height of 0, so the
        // dropdown shows nothing.
        listView.setLayoutParams(params);
        listView.setAdapter(listAdpter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
                            long id) {
        // The chosen row's label and id are read from its own text views, not from the option
        // maps.
        TextView item = (TextView) v.findViewById(R.id.txt_aidorbidname);
        String itemtxt = item.getText().toString();
        TextView itemid = (TextView) v.findViewById(R.id.txt_aidorbidid);
        // Any pick closes the dropdown, whichever tab opened it.
        findViewById(R.id.list_diaper).setVisibility(View.GONE);
        switch (casetxt) {
            case 1:
                aq.id(R.id.radio_0).backgroundColor(getResources()
                        .getColor(R.color.header_bg));
                // The brand filter takes the row's id text as it is; the tab title turns back to
                // "品牌" when the "全部选择" row is chosen.
                bid = itemid.getText().toString();
                if (itemtxt.equals("全部选择")) {
                    aq.id(R.id.radio_0).text("品牌");
                } else {
                    aq.id(R.id.radio_0).text(itemtxt);
                }

                break;
            case 2:
                aq.id(R.id.radio_1).backgroundColor(getResources()
                        .getColor(R.color.header_bg));
                chandiid = itemid.getText().toString();
                if (itemtxt.equals("全部选择")) {
                    aq.id(R.id.radio_1).text("产地");
                } else {
                    aq.id(R.id.radio_1).text(itemtxt);
                }
                break;
            case 3:
                sizeid = itemid.getText().toString();
                aq.id(R.id.radio_2).backgroundColor(getResources()
                        .getColor(R.color.header_bg));
                if (itemtxt.equals("全部选择")) {
                    aq.id(R.id.radio_2).text("size");
                } else {
                    aq.id(R.id.radio_2).text(itemtxt);
                }
                break;
            case 4:
                fahuocangid = itemid.getText().toString();
                aq.id(R.id.radio_3).backgroundColor(getResources()
                        .getColor(R.color.header_bg));
                if (itemtxt.equals("全部选择")) {
                    aq.id(R.id.radio_3).text("发货仓");
                } else {
                    aq.id(R.id.radio_3).text(itemtxt);
                }
                break;
            case 5:
                lxid = itemid.getText().toString();
                aq.id(R.id.radio_4).backgroundColor(getResources()
                        .getColor(R.color.header_bg));
                if (itemtxt.equals("全部选择")) {
                    aq.id(R.id.radio_4).text("类型");
                } else {
                    aq.id(R.id.radio_4).text(itemtxt);
                }

                break;

            default:
                break;
        }


        // Any pick resets paging and clears the rows, so the result that follows replaces the list
        // instead of being appended.
        isAdd = false;
        ListItem.clear();
        Listview.setRefreshing();
        curpage = 1;

        // Sends all five stored filter ids with page 1, so a pick on one tab keeps the filters
        // already chosen on the others.
        Getdatas();

    }

}
