/*
 * Robolectric tests for the goods detail, share, all-reviews, favourites, cart and order screens,
 * run against the fake server whose JSON tables in server.db each test edits before building a
 * screen. The login helper stores a user key, and the screen builders (detail, cart, favourites)
 * wait for each screen's data to load before the test clicks through it. Assertions then read both
 * the views and server.db, where rows filters the tables to member "1". A test that changes a
 * table must do so before the screen is built, because each screen reads the server only while it
 * loads.
 */
package com.vellavan.babygo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellavan.babygo.activity.ConfirmOrderActivity;
import com.vellavan.babygo.activity.EndEvaluationActivity;
import com.vellavan.babygo.activity.GoodsDetailActivity;
import com.vellavan.babygo.activity.GoodsInfoActivity;
import com.vellavan.babygo.activity.Login_otherActivity;
import com.vellavan.babygo.activity.MainActivity;
import com.vellavan.babygo.activity.MyCollectActivity;
import com.vellavan.babygo.activity.MyShoppingCar_Activity;
import com.vellavan.babygo.activity.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.function.Consumer;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test sets up its own rows and login state, because the screens read them only while
 * loading.
 */
public class GoodsTest extends AppTestCase {

	/**
	 * Any non-empty key counts as logged in in detail, which reads "userkey" back from
	 * preferences; login("") logs the user out for the screens that follow.
	 */
	static void login(String key) {
		((MyApplication) RuntimeEnvironment.getApplication()).putInfo("userkey", key);
	}

	static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/** Screens that load in onCreate and again in onResume: waits for both loads (forget undoes the first). */
	static <T extends Activity> T open(Class<T> cls, Intent intent, Function<T, Boolean> loaded, Consumer<T> forget) {
		// Only create() runs here, so the wait below sees just the onCreate load.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
		waitFor("first load", () -> loaded.apply(c.get()));
		// forget clears the views that loaded reads, so the second wait cannot pass on values left
		// over from the first load.
		forget.accept(c.get());
		// start, resume and visible trigger the onResume load, which the second wait then covers.
		c.start().resume().visible();
		waitFor("second load", () -> loaded.apply(c.get()));
		return c.get();
	}

	static GoodsDetailActivity detail(String id) {
		// When logged in, the cart count label must also be filled, e.g. "(0)", so tests that
		// click the cart buttons see a finished screen.
		boolean in = !((MyApplication) RuntimeEnvironment.getApplication()).getPreferences().getString("userkey", "").isEmpty();
		return open(GoodsDetailActivity.class, intent(GoodsDetailActivity.class).putExtra("goods_id", id),
				a -> !text(a, R.id.txt_goodsname).isEmpty() && (!in || text(a, R.id.text_shoppingcar).startsWith("(")), a -> {
					((TextView) a.findViewById(R.id.txt_goodsname)).setText("");
					((TextView) a.findViewById(R.id.text_shoppingcar)).setText("");
				});
	}

	static MyShoppingCar_Activity cart() {
		// The screen counts as loaded once the list has an adapter or the empty-cart layout is
		// visible; forget clears both so the onResume load is awaited too.
		MyShoppingCar_Activity c = open(MyShoppingCar_Activity.class, intent(MyShoppingCar_Activity.class),
				a -> ((ListView) a.findViewById(R.id.listView_cart)).getAdapter() != null || a.findViewById(R.id.ll_nullshopingcar).getVisibility() == View.VISIBLE, a -> {
					((ListView) a.findViewById(R.id.listView_cart)).setAdapter(null);
					a.findViewById(R.id.ll_nullshopingcar).setVisibility(View.GONE);
				});
		// Idling the main looper runs the layout and other pending tasks, so row(a, i) finds the
		// list's child views.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	static JSONObject goods(String id) throws Exception {
		return row("goods", "goods_id", id);
	}

	/**
	 * Returns the "goods_id" extra of the intent this screen opened for the given activity class.
	 */
	static String started(Activity a, Class<?> cls) {
		return opened(a, cls).getStringExtra("goods_id");
	}

	/**
	 * Joins the field of each row owned by member "1" with single spaces, in table order. For
	 * example, favourites for goods 301 then 101 give "301 101", and no matching rows give "".
	 */
	static String rows(String list, String field) throws Exception {
		JSONArray rows = server.db.getJSONArray(list);
		String out = "";
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getString("member_id").equals("1")) out += rows.getJSONObject(i).getString(field) + " ";
		return out.trim();
	}

	@Test
	public void detailShowsPromotionPriceFirstReviewImagesAndLinks() throws Exception {
		// Review 12 gets a spec with a size only, so the detail shows one spec line and hides the
		// colour line.
		row("evaluations", "geval_id", "12").put("goods_spec", "{\"尺码\":\"73cm\"}");
		GoodsDetailActivity a = detail("101");
		assertEquals(goods("101").getString("goods_name"), text(a, R.id.txt_goodsname));
		assertEquals("价格：￥ 108.80", text(a, R.id.txt_goodsprice));
		assertEquals("(12)", text(a, R.id.textView_appraisal_num));
		assertEquals("安***妈", text(a, R.id.txt_buyer_name));
		assertEquals("尺码： 73cm", text(a, R.id.txt_goodssize)); // one value: no colour line
		assertFalse(a.findViewById(R.id.txt_goodscolor).isShown());
		ViewGroup dots = (ViewGroup) a.findViewById(R.id.viewGroup);
		assertEquals(3, dots.getChildCount());
		((android.support.v4.view.ViewPager) a.findViewById(R.id.viewpager1)).setCurrentItem(2);
		assertEquals(R.drawable.dot2, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot1, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

		a.findViewById(R.id.txt_goodsname).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("product_info.html?goods_id=101"));
		((View) a.findViewById(R.id.textView_appraisal_num).getParent().getParent()).performClick();
		assertEquals("101", started(a, EndEvaluationActivity.class));
		AdapterView<?> commend = (AdapterView<?>) a.findViewById(R.id.horizon_listview);
		// The first recommended goods is 102; opening it also finishes this detail screen.
		commend.performItemClick(null, 0, 0);
		assertEquals("102", started(a, GoodsDetailActivity.class));
		assertTrue(a.isFinishing());
	}

	@Test
	public void specValueIsMatchedWholeAndChoosingAnotherOpensItsGoods() throws Exception {
		GoodsDetailActivity a = detail("103");
		View specs = a.findViewById(R.id.layout_guige);
		// 103 is 2段 (value 12) 400g: value 2 (1段) must not count as chosen
		assertTrue(((RadioButton) specs.findViewById(12)).isChecked());
		assertFalse(((RadioButton) specs.findViewById(2)).isChecked());
		// The view id of each spec button is its value, so clicking 6 chooses another spec and
		// reloads the screen with goods 104.
		specs.findViewById(6).performClick();
		waitFor("goods 104", () -> text(a, R.id.txt_goodsname).equals(goods("104").getString("goods_name")));
		assertEquals("价格：￥ 200.60", text(a, R.id.txt_goodsprice));
	}

	@Test
	public void shareShopsTheItemOfTheLinksIdParameterAndNothingForALinkWithout() throws Exception {
		// The first link carries an id parameter among others and the second has none; each is
		// written into share 5 before that screen is built.
		for (String url : new String[] {"http://item.shop.example/item.htm?spm=a1.guide&id=520005&ns=1", "http://item.shop.example/item.htm?spm=a1.guide"}) {
			row("shares", "share_id", "5").put("promotion_url", url);
			GoodsInfoActivity a = Robolectric.buildActivity(GoodsInfoActivity.class, intent(GoodsInfoActivity.class).putExtra("goodsid", "5")).setup().get();
			waitFor("share", () -> a.findViewById(R.id.scroll).getVisibility() == View.VISIBLE);
			// The toast count is taken before the click, so only toasts caused by the click are
			// counted.
			int toasts = ShadowToast.shownToastCount();
			a.findViewById(R.id.txt_shop).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// 有 id 时打开淘宝商品（替身取消交易并提示），没有时什么也不打开
			boolean hasId = url.contains("&id=");
			assertEquals(hasId ? "520005" : "", a.getTaokegoods_id());
			assertEquals(hasId ? 1 : 0, ShadowToast.shownToastCount() - toasts);
		}
	}

	@Test
	public void favouriteOnceThenRefusedAndLoggedOutGoesToLogin() throws Exception {
		// This key belongs to member 1, whose favourites already hold goods 301, hence "301 101"
		// after the first favourite.
		login("babygo0000000000000000000000key1");
		GoodsDetailActivity a = detail("101");
		a.findViewById(R.id.btn_collect).performClick();
		waitForToast("收藏成功");
		assertEquals("301 101", rows("favorites", "goods_id"));
		a.findViewById(R.id.btn_collect).performClick();
		waitForToast("您已经收藏过该商品");

		// Logged out, each of the three buttons must open the login screen instead of calling the
		// server.
		login("");
		GoodsDetailActivity out = detail("101");
		for (int id : new int[] {R.id.btn_collect, R.id.btn_addshoppingcar, R.id.btn_gobuy}) {
			out.findViewById(id).performClick();
			started(out, Login_otherActivity.class);
		}
	}

	@Test
	public void addToCartCountsAndBuyNowAndCartOpen() throws Exception {
		login("babygo0000000000000000000000key1");
		GoodsDetailActivity a = detail("101");
		// A logged-in detail starts with an empty cart count; one add raises it to "(1)" and
		// writes a cart row for 101.
		assertEquals("(0)", text(a, R.id.text_shoppingcar));
		a.findViewById(R.id.btn_addshoppingcar).performClick();
		waitForToast("添加成功");
		assertEquals("(1)", text(a, R.id.text_shoppingcar));
		assertEquals("101", rows("cart", "goods_id"));

		a.findViewById(R.id.btn_gobuy).performClick();
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), buy.getComponent().getClassName());
		// Buy now sends goods id and quantity as "101|1" with ifcart 0, while checkout from the
		// cart sends cart ids with ifcart 1.
		assertEquals("101|1", buy.getStringExtra("cart_id"));
		assertEquals(0, buy.getIntExtra("ifcart", -1));
		a.findViewById(R.id.text_shoppingcar).performClick();
		started(a, MyShoppingCar_Activity.class);
	}

	/** Drags the list down from its top, or up from its end. */
	static void pull(PullToRefreshListView list, boolean up) {
		// Scrolling far past either end puts the list at its last row for a pull up, or at its
		// first row for a pull down.
		ListView lv = list.getRefreshableView();
		lv.scrollListBy(up ? 100000 : -100000);
		// a small move starts the drag, the next ones pull past the loading view, then release
		float[] ys = up ? new float[] {700, 680, 660, 60, 60} : new float[] {60, 80, 100, 700, 700};
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			// Index 0 is DOWN and the last index is UP, with MOVE for the rest, 20 ms apart at x
			// 100. The five points therefore give DOWN, three MOVEs and UP.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
		}
	}

	static int count(ListView lv) {
		// Returns -1 before any adapter is set, so waits such as count(lv) == 10 cannot pass
		// early. Header and footer views are subtracted, so an adapter count of 12 with one of
		// each gives 10 reviews.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void allReviewsPagesDownToTheLastPageAndComeBackAtTheFirst() throws Exception {
		// Review 12 gets a two-value spec, so rows showing it need both the size and colour lines.
		row("evaluations", "geval_id", "12").put("goods_spec", "{\"尺码\":\"73cm\",\"颜色\":\"蓝色\"}");
		ActivityController<EndEvaluationActivity> c = Robolectric.buildActivity(EndEvaluationActivity.class,
				intent(EndEvaluationActivity.class).putExtra("goods_id", "101")).setup();
		PullToRefreshListView list = (PullToRefreshListView) c.get().findViewById(R.id.listView_end_evaluation);
		ListView lv = list.getRefreshableView();
		waitFor("first page", () -> count(lv) == 10);
		// Idling lays out the rows, so at(lv, 1) finds the first review under the refresh header.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("安***妈", ((TextView) at(lv, 1).findViewById(R.id.txt_buyer_name)).getText().toString());
		// Goods 101 has 12 reviews: the first page holds 10, the next pull adds the last 2, and a
		// third pull only shows the bottom toast.
		pull(list, true);
		waitFor("last page", () -> count(lv) == 12);
		pull(list, true);
		waitForToast("已经到底了！");
		settle();
		// rows reused at the end show only their own review: no spec lines, no baby picture when there is none
		for (int i = 0; i < lv.getChildCount(); i++) {
			View view = lv.getChildAt(i);
			// Children without a colour line, such as the header or footer, are skipped.
			if (view.findViewById(R.id.txt_goodscolor) == null) continue;
			// Each on-screen row is matched to its review by content text, to check that reused
			// rows show that review's own spec and picture.
			JSONObject review = row("evaluations", "geval_content", text(view, R.id.textView_content_item_end_evaluation));
			// The colour line is expected to be shown exactly when the review's goods_spec starts
			// with "{".
			assertEquals(review.optString("goods_spec").startsWith("{"), view.findViewById(R.id.txt_goodscolor).isShown());
			Drawable baby = ((ImageView) view.findViewById(R.id.image_baby_avater)).getDrawable();
			if (review.optString("buyer_babys").isEmpty()) assertTrue(baby == null || ((BitmapDrawable) baby).getBitmap() == null);
		}
		// A pull down from the top reloads the first page, dropping the count back to 10.
		pull(list, false);
		waitFor("first page again", () -> count(lv) == 10);
		pull(list, true);
		waitFor("last page again", () -> count(lv) == 12);
		settle();
		// A full stop and restart must reload from the first page when the screen comes back, even
		// after paging to the end.
		c.pause().stop().restart().start().resume();
		waitFor("first page on coming back", () -> count(lv) == 10);
		assertEquals("安***妈", ((TextView) at(lv, 1).findViewById(R.id.txt_buyer_name)).getText().toString());
	}

	@Test
	public void allReviewsPullUpAfterAFailedOneOrAPauseGetsTheNextPage() throws Exception {
		ActivityController<EndEvaluationActivity> c = Robolectric.buildActivity(EndEvaluationActivity.class,
				intent(EndEvaluationActivity.class).putExtra("goods_id", "101")).setup();
		PullToRefreshListView list = (PullToRefreshListView) c.get().findViewById(R.id.listView_end_evaluation);
		ListView lv = list.getRefreshableView();
		waitFor("first page", () -> count(lv) == 10);
		// Listing the endpoint in server.down makes the next page request fail with an error
		// toast.
		server.down.add("goods/comments_list");
		pull(list, true);
		waitForToast("服务器返回异常");
		server.down.remove("goods/comments_list");
		settle();
		// After the failure and a pause and resume, a pull up must still fetch page two and reach
		// 12.
		c.pause().resume();
		pull(list, true);
		waitFor("second page", () -> count(lv) == 12);
	}

	@Test
	public void reviewSpecShowsItsOneOrTwoValues() throws Exception {
		// Review 15 copies review 13 with a size-only spec, giving goods 301 one review with two
		// values and one with a single value.
		server.db.getJSONArray("evaluations").put(new JSONObject(row("evaluations", "geval_id", "13").toString())
				.put("geval_id", "15").put("goods_spec", "{\"尺码\":\"66cm\"}"));
		EndEvaluationActivity a = Robolectric.buildActivity(EndEvaluationActivity.class,
				intent(EndEvaluationActivity.class).putExtra("goods_id", "301")).setup().get();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.listView_end_evaluation)).getRefreshableView();
		// Both reviews must be counted and the second row laid out before its views are read.
		waitFor("reviews", () -> count(lv) == 2 && at(lv, 2) != null);
		View row = at(lv, 2);
		// The two-value review appears at position 2 and the copy at position 1.
		assertEquals("尺码： 73cm", ((TextView) row.findViewById(R.id.txt_goodssize)).getText().toString());
		assertEquals("颜色分类： 蓝色", ((TextView) row.findViewById(R.id.txt_goodscolor)).getText().toString());
		row = at(lv, 1);
		assertEquals("尺码： 66cm", ((TextView) row.findViewById(R.id.txt_goodssize)).getText().toString());
		assertFalse(row.findViewById(R.id.txt_goodscolor).isShown());
	}

	static MyCollectActivity favourites() {
		MyCollectActivity a = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		// The header's right button or the empty layout shows once the favourites reply is
		// handled.
		waitFor("favourites", () -> a.findViewById(R.id.btn_headerright).isShown() || a.findViewById(R.id.ll_collect_null).isShown());
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static void addFavourites(String... goods) throws Exception {
		// Favourite ids start at 2 and follow argument order, so ("101", "201") become favourites
		// 2 and 3, after member 1's existing favourite 1.
		for (int i = 0; i < goods.length; i++)
			server.db.getJSONArray("favorites").put(new JSONObject().put("fav_id", String.valueOf(2 + i)).put("member_id", "1").put("goods_id", goods[i]));
	}

	/** The row view at a list position (the refresh header is position 0). */
	static View at(ListView lv, int position) {
		// getChildAt indexes only the children on screen, so the first visible position is
		// subtracted. For example, position 11 with first visible 9 is child 2; an off-screen
		// position gives null.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	static void check(ListView lv, int position) {
		at(lv, position).findViewById(R.id.checkBox__item_collect).performClick();
	}

	@Test
	public void favouritesOpenAndDeleteTheCheckedRows() throws Exception {
		login("babygo0000000000000000000000key1");
		addFavourites("101", "201");
		MyCollectActivity a = favourites();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.listView_collect)).getRefreshableView();
		// Favourite 1 (goods 301) plus the two added make 3 rows, with 301 at position 1.
		assertEquals(3, count(lv));
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		assertEquals("301", started(a, GoodsDetailActivity.class));

		// The first click on the header button enters edit mode and shows the check boxes; the
		// second click deletes the checked rows.
		a.findViewById(R.id.btn_headerright).performClick();
		assertTrue(lv.getChildAt(1).findViewById(R.id.checkBox__item_collect).isShown());
		check(lv, 1);
		check(lv, 3);
		a.findViewById(R.id.btn_headerright).performClick();
		// the first delete reply takes both checked rows off the list
		for (long end = System.currentTimeMillis() + 10000; count(lv) == 3 && System.currentTimeMillis() < end; Thread.sleep(5))
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(1, count(lv));
		// Favourites 1 and 3 are gone on the server, leaving only 2 (goods 101).
		waitFor("deleted", () -> rows("favorites", "fav_id").equals("2") && count(lv) == 1);
	}

	/** Scrolls the list to the position and checks that each row shown offers its check box. */
	static void scrollTo(ListView lv, int position) {
		lv.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		// Positions start at 1 to skip the refresh header and stop at count(lv) to skip the
		// footer.
		for (int p = Math.max(1, lv.getFirstVisiblePosition()); p <= lv.getLastVisiblePosition() && p <= count(lv); p++)
			assertTrue("box of row " + p, at(lv, p).findViewById(R.id.checkBox__item_collect).isShown());
	}

	@Test
	public void deletingAfterScrollingSendsAndRemovesTheCheckedRows() throws Exception {
		login("babygo0000000000000000000000key1");
		// With favourite 1, these make 15 rows in which position p holds favourite p. Checking
		// positions 1, 11 and 15 should therefore remove favourites 1, 11 and 15.
		addFavourites("101", "102", "103", "104", "105", "106", "107", "108", "109", "110", "111", "101", "102", "103");
		MyCollectActivity a = favourites();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.listView_collect)).getRefreshableView();
		lv.setSelection(11);
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.btn_headerright).performClick();
		check(lv, 11);
		scrollTo(lv, 0);
		check(lv, 1);
		scrollTo(lv, 15);
		// The check on row 11 must survive its row view being scrolled away and reused.
		assertTrue(((CheckBox) at(lv, 11).findViewById(R.id.checkBox__item_collect)).isChecked());
		check(lv, 15);
		a.findViewById(R.id.btn_headerright).performClick();
		waitFor("deleted", () -> count(lv) == 12);
		// The server keeps exactly the 12 unchecked favourites, in order.
		assertEquals("2 3 4 5 6 7 8 9 10 12 13 14", rows("favorites", "fav_id"));
		String shown = "";
		// Each remaining position is scrolled into view and its tag's fav_id read, so the list
		// order must match the server's.
		for (int p = 1; p <= 12; p++) {
			lv.setSelection(p);
			shadowOf(Looper.getMainLooper()).idle();
			shown += ((HashMap<?, ?>) at(lv, p).getTag()).get("fav_id") + " ";
		}
		assertEquals(rows("favorites", "fav_id"), shown.trim());
	}

	@Test
	public void favouritesEmptyAndLoggedOut() {
		// The member with this key has no favourites, so the empty layout must show.
		login("nobaby0000000000000000000000key2");
		assertTrue(favourites().findViewById(R.id.ll_collect_null).isShown());
		login("");
		Robolectric.buildActivity(MyCollectActivity.class).setup();
		waitForToast("请先登录！");
	}

	static void addCart() throws Exception {
		JSONArray cart = server.db.getJSONArray("cart");
		// Cart 1 is two of goods 101 and cart 2 is one of goods 201, which the price checks below
		// depend on.
		cart.put(new JSONObject().put("cart_id", "1").put("member_id", "1").put("goods_id", "101").put("goods_num", "2"));
		cart.put(new JSONObject().put("cart_id", "2").put("member_id", "1").put("goods_id", "201").put("goods_num", "1"));
	}

	static View row(Activity a, int i) {
		// Returns a child index, not a list position; the cart list has no header, so index 0 is
		// the first line when unscrolled.
		return ((ListView) a.findViewById(R.id.listView_cart)).getChildAt(i);
	}

	@Test
	public void cartSumsCheckedRowsAndChecksOut() throws Exception {
		login("babygo0000000000000000000000key1");
		addCart();
		MyShoppingCar_Activity a = cart();
		a.findViewById(R.id.button_buy).performClick();
		waitForToast("请至少选择一件商品，以进行结算！");
		row(a, 0).findViewById(R.id.checkBox__item_collect).performClick();
		// Two of 101 at 108.80 give 217.60; adding one of 201 at 70.31 gives 287.91.
		assertEquals("￥217.60", text(a, R.id.textView_total_price_value));
		a.findViewById(R.id.checkBox__item_all).performClick();
		assertEquals("￥287.91", text(a, R.id.textView_total_price_value));
		a.findViewById(R.id.button_buy).performClick();
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), buy.getComponent().getClassName());
		// Checkout sends each checked line as "cart_id|quantity", joined with commas.
		assertEquals("1|2,2|1", buy.getStringExtra("cart_id"));
		assertEquals(1, buy.getIntExtra("ifcart", -1));
		row(a, 1).findViewById(R.id.textView_item_name_collect).performClick();
		assertEquals("201", started(a, GoodsDetailActivity.class));
	}

	@Test
	public void cartAndOrderChargeThePricesTheDetailsShow() throws Exception {
		login("babygo0000000000000000000000key1");
		// Dropping 101 from sale 1 makes the detail, the cart and the order all use its own
		// promotion price of 118.00.
		row("sales", "xianshi_id", "1").getJSONArray("goods").remove(0); // 101 leaves the sale: its own promotion price
		assertEquals("价格：￥ 118.00", text(detail("101"), R.id.txt_goodsprice));
		assertEquals("价格：￥ 70.31", text(detail("201"), R.id.txt_goodsprice)); // in sale 2: 7.9折 of 89.00
		addCart();
		MyShoppingCar_Activity a = cart();
		a.findViewById(R.id.checkBox__item_all).performClick();
		// 2 × 118.00 + 70.31 = 306.31 must also be the order screen's goods total.
		assertEquals("￥306.31", text(a, R.id.textView_total_price_value));
		a.findViewById(R.id.button_buy).performClick();
		ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		waitFor("order total", () -> text(confirm, R.id.textView_item5_goods_price).equals("¥ 306.31"));
	}

	@Test
	public void cartQuantityStepsAndStopsAtOne() throws Exception {
		login("babygo0000000000000000000000key1");
		addCart();
		MyShoppingCar_Activity a = cart();
		a.findViewById(R.id.text_editing).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Minus on a line of quantity 1 is refused with a toast and sends nothing.
		row(a, 1).findViewById(R.id.bt01).performClick();
		waitForToast("不能再减少了！");
		row(a, 0).findViewById(R.id.checkBox__item_collect).performClick();
		row(a, 0).findViewById(R.id.bt02).performClick();
		row(a, 1).findViewById(R.id.checkBox__item_collect).performClick(); // before the reply to +
		// The plus reply must update row 0 without undoing the check made on row 1 while it was
		// pending.
		waitFor("quantity 3", () -> ((TextView) row(a, 0).findViewById(R.id.et01)).getText().toString().equals("3"));
		assertEquals("3", rows("cart", "goods_num").split(" ")[0]);
		assertEquals("1", rows("cart", "goods_num").split(" ")[1]);
		assertEquals("1", ((TextView) row(a, 1).findViewById(R.id.et01)).getText().toString());
		// 3 × 108.80 + 70.31 = 396.71, and one minus brings it back to 2 × 108.80 + 70.31 =
		// 287.91.
		assertEquals("￥396.71", text(a, R.id.textView_total_price_value));
		row(a, 0).findViewById(R.id.bt01).performClick();
		waitFor("quantity 2", () -> ((TextView) row(a, 0).findViewById(R.id.et01)).getText().toString().equals("2"));
		assertEquals("￥287.91", text(a, R.id.textView_total_price_value));
	}

	@Test
	public void cartReplyThatCannotBeReadIsAnErrorNotAShortCart() throws Exception {
		login("babygo0000000000000000000000key1");
		addCart();
		// Without store_name on goods 201 the reply cannot be read, and the screen must show the
		// error toast and set no adapter, not list only goods 101.
		goods("201").remove("store_name");
		MyShoppingCar_Activity a = Robolectric.buildActivity(MyShoppingCar_Activity.class).setup().get();
		waitForToast("服务器返回异常");
		assertEquals(null, ((ListView) a.findViewById(R.id.listView_cart)).getAdapter());
	}

	@Test
	public void cartSelectAllTakesTheRowsOffTheScreenToo() throws Exception {
		login("babygo0000000000000000000000key1");
		for (int i = 1; i <= 8; i++)
			server.db.getJSONArray("cart").put(new JSONObject().put("cart_id", String.valueOf(i)).put("member_id", "1")
					.put("goods_id", String.valueOf(100 + i)).put("goods_num", String.valueOf(i)));
		MyShoppingCar_Activity a = cart();
		ListView lv = (ListView) a.findViewById(R.id.listView_cart);
		assertTrue(lv.getLastVisiblePosition() < 7);
		a.findViewById(R.id.checkBox__item_all).performClick();
		// The expected total multiplies each line's adapter price by its quantity i + 1, so lines
		// never laid out must count too.
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < 8; i++) {
			HashMap<?, ?> line = (HashMap<?, ?>) lv.getAdapter().getItem(i);
			sum = sum.add(new BigDecimal(line.get("goods_price").toString()).multiply(new BigDecimal(i + 1)));
		}
		assertEquals("￥" + sum, text(a, R.id.textView_total_price_value));
		a.findViewById(R.id.button_buy).performClick();
		// Select all must also send the off-screen lines, in cart order.
		assertEquals("1|1,2|2,3|3,4|4,5|5,6|6,7|7,8|8", opened(a, ConfirmOrderActivity.class).getStringExtra("cart_id"));
		a.findViewById(R.id.checkBox__item_all).performClick();
		assertEquals("￥0.00", text(a, R.id.textView_total_price_value));
		// + on the first row, which is scrolled off the screen before the reply
		a.findViewById(R.id.text_editing).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		row(a, 0).findViewById(R.id.bt02).performClick();
		// The first line scrolls off before the plus reply, yet the adapter's data for it must
		// still reach quantity 2.
		lv.scrollListBy(100000);
		assertTrue(lv.getFirstVisiblePosition() > 0);
		waitFor("quantity 2", () -> rows("cart", "goods_num").startsWith("2 ") && ((HashMap<?, ?>) lv.getAdapter().getItem(0)).get("goods_num").equals("2"));
	}

	@Test
	public void cartEditModeDeletesTheCheckedRowsAfterConfirming() throws Exception {
		login("babygo0000000000000000000000key1");
		addCart();
		MyShoppingCar_Activity a = cart();
		a.findViewById(R.id.text_editing).performClick();
		assertEquals("删除", text(a, R.id.button_buy));
		row(a, 0).findViewById(R.id.checkBox__item_collect).performClick();
		a.findViewById(R.id.button_buy).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The dialog's left button confirms the delete; only then does cart 1 leave the server and
		// the list.
		confirm.findViewById(R.id.text_del_left).performClick();
		waitFor("deleted", () -> rows("cart", "cart_id").equals("2") && ((ListView) a.findViewById(R.id.listView_cart)).getAdapter().getCount() == 1);
	}

	@Test
	public void emptyCartGoShoppingShowsTheSaleTab() throws Exception {
		// MainActivity is built first because the test reads its static group after the cart
		// screen finishes.
		Robolectric.buildActivity(MainActivity.class).setup();
		login("babygo0000000000000000000000key1");
		MyShoppingCar_Activity a = cart();
		a.findViewById(R.id.text_goshopping).performClick();
		assertTrue(a.isFinishing());
		// Going shopping from the empty cart closes the cart and leaves the first tab's radio
		// button checked.
		assertEquals(R.id.radio_1, MainActivity.group.getCheckedRadioButtonId());
	}
}
