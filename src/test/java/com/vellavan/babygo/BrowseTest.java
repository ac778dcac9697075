/*
 * Robolectric tests of browsing: the home feed waterfall, the side-menu filters, the sale tab, the
 * flash-sale goods, the milk and diaper halls, share and outfit details, comments and liked
 * shares. Loads and scroll settling are posted to the main looper, so helpers make real touch and
 * scroll gestures and then advance the clock with `idle`. Static fields on `MainActivity` and
 * `fm_left` outlive a test and are read by the menu and the feed, so they are reset before each
 * test. Failure cases add a path to `server.down` while a gesture runs and remove it afterwards.
 * The next gesture must then ask again for the page that failed.
 */
package com.vellavan.babygo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.vellavan.babygo.Fragment.fm_left;
import com.vellavan.babygo.Tools.VolleyTool;
import com.vellavan.babygo.activity.AddBabyActivity;
import com.vellavan.babygo.activity.DiaperActivity;
import com.vellavan.babygo.activity.GoodsDetailActivity;
import com.vellavan.babygo.activity.GoodsInfoActivity;
import com.vellavan.babygo.activity.GoodsInfoActivity_da;
import com.vellavan.babygo.activity.ILikeActivity;
import com.vellavan.babygo.activity.Login_otherActivity;
import com.vellavan.babygo.activity.MainActivity;
import com.vellavan.babygo.activity.MilktubeActivity;
import com.vellavan.babygo.activity.MyPLActivity;
import com.vellavan.babygo.activity.SalelistActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing, from the home tab to shares, comments and liked shares. */
public class BrowseTest extends AppTestCase {

	@Before
	public void resetMenu() {
		MainActivity.show = "1";
		MainActivity.babytype = "-3";
		fm_left.type_select = "";
		fm_left.type_select_sale = "";
		fm_left.selectIndex = -1;
	}

	static <T extends Activity> T start(Class<T> type, String extra, String value) {
		// Builds and starts a screen whose Intent carries one string extra.
		return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra(extra, value)).setup().get();
	}

	static void idle(int ms) {
		// Moves the paused main looper's clock forward by `ms` and runs every task due in that
		// time, including delayed ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Items of a waterfall with the given number of header views (its refresh header included). */
	static int items(View list, int headers) {
		// `getCount` includes the header views. With two headers, a home feed showing 16 items
		// counts 18.
		return ((PLA_AbsListView) list).getCount() - headers;
	}

	static void waitItems(View list, int headers, int n) {
		waitFor(n + " items", () -> items(list, headers) == n);
	}

	/** Scrolls a waterfall to its end and lets the scroll settle (load more). */
	static void bottom(View list) {
		// The first idle lets layout finish, so the large `scrollTo` reaches the real end. The
		// second lets the scroll-end handling start the next page.
		idle(50);
		list.scrollTo(0, 1_000_000);
		idle(200);
	}

	/** A finger moving on the list: y from, to (dp). */
	static void drag(View list, float from, float to) {
		// The positions are given in dp and scaled by the screen density. The three events form
		// one 100 ms stroke with a move halfway. For example, `drag(list, 10, 150)` pulls down 140
		// dp to refresh, and `drag(list, 300, 200)` pushes up.
		float d = list.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from * d, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (from + to) / 2 * d, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, to * d, 0));
		idle(200);
	}

	static String started(Activity a, Class<?> type, String extra) {
		// Fails unless a screen of `type` was started. Pass `extra` as null to check only that the
		// screen opened.
		Intent next = opened(a, type);
		return extra == null ? null : next.getStringExtra(extra);
	}

	static int rows(View ptr) {
		ListView lv = ((PullToRefreshListView) ptr).getRefreshableView();
		// The inner list counts the pull-to-refresh loading rows as headers and footers, so these
		// are taken off. The result is 0 while no adapter is set.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** A finger scrolling the list to its last row, then pulling it further up (load more). */
	static void pullUp(View ptr) {
		idle(50);
		// Two strokes, each starting at three quarters of the height and moving 400 px up over 2
		// s. The first reaches the last row, and the second pulls past it.
		for (int k = 0; k < 2; k++) {
			int x = ptr.getWidth() / 2, y = ptr.getHeight() * 3 / 4;
			long t = SystemClock.uptimeMillis();
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int dy : new int[] {20, 60, 200, 400})
				ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, y - dy, 0));
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 400, 0));
			idle(500);
		}
	}

	static JSONObject share(String id) throws Exception {
		// Looks the share up by `share_id` in the server's `shares` table.
		return row("shares", "share_id", id);
	}

	static boolean liked(String member, String sid) throws Exception {
		// A linear scan of the server's likes for the member and share pair.
		JSONArray likes = server.db.getJSONArray("likes");
		for (int i = 0; i < likes.length(); i++)
			if (member.equals(likes.getJSONObject(i).getString("member_id")) && sid.equals(likes.getJSONObject(i).getString("share_id"))) return true;
		return false;
	}

	// ---------- 1. home tab ----------

	@Test
	public void homeShowsTheStripOnceAndItsButtonsAndItemsOpenTheirScreens() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View list = main.findViewById(R.id.listView_home);
		// A page of the home feed holds 16 items, and the waterfall has two headers.
		waitItems(list, 2, 16);
		settle();
		// onActivityCreated and onResume both load the strip: four sales, not eight
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.ll)).getChildCount());
		// Each sale in the strip is tagged with its sale id. Tag "2" opens the sale list with
		// `sale_id` 2.
		main.findViewById(R.id.ll).findViewWithTag("2").performClick();
		assertEquals("2", started(main, SalelistActivity.class, "sale_id"));
		main.findViewById(R.id.naifenguan).performClick();
		started(main, MilktubeActivity.class, null);
		main.findViewById(R.id.zhiniaoguan).performClick();
		started(main, DiaperActivity.class, null);
		// newest first: share 20 is an item, 19 an outfit
		list.findViewWithTag(0).performClick();
		assertEquals("20", started(main, GoodsInfoActivity.class, "goodsid"));
		list.findViewWithTag(1).performClick();
		assertEquals("19", started(main, GoodsInfoActivity_da.class, "goodsid"));
	}

	@Test
	public void homeWhoseSaleStripFailsStopsRefreshing() throws Exception {
		// The sale strip's request fails. The home tab must still clear its refresh header, so no
		// "正在刷新..." view may be left.
		server.down.add("index/rec");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForToast("服务器返回数据异常");
		settle();
		ArrayList<View> refreshing = new ArrayList<View>(); // the shown views that say so
		main.findViewById(R.id.listView_home).findViewsWithText(refreshing, "正在刷新...", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(refreshing.isEmpty());
	}

	@Test
	public void homeFeedLoadsEveryPageThenSaysTheEnd() throws Exception {
		JSONArray shares = server.db.getJSONArray("shares");
		// Copies shares 1 to 20 as shares 21 to 40. The feed then loads 16 + 16 + 8, and a fourth
		// scroll ends with "已经到底了".
		for (int i = 21; i <= 40; i++)
			shares.put(new JSONObject(shares.getJSONObject(i - 21).toString()).put("share_id", String.valueOf(i)));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View list = main.findViewById(R.id.listView_home);
		waitItems(list, 2, 16);
		settle();
		bottom(list);
		waitItems(list, 2, 32);
		// a load-more that fails is asked for again by the next one
		failing("share:get_shares_for_index", "服务器返回数据异常", () -> bottom(list));
		list.scrollBy(0, -200); // up a little and down again
		bottom(list);
		waitItems(list, 2, 40);
		bottom(list);
		waitForToast("已经到底了");
		assertEquals(40, items(list, 2));
	}

	@Test
	public void homeSortTabsAndPullToRefreshReload() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View list = main.findViewById(R.id.listView_home);
		waitItems(list, 2, 16);
		settle();
		((View) list.getParent()).findViewById(R.id.radio_3).performClick(); // the home tab's sort tab
		waitItems(list, 2, 4);
		// Adds a copy of share 19 as share 21. The downward drag then refreshes the same sort, and
		// it shows 5.
		server.db.getJSONArray("shares").put(new JSONObject(share("19").toString()).put("share_id", "21"));
		drag(list, 10, 150);
		waitItems(list, 2, 5);
	}

	// ---------- 2. side menu ----------

	static CheckBox chip(Activity a, int group, int i) {
		// The chips are `CheckBox` children of a `RadioGroup`, and checking one filters without
		// any click.
		return (CheckBox) ((RadioGroup) a.findViewById(group)).getChildAt(i);
	}

	@Test
	public void menuChipsFilterTheFeedAndTheSales() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View list = main.findViewById(R.id.listView_home);
		waitItems(list, 2, 16);
		settle();
		// Both chip groups fill asynchronously: 3 home categories and 4 sale kinds in the fixture
		// data.
		waitFor("chips", () -> ((RadioGroup) main.findViewById(R.id.flowlauout_home)).getChildCount() == 3
				&& ((RadioGroup) main.findViewById(R.id.flowlauout_sale)).getChildCount() == 4);
		main.getSlidingMenu().showMenu();
		assertEquals("玩具早教", chip(main, R.id.flowlauout_home, 1).getText().toString());
		chip(main, R.id.flowlauout_home, 1).setChecked(true);
		main.getSlidingMenu().showContent();
		waitItems(list, 2, 6); // category 2: shares 7, 8, 9, 10, 12, 18

		// `MainActivity.group` is the static tab bar, and `radio_1` switches to the sale tab.
		MainActivity.group.findViewById(R.id.radio_1).performClick();
		View sales = main.findViewById(R.id.listView_sale);
		waitFor("sales", () -> rows(sales) == 4);
		main.getSlidingMenu().showMenu();
		chip(main, R.id.flowlauout_sale, 1).setChecked(true); // 纸尿裤
		main.getSlidingMenu().showContent();
		waitFor("diaper sale", () -> rows(sales) == 1);
	}

	@Test
	public void menuUncheckingAChipKeepsTheChipWhoseIdEndsTheSame() throws Exception {
		// Adds category and sale kind 13 and moves share 20 and the third sale into them. A chip's
		// id, 13, then ends in another chip's id, 3.
		server.db.getJSONArray("categorys").put(new JSONObject().put("category_id", "13").put("category_name_cn", "孕妈专区").put("is_open", "0"));
		share("20").put("category_id", "13");
		server.db.getJSONArray("xqCates").put(new JSONObject().put("id", "13").put("name", "孕妈"));
		server.db.getJSONArray("sales").getJSONObject(2).put("cate", "13");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View list = main.findViewById(R.id.listView_home);
		waitItems(list, 2, 16);
		settle();
		waitFor("chips", () -> ((RadioGroup) main.findViewById(R.id.flowlauout_home)).getChildCount() == 4
				&& ((RadioGroup) main.findViewById(R.id.flowlauout_sale)).getChildCount() == 5);
		// categories 3 and 13 checked, then 3 unchecked: category 13 alone is left, share 20
		main.getSlidingMenu().showMenu();
		chip(main, R.id.flowlauout_home, 2).setChecked(true);
		chip(main, R.id.flowlauout_home, 3).setChecked(true);
		chip(main, R.id.flowlauout_home, 2).setChecked(false);
		main.getSlidingMenu().showContent();
		waitItems(list, 2, 1);

		// the same with the sale kinds 3 and 13: sale 3 alone
		MainActivity.group.findViewById(R.id.radio_1).performClick();
		View sales = main.findViewById(R.id.listView_sale);
		waitFor("sales", () -> rows(sales) == 4);
		main.getSlidingMenu().showMenu();
		// Sale chips 2 and 4 are kinds 3 and 13.
		chip(main, R.id.flowlauout_sale, 2).setChecked(true);
		chip(main, R.id.flowlauout_sale, 4).setChecked(true);
		chip(main, R.id.flowlauout_sale, 2).setChecked(false);
		main.getSlidingMenu().showContent();
		waitFor("sale of kind 13", () -> rows(sales) == 1);
	}

	@Test
	public void menuBabiesChooseWhoseFeedTheHomeTabShows() throws Exception {
		login("babygo0000000000000000000000key1", "babygo");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View list = main.findViewById(R.id.listView_home), home = (View) list.getParent();
		ListView babies = (ListView) main.findViewById(R.id.listView_order_list1);
		waitFor("babies", () -> babies.getAdapter() != null && babies.getAdapter().getCount() == 1);
		waitItems(list, 2, 16);
		settle();
		main.getSlidingMenu().showMenu();
		chip(main, R.id.flowlauout_home, 0).setChecked(true); // 宝宝穿搭: shares 1, 2, 3 (a girl's), 5, 6, 16, 19, 20
		// Clicks the baby's row as the menu does, with a view built by the adapter.
		babies.performItemClick(babies.getAdapter().getView(0, null, babies), 0, 0);
		main.getSlidingMenu().showContent();
		waitItems(list, 2, 7);
		MyApplication app = (MyApplication) main.getApplication();
		// The home header shows the chosen baby as name, age and sex, each read from the
		// preferences that choosing stored.
		String baby = app.getPreferences().getString("babyname", "") + " " + app.getPreferences().getString("babyage", "")
				+ " " + app.getPreferences().getString("babysex", "");
		assertTrue(baby, baby.startsWith("小宝 ") && baby.endsWith(" 小王子"));
		assertEquals(baby, text(home, R.id.headertitle));

		main.getSlidingMenu().showMenu();
		// `btn_1` drops the baby filter: all 8 shares of the chip come back, and the header says
		// "所有宝宝".
		main.findViewById(R.id.btn_1).performClick();
		main.getSlidingMenu().showContent();
		waitItems(list, 2, 8);
		assertEquals("所有宝宝", text(home, R.id.headertitle));
		main.getSlidingMenu().showMenu();
		main.findViewById(R.id.btn_2).performClick();
		main.getSlidingMenu().showContent();
		assertEquals("随便逛逛", text(home, R.id.headertitle));
	}

	@Test
	public void homeLoadsMoreForTheBabyChosenSinceItStarted() throws Exception {
		login("babygo0000000000000000000000key1", "babygo");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View list = main.findViewById(R.id.listView_home);
		ListView babies = (ListView) main.findViewById(R.id.listView_order_list1);
		waitFor("babies", () -> babies.getAdapter() != null && babies.getAdapter().getCount() == 1);
		waitItems(list, 2, 16);
		settle();
		main.getSlidingMenu().showMenu();
		babies.performItemClick(babies.getAdapter().getView(0, null, babies), 0, 0);
		main.getSlidingMenu().showContent();
		settle();
		// a boy's feed: 19 shares (share 3 is for girls), page 2 holds three; late pictures may grow the
		// columns, so the list is scrolled to its end again until the next page is asked for
		waitFor("page 2", () -> {
			// It scrolls only while no request is pending (`busy` is 0), so a load already on its
			// way is not asked for twice.
			if (server.busy == 0) bottom(list);
			return items(list, 2) > 16;
		});
		idle(200);
		// Page 2 adds exactly the 3 remaining shares of the boy's feed.
		assertEquals(19, items(list, 2));
	}

	@Test
	public void menuPromptsOpenLoginOrAddBaby() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Logged out, the menu shows the login prompt, which opens the login screen.
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_null_key).getVisibility());
		main.findViewById(R.id.ll_null_key).performClick();
		started(main, Login_otherActivity.class, null);

		login("nobaby0000000000000000000000key2", "nobaby");
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Logged in without a baby, the menu shows the add-baby prompt instead.
		waitFor("add-baby prompt", () -> second.findViewById(R.id.ll_null_baby).getVisibility() == View.VISIBLE);
		second.findViewById(R.id.ll_null_baby).performClick();
		started(second, AddBabyActivity.class, null);
	}

	// ---------- 3. sale tab ----------

	@Test
	public void saleTabListsSalesByEndTimePagesAndOpensASale() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.group.findViewById(R.id.radio_1).performClick();
		View sales = main.findViewById(R.id.listView_sale);
		waitFor("sales", () -> rows(sales) == 4);
		settle();
		main.findViewById(R.id.radio_2_sale).performClick();
		// The second sort tab lists only sales ending soon.
		waitFor("ending soon", () -> rows(sales) == 2); // sales 2 and 4 end within two days
		// Two rows fit on one page, so pulling up only raises the end toast.
		pullUp(sales);
		waitForToast("已经到底了");
		ListView lv = ((PullToRefreshListView) sales).getRefreshableView();
		// Position 0 is the refresh header, so position 1 is the first row, sale 2.
		lv.performItemClick(null, 1, 1);
		assertEquals("2", started(main, SalelistActivity.class, "sale_id"));
	}

	@Test
	public void saleTabAsksAgainForAPageThatFailed() throws Exception {
		JSONArray all = server.db.getJSONArray("sales");
		// Copies sale 1 as ids 5 to 20, giving 20 sales: a page of 16 and one of 4.
		for (int i = 5; i <= 20; i++)
			all.put(new JSONObject(all.getJSONObject(0).toString()).put("xianshi_id", String.valueOf(i)));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.group.findViewById(R.id.radio_1).performClick();
		View sales = main.findViewById(R.id.listView_sale);
		waitFor("page 1", () -> rows(sales) == 16);
		settle();
		// at the last row a failed pull-up, then one that answers: the page that failed comes
		((PullToRefreshListView) sales).getRefreshableView().setSelection(15);
		failing("index/sale", "服务器返回数据异常", () -> pullUp(sales));
		pullUp(sales);
		waitFor("page 2", () -> rows(sales) == 20);
	}

	/** Makes the gesture while the path is cut off, so that the load it starts fails with the toast. */
	static void failing(String path, String toast, Runnable gesture) {
		// The path is removed only after the toast, so the gesture that follows is answered.
		server.down.add(path);
		gesture.run();
		waitForToast(toast);
		server.down.remove(path);
	}

	/** Scrolls to the end while the path is cut off, so that the next page fails, then back to the top. */
	static void failedPage(View list, String path, String toast) {
		failing(path, toast, () -> bottom(list));
		// Going back to the top means the caller's next `bottom` is a new scroll to the end.
		list.scrollTo(0, 0);
		idle(200);
	}

	// ---------- 4. flash-sale goods ----------

	@Test
	public void saleGoodsCountDownPageAndOpenTheGoods() {
		SalelistActivity a = start(SalelistActivity.class, "sale_id", "1");
		View list = a.findViewById(R.id.listView);
		// One header. The flash-sale list shows 15 goods before the next page.
		waitItems(list, 1, 15);
		assertEquals("奶粉狂欢节", text(a, R.id.headertitle));
		// The countdown text must read 2 or 3 days left, then hours, minutes and seconds.
		assertTrue(text(a, R.id.txttime), text(a, R.id.txttime).matches("还剩时间[23]天\\d+小时\\d+分\\d+秒"));
		failedPage(list, "index/rush", "服务器返回数据异常");
		bottom(list);
		waitItems(list, 1, 20);
		bottom(list);
		waitForToast("已经到底了");
		((View) list.findViewById(R.id.goods_pic).getParent()).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("goods_id"));
	}

	// ---------- 5. milk and diaper halls ----------

	static void pick(Activity a, int button, String name) {
		a.findViewById(button).performClick();
		ListView lv = (ListView) a.findViewById(R.id.listView_aid_list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (((TextView) row.findViewById(R.id.txt_aidorbidname)).getText().toString().equals(name)) {
				lv.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no filter " + name);
	}

	@Test
	public void milkHallPagesToTheLastPageAndFiltersByBrand() throws Exception {
		MilktubeActivity a = Robolectric.buildActivity(MilktubeActivity.class).setup().get();
		View list = a.findViewById(R.id.listView_MilkHome);
		waitItems(list, 1, 16);
		settle();
		// The failed page is asked for again: page 2 then brings the total to 20.
		failedPage(list, "search/milk", "服务器返回异常");
		bottom(list);
		waitItems(list, 1, 20); // the last page (hasmore false) shows too
		waitForToast("已经到底了");
		// a refresh starts paging again from page 1
		list.scrollTo(0, 0);
		idle(200);
		// A downward drag at the top refreshes from page 1, and paging works again afterwards.
		drag(list, 10, 150);
		waitItems(list, 1, 16);
		bottom(list);
		waitItems(list, 1, 20);

		pick(a, R.id.radio_0, "牧心");
		waitItems(list, 1, 5);
		// The filter button shows the brand chosen.
		assertEquals("牧心", text(a, R.id.radio_0));
		list.findViewWithTag(0).performClick();
		// Tag 0 is the first item of the filtered list, goods 105.
		assertEquals("105", started(a, GoodsDetailActivity.class, "goods_id"));
	}

	@Test
	public void diaperHallPagesFiltersBySizeAndOpensTheGoods() throws Exception {
		JSONArray goods = server.db.getJSONArray("goods");
		// `n` is taken once, so only the original diapers are copied and not the copies. For
		// example, goods 202 gets copies 1202 and 2202.
		for (int k = 1, n = goods.length(); k <= 2; k++) // three of each: 24 diapers, two pages
			for (int i = 0; i < n; i++)
				if ("diapers".equals(goods.getJSONObject(i).optString("gc")))
					goods.put(new JSONObject(goods.getJSONObject(i).toString()).put("goods_id", k + goods.getJSONObject(i).getString("goods_id")));
		DiaperActivity a = Robolectric.buildActivity(DiaperActivity.class).setup().get();
		View list = a.findViewById(R.id.listView_DiaperHome);
		waitItems(list, 1, 16);
		settle();
		failedPage(list, "search/diapers", "服务器返回异常");
		bottom(list);
		waitItems(list, 1, 24); // the last page (hasmore false) shows too
		// The size options load asynchronously, so the button is clicked again until the list
		// holds 4 sizes.
		waitFor("filters", () -> {
			a.findViewById(R.id.radio_2).performClick();
			return ((ListView) a.findViewById(R.id.listView_aid_list)).getAdapter().getCount() == 4;
		});
		pick(a, R.id.radio_2, "M");
		waitItems(list, 1, 9); // 202, 205, 207 and their copies
		list.findViewWithTag(2).performClick();
		// The third item of the size-M list is goods 207.
		assertEquals("207", started(a, GoodsDetailActivity.class, "goods_id"));
	}

	@Test
	public void milkHallRowsKeepTheirOwnPicturesWhenTheListChanges() throws Exception {
		// the picture loader outlives a test, and a batch of pictures still on its way when an earlier test ended
		// never comes: this test starts with a loader of its own
		Field instance = VolleyTool.class.getDeclaredField("mInstance");
		// Clears the `VolleyTool` singleton by reflection, so that `getInstance` builds a new
		// loader.
		instance.setAccessible(true);
		instance.set(null, null);
		row("goods", "goods_id", "117").put("goods_image", "goods/117-new.jpg"); // a picture no other test has loaded
		MilktubeActivity a = Robolectric.buildActivity(MilktubeActivity.class).setup().get();
		View list = a.findViewById(R.id.listView_MilkHome);
		waitItems(list, 1, 16);
		settle(); // the pictures of page 1, goods 101 to 116, are loaded
		pick(a, R.id.radio_0, "萌芽"); // goods 115 to 120: the third row asks for 117's picture
		waitItems(list, 1, 6);
		ImageLoader loader = VolleyTool.getInstance(a).getmImageLoader();
		// Waits until 117's picture is in the loader's cache, so that it comes back during the
		// switch below.
		waitFor("117's picture", () -> loader.isCached(server.url() + "img/goods/117-new.jpg", 0, 0));
		pick(a, R.id.radio_0, "全部选择"); // the loader hands pictures out 100 ms after they come: before that, the row shows goods 103
		waitItems(list, 1, 16);
		idle(200);
		Bitmap shown = ((BitmapDrawable) ((ImageView) list.findViewWithTag(2)).getDrawable()).getBitmap();
		// The third row must show the cached picture of goods 103 as the same `Bitmap` object, not
		// 117's picture that came back late.
		assertSame(loader.get(server.url() + "img/goods/103.jpg", ImageLoader.getImageListener(new ImageView(a), 0, 0)).getBitmap(), shown);
	}

	@Test
	public void likedSharesAskAgainForAPageThatFailed() throws Exception {
		login("nobaby0000000000000000000000key2", "nobaby");
		// Member 2 likes shares 2 to 15, on top of the likes already in the data.
		for (int i = 2; i <= 15; i++) // twelve of them are items (7 and 13 are outfits): two pages
			server.db.getJSONArray("likes").put(new JSONObject().put("member_id", "2").put("share_id", String.valueOf(i)));
		ILikeActivity a = Robolectric.buildActivity(ILikeActivity.class).setup().get();
		View list = a.findViewById(R.id.listView);
		settle();
		// `radio_1` is the items tab, which shows 10 on page 1 and 12 after page 2.
		a.findViewById(R.id.radio_1).performClick();
		waitItems(list, 1, 10);
		settle();
		failedPage(list, "user:get_favorite_list", "服务器返回异常");
		bottom(list);
		waitItems(list, 1, 12);
	}

	// ---------- 6. share detail ----------

	@Test
	public void shareDetailShowsTheShareLikesAndOpensCommentsAndGoods() throws Exception {
		login("babygo0000000000000000000000key1", "babygo");
		// Adds a cart row for member 1, so the cart badge reads "（1）".
		server.db.getJSONArray("cart").put(new JSONObject().put("cart_id", "9").put("member_id", "1").put("goods_id", "301").put("goods_num", "2"));
		ActivityController<GoodsInfoActivity> c = Robolectric.buildActivity(GoodsInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsInfoActivity.class).putExtra("goodsid", "2")).setup();
		GoodsInfoActivity a = c.get();
		waitFor("share", () -> a.findViewById(R.id.scroll).getVisibility() == View.VISIBLE);
		assertEquals("条纹纯棉连体衣", text(a, R.id.txtgoodsname));
		assertEquals("（1）", text(a, R.id.text_shoppingcar));
		assertEquals("评论(2)", text(a, R.id.txt_pinglun));
		// The like count is shown after two spaces.
		assertEquals("  9", text(a, R.id.btn_like));
		// member 1 likes share 2 already: the first tap removes the like, the second adds it
		a.findViewById(R.id.btn_like).performClick();
		waitFor("unliked", () -> text(a, R.id.btn_like).equals("  8"));
		assertFalse(liked("1", "2"));
		a.findViewById(R.id.btn_like).performClick();
		waitForToast("添加喜欢成功");
		assertEquals("  9", text(a, R.id.btn_like));
		assertTrue(liked("1", "2"));
		// The server's `total_likes` goes down and back up with the two taps.
		assertEquals("9", share("2").getString("total_likes"));

		a.findViewById(R.id.txt_shop).performClick();
		assertEquals("301", started(a, GoodsDetailActivity.class, "goods_id"));
		a.findViewById(R.id.txt_pinglun).performClick();
		assertEquals("2", started(a, MyPLActivity.class, "sid"));
		// back from the comments, the count is asked again
		share("2").put("total_comments", "3");
		// Resuming the screen asks the server for the comment count again.
		c.pause().resume();
		waitFor("comment count", () -> text(a, R.id.txt_pinglun).equals("评论(3)"));
	}

	@Test
	public void shareWithoutGoodsShopsThroughTheTradeStandInAndLikingAsksToLogIn() {
		GoodsInfoActivity a = start(GoodsInfoActivity.class, "goodsid", "5");
		waitFor("share", () -> a.findViewById(R.id.scroll).getVisibility() == View.VISIBLE);
		// no goods of its own: the Taobao item of the promotion link goes to the trade stand-in, no goods screen opens
		a.findViewById(R.id.txt_shop).performClick();
		// Share 5 has no goods of its own. The shop tap records the item id taken from its
		// promotion link and starts no screen.
		assertEquals("520005", a.getTaokegoods_id());
		assertNull(shadowOf(a).getNextStartedActivity());
		// Liking while logged out opens the login screen.
		a.findViewById(R.id.btn_like).performClick();
		started(a, Login_otherActivity.class, null);
	}

	// ---------- 7. outfit detail ----------

	@Test
	public void outfitDetailSwitchesCoversOpensItemsAndLikes() throws Exception {
		login("nobaby0000000000000000000000key2", "nobaby");
		GoodsInfoActivity_da a = start(GoodsInfoActivity_da.class, "goodsid", "1");
		waitFor("outfit", () -> a.findViewById(R.id.scroll).getVisibility() == View.VISIBLE);
		assertEquals("春日出游搭配", text(a, R.id.txtgoodsname));
		ViewGroup covers = (ViewGroup) a.findViewById(R.id.horizontal);
		assertEquals(3, covers.getChildCount()); // the selection bar and the covers of categories 1 and 3
		View grid = a.findViewById(R.id.gridview);
		grid.findViewById(R.id.img1).performClick();
		assertEquals("2", started(a, GoodsInfoActivity.class, "goodsid"));
		// The first cover's category fills the second grid slot. The cover tagged "3" hides it.
		assertEquals(View.VISIBLE, grid.findViewById(R.id.ll2).getVisibility());
		covers.findViewWithTag("3").performClick();
		assertEquals(View.INVISIBLE, grid.findViewById(R.id.ll2).getVisibility());
		grid.findViewById(R.id.img1).performClick();
		assertEquals("4", started(a, GoodsInfoActivity.class, "goodsid"));

		a.findViewById(R.id.btn_like).performClick();
		waitForToast("添加喜欢成功");
		// Liking as member 2 raises the count to 17 and stores the like.
		assertEquals("  17", text(a, R.id.btn_like));
		assertTrue(liked("2", "1"));
		a.findViewById(R.id.btn_pl1).performClick();
		assertEquals("1", started(a, MyPLActivity.class, "sid"));
	}

	// ---------- 8. comments ----------

	@Test
	public void commentsPageAndPostingAppendsAndCounts() throws Exception {
		login("babygo0000000000000000000000key1", "babygo");
		JSONArray comments = server.db.getJSONArray("share_comments");
		// Adds eight comments to share 1. Page 1 then shows 10 and page 2 one more.
		for (int i = 0; i < 8; i++)
			comments.put(new JSONObject().put("comment_id", "50" + i).put("share_id", "1").put("create_time", "1718000000")
					.put("comment_txt", "第" + i + "条").put("nickname", "果果妈").put("user_avatar", "avatar/u13.jpg"));
		MyPLActivity a = start(MyPLActivity.class, "sid", "1");
		View list = a.findViewById(R.id.listView_pl);
		waitFor("page 1", () -> rows(list) == 10);
		failing("share:get_comments", "服务器返回异常", () -> pullUp(list)); // page 2 fails: the list stays and asks for it again
		pullUp(list);
		waitFor("page 2", () -> rows(list) == 11);
		// The hint view stays hidden because the list has comments.
		assertEquals(View.GONE, a.findViewById(R.id.tishi).getVisibility());

		((TextView) a.findViewById(R.id.edit_pl)).setText("太可爱了");
		a.findViewById(R.id.btn_send).performClick();
		// "太可爱了" has four characters, one fewer than the five required.
		waitForToast("评论内容不能少于5个汉字");
		((TextView) a.findViewById(R.id.edit_pl)).setText("这件衣服真好看");
		a.findViewById(R.id.btn_send).performClick();
		waitFor("posted", () -> rows(list) == 12);
		// Posting clears the input, adds the comment to the list and raises `total_comments` on
		// the server.
		assertEquals("", text(a, R.id.edit_pl));
		assertEquals("4", share("1").getString("total_comments"));
	}

	// ---------- 9. liked shares ----------

	@Test
	public void likedSharesListPerTabAndShowTheEmptyView() throws Exception {
		login("nobaby0000000000000000000000key2", "nobaby");
		// Share 7 is an outfit, so it is listed on the first tab and opens the outfit detail.
		server.db.getJSONArray("likes").put(new JSONObject().put("member_id", "2").put("share_id", "7"));
		ILikeActivity a = Robolectric.buildActivity(ILikeActivity.class).setup().get();
		View list = a.findViewById(R.id.listView);
		waitItems(list, 1, 1);
		settle();
		list.findViewWithTag(0).performClick();
		assertEquals("7", started(a, GoodsInfoActivity_da.class, "goodsid"));
		a.findViewById(R.id.radio_1).performClick();
		// Member 2 likes no items, so the items tab shows the empty view.
		waitFor("empty view", () -> a.findViewById(R.id.ll_ilike_null).getVisibility() == View.VISIBLE);
	}

	@Test
	public void likedSharesRefreshAfterPagingReplacesThePage() throws Exception {
		login("babygo0000000000000000000000key1", "babygo");
		ILikeActivity a = Robolectric.buildActivity(ILikeActivity.class).setup().get();
		View list = a.findViewById(R.id.listView);
		waitItems(list, 1, 1);
		settle();
		// Pushing up at the end of a one-item list raises the end toast. It is cleared next, so a
		// later toast can be seen.
		drag(list, 300, 200);
		waitForToast("已经到底了");
		ShadowToast.reset();
		server.db.getJSONArray("likes").remove(1); // member 1 no longer likes share 2
		a.findViewById(R.id.radio_1).performClick();
		waitFor("empty view", () -> a.findViewById(R.id.ll_ilike_null).getVisibility() == View.VISIBLE);
		idle(100);
		// Switching tabs replaces the earlier page: the empty list must raise no new end toast.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
